/*
 * Robolectric tests open the two bill detail screens a notification can lead to, each started with
 * a bill_pk extra. The customer screen and the evaluate variant are reached by signing in by user
 * id or through the domain page. A further test clears the session token after signing in to check
 * the token dialog that both screens show. In that test the positive button sends the user to
 * login, and the negative one only closes the screen.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.ism.util.UserSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The bill details a notification opens: the customer's and the non-customer's, and the token dialog. */
@RunWith(RobolectricTestRunner.class)
public class BillDetailForMessageTest {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	/**
	 * Every bill screen here takes the bill only through the bill_pk string extra.
	 */
	static <T extends Activity> T open(Class<T> screen, String billPk) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("bill_pk", billPk);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * For the customer, S001's progress shows three rows, the first with its last-handler block
	 * hidden, and the up item starts MainTabActivity.
	 */
	@Test
	public void customerSeesTheProgressAndUpGoesHome() throws Exception {
		ism.signIn("u1002");
		BillDetailForMessageActivity detail = open(BillDetailForMessageActivity.class, "S001");
		ViewGroup progress = (ViewGroup) detail.findViewById(R.id.billinfo_progress);
		IsmServerRule.waitFor(() -> progress.getChildCount() == 3);
		assertEquals("服务单（处理中）", detail.getActionBar().getTitle());
		assertEquals(View.GONE, progress.getChildAt(0).findViewById(R.id.ll_lasthandler_info).getVisibility());
		// onOptionsItemSelected is called with a RoboMenuItem, so no menu has to be inflated to
		// test the up action.
		detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nonCustomerWithTheAccessTokenSeesTheBill() throws Exception {
		ism.signInOnDomainPage("corp\\wanggong", "pass0011"); // 王工, type 2: the notification opens this screen
		BillDetailWithEvaluateForMessageActivity detail = open(BillDetailWithEvaluateForMessageActivity.class, "S002");
		ViewGroup tags = (ViewGroup) detail.findViewById(R.id.fl_billinfo_tags);
		// Six tag views appear only after the bill has loaded, so the title is checked once they
		// are in.
		IsmServerRule.waitFor(() -> tags.getChildCount() == 6);
		assertEquals("服务单（解决中）", detail.getActionBar().getTitle());
		detail.findViewById(R.id.product_review_button).performClick();
		assertEquals(EvaluateProductActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void blankSessionShowsTheTokenDialog() throws Exception {
		ism.signIn("u1002");
		// The token is cleared after signing in, so the screen opens with a signed-in user but a
		// blank token.
		UserSession.setToken(null);
		BillDetailForMessageActivity customer = open(BillDetailForMessageActivity.class, "S001");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(customer.getString(R.string.common_alertdialog_tokenerror), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work the button click posted before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UnionAppLoginActivity.class.getName(),
				shadowOf(customer).getNextStartedActivity().getComponent().getClassName());
		assertTrue(customer.isFinishing());

		BillDetailWithEvaluateForMessageActivity other = open(BillDetailWithEvaluateForMessageActivity.class, "S001");
		// getLatestAlertDialog returns the newest dialog, which is the second screen's.
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(other.isFinishing());
	}
}
