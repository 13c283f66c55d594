/*
 * Runs every test with ISMApplication as the Robolectric application, so its onCreate has already
 * run when each test starts. The first test checks what that start set up: the crash handler, the
 * IM SDK's context and token provider, settings, the database tables, and a background notice
 * becoming a system notification. The other tests check the notify listener, the notice-account
 * test, storing and reading back a received message, the database upgrade on init, and the send
 * queue's limit. received builds the incoming text messages that several of these tests share, and
 * the SDK is reached through its getInstance singletons throughout.
 */
package com.galnovex.ism.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.galnovex.ism.MainActivity;
import com.galnovex.ism.crash.CrashHandler;
import com.galnovex.ism.im.provider.CusTokenProvider;
import com.galnovex.ism.im.utils.IMHelper;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMNotifier;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.manager.message.MessageSendManage;
import com.galnovex.sns.im.db.BaseSqLiteOpenHelper;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.util.message.YYMessageNotifyListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The Cordova generation's Application start: crash handler, IM SDK, token provider, notifications.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISMApplication.class)
public class ISMApplicationTest {

    /**
     * A notice body whose content field is the text expected in the notification; the whole string
     * is also expected unchanged in the opened intent's yymessage extra.
     */
    private static final String NOTICE = "{\"content\":\"新的服务单\",\"extend\":{\"type\":\"1\",\"pk\":\"42\"}}";

    private Application app;

