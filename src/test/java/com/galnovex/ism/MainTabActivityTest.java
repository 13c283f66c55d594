/*
 * Tests the main tab screen against the IsmServerRule server: tab switching and title bars, the
 * two-press back exit, domain-login reporting and cookie sync, home menus and badges, customer
 * home items, progress banners, and the mall, trend and message tabs. start builds the screen, and
 * tab clicks a tab and idles the main looper so the fragment swap runs. next pops the next started
 * intent, and row, title, findBadge and text look up views and strings. The exit test swaps in a
 * SecurityManager whose checkExit throws, so the process survives, and puts the old manager back
 * in finally.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.stub.Reply;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.BadgeView;
import com.galnovex.ism.view.RefreshListView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen: the tabs and their title bars, back to exit, the search bar and the five tabs' jobs. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	static MainTabActivity start() {
		return Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The tab's fragment, once its first reply is in. */
	static void tab(MainTabActivity main, int tabId) {
		// The click only schedules the tab change; idling the main looper runs it before callers
		// look up the fragment.
		main.findViewById(tabId).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static Intent next(MainTabActivity main) {
		// getNextStartedActivity removes the intent it returns, so repeated calls in one test read
		// the started intents in order.
		return shadowOf(main).getNextStartedActivity();
	}

	static ViewGroup row(MainTabActivity main, int id) {
		return (ViewGroup) main.findViewById(id);
	}

	static String title(View menuItem) {
		return ((TextView) menuItem.findViewById(R.id.tv_menu_title)).getText().toString();
	}

	@Test
	public void tabsSwitchContentAndTitleBarsAndTheSearchBarOpensSearch() throws Exception {
		ism.signIn("u1001");
		MainTabActivity main = start();
		assertEquals(text(R.string.tab_title_bar_0), ((TextView) main.findViewById(R.id.title_name)).getText());
		int[] tabs = { R.id.tab_home, R.id.tab_mall, R.id.tab_trend, R.id.tab_message, R.id.tab_me };
		Class[] fragments = { HomeAppFragment.class, MarketFragment.class, TrendFragment.class,
				MessageFragment.class, UserFragment.class };
		// Tabs are clicked from last to first, so each click changes the tab, including the last
		// one back to home, which is shown at start.
		for (int i = tabs.length - 1; i >= 0; i--) {
			tab(main, tabs[i]);
			assertEquals(fragments[i], main.getSupportFragmentManager().findFragmentById(R.id.tabSwitch).getClass());
			for (int j = 0; j < tabs.length; j++) {
				// The title bars tab_title_bar_0 to tab_title_bar_4 are looked up by name, and
				// only the one whose index matches the clicked tab may be visible.
				assertEquals(i == j, main.findViewById(main.getResources().getIdentifier("tab_title_bar_" + j, "id",
						main.getPackageName())).getVisibility() == View.VISIBLE);
			}
		}
		main.findViewById(R.id.search_field_ll).performClick();
		assertEquals(SearchKeywordActivity.class.getName(), next(main).getComponent().getClassName());
		// StartupTask keeps the start as the polling version
		IsmServerRule.waitFor(() -> UserSession.getVersion("u1001") != null);
	}

	@Test
	public void backTwiceWithinTwoSecondsExitsAndASlowerPressOnlyWarnsAgain() throws Exception {
		ism.signIn("u1001");
		MainTabActivity main = start();
		// A cookie is set first so that the final check shows the exit cleared the cookies.
		CookieManager.getInstance().setCookie(ism.server.baseUrl(), "a=1");
		main.onBackPressed();
		assertEquals(text(R.string.exitBy2Click), ShadowToast.getTextOfLatestToast());
		// Moving lastBackPressTime back puts the second press outside the two-second window, so it
		// only shows the toast again.
		main.lastBackPressTime -= 2500; // 2.5 s later
		// The toast is reset so the next assertion sees a new toast and not the first one.
		ShadowToast.reset();
		main.onBackPressed();
		assertEquals(text(R.string.exitBy2Click), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// finishAll ends the process: the test keeps it
		SecurityManager before = System.getSecurityManager();
		// checkPermission allows everything, so only System.exit is stopped; checkExit turns the
		// exit into a SecurityException that the test catches.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		boolean exited = false;
		try {
			// This third press follows the second at once, inside the two-second window, so it
			// reaches the exit path.
			main.onBackPressed();
		} catch (SecurityException exit) {
			exited = true;
		} finally {
			// The old manager is restored even if the press throws something else, so the blocking
			// manager does not outlive this test.
			System.setSecurityManager(before);
		}
		assertTrue(exited);
		assertFalse(CookieManager.getInstance().hasCookies());
	}

	@Test
	public void domainLoginReportsTheLoginAndSyncsTheSessionCookies() throws Exception {
		ism.signIn("u1001");
		// Login type 2 and an access token are set before start; the screen must then write one
		// login log row and sync the session cookies.
		UserSession.setLoginType("2");
		UserSession.setAccessToken("ticket-1");
		start();
		// the sync's thread sets the session's cookies one by one, the module last
		IsmServerRule.waitFor(() -> ism.server.store.table("loginlogs").size() == 1
				&& String.valueOf(CookieManager.getInstance().getCookie(ism.server.baseUrl())).contains("module="));
		// The access token must appear in the cookie under the name accesstoken.
		assertTrue(CookieManager.getInstance().getCookie(ism.server.baseUrl()).contains("accesstoken=ticket-1"));
	}

	@Test
	public void homeMenusSplitByAxisxWithBadgeAndOpenTheirScreens() throws Exception {
		ism.signIn("u1001");
		MainTabActivity main = start();
		// MenuLayout01 gets children only after the menu reply is in, so the row counts below are
		// read after that.
		IsmServerRule.waitFor(() -> row(main, R.id.MenuLayout01).getChildCount() > 0);
		ViewGroup recommended = (ViewGroup) row(main, R.id.recommendMenuLayout).getChildAt(0);
		assertEquals(4, recommended.getChildCount());
		assertEquals(5, row(main, R.id.MenuLayout01).getChildCount());
		assertEquals(6, row(main, R.id.MenuLayout02).getChildCount());
		assertEquals("左右滑动试试", ShadowToast.getTextOfLatestToast());
		// 3002 (messages) carries the count of the user's messages
		View messages = recommended.getChildAt(3);
		assertEquals("消息", title(messages));
		// The badge may be added after the menu item is built; findBadge returns null until then,
		// so the wait checks for null first.
		IsmServerRule.waitFor(() -> findBadge(messages) != null && findBadge(messages).getVisibility() == View.VISIBLE);
		assertEquals("12", findBadge(messages).getText().toString());
		messages.performClick();
		assertEquals(MessageActivity.class.getName(), next(main).getComponent().getClassName());
		View products = row(main, R.id.MenuLayout01).getChildAt(2);
		assertEquals("产品列表", title(products));
		products.performClick();
		assertEquals(ProductListActivity.class.getName(), next(main).getComponent().getClassName());
		recommended.getChildAt(0).performClick();
		Intent knowledge = next(main);
		assertEquals(KnowledgeSearchActivity.class.getName(), knowledge.getComponent().getClassName());
		// The knowledge item starts the search with an empty keyword extra.
		assertEquals("", knowledge.getStringExtra("param_keyword"));
		View help = row(main, R.id.MenuLayout02).getChildAt(2);
		assertEquals("使用帮助", title(help));
		help.performClick();
		Intent page = next(main);
		assertEquals(CustomerServiceViewActivity.class.getName(), page.getComponent().getClassName());
		// The help item opens the web page screen with the page URL as url and the item's title as
		// actionbar_title.
		assertEquals(ism.server.baseUrl() + "/ism/page?name=help", page.getStringExtra("url"));
		assertEquals("使用帮助", page.getStringExtra("actionbar_title"));
		// the hint shows once
		ShadowToast.reset();
		// A second main screen is built and dropped; settling lets its menu load finish before
		// checking that no toast was shown.
		Robolectric.buildActivity(MainTabActivity.class).setup();
		ism.settle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	static BadgeView findBadge(View menuItem) {
		// The badge is taken to be the child at index 1 of the logo's parent frame; when the frame
		// holds only the logo, null is returned.
		ViewGroup frame = (ViewGroup) menuItem.findViewById(R.id.iv_menu_logo).getParent();
		return frame.getChildCount() > 1 ? (BadgeView) frame.getChildAt(1) : null;
	}

	@Test
	public void customerHomeHasTheFixedItemsFirstAndOfflineShowsTheMessage() throws Exception {
		ism.signIn("u1002");
		MainTabActivity main = start();
		// Signed in as u1002, the screen uses the tab_title_bar_0_1 title and puts fixed items at
		// the front of MenuLayout01.
		assertEquals(text(R.string.tab_title_bar_0_1), ((TextView) main.findViewById(R.id.title_name)).getText());
		// The wait needs more than the first two children, so menu items after the fixed ones are
		// in place before the rows are read.
		IsmServerRule.waitFor(() -> row(main, R.id.MenuLayout01).getChildCount() > 2);
		assertEquals("提交服务单", title(row(main, R.id.MenuLayout01).getChildAt(0)));
		row(main, R.id.MenuLayout01).getChildAt(0).performClick();
		// The submit item's URL carries the signed-in user key as userid.
		assertEquals(ism.server.baseUrl() + "/ism/bill/submit?userid=u1002", next(main).getStringExtra("url"));
		assertEquals("服务进度查询", title(row(main, R.id.MenuLayout01).getChildAt(1)));
		row(main, R.id.MenuLayout01).getChildAt(1).performClick();
		assertEquals(ServiceBillListActivity.class.getName(), next(main).getComponent().getClassName());
		// The active network is cleared before a second start, which must then raise
		// common_network_error_hint as a toast.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowToast.reset();
		start();
		assertEquals(text(R.string.common_network_error_hint), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void progressBannersAdvanceAndOpenTheBillPage() throws Exception {
		ism.signIn("u1011");
		MainTabActivity main = start();
		IsmServerRule.waitFor(() -> main.findViewById(R.id.viewPager) != null);
		ViewPager pager = main.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		// The current item moving to 1 on its own shows that the banners advance from 0.
		IsmServerRule.waitFor(() -> pager.getCurrentItem() == 1);
		View banner = pager.getChildAt(0);
		banner.performClick();
		// The started intent is read from the application's queue.
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CustomerServiceViewActivity.class.getName(), page.getComponent().getClassName());
		// Only the URL up to billpk= is checked; the bill key after it is not fixed here.
		assertTrue(page.getStringExtra("url").startsWith(ism.server.baseUrl() + "/ism/bill/page?billpk="));
	}

	@Test
	public void mallLoadsTheMarketPageReloadsAndBackWalksTheHistory() throws Exception {
		ism.signIn("u1001");
		MainTabActivity main = start();
		tab(main, R.id.tab_mall);
		WebView web = main.findViewById(R.id.mark_webview);
		IsmServerRule.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals(ism.server.baseUrl() + "/ism/market/page", shadowOf(web).getLastLoadedUrl());
		// Loading another page and setting canGoBack lets the back button call goBack on the
		// WebView.
		web.loadUrl(ism.server.baseUrl() + "/ism/page?name=catalog");
		shadowOf(web).setCanGoBack(true);
		main.findViewById(R.id.btn_back_v).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		main.findViewById(R.id.reload_layout_btn).performClick();
		// The reload button must call reload once on the same WebView.
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void trendsListAndATrendOpensItsPage() throws Exception {
		ism.signIn("u1001");
		MainTabActivity main = start();
		tab(main, R.id.tab_trend);
		ListView trends = main.findViewById(R.id.home_trends_listView);
		IsmServerRule.waitFor(() -> trends.getAdapter() != null);
		assertEquals(3, trends.getAdapter().getCount());
		// The trend list holds 3 entries, and position 0 must start a screen with html_page_url
		// t1.
		shadowOf(trends).performItemClick(0);
		Intent open = next(main);
		assertEquals("t1", open.getStringExtra("html_page_url"));
		TrendViewActivity trend = Robolectric.buildActivity(TrendViewActivity.class,
				open.setClass(main, TrendViewActivity.class)).setup().get();
		WebView web = trend.findViewById(R.id.mark_webview);
		IsmServerRule.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The page URL is built from the server base URL and the html_page_url value.
		assertEquals(ism.server.baseUrl() + "/ism/trend/html?page=t1", shadowOf(web).getLastLoadedUrl());
		// The page key none must end in the fixed not-found toast.
		Robolectric.buildActivity(TrendViewActivity.class, new Intent(main, TrendViewActivity.class)
				.putExtra("html_page_url", "none")).setup();
		IsmServerRule.waitFor(() -> "动态不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aMissingTrendClosesTheLoadingDialog() throws Exception {
		ism.signIn("u1001");
		TrendViewActivity trend = Robolectric.buildActivity(TrendViewActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), TrendViewActivity.class).putExtra("html_page_url", "none")).setup().get();
		IsmServerRule.waitFor(() -> "动态不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The dialog is checked after the toast, so the not-found path must already have dismissed
		// it.
		assertFalse(trend.progressDialog.isShowing());
	}

	@Test
	public void messagesPageDeleteAndClearAll() throws Exception {
		ism.signIn("u1001");
		MainTabActivity main = start();
		tab(main, R.id.tab_message);
		RefreshListView list = main.findViewById(R.id.message_listview);
		ism.settle(); // the first page, asked when the tab is made and again in onResume
		assertEquals(10 + 2, list.getAdapter().getCount()); // ten rows, the refresh header and the load-more footer
		list.findViewById(R.id.load_more_view).performClick();
		// Load more adds 2 rows, taking the list from 10 to 12.
		IsmServerRule.waitFor(() -> list.getAdapter().getCount() == 12 + 2);
		// Deleting the first row must show message_deleted and leave the list at 10 rows, not 11.
		list.getChildAt(1).findViewById(R.id.message_delete).performClick();
		IsmServerRule.waitFor(() -> text(R.string.message_deleted).equals(ShadowToast.getTextOfLatestToast())
				&& list.getAdapter() != null && list.getAdapter().getCount() == 10 + 2);
		// Clean removes the rows shown, leaving only the refresh header and the load-more footer.
		main.findViewById(R.id.clean_btn).performClick();
		IsmServerRule.waitFor(() -> list.getAdapter().getCount() == 2);
		// the ten shown are cleared; one of the eleven left was not loaded
		assertEquals(1, ism.server.store.table("messages").stream().filter(row -> !((JSONObject) row)
				.getBooleanValue("deleted") && "u1001".equals(((JSONObject) row).getString("pk_user"))).count());
		// A second clean with an empty list must show error_hint_no_data.
		main.findViewById(R.id.clean_btn).performClick();
		assertEquals(text(R.string.error_hint_no_data), ShadowToast.getTextOfLatestToast());
		// the keys sent to clear stay out of later list requests
		List<String> sent = new ArrayList<String>();
		// The route records each request's pkofmessages parameter followed by its body and answers
		// with an empty list.
		ism.server.route("messages", request -> {
			sent.add(request.param("pkofmessages") + request.body);
			return Reply.json(new JSONObject().fluentPut("datas", new JSONArray()));
		});
		((MessageFragment) main.getSupportFragmentManager().findFragmentById(R.id.tabSwitch)).OnRefresh();
		IsmServerRule.waitFor(() -> !sent.isEmpty());
		// The recorded text begins with null, so no pkofmessages parameter was sent, and the body
		// carries only the page size 10.
		assertEquals("null{\"size\":10}", sent.get(0));
	}

	@Test
	public void aFailedMessagesTabOffersReload() throws Exception {
		ism.signIn("u1001");
		// Every messages request fails with 500, so after settling, the fragment must show its
		// no-network view.
		ism.server.route("messages", request -> Reply.error(500, "busy"));
		MainTabActivity main = start();
		tab(main, R.id.tab_message);
		ism.settle();
		MessageFragment messages = (MessageFragment) main.getSupportFragmentManager().findFragmentById(R.id.tabSwitch);
		assertEquals(View.VISIBLE, messages.noNetworkView.getVisibility());
	}
}
