/*
 * Drives the product and person evaluation screens under Robolectric against the local server that
 * IsmServerRule starts. open builds a screen from string extras given as key/value pairs and
 * returns only once the evaluates list holds three rows, so each test starts with the items
 * loaded; toggle reaches an answer button inside one of those rows. Each test signs in, answers,
 * submits and waits for the screen to finish. It then reopens the same screen with the same extras
 * to check that the stored answers are read back.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Evaluating a product module and a person on a bill: the answer rules, and a submitted evaluation reads back. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	/**
	 * Extras are read as alternating key and value, so ("a", "1", "b", "2") puts a=1 and b=2. An
	 * odd count throws ArrayIndexOutOfBoundsException on extras[i + 1].
	 */
	static <T extends Activity> T open(Class<T> screen, String... extras) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		ViewGroup items = (ViewGroup) activity.findViewById(R.id.evaluates_ll);
		// Loading is asynchronous, so waitFor idles the main looper until three rows appear. Any
		// screen that shows a different number of items times out here, which is why the
		// unknown-person test builds its screen by hand.
		IsmServerRule.waitFor(() -> items.getChildCount() == 3);
		return activity;
	}

	static ToggleButton toggle(Activity activity, int item, int id) {
		// item is the row index within evaluates_ll and id is the button inside that row. The cast
		// assumes the view is a ToggleButton.
		return (ToggleButton) ((ViewGroup) activity.findViewById(R.id.evaluates_ll)).getChildAt(item).findViewById(id);
	}

	static EvaluateProductActivity product() throws Exception {
		// The extras are the same on every call, so a second call reads back what the first one
		// submitted.
		return open(EvaluateProductActivity.class, "product_moduleId", "M01", "product_version", "V6.5",
				"product_moduleName", "总账");
	}

	static EvaluateUserActivity person(String userId) throws Exception {
		return open(EvaluateUserActivity.class, "target_userid", userId, "pk_servicebill", "S001");
	}

	@Test
	public void productNeedsOneAnswerAndShowsAsEvaluatedNextTime() throws Exception {
		ism.signIn("u1002");
		EvaluateProductActivity evaluate = product();
		// Nothing is answered yet, so the submit is refused with a toast.
		evaluate.submitButton.performClick();
		assertEquals("至少需要对其中一项进行评价，请检查", ShadowToast.getTextOfLatestToast());
		toggle(evaluate, 0, R.id.satisfied_tbn).performClick();
		evaluate.submitButton.performClick();
		// The submit goes to the server off the main thread, and the screen finishes only after
		// the reply is handled.
		IsmServerRule.waitFor(evaluate::isFinishing);
		assertEquals(EvaluateReportListActivity.class.getName(),
				shadowOf(evaluate).getNextStartedActivity().getComponent().getClassName());

		EvaluateProductActivity again = product();
		// On reopening, the saved answer shows checked but cannot be changed, and the action
		// buttons stay hidden until update is pressed.
		assertTrue(toggle(again, 0, R.id.satisfied_tbn).isChecked());
		assertFalse(toggle(again, 0, R.id.satisfied_tbn).isEnabled());
		assertEquals(View.GONE, again.actionsLayout.getVisibility());
		again.updateButton.performClick();
		// Update unlocks the answers, so an unanswered row's button becomes enabled.
		assertTrue(toggle(again, 1, R.id.unsatisfied_tbn).isEnabled());
		again.findViewById(R.id.comment_button).performClick();
		Intent comment = shadowOf(again).getNextStartedActivity();
		assertEquals(CommentForProductEvaluateActivity.class.getName(), comment.getComponent().getClassName());
		// The comment screen receives the same module id the evaluation was opened with.
		assertEquals("M01", comment.getStringExtra("product_moduleId"));
	}

	@Test
	public void personNeedsEveryAnswerAndShowsTheEvaluationDateNextTime() throws Exception {
		ism.signIn("u1002");
		EvaluateUserActivity evaluate = person("u1011");
		// The title is built from the evaluated user's details loaded from the server, so it is
		// only right once open has waited.
		assertEquals("请对技术支持王工进行评价", evaluate.getActionBar().getTitle());
		toggle(evaluate, 0, R.id.satisfied_tbn).performClick();
		evaluate.submitButton.performClick();
		// Unlike the product screen, one answer out of three is refused here.
		assertEquals("每一项都必须评价，请检查", ShadowToast.getTextOfLatestToast());
		toggle(evaluate, 1, R.id.unsatisfied_tbn).performClick();
		toggle(evaluate, 2, R.id.satisfied_tbn).performClick();
		evaluate.submitButton.performClick();
		IsmServerRule.waitFor(evaluate::isFinishing);
		assertEquals(evaluate.getString(R.string.goback_hint), ShadowToast.getTextOfLatestToast());

		EvaluateUserActivity again = person("u1011");
		// Reopening an evaluated person shows a toast that begins with the earlier evaluation's
		// date text.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您已经于"));
		assertTrue(toggle(again, 1, R.id.unsatisfied_tbn).isChecked());
		assertEquals(View.GONE, again.actionsLayout.getVisibility());
		again.findViewById(R.id.comment_button).performClick();
		Intent comment = shadowOf(again).getNextStartedActivity();
		assertEquals(CommentForUserEvaluateActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals("u1011", comment.getStringExtra("target_userid"));
	}

	@Test
	public void unknownPersonShowsTheServersError() throws Exception {
		ism.signIn("u1002");
		// This screen is built directly because open would wait for three rows, and none appear
		// for an unknown user.
		EvaluateUserActivity evaluate = Robolectric.buildActivity(EvaluateUserActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EvaluateUserActivity.class)
						.putExtra("target_userid", "nobody").putExtra("pk_servicebill", "S001")).setup().get();
		IsmServerRule.waitFor(() -> "没有这个用户：nobody".equals(ShadowToast.getTextOfLatestToast()));
		evaluate.submitButton.performClick();
		// With nothing loaded, submitting reports that the evaluation content is null instead of
		// checking the answers.
		assertEquals("评价内容evaluatesVO为null", ShadowToast.getTextOfLatestToast());
	}
}
