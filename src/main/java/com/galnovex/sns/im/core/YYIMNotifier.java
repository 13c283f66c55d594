/*
 * Builds system notifications and sound or vibration alerts for incoming chat messages.
 * notifyChatMsg checks a message against the settings (reminder switch, per-chat and per-group
 * mute lists, silence mode with an exception for group @-mentions). When the app is not in the
 * foreground it posts a notification through sendNotification, and in every passing case it calls
 * notifyOnNewMsg for vibration and ringtone. An optional listener, read from settings in the
 * constructor, may supply title, text, summary, intent, icon and icon level; each hook falls back
 * to a default when it returns nothing or throws. Preview mode posts one notification per sender
 * and content, tracked in requestCodes, while summary mode reuses one fixed id, and each mode
 * cancels the other's notifications before posting.
 */
package com.galnovex.sns.im.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.message.YYMessageNotifyListener;

import java.util.HashSet;
import java.util.Set;

/**
 * <p/>
 * 发送Notification通知
 * <p/>
 */
public class YYIMNotifier {

    private static final String TAG = "YYIMNotifier";
    private Context appContext;

    /**
     * Time in ms of the last alert that passed the throttle in notifyOnNewMsg, which allows at
     * most one vibration or sound per 3000 ms; it starts at 0 so the first call always passes.
     */
    private long lastNotifiyTime;

    /**
     * Notification id and PendingIntent request code of the single summary notification used when
     * preview is off; cancelDefaultNotification removes it.
     */
    private int DEFAULT_REQUEST_CODE = 6292872;
    /**
     * Ids of every notification posted in preview mode, so cancelNotificaton can remove them all
     * when a summary is shown; the shown code only adds to this set.
     */
    private Set<Integer> requestCodes = new HashSet<Integer>();

    /**
     * Created lazily in notifyOnNewMsg and reused across alerts; release frees it and sets it to
     * null so the next alert creates a new player.
     */
    private MediaPlayer ringtone = null;
    private Vibrator vibrator = null;
    private NotificationManager notificationManager = null;
    /**
     * Created eagerly when the class loads, so the constructor reads the app context and listener
     * from YYIMChat and YYIMChatManager at that moment; both must be ready before first access.
     */
    private static YYIMNotifier instance = new YYIMNotifier();
    /**
     * Fallback texts chosen by index in sendNotification's switch; index 5 is a template whose %1
     * and %2 are replaced by the contact count and message count.
     */
    private static final String[] NOTIFY_MESSAGE = {"发来一段文字", "[图片]", "[语音]",
            "[文件]", "[位置]", "%1个联系人发来%2条消息", "[多图文消息]", "[单图文消息]",
            "[分享消息]", "[视频聊天消息]", "[自定义消息]", "[视频]"};
    private String appName;
    private String packageName;
    /**
     * Read once in the constructor, so a listener placed in settings afterwards is not picked up
     * by this instance.
     */
    private YYMessageNotifyListener messageNotifyListener;

