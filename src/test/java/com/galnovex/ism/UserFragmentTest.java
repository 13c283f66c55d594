/*
 * Drives the main screen's "me" tab with user u1001 signed in against the rule's server. It checks
 * the shown name, the service-number line and six counters, then clicks every row and finally the
 * logout button. Midway it adds service-number rows straight into the server's store and pauses
 * and resumes the activity so the tab asks again. Each click is read back as the next started
 * intent from Robolectric's shadow, which pops a queue, so rows must be clicked and checked one at
 * a time in this order.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.util.UserSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The "me" tab: user info, service numbers, the six counters, the rows' screens and logout. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	/**
	 * Reads a TextView's text by view id; an id that names a view of another type fails with a
	 * ClassCastException.
	 */
	static String text(MainTabActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void meShowsCountersOpensEachRowAndLogsOut() throws Exception {
		ism.signIn("u1001");
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity main = controller.get();
		main.findViewById(R.id.tab_me).performClick();
		ism.settle(); // the user info's and the counters' replies (asked when the tab is made and again in onResume)
		assertEquals("张三", text(main, R.id.accountinfo_username));
		assertEquals(main.getString(R.string.unbind), text(main, R.id.accountinfo_serviceno));
		// The counters and counts arrays pair by index, so the Nth view must show the Nth string;
		// the expected numbers depend on the data the server holds for u1001.
		int[] counters = { R.id.followers_count, R.id.domains_following_count, R.id.persons_following_count,
				R.id.questions_following_count, R.id.questions_asked_count, R.id.questions_answered_count };
		String[] counts = { "2", "2", "1", "2", "2", "2" };
		for (int i = 0; i < counters.length; i++) {
			assertEquals(counts[i], text(main, counters[i]));
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.setting_account_pswdmodify_ll).getVisibility());
		// two service numbers bound meanwhile show joined when the tab comes back
		for (String no : new String[] { "NO-1", "NO-2" }) {
			// Each row links a service number to u1001, so the next user-info reply lists both.
			ism.server.store.table("identifynos").add(new JSONObject().fluentPut("identifyno", no).fluentPut("pk_user", "u1001"));
		}
		// Pausing and resuming reruns onResume, which asks again for the user info; the reply
		// arrives off the test thread, so the next line polls rather than reading once. The two
		// numbers are expected joined by a full-width comma.
		controller.pause().resume();
		IsmServerRule.waitFor(() -> "NO-1，NO-2".equals(text(main, R.id.accountinfo_serviceno)));

		// The rows and screens arrays pair by index: ten clickable rows against ten expected
		// activity classes.
		int[] rows = { R.id.setting_account_personalinfo, R.id.setting_account_pswdmodify, R.id.accountinfo_serviceno_rl,
				R.id.followers_rl, R.id.domains_following_rl, R.id.persons_following_rl, R.id.quesions_following_rl,
				R.id.quesions_asked_rl, R.id.quesions_answered_rl, R.id.setting_system };
		Class[] screens = { AccountInfoActivity.class, PasswdModifyActivity.class, AccountIdentifynoManageActivity.class,
				UserFollowersListActivity.class, DomainsFollowingListActivity.class, FollowingPersonsListActivity.class,
				QuestionsFollowingListActivity.class, QuestionsAskedListActivity.class,
				QuestionsAnsweredListActivity.class, SystemSettingsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			// Popping the next started intent consumes it, so each check sees only the activity
			// its own click started; a click that started nothing gives null and the next line
			// fails.
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// Indexes 3 through 8 are the six list rows, from followers to answered questions;
			// only these are expected to carry the person id and name extras.
			if (i >= 3 && i <= 8) {
				assertEquals("u1001", intent.getStringExtra("person_id"));
				assertEquals("张三", intent.getStringExtra("person_name"));
			}
		}

		main.findViewById(R.id.logout_btn).performClick();
		// Logout must drop the session token before the login screen is opened.
		assertNull(UserSession.getToken());
		assertEquals(UnionAppLoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
