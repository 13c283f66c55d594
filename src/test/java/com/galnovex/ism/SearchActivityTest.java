/*
 * Tests the search screen with Robolectric against the rule's server. bills() rewrites the bills
 * table, and search() signs u1001 in and opens SearchActivity with a keyword extra. Each test then
 * waits for both tab headers, knowledge and bills, to show their counts before it acts. The filter
 * drawer is driven through choose(): confirm queries both tabs again, and reset restores the
 * defaults. Other tests cover an invalid session, no network, a screen destroyed before its
 * answers arrive, and paging each tab's list by scrolling to its last row.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The search screen: both tabs' counts for a keyword, the filter drawer, paging, a knowledge row. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Rule public IsmServerRule ism = new IsmServerRule();

	/** The stand-in's bills become n bills of NC-1001 titled title + i, newest first, their states in turn. */
	static void bills(IsmServerRule ism, String title, int n, String... states) {
		// The table is cleared in place and refilled, so afterwards only these n bills exist; the
		// knowledge table is left as it is.
		JSONArray bills = ism.server.store.table("bills");
		bills.clear();
		for (int i = 0; i < n; i++) {
			// states is used in turn by index, so bills(ism, "报表", 3, "1", "3") gives states 1, 3,
			// 1. At least one state is needed, because i % states.length divides by zero
			// otherwise. updateTime counts down from 10:59, so row 0 is the newest; an n above 60
			// would format a negative minute, and the tests here use at most 18.
			bills.add(new JSONObject().fluentPut("pk", "T" + i).fluentPut("title", title + i)
					.fluentPut("identifyno", "NC-1001").fluentPut("node", "功能使用")
					.fluentPut("state", states[i % states.length])
					.fluentPut("updateTime", String.format("2024-01-01 10:%02d:00", 59 - i)));
		}
	}

	SearchActivity search(String keyword) {
		// u1001 is signed in before setup, so the searches the screen starts on creation run for
		// that user.
		ism.signIn("u1001");
		return Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("keyword", keyword)).setup().get();
	}

	static String text(SearchActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * row is the drawer row clicked. item is the position picked in the list dialog that the click
	 * shows, taken as the latest dialog, so each call must open exactly one dialog.
	 */
	static void choose(SearchActivity activity, int row, int item) {
		activity.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
	}

	@Test
	public void keywordFindsBothAndTheFilterNarrowsThem() throws Exception {
		// Three bills in states 1, 3, 1; the knowledge count of 11 comes from the rows the store
		// already holds.
		bills(ism, "报表", 3, "1", "3");
		SearchActivity activity = search("报表");
		IsmServerRule.waitFor(() -> text(activity, R.id.search_condition_title_for_knowledge).equals("共11条知识")
				&& text(activity, R.id.search_condition_title_for_bill).equals("共3条单据"));
		// Domain item 2 shows as 供应链, and state item 3 matches one of the three bills. The confirm
		// below narrows knowledge from 11 to 3 and bills from 3 to 1.
		choose(activity, R.id.rl_knowledge_domain, 2);
		choose(activity, R.id.rl_bill_state, 3);
		assertEquals("供应链", text(activity, R.id.tv_knowledge_domain_show));
		activity.findViewById(R.id.btn_filter_confirm).performClick();
		IsmServerRule.waitFor(() -> text(activity, R.id.search_condition_title_for_knowledge).equals("共3条知识")
				&& text(activity, R.id.search_condition_title_for_bill).equals("共1条单据"));

		// A down and an up touch on the action bar's keyword field open the keyword screen; the
		// second read being null shows that the touch started exactly one activity.
		View keyword = activity.getActionBar().getCustomView().findViewById(R.id.input_keyword_et);
		keyword.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		keyword.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(SearchKeywordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theSearchButtonSearchesBothTabsAgain() throws Exception {
		bills(ism, "报表", 3, "1", "3");
		SearchActivity activity = search("报表");
		IsmServerRule.waitFor(() -> text(activity, R.id.search_condition_title_for_knowledge).equals("共11条知识")
				&& text(activity, R.id.search_condition_title_for_bill).equals("共3条单据"));
		// A matching knowledge row and a fourth bill are added after the first answers, so counts
		// of 12 and 4 show that the search button queried both tabs again.
		ism.server.store.table("knowledge").add(new JSONObject().fluentPut("pk", "K019").fluentPut("title", "报表打印设置")
				.fluentPut("domainKey", "1").fluentPut("updatetime", "2024-05-01 09:00:00").fluentPut("content", "<p>报表打印设置。</p>"));
		bills(ism, "报表", 4, "1", "3");
		activity.getActionBar().getCustomView().findViewById(R.id.search_btn).performClick();
		IsmServerRule.waitFor(() -> text(activity, R.id.search_condition_title_for_knowledge).equals("共12条知识")
				&& text(activity, R.id.search_condition_title_for_bill).equals("共4条单据"));
	}

	@Test
	public void filterResetSetsAll() throws Exception {
		bills(ism, "报表", 3, "1", "3");
		SearchActivity activity = search("报表");
		IsmServerRule.waitFor(() -> text(activity, R.id.search_condition_title_for_knowledge).equals("共11条知识")
				&& text(activity, R.id.search_condition_title_for_bill).equals("共3条单据"));
		choose(activity, R.id.rl_knowledge_domain, 2);
		choose(activity, R.id.rl_bill_state, 3);
		// Problem node item 1, on top of the domain and state choices, leaves no bill, so the bill
		// tab shows its no-data layout.
		choose(activity, R.id.rl_bill_problemnode, 1);
		activity.findViewById(R.id.btn_filter_confirm).performClick();
		IsmServerRule.waitFor(() -> text(activity, R.id.search_condition_title_for_knowledge).equals("共3条知识")
				&& text(activity, R.id.search_condition_title_for_bill).equals("共0条单据"));
		assertEquals(View.VISIBLE, activity.billResultFragment.getView().findViewById(R.id.search_bill_nodata_layout).getVisibility());
		activity.findViewById(R.id.btn_filter_reset).performClick();
		// Reset sets each show text to 全部 and each value to its default: empty domain, state 0000.
		// Confirming again brings back the full counts of 11 and 3.
		assertEquals(Arrays.asList("全部", "", "全部", "0000", "全部"), Arrays.asList(
				text(activity, R.id.tv_knowledge_domain_show), text(activity, R.id.tv_knowledge_domain_val),
				text(activity, R.id.tv_bill_state_show), text(activity, R.id.tv_bill_state_val),
				text(activity, R.id.tv_bill_problemnode_val)));
		activity.findViewById(R.id.btn_filter_confirm).performClick();
		IsmServerRule.waitFor(() -> text(activity, R.id.search_condition_title_for_knowledge).equals("共11条知识")
				&& text(activity, R.id.search_condition_title_for_bill).equals("共3条单据"));
	}

	@Test
	public void sessionInvalidSignsInAgainAndOfflineShowsTheError() throws Exception {
		ism.signIn("u1001");
		// The session opened by signIn is closed on the server, so the screen's first requests
		// fail. Both tabs show their error layout, and sign-in is started.
		ism.server.store.closeSessions();
		SearchActivity expired = Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("keyword", "报表")).setup().get();
		View billFailed = expired.billResultFragment.getView().findViewById(R.id.search_bill_error_layout);
		View knowledgeFailed = expired.knowledgeResultFragment.getView().findViewById(R.id.search_knowledge_error_layout);
		IsmServerRule.waitFor(() -> billFailed.getVisibility() == View.VISIBLE && knowledgeFailed.getVisibility() == View.VISIBLE);
		assertEquals(UnionAppLoginActivity.class.getName(),
				shadowOf(expired).getNextStartedActivity().getComponent().getClassName());

		ConnectivityManager network = (ConnectivityManager) expired.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// The saved network info is removed before the second screen is built, so both tabs fail
		// at once with the network toast. It is put back before reload, so the bill tab's reload
		// reaches the server and its content replaces the error layout.
		shadowOf(network).setActiveNetworkInfo(null);
		SearchActivity offline = search("报表");
		assertEquals("网络访问错误，请检查网络", ShadowToast.getTextOfLatestToast());
		View billError = offline.billResultFragment.getView().findViewById(R.id.search_bill_error_layout);
		assertEquals(View.VISIBLE, billError.getVisibility());
		assertEquals(View.VISIBLE, offline.knowledgeResultFragment.getView().findViewById(R.id.search_knowledge_error_layout).getVisibility());
		shadowOf(network).setActiveNetworkInfo(connected);
		billError.findViewById(R.id.reload_layout_btn).performClick();
		View content = offline.billResultFragment.getView().findViewById(R.id.content);
		IsmServerRule.waitFor(() -> content.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, billError.getVisibility());
	}

	@Test
	public void resultsAnsweredAfterTheScreenClosedAreDropped() throws Exception {
		bills(ism, "报表", 3, "1");
		ism.signIn("u1001");
		synchronized (ism.server.store) { // the stand-in answers only once the screen is gone
			Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("keyword", "报表"))
					.setup().pause().stop().destroy();
		}
		// The late answers arrive after the screen is destroyed; the test has no assertion, so it
		// passes as long as nothing throws when they are handled.
		ism.settle();
	}

	/** Scrolls the list to its last row and stops there, as a user does. */
	static void scrollToEnd(ListView list, AbsListView.OnScrollListener listener) {
		// The selection moves the list to its last row, and idling the main looper lets it lay
		// out. Only then is the idle scroll state sent to the listener, which is the result
		// fragment itself in the tests below.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void billResultsPageUntilTheEnd() throws Exception {
		// Twelve bills against a first page of ten. The first scroll to the end fetches the other
		// two. The second finds no more and sets reachedEnd. The third must not load again, so the
		// count stays 12.
		bills(ism, "凭证", 12, "1");
		SearchActivity activity = search("凭证");
		SearchBillResultFragment bills = activity.billResultFragment;
		IsmServerRule.waitFor(() -> bills.billListView.getCount() == 10);
		scrollToEnd(bills.billListView, bills);
		IsmServerRule.waitFor(() -> bills.billList.size() == 12 && !bills.loading);
		scrollToEnd(bills.billListView, bills);
		IsmServerRule.waitFor(() -> bills.reachedEnd && !bills.loading);
		scrollToEnd(bills.billListView, bills);
		assertEquals(12, bills.billListView.getCount());
	}

	@Test
	public void knowledgeResultsPageAndARowOpensTheArticle() throws Exception {
		// The keyword matches eleven knowledge rows: the first page holds ten, one scroll fetches
		// the eleventh, and the second scroll adds nothing.
		SearchActivity activity = search("报表");
		SearchKnowledgeResultFragment knowledge = activity.knowledgeResultFragment;
		IsmServerRule.waitFor(() -> knowledge.knowledgeList.getCount() == 10);
		scrollToEnd(knowledge.knowledgeList, knowledge);
		IsmServerRule.waitFor(() -> knowledge.knowledgeItems.size() == 11 && !knowledge.loadingMore);
		scrollToEnd(knowledge.knowledgeList, knowledge);
		assertEquals(11, knowledge.knowledgeList.getCount());
		// Position 1 is the second row; its article id K003 reaches the detail screen as the
		// knowledgeId extra.
		knowledge.knowledgeList.performItemClick(null, 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(KnowledgeDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("K003", next.getStringExtra("knowledgeId"));
	}
}
