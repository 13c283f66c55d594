/*
 * Tests ServiceBillListActivity for u1002 against the rows already in the server's store. The list
 * shows a first page of 15 and grows by 15 on OnLoadMore. A pick from the status popup narrows it,
 * and a tapped row opens its bill detail. The adapter exists only after the first answer, so the
 * tests wait for it first. The last test closes the sessions so the list shows the session message
 * dialog, whose button starts sign-in.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The service bill list: pages of 15, the status filter narrows it, a row opens its detail; state -2 signs out. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBillListTest {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	@Test
	public void pagesFiltersAndOpensABill() throws Exception {
		ism.signIn("u1002");
		ServiceBillListActivity list = Robolectric.buildActivity(ServiceBillListActivity.class).setup().get();
		IsmServerRule.waitFor(() -> list.billAdapter != null);
		assertEquals(15, list.billAdapter.getCount());
		list.OnLoadMore();
		IsmServerRule.waitFor(() -> list.billAdapter.getCount() > 15);
		assertEquals(30, list.billAdapter.getCount());

		list.statusFilterButton.performClick();
		ListView states = (ListView) list.statusPopup.getContentView();
		// Position 5 of the status popup sets the value 0005, which two of the user's bills have.
		states.performItemClick(null, 5, 5);
		IsmServerRule.waitFor(() -> list.billAdapter.getCount() == 2);
		assertEquals("0005", list.statusValueText.getText().toString());

		// Position 1 is the row for bill S003, passed to the detail screen as bill_pk.
		list.listView.performItemClick(null, 1, 1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(BillDetailWithEvaluateActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("S003", detail.getStringExtra("bill_pk"));
	}

	@Test
	public void theFirstPageReplacesTheLoadingView() throws Exception {
		ism.signIn("u1002");
		ServiceBillListActivity list = Robolectric.buildActivity(ServiceBillListActivity.class).setup().get();
		IsmServerRule.waitFor(() -> list.billAdapter != null);
		assertEquals(View.VISIBLE, list.listView.getVisibility());
		assertEquals(View.GONE, list.loadingView.getVisibility());
	}

	@Test
	public void invalidSessionReturnsToSignIn() throws Exception {
		ism.signIn("u1002");
		ism.server.store.closeSessions();
		ServiceBillListActivity list = Robolectric.buildActivity(ServiceBillListActivity.class).setup().get();
		IsmServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.messagestatecode_013), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the click queued before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UnionAppLoginActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}
}
