/*
 * Covers the comment screens for person and product evaluations, the evaluation report list with
 * its report web page, and the customer service web screen. Unlike EvaluateTest, open here does
 * not wait after setup, so each test waits on its own condition through IsmServerRule.waitFor.
 * save types into content_et and sends the save menu item straight to onOptionsItemSelected,
 * without inflating a menu. Saved comments are checked in the server's evaluatecomments table, in
 * the order they were saved.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Comments on evaluations, the evaluation report pages and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationCommentAndReportTest {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// setup() takes the activity through create, start and resume. Any request it sends is
		// still outstanding when this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Types the comment and saves it (menu). */
	static void save(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.content_et)).setText(text);
		// A RoboMenuItem carries only the item id, so this works as long as the screen picks its
		// action by id.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_comment));
	}

	@Test
	public void emptyCommentsAreRefusedAndOthersKept() throws Exception {
		ism.signIn("u1002");
		CommentForUserEvaluateActivity user = open(CommentForUserEvaluateActivity.class,
				"target_userid", "u1011", "pk_servicebill", "S001");
		// Text of spaces alone is refused like empty text. The user screen shows a string
		// resource, while the product screen at the empty-text check shows its own literal
		// message.
		save(user, "  ");
		assertEquals(user.getString(R.string.verify_answercontent_null_tip), ShadowToast.getTextOfLatestToast());
		save(user, "响应很快");
		// The save is asynchronous, and the screen finishes once the server has replied.
		IsmServerRule.waitFor(user::isFinishing);
		CommentForProductEvaluateActivity product = open(CommentForProductEvaluateActivity.class,
				"product_moduleId", "M01", "product_moduleName", "总账", "product_version", "V6.5");
		save(product, "");
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		save(product, "好用");
		IsmServerRule.waitFor(product::isFinishing);
		// Row 0 is the user comment because it was saved first. Row 1 is the product comment,
		// which carries pkmodule instead of topkofuser.
		JSONObject first = ism.server.store.table("evaluatecomments").getJSONObject(0);
		assertEquals("响应很快", first.getString("content"));
		assertEquals("u1011", first.getString("topkofuser"));
		assertEquals("M01", ism.server.store.table("evaluatecomments").getJSONObject(1).getString("pkmodule"));
	}

	@Test
	public void reportRowsOpenTheirPagesAndTheProduct() throws Exception {
		ism.signInOnScreen("13800000002", "pass5678"); // one product
		EvaluateReportListActivity reports = open(EvaluateReportListActivity.class);
		// The supporter row starts a page screen with the report URL and the row's title as
		// extras.
		reports.findViewById(R.id.report_item_supporter_rl).performClick();
		Intent page = shadowOf(reports).getNextStartedActivity();
		assertTrue(page.getStringExtra("url").contains("evaluate/report/page?"));
		assertEquals(reports.getString(R.string.evaluate_report_supporter), page.getStringExtra("actionbar_title"));
		// The started intent is passed unchanged, so the view screen gets exactly the extras the
		// list set.
		EvaluteReportViewActivity view = Robolectric.buildActivity(EvaluteReportViewActivity.class, page).setup().get();
		// The URL is not loaded during setup, so this waits until the WebView shadow records a
		// load of the same URL.
		IsmServerRule.waitFor(() -> page.getStringExtra("url").equals(shadowOf(view.webView).getLastLoadedUrl()));

		reports.findViewById(R.id.report_item_product_rl).performClick();
		// With a single product in the session, the product row skips the list and opens that
		// product's evaluation with module id M01.
		assertEquals("M01", shadowOf(reports).getNextStartedActivity().getStringExtra("product_moduleId"));
		ism.signInOnScreen("13800000012", "pass0012"); // two products
		// The same list screen is reused after signing in again, so the choice depends on the
		// session at click time, not at creation.
		reports.findViewById(R.id.report_item_product_rl).performClick();
		assertEquals(ProductListActivity.class.getName(),
				shadowOf(reports).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reportPageInAnEndedSessionClosesTheLoadingDialogAndOpensSignIn() throws Exception {
		ism.signIn("u1002");
		// Closing the server's sessions makes the saved token invalid, so the page request sees an
		// ended session.
		ism.server.store.closeSessions();
		EvaluteReportViewActivity view = open(EvaluteReportViewActivity.class,
				"url", ism.server.baseUrl() + "/ism/evaluate/report/page", "actionbar_title", "报表");
		// The wait targets any started screen, because the redirect comes from an asynchronous
		// reply.
		IsmServerRule.waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
		assertEquals(UnionAppLoginActivity.class.getName(),
				shadowOf(view).getNextStartedActivity().getComponent().getClassName());
		// The loading dialog has to be dismissed as part of that redirect.
		assertFalse(view.progressDialog.isShowing());
	}

	@Test
	public void webPageLoadsAfterHalfASecondAndBackWalksTheHistory() {
		// No sign-in is needed, and the address is never fetched, because Robolectric's WebView
		// shadow only records the URLs it is given.
		CustomerServiceViewActivity screen = open(CustomerServiceViewActivity.class,
				"url", "http://127.0.0.1/a", "actionbar_title", "服务");
		assertEquals("服务", screen.getActionBar().getTitle());
		// The load is posted with a half-second delay, so the main looper's clock is advanced by
		// 500 ms before checking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("http://127.0.0.1/a", shadowOf(screen.webView).getLastLoadedUrl());
		WebViewClient client = shadowOf(screen.webView).getWebViewClient();
		// The shadow never finishes a page by itself, so onPageFinished is called by hand to close
		// the dialog.
		client.onPageFinished(screen.webView, "http://127.0.0.1/a");
		assertFalse(screen.progressDialog.isShowing());
		// Returning true means the client loads the link in this same WebView, as the next
		// assertion shows.
		assertTrue(client.shouldOverrideUrlLoading(screen.webView, "http://127.0.0.1/b"));
		assertEquals("http://127.0.0.1/b", shadowOf(screen.webView).getLastLoadedUrl());
		shadowOf(screen.webView).setCanGoBack(true);
		// With history available, back steps back in the WebView and the screen stays open.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(screen.webView).getGoBackInvocations());
		assertFalse(screen.isFinishing());
	}
}
