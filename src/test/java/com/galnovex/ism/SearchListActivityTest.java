/*
 * Tests the bill result list opened with filter extras. It shows a page of 15, the total in its
 * title and a tip built from the extras. It loads the rest through its footer, reloads on refresh,
 * opens a bill's detail and returns home from the menu. The second test builds it with no network
 * to show the offline view, then restores the saved connection and reloads through the button.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.vo.Bill;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The bill search list: the extras filter it, tip and title, load more, an item, home. */
@RunWith(RobolectricTestRunner.class)
public class SearchListActivityTest {

	@Rule public IsmServerRule ism = new IsmServerRule();

	@Test
	public void extrasFilterTheBillsAndTheListLoadsMore() throws Exception {
		// 18 bills of NC-1001, so a first page of 15 leaves three for load more.
		SearchActivityTest.bills(ism, "单据", 18, "1");
		ism.signIn("u1001");
		SearchListActivity activity = Robolectric.buildActivity(SearchListActivity.class, new Intent()
				.putExtra("identifyno", "NC-1001").putExtra("company", "示例客户")).setup().get();
		IsmServerRule.waitFor(() -> activity.dataList.size() == 15);
		// The title carries the total of 18, not the page size.
		assertEquals("搜索结果（18）", activity.getActionBar().getTitle());
		assertEquals("搜索条件：示例客户", ((TextView) activity.findViewById(R.id.queryParamTip_view)).getText());
		activity.listView.findViewById(R.id.load_more_view).performClick();
		IsmServerRule.waitFor(() -> activity.dataList.size() == 18);
		// The list view reports two rows beyond the 18 bills. Item position 1 below opens dataList
		// index 0, so one of those rows sits before the bills.
		assertEquals(18 + 2, activity.listView.getCount());
		// A bill with a later updateTime is added, so refresh puts it first at index 0 and the
		// total rises to 19.
		ism.server.store.table("bills").add(new JSONObject().fluentPut("pk", "B100").fluentPut("title", "新单据")
				.fluentPut("identifyno", "NC-1001").fluentPut("updateTime", "2099-01-01 00:00:00"));
		activity.OnRefresh();
		IsmServerRule.waitFor(() -> activity.dataList.size() == 19);
		assertEquals("B100", ((Bill) activity.dataList.get(0)).getPk());
		assertEquals("搜索结果（19）", activity.getActionBar().getTitle());

		activity.listView.performItemClick(null, 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(BillDetailWithEvaluateActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((Bill) activity.dataList.get(0)).getPk(), detail.getStringExtra("bill_pk"));
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_goback_home));
		assertEquals(MainTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineThenReloadAndTheTipNamesTheFilters() throws Exception {
		// Eight bills alternating between states 1 and 2, so four match the state 2 filter.
		SearchActivityTest.bills(ism, "凭证", 8, "1", "2");
		ism.signIn("u1001");
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);
		// The keyword is padded with spaces; the tip shows it trimmed and joined with the state's
		// tip text.
		SearchListActivity activity = Robolectric.buildActivity(SearchListActivity.class, new Intent()
				.putExtra("param_keyword", " 凭证 ").putExtra("param_state", "2")
				.putExtra("param_state_tipshow", "处理中")).setup().get();
		assertEquals(View.VISIBLE, activity.noNetworkView.getVisibility());
		shadowOf(manager).setActiveNetworkInfo(connected);
		activity.findViewById(R.id.reload_layout_btn).performClick();
		IsmServerRule.waitFor(() -> activity.totalCount == 4);
		assertEquals(View.VISIBLE, activity.listView.getVisibility());
		assertEquals("搜索条件：凭证，处理中", ((TextView) activity.findViewById(R.id.queryParamTip_view)).getText());
	}
}
