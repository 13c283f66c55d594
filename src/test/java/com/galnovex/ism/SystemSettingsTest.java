/*
 * Exercises the system settings screen and the feedback screen under Robolectric against the local
 * server of IsmServerRule, reusing the view, toast and connectivity helpers of
 * AccountSettingsTest. Loss of network is simulated with AccountSettingsTest.offline(), and the
 * NetworkInfo it returns is set back to go online again. Server replies arrive asynchronously, so
 * outcomes are polled with IsmServerRule.waitFor.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.ma.platform.modul.feedback.MaFeedbackAgent;
import com.galnovex.ma.platform.modul.update.MaUpdateAgent;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** System settings: feedback, about, the update check; the feedback screen. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingsTest {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	/**
	 * True when the latest toast equals the text that AccountSettingsTest.hint gives for this
	 * string id.
	 */
	private static boolean toasted(int id) {
		return AccountSettingsTest.hint(id).equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackAndAboutOpen() {
		SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
		AccountSettingsTest.opened(settings, R.id.setting_feedback, FeedBackSettingActivity.class);
		AboutSettingActivity about = Robolectric.buildActivity(AboutSettingActivity.class,
				AccountSettingsTest.opened(settings, R.id.setting_about, AboutSettingActivity.class)).setup().get();
		assertEquals("V1.0", AccountSettingsTest.text(about, R.id.app_version));
	}

	@Test
	public void updateCheck() throws Exception {
		SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
		// offline() hands back the previous network so that it can be restored; while offline, the
		// check only toasts the network error.
		NetworkInfo online = AccountSettingsTest.offline();
		settings.findViewById(R.id.setting_checkupdate).performClick();
		assertTrue(toasted(R.string.common_network_error_hint));
		shadowOf(AccountSettingsTest.connectivity()).setActiveNetworkInfo(online);

		settings.findViewById(R.id.setting_checkupdate).performClick();
		// Online, with the stored version not newer, the check toasts that the app is up to date;
		// raising versionName to 1.1 then brings up a dialog titled with that version.
		IsmServerRule.waitFor(() -> toasted(R.string.common_version_type_latest_hint));

		ism.server.store.find("appversions", "appkey", "com.galnovex.ism").put("versionName", "1.1");
		settings.findViewById(R.id.setting_checkupdate).performClick();
		IsmServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(settings.getString(R.string.update_title, "1.1"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// This socket is bound with a backlog of 1 but never accepts, so an update host pointed at
		// its port never answers and the check ends with the connection-timeout toast. The
		// try-with-resources closes the socket afterwards.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			settings.getSharedPreferences(MaUpdateAgent.PREFS_NAME, Context.MODE_PRIVATE).edit()
					.putString(MaUpdateAgent.KEY_UPDATE_HOST, "http://127.0.0.1:" + silent.getLocalPort()).commit();
			settings.findViewById(R.id.setting_checkupdate).performClick();
			IsmServerRule.waitFor(() -> toasted(R.string.common_web_type_connection_timeout_hint));
		}
	}

	@Test
	public void feedbackIsRefusedBlankOrOfflineAndStored() throws Exception {
		FeedBackSettingActivity feedback = Robolectric.buildActivity(FeedBackSettingActivity.class).setup().get();
		EditText content = (EditText) feedback.findViewById(R.id.feedback_content);
		// A single space counts as empty and is refused with the nothing-entered toast.
		content.setText(" ");
		feedback.findViewById(R.id.submit_btn).performClick();
		assertTrue(toasted(R.string.feedback_input_none));
		content.setText("希望支持夜间模式");
		NetworkInfo online = AccountSettingsTest.offline();
		feedback.findViewById(R.id.submit_btn).performClick();
		assertTrue(toasted(R.string.common_network_error_hint));
		// A refusal while offline must leave the submit button enabled, so the user can try again.
		assertTrue(feedback.findViewById(R.id.submit_btn).isEnabled());
		shadowOf(AccountSettingsTest.connectivity()).setActiveNetworkInfo(online);
		feedback.findViewById(R.id.submit_btn).performClick();
		// Once online, a successful submit finishes the screen. The server then stores the
		// description with a null contactInfo, and the feedback agent's local list holds the same
		// content.
		IsmServerRule.waitFor(() -> feedback.isFinishing());
		JSONObject stored = ism.server.store.table("feedbacks").getJSONObject(0);
		assertEquals("希望支持夜间模式", stored.getString("description"));
		assertNull(stored.getString("contactInfo"));
		assertEquals("希望支持夜间模式", MaFeedbackAgent.getFeedbackList(feedback).get(0).content);
	}
}
