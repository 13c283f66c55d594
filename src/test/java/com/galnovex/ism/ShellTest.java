/*
 * Tests the Cordova shell and the IM SDK together. setUp starts the IM server on the rule's ISM
 * server, builds MainActivity and takes its SystemWebView by id 100; tearDown stops the IM server.
 * call() runs a plugin action the way the JS bridge does and keeps the result in a Callback.
 * imSignIn opens an ISM session, passes the IM config to initIMConfig, then waits for the
 * connection and for the offline messages to be acknowledged. foreground(), notifications() and
 * receipts() set which app is in front and read what was notified and acknowledged. The later
 * tests check SDK rules: repeats, read state, version order, roaming and token reuse.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.im.utils.IMConfigConstant;
import com.galnovex.ism.plugin.AppContextPlugin;
import com.galnovex.ism.plugin.AppUpdatePlugin;
import com.galnovex.ism.plugin.WebViewPlugin;
import com.galnovex.ism.stub.ImServer;
import com.galnovex.ma.platform.modul.update.MaUpdateAgent;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMNotifier;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Cordova shell (MainActivity, its plugins reached through the plugin manager that config.xml
 * fills) and the IM SDK against the ISM and IM stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	/**
	 * content is the text that gets notified, and extend's type and pk choose the page opened;
	 * type 1 with pk 42 loads #ProServiceDetail?id=42 in the type test.
	 */
	private static final String NOTICE = "{\"content\":\"新的服务单\",\"extend\":{\"type\":\"1\",\"pk\":\"42\"}}";

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	private ImServer im;
	private ActivityController<MainActivity> controller;
	private SystemWebView page;

	@Before
	public void setUp() throws Exception {
		im = ImServer.start(ism.server);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		page = (SystemWebView) controller.get().findViewById(100);
	}

	@After
	public void tearDown() {
		// setUp starts a new IM server for each test, so each one is stopped here.
		im.stop();
	}

	/** What the page's JS gets back from a plugin: the last result sent to its callback. */
	static class Callback extends CallbackContext {
		/**
		 * Overwritten on every send, so only the last result remains; it is null until the plugin
		 * answers.
		 */
		PluginResult result;

		Callback(SystemWebView page) {
			// "js" is only a callback id; results never reach the page, because sendPluginResult
			// is overridden.
			super("js", page.getCordovaWebView());
		}

		@Override
		public void sendPluginResult(PluginResult pluginResult) {
			result = pluginResult;
		}

		String text() {
			return result == null ? null : result.getStrMessage();
		}
	}

	/** Calls a plugin's action as the JS bridge's exec does; fails when the plugin refuses the action. */
	private Callback call(String service, String action, Object... args) throws JSONException {
		Callback callback = new Callback(page);
		// The args are wrapped into the JSON array string the bridge passes. execute returns false
		// for an action the plugin does not know, and assertTrue turns that into a failure.
		assertTrue(page.getCordovaWebView().getPluginManager().getPlugin(service)
				.execute(action, new JSONArray(Arrays.asList(args)).toString(), callback));
		return callback;
	}

	/** Signs the user's IM account in as the page does, until the offline messages are acknowledged. */
	private void imSignIn(String account) throws Exception {
		// The ISM session is opened for the user row whose pk_user is the account, and
		// initIMConfig must answer success before the SDK connects.
		String ismToken = ism.server.store.openSession(ism.server.store.find("users", "pk_user", account));
		assertEquals("success", call("AppContextPlugin", "initIMConfig",
				im.imConfig(ism.server, ismToken, account).toJSONString()).text());
		// The account's imacks row appears once the SDK has acknowledged its offline messages, so
		// waiting for it means roaming is done.
		IsmServerRule.waitFor(() -> YYIMChatManager.getInstance().isConnected()
				&& ism.server.store.find("imacks", "account", account) != null);
	}

	/** Puts an app in the foreground: another one (this app is in the background) or this one. */
	private static void foreground(String packageName) {
		// The shadow ActivityManager's process list becomes this single entry, so the named
		// package is the only process and it is in the foreground.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = packageName;
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		process.pkgList = new String[]{packageName};
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The posted notification with this text, or null. */
	private static Notification notification(String text) {
		for (Notification notification : notifications()) {
			// String.valueOf turns a missing content text into the text null, so comparing it does
			// not throw.
			if (text.equals(String.valueOf(shadowOf(notification).getContentText()))) {
				return notification;
			}
		}
		return null;
	}

	private int receipts(String id) {
		int count = 0;
		for (Object receipt : ism.server.store.table("imreceipts")) {
			// Every acknowledgement the server stored for this message id is counted, repeats
			// included.
			count += id.equals(((JSONObject) receipt).getString("id")) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void shellStartsWithThePageAndThePluginsOfConfigXml() {
		// The shell loads its start page from the app's assets, and the plugin manager holds each
		// config.xml plugin under its service name.
		assertEquals("file:///android_asset/www/index.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getCordovaWebView().getPluginManager().getPlugin("WebViewPlugin") instanceof WebViewPlugin);
		assertTrue(page.getCordovaWebView().getPluginManager().getPlugin("AppContextPlugin") instanceof AppContextPlugin);
		assertTrue(page.getCordovaWebView().getPluginManager().getPlugin("AppUpdatePlugin") instanceof AppUpdatePlugin);
	}

	@Test
	public void openShowsThePageWithItsTitleAndBackWalksTheHistory() throws Exception {
		// exec with a callback id is the bridge's own path. The intent it starts is then used to
		// build WebViewActivity.
		page.getCordovaWebView().getPluginManager().exec("WebViewPlugin", "open", "js1",
				"[\"服务公告\",\"" + ism.server.baseUrl() + "/notice\"]");
		Intent opened = shadowOf(controller.get()).getNextStartedActivity();
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
		assertEquals("服务公告", ((TextView) web.findViewById(R.id.title_tv)).getText().toString());
		WebView view = web.findViewById(R.id.webview);
		assertEquals(ism.server.baseUrl() + "/notice", shadowOf(view).getLastLoadedUrl());

		ProgressBar bar = web.findViewById(R.id.loadprogressbar);
		// The chrome client drives the progress bar: 40 sets its progress, and 100 hides it.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
		assertEquals(40, bar.getProgress());
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		assertEquals(View.INVISIBLE, bar.getVisibility());

		// Links the page follows load in the same view.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, ism.server.baseUrl() + "/notice/2");
		assertEquals(ism.server.baseUrl() + "/notice/2", shadowOf(view).getLastLoadedUrl());
		// Back walks the page history while it can go back, and finishes the screen once it
		// cannot.
		shadowOf(view).setCanGoBack(true);
		web.findViewById(R.id.btn_back_v).performClick();
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(web.isFinishing());
		shadowOf(view).setCanGoBack(false);
		web.findViewById(R.id.btn_back_v).performClick();
		assertTrue(web.isFinishing());

		// An empty title and the text null both fall back to the default title 新闻动态.
		for (String title : new String[]{"", "null"}) {
			call("WebViewPlugin", "open", title, "about:blank");
			web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
			assertEquals("新闻动态", ((TextView) web.findViewById(R.id.title_tv)).getText().toString());
		}
		web.findViewById(R.id.btn_close_v).performClick();
		assertTrue(web.isFinishing());

		// open with no url throws JSONException when it reads the second argument, and close is
		// not an action of this plugin.
		try {
			call("WebViewPlugin", "open", "服务公告");
			fail("a missing url is refused");
		} catch (JSONException expected) {
		}
		assertFalse(page.getCordovaWebView().getPluginManager().getPlugin("WebViewPlugin")
				.execute("close", "[]", new Callback(page)));
	}

	@Test
	public void deviceIdAndVersionName() throws Exception {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("860000000000001");
		// The device id is Build.SERIAL followed by the telephony device id; versionname answers
		// the app's version name, 1.0 here.
		assertEquals(android.os.Build.SERIAL + "860000000000001", call("AppContextPlugin", "upushdeviceid").text());
		assertEquals("1.0", call("AppContextPlugin", "versionname").text());
	}

	@Test
	public void aMisspelledActionIsRefused() throws Exception {
		// Action names are matched exactly, so versionName with a capital N is refused.
		assertFalse(page.getCordovaWebView().getPluginManager().getPlugin("AppContextPlugin")
				.execute("versionName", "[]", new Callback(page)));
	}

	@Test
	public void imConfigIsCheckedThenSignsIn() throws Exception {
		// A blank argument and the text null get different errors. A config without appid and with
		// a blank im_short_server lists each problem, each ending with a full-width semicolon.
		assertEquals("error: JSON参数为空", call("AppContextPlugin", "initIMConfig", " ").text());
		assertEquals("error: JSON参数解析失败", call("AppContextPlugin", "initIMConfig", "null").text());
		JSONObject partial = im.imConfig(ism.server, "t", "u1001");
		partial.remove("appid");
		partial.put("im_short_server", " ");
		assertEquals("error: appid is null；im_short_sever is null；",
				call("AppContextPlugin", "initIMConfig", partial.toJSONString()).text());

		// A notice pushed before sign-in is left for roaming. After sign-in it is in the SDK's
		// database under its id, and the acknowledged version is 1.
		JSONObject left = im.push("app_notify", "u1001", NOTICE);
		imSignIn("u1001");
		// The user, public account and group names reach the SDK from the IM server during
		// sign-in.
		assertEquals("张三", YYIMChatManager.getInstance().queryUser("u1001").getName());
		assertEquals("系统通知", YYIMChatManager.getInstance().queryPubAccount("app_notify").getName());
		assertEquals("总账服务群", YYIMChatManager.getInstance().getChatGroups().get(0).getChatGroupName());
		YYMessage roamed = YYIMChatDBUtil.getMessageId(left.getString("id"));
		assertEquals("app_notify", roamed.getFromId());
		assertEquals(NOTICE, roamed.getMessage());
		assertEquals(1, ism.server.store.find("imacks", "account", "u1001").getIntValue("version"));
	}

	@Test
	public void aNoticeIsStoredAcknowledgedAndNotifiedInTheBackground() throws Exception {
		imSignIn("u1001");
		// Another app in front puts this one in the background, so the notice is notified as well
		// as stored and acknowledged once.
		foreground("com.example.other");
		JSONObject notice = im.push("app_notify", "u1001", NOTICE);
		IsmServerRule.waitFor(() -> receipts(notice.getString("id")) == 1 && notification("新的服务单") != null);
		assertEquals(NOTICE, YYIMChatDBUtil.getMessageId(notice.getString("id")).getMessage());
		assertEquals(1, YYIMChatManager.getInstance().getRecentChat().stream()
				.filter(chat -> "app_notify".equals(chat.getOppoId())).count());
		// The notice's notification reopens MainActivity with the notice JSON as an extra; a chat
		// message's notification carries no such extra.
		Intent opens = shadowOf(notification("新的服务单").contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals(NOTICE, opens.getStringExtra(MainActivity.INTENT_EXTRA_IM_MESSAGE));

		im.push("u1002", "u1001", "{\"content\":\"在吗\"}");
		IsmServerRule.waitFor(() -> notification("在吗") != null);
		assertNull(shadowOf(notification("在吗").contentIntent).getSavedIntent().getStringExtra(MainActivity.INTENT_EXTRA_IM_MESSAGE));
	}

	@Test
	public void openingANoticeLoadsThePageOfItsType() {
		// Each row holds the notice type, its pk and the hash route loaded, or null where the page
		// must keep what it showed. Type n, a blank pk and a blank type load nothing new.
		String[][] types = {{"1", "42", "#ProServiceDetail?id=42"}, {"2", "42", "#YonyServiceDetail?id=42"},
				{"3", "42", "#TopicDetail?pkofask=42"}, {"4", "42", "#LogWorkLogDetail?id=42"},
				{"5", "42", "#LogWeeklyDetail?id=42"}, {"6", "42", "#ProServiceApplyDetail?id=42"},
				{"9", "42", "#MessageOneList?id=42"}, {"n", "42", null}, {"1", " ", null}, {" ", "42", null}};
		for (String[] type : types) {
			String shown = shadowOf(page).getLastLoadedUrl();
			// newIntent hands the notice to the running shell as a tapped notification would. The
			// looper is idled so the load it triggers happens before the URL is read.
			controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
					.putExtra(MainActivity.INTENT_EXTRA_IM_MESSAGE, "{\"content\":\"c\",\"extend\":{\"type\":\""
							+ type[0] + "\",\"pk\":\"" + type[1] + "\"}}"));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(type[2] == null ? shown : "file:///android_asset/www/index.html" + type[2],
					shadowOf(page).getLastLoadedUrl());
		}
	}

	@Test
	public void logoutReleasesTheConnectionAndExitFinishesTheScreens() throws Exception {
		imSignIn("u1001");
		// logout disconnects the IM client, and the server sees the account go offline.
		call("AppContextPlugin", "logout");
		IsmServerRule.waitFor(() -> !im.isOnline("u1001"));
		assertFalse(YYIMChatManager.getInstance().isConnected());

		SecurityManager running = System.getSecurityManager();
		// exit calls System.exit, so this manager throws on checkExit and lets every other
		// permission through. The test catches the exception and puts the previous manager back in
		// finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			call("AppContextPlugin", "exit");
			fail("exit ends the process");
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(running);
		}
		// Before ending the process, exit has finished the shell screen.
		assertTrue(controller.get().isFinishing());
	}

	/** Calls an AppUpdatePlugin action and waits for the update server's answer. */
	private String update(String action) throws Exception {
		// The plugin answers only after the update server replies, so the callback's result is
		// waited for.
		Callback callback = call("AppUpdatePlugin", action);
		IsmServerRule.waitFor(() -> callback.result != null);
		return callback.text();
	}

	@Test
	public void updateAnswersFromTheUpdateServer() throws Exception {
		// Before the stored version changes, both actions answer 0. After versionName 1.1 is set
		// for the app key, they answer 1.1 and 1.
		assertEquals("0", update("latestversionname"));
		assertEquals("0", update("checkneedupdate"));

		ism.server.store.find("appversions", "appkey", "com.galnovex.ism").put("versionName", "1.1");
		assertEquals("1.1", update("latestversionname"));
		assertEquals("1", update("checkneedupdate"));
		// checkupdate shows the release note in a dialog; its positive button starts a view intent
		// for the APK download URL.
		call("AppUpdatePlugin", "checkupdate");
		IsmServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复了一些问题", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith("/ism/update/ism.apk"));
	}

	@Test
	public void aFailedUpdateCheckAnswersWithTheError() throws Exception {
		// With the update host pointed at a path the server does not serve, the check answers with
		// the status code and message joined by a comma.
		RuntimeEnvironment.getApplication().getSharedPreferences(MaUpdateAgent.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(MaUpdateAgent.KEY_UPDATE_HOST, ism.server.baseUrl() + "/gone").commit();
		assertEquals("404,no such endpoint", update("checkneedupdate"));
	}

	// the SDK's rules that the jobs rest on

	@Test
	public void aMessageSentAgainIsAcknowledgedButStoredOnceAndNoticesWaitForTheBackground() throws Exception {
		// With this app in the foreground, messages are stored and acknowledged, but nothing is
		// notified.
		foreground(RuntimeEnvironment.getApplication().getPackageName());
		imSignIn("u1002");
		JSONObject notice = im.push("app_notify", "u1002", NOTICE);
		im.push("u1001", "u1002", "{\"content\":\"在吗\"}");
		// The notice is delivered a second time with the same id: it is acknowledged twice but
		// stored once.
		im.deliver("u1002", notice);
		// messages are handled one after another: when the resent one is acknowledged, the others are done
		IsmServerRule.waitFor(() -> receipts(notice.getString("id")) == 2);
		assertEquals(1, YYIMChatManager.getInstance().getMessage("app_notify", YYMessage.TYPE_PUB_ACCOUNT).stream()
				.filter(message -> message.getPid().equals(notice.getString("id"))).count());
		assertTrue(notifications().isEmpty());

		foreground("com.example.other");
		// With preview off, the notification counts senders and messages instead of showing
		// content: two contacts and two messages here.
		YYIMChatManager.getInstance().getYmSettings().setNewmsgPreview(false);
		YYIMNotifier.getInstance().notifyChatMsg(YYIMChatDBUtil.getMessageId(notice.getString("id")));
		assertEquals("2个联系人发来2条消息", String.valueOf(shadowOf(notifications().get(0)).getContentText()));
	}

	@Test
	public void aReadMessageIsNoLongerCountedAsUnread() throws Exception {
		imSignIn("u1001");
		String pid = im.push("u1002", "u1001", "{\"content\":\"在吗\"}").getString("id");
		IsmServerRule.waitFor(() -> unread("u1002") == 1);
		// Marking the message read clears the unread count. Neither refreshing the recent chat
		// from that message nor marking it read again brings the count back.
		YYIMChatManager.getInstance().updateMessgageState(pid, YYMessage.STATE_SENT_OR_READ, true);
		assertEquals(0, unread("u1002"));
		YYIMChatDBUtil.insertOrUpdateRecentChat(YYIMChatDBUtil.getMessageId(pid));
		assertEquals(0, unread("u1002"));
		YYIMChatManager.getInstance().updateMessgageState(pid, YYMessage.STATE_SENT_OR_READ, true);
		assertEquals(0, unread("u1002"));
	}

	/**
	 * Sums the unread counts of the recent chats with that party.
	 */
	private static int unread(String oppoId) {
		return YYIMChatManager.getInstance().getRecentChat().stream()
				.filter(chat -> oppoId.equals(chat.getOppoId())).mapToInt(chat -> chat.getNewmsg_count()).sum();
	}

	@Test
	public void aMessageLeftSendingIsMarkedFailedAtTheNextSignIn() throws Exception {
		imSignIn("u1001");
		// A message is put in the database and never sent; the next sign-in marks it failed.
		YYMessage pending = YYMessage.buildSendMessage("u1002", new YYMessageContent("在吗", 2), YYMessage.TYPE_CHAT);
		YYIMChatDBUtil.addMessageToDB(pending);
		call("AppContextPlugin", "logout");
		IsmServerRule.waitFor(() -> !im.isOnline("u1001"));
		imSignIn("u1001");
		IsmServerRule.waitFor(() -> YYIMChatDBUtil.getMessageId(pending.getPid()).getStatus() == YYMessage.STATE_FAILD);
	}

	@Test
	public void messagesArrivingOutOfOrderMoveTheStoredVersionOnOnceTheGapCloses() throws Exception {
		imSignIn("u1001");
		JSONObject first = im.push("u1002", "u1001", "{\"content\":\"在吗\"}");
		// Versions 3 and 4 arrive before 2. The stored version stops at the last version with no
		// gap before it, and moves to 4 once 2 closes the gap.
		for (long version : new long[]{3, 4, 2}) {
			// Clones keep the sender and content, but each gets its own id and packetVersion.
			JSONObject later = (JSONObject) first.clone();
			later.put("id", first.getString("id") + version);
			later.put("packetVersion", version);
			im.deliver("u1001", later);
		}
		IsmServerRule.waitFor(() -> YYIMChatManager.getInstance().getYmSettings().getMessageVersion() == 4);
	}

	@Test
	public void theRoamingAfterASignOutStartsFromTheLastLiveMessage() throws Exception {
		imSignIn("u1001");
		im.push("u1002", "u1001", "{\"content\":\"在吗\"}");
		IsmServerRule.waitFor(() -> YYIMChatManager.getInstance().getYmSettings().getMessageVersion() == 1);
		call("AppContextPlugin", "logout");
		IsmServerRule.waitFor(() -> !im.isOnline("u1001"));
		im.push("u1002", "u1001", "{\"content\":\"还在吗\"}");
		imSignIn("u1001");
		// The second sign-in acknowledges from version 1, reached by the live message, to version
		// 2, the message pushed while signed out.
		IsmServerRule.waitFor(() -> ism.server.store.table("imacks").size() == 2);
		JSONObject ack = ism.server.store.table("imacks").getJSONObject(1);
		assertEquals(1, ack.getIntValue("oldversion"));
		assertEquals(2, ack.getIntValue("version"));
	}

	@Test
	public void aPubAccountPushedAfterTheListLoadedIsStored() throws Exception {
		imSignIn("u1001");
		IsmServerRule.waitFor(() -> YYIMChatManager.getInstance().queryPubAccount("app_notify") != null);
		JSONObject item = new JSONObject();
		// An items result naming a new public account, delivered after the list has loaded, adds
		// that account.
		item.put("jid", "app_news.ismnotice.yyism@pubaccount." + ImServer.DOMAIN);
		item.put("name", "新闻");
		JSONObject result = new JSONObject();
		result.put("packet", "IQ.items.result.PubaccountItemsResultPacket");
		result.put("items", Collections.singletonList(item));
		im.deliver("u1001", result);
		IsmServerRule.waitFor(() -> YYIMChatManager.getInstance().queryPubAccount("app_news") != null);
	}

	@Test
	public void aTokenIsReusedUntilItExpires() throws Exception {
		List<String> tokens = new ArrayList<String>();
		// Both outcomes append to tokens, so the list's length counts answered calls, and an error
		// text sits where a token would.
		YYIMCallBack<String> keep = new YYIMCallBack<String>() {
			@Override
			public void onSuccess(String token) {
				tokens.add(token);
			}

			@Override
			public void onError(int errno, String errmsg) {
				tokens.add(errmsg);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		};
		// The token URL and the ISM token are written straight into the SDK preferences that
		// getToken reads.
		YYIMPreferenceConfig.getInstance().setString(IMConfigConstant.ISM_IMUSER_TOKEN_URL, ism.server.baseUrl() + "/ism/im/usertoken");
		// An ISM token with no session behind it: the server refuses, and onError receives the
		// sign-in failure text.
		YYIMPreferenceConfig.getInstance().setString(IMConfigConstant.ISM_TOKEN, "expired");
		YYIMSessionManager.getInstance().getToken(false, keep);
		IsmServerRule.waitFor(() -> tokens.size() == 1);
		assertEquals("登录失败:用户名或密码错误", tokens.get(0));

		YYIMPreferenceConfig.getInstance().setString(IMConfigConstant.ISM_TOKEN,
				ism.server.store.openSession(ism.server.store.find("users", "pk_user", "u1001")));
		// Two calls with a valid session return the same token while the server issued only one,
		// so the second came from the stored token.
		YYIMSessionManager.getInstance().getToken(false, keep);
		IsmServerRule.waitFor(() -> tokens.size() == 2);
		YYIMSessionManager.getInstance().getToken(false, keep);
		IsmServerRule.waitFor(() -> tokens.size() == 3);
		assertEquals(tokens.get(1), tokens.get(2));
		assertEquals(1, ism.server.store.table("imtokens").size());

		// Setting EXPIRATION to just past makes the stored token expired, so the next call fetches
		// a new one and the server now holds two.
		YYIMPreferenceConfig.getInstance().setString("EXPIRATION", String.valueOf(System.currentTimeMillis() - 1));
		YYIMSessionManager.getInstance().getToken(false, keep);
		IsmServerRule.waitFor(() -> tokens.size() == 4);
		assertNotEquals(tokens.get(1), tokens.get(3));
		assertEquals(2, ism.server.store.table("imtokens").size());
	}
}
