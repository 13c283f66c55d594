/*
 * Drives the app's start and sign-in screens under Robolectric against the local server held by
 * the IsmServerRule rule. The tests check what each screen shows, which activity it starts next
 * and what UserSession keeps. Each test builds the real activities, clicks or types into their
 * views, then runs the main looper so that posted work takes effect. Server-side outcomes arrive
 * asynchronously, so the tests poll with IsmServerRule.waitFor and read results back from the
 * server's store. The tests cover the splash timing, the mobile, ISM-account and domain-account
 * sign-ins, the offline domain panel, the mode buttons, the update dialog and the tabbed sign-in
 * screen.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.service.PollingService;
import com.galnovex.ism.util.CredentialCrypto;
import com.galnovex.ism.util.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start and the sign-in, through the real screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * JUnit creates a new test object for each test method, so each test gets its own rule
	 * instance; its server and store are reached through ism.server.
	 */
	@Rule
	public IsmServerRule ism = new IsmServerRule();

	/**
	 * Runs every task already queued on the main looper, so work posted by a click takes effect
	 * before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles after clicking, so the toast or fragment change that the click causes is visible to
	 * the next check.
	 */
	private static void click(UnionAppLoginActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Only sets the text; no idle is needed because the field is read when the login button is
	 * clicked.
	 */
	private static void type(UnionAppLoginActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Returns the mode fragment currently in the loginFragment container; tests check its class to
	 * learn which sign-in mode is shown.
	 */
	private static Fragment shown(UnionAppLoginActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.loginFragment);
	}

	@Test
	public void splashOpensSignInWithoutSessionAndMainTabWithOne() {
		// setup() runs create, start and resume, so the splash's startup work (image loader init,
		// polling alarm) has already happened by here.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(ImageLoader.getInstance().isInited());
		AlarmManager alarms = (AlarmManager) welcome.getSystemService(Context.ALARM_SERVICE);
		// The PendingIntent of the next scheduled alarm must target PollingService.
		assertEquals(PollingService.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm()
				.operation).getSavedIntent().getComponent().getClassName());
		assertNotNull(((ImageView) welcome.findViewById(R.id.splsh_iv)).getDrawable());
		// Nothing has started at 1900 ms, but after 100 ms more (2000 ms in total) the sign-in
		// screen has started, which pins the splash delay between those two bounds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(UnionAppLoginActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		// Once the rule has saved a session, a fresh splash goes to MainTabActivity after the same
		// 2000 ms.
		ism.signIn("u1001");
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mobilePlatformSignIn() throws Exception {
		// Preloads a type-1 session with an encrypted password, so the screen must open in mobile
		// mode with both fields filled back in.
		UserSession.setLoginType("1");
		UserSession.setAccount("13800000001");
		UserSession.setPassword(CredentialCrypto.encrypt("old", "CHANGEME"));
		UnionAppLoginActivity activity = Robolectric.buildActivity(UnionAppLoginActivity.class).setup().get();
		assertTrue(shown(activity) instanceof UnionLoginForClientFragment);
		assertEquals("13800000001", ((TextView) activity.findViewById(R.id.login_username)).getText().toString());
		assertEquals("old", ((TextView) activity.findViewById(R.id.login_password)).getText().toString());

		// With only the password cleared, the password toast appears; with both fields cleared,
		// the username toast appears, so the username is checked first.
		click(activity, R.id.reset_password_btn);
		click(activity, R.id.login_btn);
		assertEquals(activity.getString(R.string.login_password_empty), ShadowToast.getTextOfLatestToast());
		click(activity, R.id.reset_username_btn);
		click(activity, R.id.login_btn);
		assertEquals(activity.getString(R.string.login_username_empty), ShadowToast.getTextOfLatestToast());

		type(activity, R.id.login_username, "13800000001");
		type(activity, R.id.login_password, "wrong");
		click(activity, R.id.login_btn);
		// The reply comes back asynchronously, so the test polls until the server's error text is
		// toasted; a failed sign-in leaves no token in the session.
		IsmServerRule.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(UserSession.getToken());

		type(activity, R.id.login_password, "pass1234");
		click(activity, R.id.login_btn);
		// The right password leads to MainTabActivity; the saved token must map to u1001 on the
		// server, and the new password is stored encrypted under the same key.
		Intent next = IsmServerRule.nextScreen(activity);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("u1001", ism.server.store.userOfToken(UserSession.getToken()).getString("pk_user"));
		assertEquals("pass1234", CredentialCrypto.decrypt(UserSession.getPassword(), "CHANGEME"));
		assertEquals("张三", UserSession.getUserName());

		// Starting the main screen with that same intent shows the first tab's title and five tab
		// buttons.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		assertEquals(main.getString(R.string.tab_title_bar_0), ((TextView) main.findViewById(R.id.title_name)).getText());
		assertEquals(5, ((ViewGroup) main.findViewById(R.id.main_tab)).getChildCount());
	}

	@Test
	public void ismAccountSignInSavesTheIpPort() throws Exception {
		UnionAppLoginActivity activity = Robolectric.buildActivity(UnionAppLoginActivity.class).setup().get();
		// ISM mode needs the server's host and port typed in; on success the session records type
		// 3, the host:port, and an http URL built from it.
		click(activity, R.id.ismLogin);
		type(activity, R.id.login_ip_port, ism.server.hostPort());
		type(activity, R.id.login_username, "zhangsan");
		type(activity, R.id.login_password, "pass1234");
		click(activity, R.id.login_btn);
		assertEquals(MainTabActivity.class.getName(), IsmServerRule.nextScreen(activity).getComponent().getClassName());
		assertEquals(Arrays.asList("3", ism.server.hostPort(), "http://" + ism.server.hostPort()),
				Arrays.asList(UserSession.getLoginType(), UserSession.getIpPort(), UserSession.getServerUrl()));

		// A second sign-in screen reopens in ISM mode with the saved host:port already filled in.
		activity = Robolectric.buildActivity(UnionAppLoginActivity.class).setup().get();
		assertTrue(shown(activity) instanceof UnionLoginForClientISMFragment);
		assertEquals(ism.server.hostPort(), ((TextView) activity.findViewById(R.id.login_ip_port)).getText().toString());
	}

	@Test
	public void domainAccountSignIn() throws Exception {
		UnionAppLoginActivity activity = Robolectric.buildActivity(UnionAppLoginActivity.class).setup().get();
		click(activity, R.id.domainLogin);
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		// Domain mode loads the domain sign-in page in the WebView.
		assertEquals(UrlBuilder.getDomainLoginUrl(), shadowOf(webView).getLastLoadedUrl());

		// the page's form, as the WebView would post it; the stand-in sends it on to the ticket
		String ticketUrl = ism.domainTicketUrl("corp\\zhangsan", "pass1234");
		// Handing the ticket URL to the WebViewClient must return true, so the WebView does not
		// load it and the app completes the sign-in, saving type 2 and an access token for u1001.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ticketUrl));
		Intent next = IsmServerRule.nextScreen(activity);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", UserSession.getLoginType());
		assertEquals("u1001", ism.server.store.userOfToken(UserSession.getAccessToken()).getString("pk_user"));

		// the main screen of a domain sign-in posts the login log
		Robolectric.buildActivity(MainTabActivity.class, next).setup();
		// Exactly one login log row must reach the server, and it must carry login type 2.
		IsmServerRule.waitFor(() -> ism.server.store.table("loginlogs").size() == 1);
		assertEquals("2", ism.server.store.table("loginlogs").getJSONObject(0).getString("loginType"));
	}

	@Test
	public void domainLoginOfflineShowsTheReloadPanel() {
		UnionAppLoginActivity activity = Robolectric.buildActivity(UnionAppLoginActivity.class).setup().get();
		// With no active network at the moment of the switch, domain mode shows the reload panel
		// instead of the WebView.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(activity, R.id.domainLogin);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.webview_refresh_ll).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.webview).getVisibility());
	}

	@Test
	public void switchButtonsChangeTheMode() {
		// Each switch button puts its own mode's fragment into the loginFragment container.
		UnionAppLoginActivity activity = Robolectric.buildActivity(UnionAppLoginActivity.class).setup().get();
		click(activity, R.id.ismLogin);
		assertTrue(shown(activity) instanceof UnionLoginForClientISMFragment);
		click(activity, R.id.domainLogin);
		assertTrue(shown(activity) instanceof UnionLoginForDomainAccountFragment);
		click(activity, R.id.mobileLogin);
		assertTrue(shown(activity) instanceof UnionLoginForClientFragment);
	}

	@Test
	public void updateCheckShowsTheDialogOnlyForANewerVersion() throws Exception {
		// The sign-in screen checks for updates on its own after a short delay. The first check is
		// answered once and, because the stored version is not newer, no dialog appears. The sleep
		// and idle let a late reply reach the main thread before asserting.
		Robolectric.buildActivity(UnionAppLoginActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		IsmServerRule.waitFor(() -> ism.server.answered() == 1);
		Thread.sleep(200);
		idle();
		assertNull(ShadowDialog.getLatestDialog());

		// Raising the stored versionName to 2.0 makes the next check show the dialog; its positive
		// button starts a service carrying the apk URL on the server.
		ism.server.store.find("appversions", "appkey", "com.galnovex.ism").put("versionName", "2.0");
		Robolectric.buildActivity(UnionAppLoginActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		IsmServerRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("发现新版本 2.0", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ism.server.baseUrl() + "/ism/update/ism.apk", download.getStringExtra("download_url"));
	}

	@Test
	public void tabbedSignInShowsBothModes() {
		UnionLoginActivity activity = Robolectric.buildActivity(UnionLoginActivity.class).setup().get();
		// The tab strip holds its tabs in its first child. Tab 1 is the domain tab, and clicking
		// it moves the pager to page 1 and selects that tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(activity.getString(R.string.login_tab_domain), ((TextView) tabs.getChildAt(1)).getText());
		tabs.getChildAt(1).performClick();
		idle();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(tabs.getChildAt(1).isSelected());
		assertNotNull(activity.domainAccountFragment.getView().findViewById(R.id.webview));
	}
}