    @Before
    public void setUp() {
        // The application Robolectric built from the @Config class.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void onCreateStartsTheSdk() {
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertSame(app, YYIMChat.getInstance().getAppContext());
        // The first log line under the application's class name must mention its start.
        assertTrue(ShadowLog.getLogsForTag(ISMApplication.class.getName()).get(0).msg.contains("application on create"));
        assertTrue(YYIMProviderHandler.getInstance().getTokenProvider() instanceof CusTokenProvider);
        assertFalse(YYIMSettings.getInstance().isNewmsgVibration());
        // Writing the SSL port preference and reading it back through YYIMSettings shows the
        // settings read that preference store, here the string "5223" becoming 5223.
        YYIMPreferenceConfig.getInstance().setString("IM_SSL_SERVER_PORT", "5223");
        assertEquals(5223, YYIMSettings.getInstance().getSLLSocketPort());

        List<String> tables = new ArrayList<String>();
        // Lists every table name from sqlite_master of the IM database.
        Cursor cursor = BaseSqLiteOpenHelper.getInstance(app).getReadableDatabase()
                .rawQuery("select name from sqlite_master where type='table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        // Each of these fourteen tables must exist after the start; the table name is the
        // assertion message, so a failure names the missing one.
        for (String table : new String[]{"chats", "recentchats", "users", "rosters", "chatgroups", "members", "files",
                "chat_extra", "chat_group_extra", "pub_account", "structs", "cloud_file", "file_http", "netmeeting_record"}) {
            assertTrue(table, tables.contains(table));
        }

        // the SDK's notifier uses the application's listener: a notice in the background
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // Reports the app's own process at background importance, so the notifier posts a system
        // notification instead of treating the app as in front.
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        process.pkgList = new String[]{app.getPackageName()};
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        YYIMNotifier.getInstance().notifyChatMsg(received("app_notify", NOTICE));

        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is expected for the single notice.
        assertEquals(1, notifications.size());
        assertEquals("新的服务单", shadowOf(notifications.get(0)).getContentText().toString());
        // The notification's pending intent must open MainActivity with the notice body attached.
        Intent intent = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(NOTICE, intent.getStringExtra("yymessage"));
    }

    @Test
    public void notifyListenerAnswersOnlyForTheNoticeAccount() {
        // The listener is the one the application registered with the SDK settings; its icon must
        // be the application's icon.
        YYMessageNotifyListener listener = YYIMSettings.getInstance().getMessageNotifyListener();
        assertEquals(app.getApplicationInfo().icon, listener.getNotificationIcon());

        YYMessage notice = received("app_notify", NOTICE);
        assertEquals("新的服务单", listener.getNotificationMessage(notice));
        assertEquals(MainActivity.class.getName(), listener.getNotificationResponse(notice).getComponent().getClassName());

        YYMessage other = received("tom", NOTICE);
        // A message from any other sender gets no text and no intent, so no notice is shown for
        // it.
        assertNull(listener.getNotificationMessage(other));
        assertNull(listener.getNotificationResponse(other));
        // An empty body from the notice account also gives no text.
        assertNull(listener.getNotificationMessage(received("app_notify", "")));
    }

    @Test
    public void noticeAccountIsTheBareIdAppNotify() {
        assertTrue(IMHelper.isISMPubAccountChat("app_notify"));
        // The check ignores case and accepts a full address whose bare part is the notice account;
        // a null id gives false.
        assertTrue(IMHelper.isISMPubAccountChat("APP_NOTIFY.ismnotice.yyism@pubaccount.im.example/android"));
        assertFalse(IMHelper.isISMPubAccountChat("tom"));
        assertFalse(IMHelper.isISMPubAccountChat(null));
    }

    @Test
    public void receivedMessageIsStoredAndReadBack() {
        // The session user id set here becomes the received message's to id, and it is expected
        // back in lower case.
        YYIMSessionManager.getInstance().setUserId("Jack");
        YYIMChatManager.getInstance().getYmSettings().setCustomAppkey("ismapp");
        YYIMChatManager.getInstance().getYmSettings().setCustomEtpkey("yyism");
        YYMessage message = received("tom", "{\"content\":\"你好\"}");
        // Turns the default public-account chat type from received into an ordinary chat.
        message.setChat_type(YYMessage.TYPE_CHAT);

        YYIMChatDBUtil.addMessageToDB(message);

        // The message is looked up again by its pid.
        YYMessage stored = YYIMChatDBUtil.getMessageId(message.getPid());
        assertEquals("tom", stored.getFromId());
        assertEquals("jack", stored.getToId());
        assertEquals("你好", stored.getChatContent().getMessage());
        List<YYRecentChat> recents = YYIMChatManager.getInstance().getRecentChat();
        assertEquals(1, recents.size());
        // The one stored message creates one recent chat counting one new message, with a date
        // set.
        assertEquals(1, recents.get(0).getNewmsg_count());
        assertNotNull(recents.get(0).getDate());
    }

    @Test
    public void anImDatabaseOfAnOlderVersionIsUpgradedAtStart() {
        BaseSqLiteOpenHelper helper = BaseSqLiteOpenHelper.getInstance(app);
        // Marks the database as the older version and closes it, so the next open sees that
        // version.
        helper.getWritableDatabase().setVersion(BaseSqLiteOpenHelper.DATABASE_VERSION_151009);
        helper.close();
        // Initialising the SDK again must open the database and upgrade it to the newest version
        // constant.
        YYIMChat.getInstance().init(app);
        assertEquals(BaseSqLiteOpenHelper.DATABASE_VERSION_170904, helper.getReadableDatabase().getVersion());
    }

    @Test
    public void aMessageSentWhileTheSendQueueIsFullReportsAnError() throws Exception {
        // sending signals that the blocking job has started; release lets that job finish when the
        // test is done.
        CountDownLatch sending = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        MessageSendManage manage = MessageSendManage.getInstance();
        manage.addRunnable(() -> { // the job on the way out holds the queue
            sending.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
            }
        });
        // Waiting here makes sure the blocking job is running before the queue is filled.
        sending.await();
        // Adds MAX_UPLOAD_SIZE empty jobs behind the running one; the expected error text names a
        // limit of 100.
        for (int i = 0; i < MessageSendManage.MAX_UPLOAD_SIZE; i++) {
            manage.addRunnable(() -> { });
        }
        // A one-element array lets the anonymous callback hand its error text back to the test.
        String[] error = new String[1];
        YYIMChatManager.getInstance().sendMessage("Jack", "chat", new YYMessageContent("你好", YYMessage.CONTENT_TEXT),
                new YYIMCallBack<Object>() {
                    public void onSuccess(Object object) {
                    }

                    public void onError(int errno, String errmsg) {
                        error[0] = errmsg;
                    }

                    public void onProgress(int progress, String status) {
                    }
                });
        // The error is read with no wait after this, so the test expects onError to have run by
        // the time sendMessage returns.
        release.countDown();
        assertEquals("消息到达最大限制数量100", error[0]);
    }

    /**
     * The pid joins the sender with the body's length, so two messages from one sender with bodies
     * of equal length share a pid. The to id is the current session user, and the message is new,
     * received, plain text of the public-account chat type, stamped with the current time.
     */
    private static YYMessage received(String fromId, String body) {
        YYMessage message = new YYMessage();
        message.setPid("pid-" + fromId + body.length());
        message.setFromId(fromId);
        message.setToId(YYIMSessionManager.getInstance().getUserId());
        message.setOppoId(fromId);
        message.setDirection(YYMessage.DIRECTION_RECEIVE);
        message.setStatus(YYMessage.STATE_NEW);
        message.setType(YYMessage.CONTENT_TEXT);
        message.setChat_type(YYMessage.TYPE_PUB_ACCOUNT);
        message.setMessage(body);
        message.setDate(System.currentTimeMillis());
        return message;
    }
}
