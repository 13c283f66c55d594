/*
 * Runs the MA service bill list and detail screens against the server that IsmServerRule supplies,
 * signing in as u1001 in each test. The list test narrows four bills by keyword, then by an
 * IT-system popup and a problem-node popup, and opens the one bill left. The detail tests read the
 * title, the solution and a three-step history, and check the offline panel and its reload button.
 * Every check on loaded data goes through IsmServerRule.waitFor, since the screens fill from
 * replies that arrive after setup.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MA service bills: keyword, IT-system and problem-node filters from the server, and a bill's details. */
@RunWith(RobolectricTestRunner.class)
public class MAServiceBillTest {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	@Test
	public void filtersNarrowTheListAndARowOpensTheBill() throws Exception {
		ism.signIn("u1001");
		MAServiceBillListActivity list = Robolectric.buildActivity(MAServiceBillListActivity.class).setup().get();
		// The adapter is null until the first reply lands, so the condition tests for null before
		// reading the count.
		IsmServerRule.waitFor(() -> list.billAdapter != null && list.billAdapter.getCount() == 4);
		list.keywordEditText.setText("月报");
		// OnRefresh reloads with the typed keyword, and the count drops from 4 to 1.
		list.OnRefresh();
		IsmServerRule.waitFor(() -> list.billAdapter.getCount() == 1);
		list.keywordEditText.setText("");
		// With the field emptied and no refresh call, the wait expects the list to come back to
		// all 4 bills.
		IsmServerRule.waitFor(() -> list.billAdapter.getCount() == 4);

		list.itsystemFilterRadio.performClick();
		IsmServerRule.waitFor(() -> list.itsystemPopup != null && list.itsystemPopup.isShowing());
		((ListView) list.itsystemPopup.getContentView()).performItemClick(null, 1, 1);
		// Picking row 1 of the IT-system popup leaves 2 bills.
		IsmServerRule.waitFor(() -> list.billAdapter.getCount() == 2);
		list.problemnodeFilterRadio.performClick();
		IsmServerRule.waitFor(() -> list.problemnodePopup != null && list.problemnodePopup.isShowing());
		ListView nodes = (ListView) list.problemnodePopup.getContentView();
		// The node popup offers 3 entries; choosing position 2 narrows the 2 bills to 1.
		assertEquals(3, nodes.getCount());
		nodes.performItemClick(null, 2, 2);
		IsmServerRule.waitFor(() -> list.billAdapter.getCount() == 1);

		// Clicking position 1 must start the detail screen with MA002 as its pk_servicebill extra.
		list.billListView.performItemClick(null, 1, 1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(MAServiceBillDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("MA002", detail.getStringExtra("pk_servicebill"));
	}

	@Test
	public void detailShowsStatusHandlerAndHistory() throws Exception {
		ism.signIn("u1001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MAServiceBillDetailActivity.class)
				.putExtra("pk_servicebill", "MA002");
		MAServiceBillDetailActivity detail = Robolectric.buildActivity(MAServiceBillDetailActivity.class, intent)
				.setup().get();
		ViewGroup history = (ViewGroup) detail.findViewById(R.id.servicebill_progress);
		// The history container gets one child per step, so 3 children mean the detail reply has
		// been applied and the fields below can be read.
		IsmServerRule.waitFor(() -> history.getChildCount() == 3);
		assertEquals("服务单（处理中）", detail.getActionBar().getTitle());
		assertEquals("正在重新发布报表模板", ((TextView) detail.findViewById(R.id.tv_solution)).getText().toString());
		assertEquals("提交", ((TextView) history.getChildAt(0).findViewById(R.id.tv_act_name)).getText().toString());
		View handled = history.getChildAt(2);
		assertEquals(2, ((ViewGroup) handled.findViewById(R.id.ll_bill_yyhsry_list)).getChildCount());
		// Tapping a step's content row collapses that step's ll_yyhsry section to GONE.
		handled.findViewById(R.id.ll_history_item_content).performClick();
		assertEquals(View.GONE, handled.findViewById(R.id.ll_yyhsry).getVisibility());
	}

	@Test
	public void detailOfflineOffersReloadInsteadOfLoading() throws Exception {
		ism.signIn("u1001");
		// The network is switched off before setup, so the detail screen must show the no-network
		// panel and keep the full-screen loader hidden.
		MainScreenListsTest.network(false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MAServiceBillDetailActivity.class)
				.putExtra("pk_servicebill", "MA002");
		MAServiceBillDetailActivity detail = Robolectric.buildActivity(MAServiceBillDetailActivity.class, intent)
				.setup().get();
		assertEquals(View.GONE, detail.findViewById(R.id.fullscreen_loading).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_no_network).getVisibility());
		MainScreenListsTest.network(true);
		// With the network back on, the reload button alone must fetch the three history steps.
		detail.findViewById(R.id.reload_layout_btn).performClick();
		ViewGroup history = (ViewGroup) detail.findViewById(R.id.servicebill_progress);
		IsmServerRule.waitFor(() -> history.getChildCount() == 3);
	}
}
