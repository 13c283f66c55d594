/*
 * Exercises ID-number management against the local server. The list screen starts with no network
 * and shows its no-network layout; once connectivity is restored, reload fetches the one bound
 * number. The bind screen is then cancelled, rejected with a wrong password and accepted with the
 * right one, after which it reopens the list. There, two rows show and unbinding the first is
 * checked both on screen and in the server's identifynos table. Connectivity is switched with
 * helpers from AccountSettingsTest.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** ID numbers: the bound list (offline, reload), unbinding a row, binding one with its password, cancel. */
@RunWith(RobolectricTestRunner.class)
public class IdentifyNoManageTest {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	private static String row(LinearLayout list, int index) {
		// Each row shows its number in vt_identifyno.
		return ((TextView) list.getChildAt(index).findViewById(R.id.vt_identifyno)).getText().toString();
	}

	@Test
	public void listBindAndUnbind() throws Exception {
		ism.signIn("u1002");
		// The value returned is kept and later set back as the active network, which lets the
		// reload succeed.
		NetworkInfo online = AccountSettingsTest.offline();
		AccountIdentifynoManageActivity manage = Robolectric.buildActivity(AccountIdentifynoManageActivity.class)
				.setup().get();
		// Setup ran while offline, so the no-network layout is showing instead of the list.
		assertEquals(View.VISIBLE, manage.findViewById(R.id.ll_no_network).getVisibility());
		shadowOf(AccountSettingsTest.connectivity()).setActiveNetworkInfo(online);
		// Reload retries the load now that a network is active, and its reply fills
		// lv_bindidentifynos asynchronously.
		manage.findViewById(R.id.reload_layout_btn).performClick();
		LinearLayout list = (LinearLayout) manage.findViewById(R.id.lv_bindidentifynos);
		IsmServerRule.waitFor(() -> list.getChildCount() == 1);
		assertEquals("110101199001011234", row(list, 0));

		// The returned intent is reused to build both bind screens below, so each one gets the
		// same extras.
		Intent open = AccountSettingsTest.opened(manage, R.id.bindidno_btn, AccountBindIdentifynoActivity.class);
		AccountBindIdentifynoActivity bind = Robolectric.buildActivity(AccountBindIdentifynoActivity.class, open)
				.setup().get();
		bind.findViewById(R.id.cancel_btn).performClick();
		assertTrue(bind.isFinishing());
		// A new instance is built because the cancelled one is already finishing.
		bind = Robolectric.buildActivity(AccountBindIdentifynoActivity.class, open).setup().get();
		((EditText) bind.findViewById(R.id.et_identifyno)).setText("110101199202022345");
		((EditText) bind.findViewById(R.id.et_identifyno_passwd)).setText("wrong");
		bind.findViewById(R.id.submit_btn).performClick();
		// The failure toast ends with the bind error text, and the screen stays open so the
		// password can be corrected.
		IsmServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast().endsWith("identifyno_bind_error"));
		((EditText) bind.findViewById(R.id.et_identifyno_passwd)).setText("id2345");
		bind.findViewById(R.id.submit_btn).performClick();
		// bind was reassigned above, so it is not effectively final; the lambda needs this final
		// copy.
		AccountBindIdentifynoActivity bound = bind;
		IsmServerRule.waitFor(() -> bound.isFinishing());
		// On success the bind screen starts the management screen, and that intent builds the next
		// list.
		Intent back = shadowOf(bind).getNextStartedActivity();
		assertEquals(AccountIdentifynoManageActivity.class.getName(), back.getComponent().getClassName());

		AccountIdentifynoManageActivity again = Robolectric.buildActivity(AccountIdentifynoManageActivity.class, back)
				.setup().get();
		LinearLayout rows = (LinearLayout) again.findViewById(R.id.lv_bindidentifynos);
		// The list now holds the old number and the newly bound one.
		IsmServerRule.waitFor(() -> rows.getChildCount() == 2);
		// The last row hides its divider.
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.item_devider).getVisibility());
		rows.getChildAt(0).findViewById(R.id.unbind_btn).performClick();
		// Unbinding removes the row once the server replies, leaving only the newly bound number.
		IsmServerRule.waitFor(() -> rows.getChildCount() == 1);
		assertEquals("110101199202022345", row(rows, 0));
		// Unbinding clears the row's pk_user in the server store rather than deleting the row.
		assertEquals(null, ism.server.store.find("identifynos", "identifyno", "110101199001011234")
				.getString("pk_user"));
	}
}
