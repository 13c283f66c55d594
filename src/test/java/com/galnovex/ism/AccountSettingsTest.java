/*
 * Robolectric tests for the account settings, account info and rename screens, run against the
 * server behind IsmServerRule. Each test signs in through the rule, builds an activity with
 * Robolectric and, where loading is involved, waits through IsmServerRule.waitFor before
 * asserting. Going offline means clearing the shadow ConnectivityManager's active network; offline
 * returns the previous network so a test can restore it and retry. The helpers read view text,
 * resolve string resources for toast checks, and click a view to assert which activity it started.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.ism.util.UserSession;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Account settings, account info and the user name: loading, offline, the screens they open, logout, avatar, rename. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own rule.
	 */
	@Rule
	public IsmServerRule ism = new IsmServerRule();

	/**
	 * Fetched from the Robolectric application on each call; offline and the tests change the
	 * active network through its shadow.
	 */
	static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Goes offline; returns the network to come back to. */
	static NetworkInfo offline() {
		// Read before clearing, because once null is set the previous network can no longer be
		// fetched.
		NetworkInfo online = connectivity().getActiveNetworkInfo();
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		return online;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Resolves a string resource to its text, so toasts, which carry text, can be compared with
	 * it.
	 */
	static String hint(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static Intent opened(Activity activity, int clicked, Class<?> screen) {
		activity.findViewById(clicked).performClick();
		// getNextStartedActivity removes the intent it returns, so two calls in a row check two
		// separate starts; if the click started nothing, next is null and the next line throws a
		// NullPointerException.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void accountSettingLoadsOpensAndLogsOut() throws Exception {
		ism.signIn("u1001");
		// A saved name that differs from 张三, so the wait below passes only once the screen shows a
		// loaded name instead of this one.
		UserSession.setUserName("旧名字");
		AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		IsmServerRule.waitFor(() -> "张三".equals(text(settings, R.id.accountinfo_username)));
		opened(settings, R.id.setting_account_personalinfo, AccountInfoActivity.class);
		opened(settings, R.id.setting_account_pswdmodify, PasswdModifyActivity.class);

		// Set beforehand so the null cookie after logout shows the click removed it.
		CookieManager.getInstance().setCookie("http://127.0.0.1/", "JSESSIONID=1");
		SecurityManager before = System.getSecurityManager();
		// Turns System.exit into a SecurityException carrying the status, so the test JVM keeps
		// running; checkPermission allows everything else, including putting the previous manager
		// back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			settings.findViewById(R.id.logout_btn).performClick();
			// Reached only if the click returned without calling System.exit.
			throw new AssertionError("no exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(settings.isFinishing());
		assertNull(UserSession.getToken());
		assertNull(UserSession.getUserId());
		assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
	}

	@Test
	public void offlineShowsTheSavedName() {
		ism.signIn("u1001");
		UserSession.setUserName("旧名字");
		// Offline before the activity is built, so its first load already finds no network.
		offline();
		AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		assertEquals("旧名字", text(settings, R.id.accountinfo_username));
		assertEquals(hint(R.string.common_network_error_hint), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void accountInfoLoadsAndOpensItsScreens() throws Exception {
		ism.signInOnScreen("13800000002", "pass5678"); // 李四 has a mobile phone
		AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		// Visible main content marks the end of loading for the info screen.
		IsmServerRule.waitFor(() -> info.findViewById(R.id.sv_maincontent).getVisibility() == View.VISIBLE);
		assertEquals("李四", text(info, R.id.accountinfo_username));
		assertEquals("13800000002", text(info, R.id.accountinfo_mobilephone));
		assertEquals("lisi@example.com", text(info, R.id.accountinfo_email));
		// With a phone on record the phone row shows and the real-name row is hidden; the second
		// half of the test checks the reverse.
		assertEquals(View.VISIBLE, info.findViewById(R.id.accountinfo_mobilephone_rl).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.accountinfo_userrealname_rl).getVisibility());
		// opened returns the started intent, so its old_username extra can be checked.
		assertEquals("李四", opened(info, R.id.accountinfo_username_rl, UserNameModifyActivity.class)
				.getStringExtra("old_username"));
		opened(info, R.id.accountinfo_mobilephone_rl, AccountMobilePhoneManageActivity.class);

		ism.server.store.find("users", "pk_user", "u1002").remove("mobilephone"); // signs in by user id now
		ism.signInOnScreen("13800000002", "pass5678");
		AccountInfoActivity unbound = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		IsmServerRule.waitFor(() -> "李四海".equals(text(unbound, R.id.accountinfo_userrealname)));
		assertEquals(View.VISIBLE, unbound.findViewById(R.id.accountinfo_userrealname_rl).getVisibility());
		assertEquals(View.GONE, unbound.findViewById(R.id.accountinfo_mobilephone_rl).getVisibility());
	}

	@Test
	public void avatarUploadsAndReloads() throws Exception {
		ism.signIn("u1002");
		AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		IsmServerRule.waitFor(() -> info.findViewById(R.id.sv_maincontent).getVisibility() == View.VISIBLE);
		Intent pick = opened(info, R.id.accountinfo_photo_rl, PhotoSelectActivity.class);
		// The picker intent must carry need_corp set to true.
		assertTrue(pick.getBooleanExtra("need_corp", false));

		// A path with no file behind it is refused with a toast at once, so this is checked
		// without waiting.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("file_path", "/none/a.png"));
		assertEquals(hint(R.string.error_hint_photo_notexist), ShadowToast.getTextOfLatestToast());
		// A small temporary file, so the path exists for the upload.
		File photo = File.createTempFile("avatar", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		}
		// Count taken before the upload; if it is 5, the wait below holds until 7 or more.
		int answered = ism.server.answered();
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("file_path", photo.getPath()));
		IsmServerRule.waitFor(() -> hint(R.string.success_change_avatar).equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(ism.server.store.find("users", "pk_user", "u1002").getString("avatar"));
		IsmServerRule.waitFor(() -> ism.server.answered() >= answered + 2);

		offline();
		// Same file again, now offline, so only the network differs from the successful upload.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("file_path", photo.getPath()));
		assertEquals(hint(R.string.common_network_error_hint), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineAccountInfoReloads() throws Exception {
		ism.signIn("u1002");
		NetworkInfo online = offline();
		AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		// Built offline, the screen shows its no-network layout.
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll_no_network).getVisibility());
		shadowOf(connectivity()).setActiveNetworkInfo(online);
		// After the network is restored, reload must show the content and hide the no-network
		// layout.
		info.findViewById(R.id.reload_layout_btn).performClick();
		IsmServerRule.waitFor(() -> info.findViewById(R.id.sv_maincontent).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, info.findViewById(R.id.ll_no_network).getVisibility());
	}

	@Test
	public void userNameIsRefusedBlankOrOfflineAndShowsOnTheMeTab() throws Exception {
		ism.signIn("u1001");
		// The old name passed as an extra prefills the edit field, as the next assertion checks.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserNameModifyActivity.class)
				.putExtra("old_username", "张三");
		UserNameModifyActivity rename = Robolectric.buildActivity(UserNameModifyActivity.class, intent).setup().get();
		EditText name = (EditText) rename.findViewById(R.id.username_et);
		assertEquals("张三", name.getText().toString());
		// Spaces alone count as blank and are refused with the invalid-name tip.
		name.setText("  ");
		rename.findViewById(R.id.submit).performClick();
		assertEquals(hint(R.string.verify_username_invalid_tip), ShadowToast.getTextOfLatestToast());
		name.setText("张三丰");
		NetworkInfo online = offline();
		rename.findViewById(R.id.submit).performClick();
		assertEquals(hint(R.string.common_network_error_hint), ShadowToast.getTextOfLatestToast());
		// The button stays enabled after the offline refusal, so the same submit can be tried
		// again once online.
		assertTrue(rename.findViewById(R.id.submit).isEnabled());
		shadowOf(connectivity()).setActiveNetworkInfo(online);
		rename.findViewById(R.id.submit).performClick();
		// Finishing the screen marks a successful rename; the saved user name then holds the new
		// value.
		IsmServerRule.waitFor(() -> rename.isFinishing());
		assertEquals("张三丰", UserSession.getUserName());

		UserSession.setShowSwipeHint(false);
		MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		home.findViewById(R.id.tab_me).performClick();
		// The lookup may return null while the tab's content is not there, so the condition checks
		// for null before reading the text.
		IsmServerRule.waitFor(() -> {
			TextView shown = (TextView) home.findViewById(R.id.accountinfo_username);
			return shown != null && "张三丰".equals(shown.getText().toString());
		});
	}
}
