/*
 * Exercises the product list, explore, activities and message screens against the server from
 * IsmServerRule, each test first signing in as u1001. The helpers are static and package-visible:
 * start builds and sets up a screen, rows counts a refresh list's data rows, rowText renders one
 * row's text, and network sets or clears the active connection; MAServiceBillTest also calls
 * network. Several tests make the first load fail on purpose, through an odd ask row, a changed
 * user key, an expired token or a 500 route. They then restore the server and expect OnRefresh or
 * a reload to fill the list.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.stub.Reply;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.vo.HotAskInfoVO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The list and page screens the home menus open: products, explore, activities, messages and history. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenListsTest {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Rows of a list without its refresh header and load-more footer. */
	static int rows(ListView list) {
		// Returns -1 while no adapter is set, so a wait for an exact count keeps failing until the
		// first reply arrives; an adapter of 12 entries gives 10.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 2;
	}

	/** The second line of a hot list's row (the header is row 0). */
	static String rowText(ListView list, int position) {
		// The row view is built fresh from the adapter with a null convertView, so the text is
		// read without depending on which children the list has laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.item_text)).getText().toString();
	}

	static void network(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi NetworkInfo means online and a null active network means offline;
		// tests that switch it off switch it back on before a reload.
		shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void productsPageRefreshAndShowEmptyAndOfflineViews() throws Exception {
		ism.signIn("u1001");
		ProductListActivity products = start(ProductListActivity.class);
		ListView list = products.findViewById(R.id.product_listview);
		// The first page brings 10 rows; the footer click adds 5 more, and a refresh goes back to
		// the first 10.
		IsmServerRule.waitFor(() -> rows(list) == 10);
		list.findViewById(R.id.load_more_view).performClick();
		IsmServerRule.waitFor(() -> rows(list) == 15);
		products.OnRefresh();
		IsmServerRule.waitFor(() -> rows(list) == 10);
		// Emptying the products table lets the later reload reach the empty-data view instead of
		// rows.
		ism.server.store.table("products").clear();
		network(false);
		// A second screen is started while offline, so its first load must show the no-network
		// panel.
		ProductListActivity offline = start(ProductListActivity.class);
		assertEquals(View.VISIBLE, offline.findViewById(R.id.ll_no_network).getVisibility());
		network(true);
		offline.findViewById(R.id.reload_layout_btn).performClick();
		// After the reload, the empty view shows and the no-network panel is hidden again.
		IsmServerRule.waitFor(() -> offline.findViewById(R.id.layout_dataempty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, offline.findViewById(R.id.ll_no_network).getVisibility());
	}

	@Test
	public void exploreShowsHotRecommendMonthAndDay() throws Exception {
		ism.signIn("u1001");
		ExploreActivity explore = start(ExploreActivity.class);
		ViewPager pager = explore.findViewById(R.id.pager);
		assertEquals("每月热点", pager.getAdapter().getPageTitle(1));
		ListView recommend = explore.findViewById(R.id.hot_recommend_listview);
		ListView month = explore.findViewById(R.id.hot_month_listview);
		ListView day = explore.findViewById(R.id.hot_day_listview);
		// All three hot lists load together: 8 recommended, 3 for the month and 1 for the day,
		// counted without header and footer.
		IsmServerRule.waitFor(() -> rows(recommend) == 8 && rows(month) == 3 && rows(day) == 1);
		// the most answered and followed first
		assertEquals("q3001", ((HotAskInfoVO) recommend.getAdapter().getItem(1)).getPkofask());
		// an answer shows as its text without the tags; a question without one shows nothing after the name
		assertEquals("李四：在科目管理里启用该科目，或改用下级科目。", rowText(recommend, 1));
		// Position 1 is the first data row, because position 0 is the refresh header.
		assertEquals("q3003", ((HotAskInfoVO) day.getAdapter().getItem(1)).getPkofask());
		assertEquals("张三：", rowText(day, 1));
		// load more finds nothing after the eight; a refresh gets the same eight again
		recommend.findViewById(R.id.load_more_view).performClick();
		// The loading footer going back to GONE marks the end of the load-more request that finds
		// nothing.
		IsmServerRule.waitFor(() -> recommend.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		explore.recommendFragment.OnRefresh();
		TextView refreshed = recommend.findViewById(R.id.head_lastUpdatedTextView);
		// The refresh counts as done once the header's last-updated text is set; the count must
		// then still be 8.
		IsmServerRule.waitFor(() -> refreshed.getText().length() > 0);
		assertEquals(8, rows(recommend));
	}

	@Test
	public void hotListsFillOnRefreshAfterTheFirstPageFailed() throws Exception {
		ism.signIn("u1001");
		// An ask row holding only pkofask is in the table during the first loads and is taken out
		// afterwards, so only the refreshes can fill the lists.
		JSONObject undated = new JSONObject().fluentPut("pkofask", "q9999");
		ism.server.store.table("asks").add(undated);
		ExploreActivity explore = start(ExploreActivity.class);
		// Settling before the removal keeps the odd row in place for every initial request.
		ism.settle();
		ism.server.store.table("asks").remove(undated);
		explore.recommendFragment.OnRefresh();
		explore.monthFragment.OnRefresh();
		explore.dayFragment.OnRefresh();
		ListView recommend = explore.findViewById(R.id.hot_recommend_listview);
		ListView month = explore.findViewById(R.id.hot_month_listview);
		ListView day = explore.findViewById(R.id.hot_day_listview);
		IsmServerRule.waitFor(() -> rows(recommend) == 8 && rows(month) == 3 && rows(day) == 1);
	}

	@Test
	public void activitiesPageLoadsAndAnErrorClosesTheDialog() throws Exception {
		ism.signIn("u1001");
		ActivitiesActivity activities = start(ActivitiesActivity.class);
		WebView web = (WebView) activities.findViewById(R.id.webview);
		IsmServerRule.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The page URL is the server base URL followed by /ism/activities/page.
		assertEquals(ism.server.baseUrl() + "/ism/activities/page", shadowOf(web).getLastLoadedUrl());
		// With an expired token the next screen's request fails; it must show the
		// result_get_help_fail toast and leave the progress dialog dismissed.
		UserSession.setToken("expired");
		ActivitiesActivity failed = start(ActivitiesActivity.class);
		IsmServerRule.waitFor(() -> failed.getString(R.string.result_get_help_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(failed.progressDialog.isShowing());
	}

	@Test
	public void messagesOpenTheHistoryWhereRowsOpenTheirTarget() throws Exception {
		ism.signIn("u1001");
		MessageActivity messages = start(MessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.message_listview);
		IsmServerRule.waitFor(() -> rows(list) == 10);
		// Child 1 is the first message row after the header; its delete button must end in the
		// message_deleted toast.
		list.getChildAt(1).findViewById(R.id.message_delete).performClick();
		IsmServerRule.waitFor(() -> messages.getString(R.string.message_deleted).equals(ShadowToast.getTextOfLatestToast()));
		messages.findViewById(R.id.goto_allmessage_rl).performClick();
		Intent next = shadowOf(messages).getNextStartedActivity();
		// The history screen is built from the intent the messages screen started, so it receives
		// that intent's extras.
		MessageHistoryActivity history = Robolectric.buildActivity(MessageHistoryActivity.class, next).setup().get();
		ListView all = (ListView) history.findViewById(R.id.message_history_listview);
		IsmServerRule.waitFor(() -> rows(all) == 10);
		// the deleted message (m01, on question a4) is still in the history; m06 is on answer an3
		shadowOf(all).performItemClick(1);
		// A message on a question starts QuestionViewActivity with the key as ask_pk, and a
		// message on an answer starts AnswerDetailActivity with the key as answer_pk.
		Intent question = shadowOf(history).getNextStartedActivity();
		assertEquals(QuestionViewActivity.class.getName(), question.getComponent().getClassName());
		assertEquals("a4", question.getStringExtra("ask_pk"));
		shadowOf(all).performItemClick(6);
		Intent answer = shadowOf(history).getNextStartedActivity();
		assertEquals(AnswerDetailActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("an3", answer.getStringExtra("answer_pk"));
	}

	@Test
	public void aRefreshAfterAFailedFirstLoadShowsTheMessages() throws Exception {
		JSONObject user = ism.signIn("u1001");
		// the server refuses the first loads: their userid is not the session's user
		user.put("pk_user", "u1001-moved");
		// Both screens start while pk_user differs, so their first requests are refused.
		MessageActivity messages = start(MessageActivity.class);
		MessageHistoryActivity history = start(MessageHistoryActivity.class);
		// Settling lets the refused first loads finish before pk_user is put back.
		ism.settle();
		// With pk_user restored, the refreshes must bring 10 rows to each screen.
		user.put("pk_user", "u1001");
		messages.OnRefresh();
		history.OnRefresh();
		ListView list = (ListView) messages.findViewById(R.id.message_listview);
		ListView all = (ListView) history.findViewById(R.id.message_history_listview);
		IsmServerRule.waitFor(() -> rows(list) == 10 && rows(all) == 10);
	}

	@Test
	public void productsRefreshAfterAFailedFirstLoad() throws Exception {
		ism.signIn("u1001");
		// Every products request gets a 500 reply until this route is replaced.
		ism.server.route("products", request -> Reply.error(500, "busy"));
		ProductListActivity products = start(ProductListActivity.class);
		ism.settle();
		// The replacement route serves the whole products table as datas, together with a
		// loadtime.
		ism.server.route("products", request -> Reply.json(new JSONObject()
				.fluentPut("datas", ism.server.store.table("products")).fluentPut("loadtime", "2026-01-01 00:00:00")));
		products.OnRefresh();
		ListView list = products.findViewById(R.id.product_listview);
		// The route ignores paging, so the refresh is expected to show as many rows as the table
		// holds.
		IsmServerRule.waitFor(() -> rows(list) == ism.server.store.table("products").size());
	}
}