    private YYIMNotifier() {
        appContext = YYIMChat.getInstance().getAppContext();
        notificationManager = (NotificationManager) appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        messageNotifyListener = YYIMChatManager.getInstance().getYmSettings().getMessageNotifyListener();

        this.appName = (String) appContext.getApplicationInfo().loadLabel(appContext.getPackageManager());

        this.packageName = appContext.getPackageName();
        vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public synchronized static YYIMNotifier getInstance() {
        return instance;
    }


    /**
     * @param message 通知消息
     */
    public synchronized void notifyChatMsg(YYMessage message) {
        boolean newmsgRemind = YYIMChatManager.getInstance().getYmSettings().isNewmsgRemind();
        boolean isSoloChat = message.isSoloChat();
        boolean isGroupChat = message.isGroupChat();
        boolean isPubAccountChat = message.isPubAccountChat();

        boolean isChatMsgNoDistub = YYIMChatManager.getInstance().IsChatMsgNoDistub(message.getFromId());
        boolean isChatGroupMsgNoDistub = YYIMChatManager.getInstance().IsChatGroupMsgNoDistub(message.getFromId());

        boolean isBackground = !JUMPHelper.isAppRunningForeground(appContext);
        boolean isSilence = YYIMChatManager.getInstance().isSilenceMode();

        boolean isNoDisturb = YYIMChatManager.getInstance().isNoDisturb();

        // Alerts only when reminders are on and the sender is not muted: group chats check the
        // group mute list and all other chats check the chat mute list, both keyed by fromId. In
        // silence mode only non-group messages and group @-mentions pass. Example: a group message
        // in silence mode without @ is skipped; the same message with @ goes on.
        if (newmsgRemind && ((!isGroupChat && !isChatMsgNoDistub) || (isGroupChat && !isChatGroupMsgNoDistub))
                && (!isSilence || isSilence && (!isGroupChat || message.isAT()))) {

            // notify new message
            if (isBackground) {
                // Only a background app gets a notification; vibration and sound below also run
                // while the app is in the foreground.
                YYIMLogger.d(TAG, "send notification!");
                sendNotification(message);
            }
            notifyOnNewMsg();

        }

    }


    private void sendNotification(YYMessage message) {
        try {
            String notificationTitle = null;
            String notifiContent = null;
            int requestCode;
            notificationTitle = getNotifiTitle(message);
            // Preview mode shows a sender prefix plus the message content; otherwise a count
            // summary hides the content.
            if (YYIMChatManager.getInstance().getYmSettings().isNewmsgPreview()) {
                String oppo_name = "";
                // Picks the sender prefix: group chats look up the user by oppoId, public accounts
                // by fromId, other chats use the roster entry. The prefix stays empty when the
                // lookup returns null.
                if (message.isGroupChat()) {
                    YYUser contact = YYIMChatManager.getInstance().queryUser(message.getOppoId());
                    if (contact != null) {
                        oppo_name = contact.getName() + ":";    // 显示群聊中发消息的联系人名字
                    }
                } else if (message.isSystemChat()) {
                    oppo_name = "系统消息:";     // 显示"系统消息："
                } else if (message.isPubAccountChat()) {
                    YYPubAccount account = YYIMChatManager.getInstance().queryPubAccount(message.getFromId());
                    if (account != null) {
                        oppo_name = account.getName() + ":";
                    }
                } else {
                    YYRoster roster = YYIMRosterManager.getInstance().getRosterById(message.getFromId());
                    if (roster != null) {
                        oppo_name = roster.getName() + ":";         // 显示联系人名字
                    }
                }
                if (TextUtils.isEmpty(notificationTitle)) {
                    notificationTitle = appName;
                }
                notifiContent = getNotifiMessage(message);
                // Listener text wins; only when it is empty is the prefix plus a per-type label
                // built. Example: an image from roster contact "A" gives "A:" followed by
                // NOTIFY_MESSAGE[1]. Types not in the switch leave just the prefix.
                if (TextUtils.isEmpty(notifiContent)) {
                    notifiContent = oppo_name;
                    switch (message.getType()) {
                        case YYMessage.CONTENT_TEXT:
                            notifiContent += message.getChatContent().getMessage();
                            break;
                        case YYMessage.CONTENT_FILE:
                            notifiContent += NOTIFY_MESSAGE[3];
                            break;
                        case YYMessage.CONTENT_IMAGE:
                            notifiContent += NOTIFY_MESSAGE[1];
                            break;
                        case YYMessage.CONTENT_MICROVIDEO:
                            notifiContent += NOTIFY_MESSAGE[11];
                            break;
                        case YYMessage.CONTENT_SINGLE_MIXED:
                            notifiContent += NOTIFY_MESSAGE[7];
                            break;
                        case YYMessage.CONTENT_BATCH_MIXED:
                            notifiContent += NOTIFY_MESSAGE[6];
                            break;
                        case YYMessage.CONTENT_AUDIO:
                            notifiContent += NOTIFY_MESSAGE[2];
                            break;
                        case YYMessage.CONTENT_LOCATION:
                            notifiContent += NOTIFY_MESSAGE[4];
                            break;
                        case YYMessage.CONTENT_SHARE:
                            notifiContent += NOTIFY_MESSAGE[8];
                            break;
                        case YYMessage.CONTENT_CUSTOM:
                            notifiContent += NOTIFY_MESSAGE[10];
                            break;
                        case YYMessage.CONTENT_VOIP:
                            notifiContent += NOTIFY_MESSAGE[9];
                            break;
                    }
                }


                // The id comes from fromId plus content, so a repeat of the same text from the
                // same chat replaces its earlier notification, while different messages stack. The
                // summary notification is cancelled so it does not show beside them.
                requestCode = getRequestCode(message);
                requestCodes.add(requestCode);
                cancelDefaultNotification();
            } else {
                if (TextUtils.isEmpty(notificationTitle)) {
                    notificationTitle = appName;
                }
                // Counts come from the chat database. Example: 2 contacts and 5 messages turn the
                // template into its text with %1 replaced by 2 and %2 by 5, unless the listener
                // supplied its own summary.
                int msgNotifyUserCount = YYIMChatDBUtil.queryNewNotifyUserCount();
                int total = YYIMChatDBUtil.queryNewMessageCount();
                notifiContent = getNotifiTotal(message, msgNotifyUserCount, total);
                if (TextUtils.isEmpty(notifiContent)) {
                    notifiContent = NOTIFY_MESSAGE[5].replaceFirst("%1", String.valueOf(msgNotifyUserCount));
                    notifiContent = notifiContent.replaceFirst("%2", Integer.toString(total));
                }

                // The fixed id makes each summary replace the previous one; the per-message
                // notifications from preview mode are cancelled first.
                requestCode = DEFAULT_REQUEST_CODE;
                cancelNotificaton();
            }


            Intent intent = getNotifiIntent(message);
            if (intent == null)
                intent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                    .setSmallIcon(getIcon(), getIconLevel())
                    .setWhen(System.currentTimeMillis())
            .setAutoCancel(true);
            // FLAG_UPDATE_CURRENT makes a PendingIntent with the same request code take the new
            // intent's extras instead of keeping the old ones.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentTitle(notificationTitle);
            builder.setTicker(notifiContent);
            builder.setContentText(notifiContent);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            notificationManager.notify(requestCode, notification);

        } catch (Exception e) {
            // Any failure while building or posting only logs, and the message gets no
            // notification.
            YYIMLogger.d(e.getMessage());
        }

    }

    /**
     * Defaults to level 0 when there is no listener or the listener throws.
     */
    private int getIconLevel() {
        int level = 0;
        if (messageNotifyListener != null) {
            try {
                level = messageNotifyListener.getNotificationIconLevel();
            } catch (Exception e) {
                YYIMLogger.d(e);
            }
        }
        return level;
    }

    /**
     * Uses the listener's icon; a result of 0, an exception or no listener falls back to the
     * application icon.
     */
    private int getIcon() {
        int icon;

        if (messageNotifyListener != null) {
            try {
                icon = messageNotifyListener.getNotificationIcon();
                if (icon == 0)
                    icon = appContext.getApplicationInfo().icon;
            } catch (Exception e) {
                YYIMLogger.d(e);
                icon = appContext.getApplicationInfo().icon;
            }
        } else {
            icon = appContext.getApplicationInfo().icon;
        }

        return icon;
    }

    /**
     * Returns null without a listener or when it throws; the caller then uses appName as the
     * title.
     */
    private String getNotifiTitle(YYMessage message) {
        String title = null;
        if (messageNotifyListener != null) {
            try {
                title = messageNotifyListener.getNotificationTitle(message);
            } catch (Exception e) {
                YYIMLogger.d(e);
            }
        }
        return title;
    }

    /**
     * Null here makes sendNotification fill the built-in count template instead.
     */
    private String getNotifiTotal(YYMessage message, int msgNotifyUserCount, int total) {
        String total2 = null;
        if (messageNotifyListener != null) {
            try {
                total2 = messageNotifyListener.getNotificationTotal(message, msgNotifyUserCount, total);
            } catch (Exception e) {
                YYIMLogger.d(e);
            }
        }
        return total2;
    }

    /**
     * Null or empty makes sendNotification build prefix plus type label itself.
     */
    private String getNotifiMessage(YYMessage message) {
        String msg = null;
        if (messageNotifyListener != null) {
            try {
                msg = messageNotifyListener.getNotificationMessage(message);
            } catch (Exception e) {
                YYIMLogger.d(e);
            }
        }
        return msg;
    }

    /**
     * Null makes sendNotification use the package launch intent.
     */
    private Intent getNotifiIntent(YYMessage message) {
        Intent intentResponse = null;

        if (messageNotifyListener != null) {
            try {
                intentResponse = messageNotifyListener.getNotificationResponse(message);
            } catch (Exception e) {
                YYIMLogger.d(e);
            }
        }
        return intentResponse;
    }


    /**
     * Not synchronized itself; when reached through notifyChatMsg it runs under that method's
     * lock.
     */
    public void notifyOnNewMsg() {

        try {
            // 控制时间间隔
            if (System.currentTimeMillis() - lastNotifiyTime >= 3000) {
                lastNotifiyTime = System.currentTimeMillis();
            } else {
                return;
            }

            boolean vibrateWork = true;
            boolean soundWork = true;

            AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            // Silent disables both, vibrate allows only vibration, normal allows both; any other
            // mode keeps both enabled.
            switch (audioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    soundWork = false;
                    vibrateWork = false;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    soundWork = false;
                    vibrateWork = true;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    soundWork = true;
                    vibrateWork = true;
                    break;
            }


            //震动
            if (vibrateWork && YYIMChatManager.getInstance().getYmSettings().isNewmsgVibration()) {
                // Vibrates 500 ms, and only when the vibration setting is also on.
                vibrator.vibrate(500);

            }
            //铃声
            if (soundWork && YYIMChatManager.getInstance().getYmSettings().isNewmsgRingmode()) {
                if (ringtone == null) {
                    ringtone = new MediaPlayer();
                }
                // A sound still playing from an earlier alert is stopped so the new one restarts
                // it.
                if (ringtone.isPlaying()) {
                    ringtone.stop();
                }
                Uri uri = YYIMChatManager.getInstance().getYmSettings().getNewmsgRingUri();
                // Falls back to the system default notification sound when no custom ring URI is
                // set; if both are null only a log is written.
                if (uri == null)
                    uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (uri == null) {
                    YYIMLogger.d(TAG, "cant get ringtone:" + uri);
                } else {
                    // reset returns the player to the idle state, which MediaPlayer requires
                    // before setDataSource on a player that was used before; prepare loads
                    // synchronously on the calling thread.
                    ringtone.reset();
                    ringtone.setDataSource(appContext, uri);
                    ringtone.prepare();
                    ringtone.start();
                }

            }

        } catch (Exception e) {
            // Audio or vibration errors are logged and never reach the caller.
            YYIMLogger.d(TAG, e);
        }

    }

    /***
     * 取消所有按消息发出的通知
     */
    void cancelNotificaton() {

        if (notificationManager != null) {
            // The set is not cleared, so later calls cancel the same ids again along with new
            // ones.
            for (int request : requestCodes) {
                notificationManager.cancel(request);
            }
        }
    }

    public void release() {
        if (ringtone != null) {
            ringtone.release();
            ringtone = null;
        }
    }

    /**
     * Removes only the summary notification; per-message ones stay.
     */
    void cancelDefaultNotification() {
        notificationManager.cancel(DEFAULT_REQUEST_CODE);
    }

    private int getRequestCode(YYMessage message) {

        String chatgroupId = message.getFromId();
        String content = message.getMessage();
        // Concatenation turns a null part into "null"; different sender and content pairs with
        // equal hash codes share one id and replace each other.
        return (chatgroupId + content).hashCode();
    }
}
