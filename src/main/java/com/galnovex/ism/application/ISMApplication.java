/*
 * Application subclass that, at process start, sets up the crash handler, initializes the IM
 * library with verbose logging, registers CusTokenProvider for login tokens, and configures
 * message notifications. For messages from the public account, the notification listener builds a
 * tap intent and JSON-derived body text. It also keeps a list of activities so exit() can finish
 * them before ending the process, and it offers a foreground check for the app's own process.
 */
package com.galnovex.ism.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.MainActivity;
import com.galnovex.ism.crash.CrashHandler;
import com.galnovex.ism.im.provider.CusTokenProvider;
import com.galnovex.ism.im.utils.IMHelper;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.message.YYMessageNotifyListener;

import java.util.LinkedList;
import java.util.List;

/**
 * Ismdemo Application
 *
 */
public class ISMApplication extends Application {
    /**
     * Set in onCreate to the live application object that the system created.
     */
    private static ISMApplication ismApplication = null;
    private static final String TAG = ISMApplication.class.getName();
    private List<Activity> activityList = new LinkedList<Activity>();

    /**
     * 获取当前Application 单例
     *
     * @return
     */
    public static ISMApplication getInstance() {
        // Before onCreate has run, this field is null and a new instance is built here; after
        // onCreate it returns the object the system created.
        if (ismApplication == null) {
            ismApplication = new ISMApplication();
        }
        return ismApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ismApplication = this;
        //初始化CrashHandler
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        // The calls later in this method go through YYIMChat and its managers, so init runs first.
        YYIMChat.getInstance().init(this);
        //打开日志
        YYIMChat.getInstance().configLogger(Log.VERBOSE, true, true, false);
        YYIMLogger.d(TAG, "application on create!");
        YYIMProviderHandler.getInstance().registerTokenProvider(
                new CusTokenProvider());


        YYIMSettings settings = YYIMChatManager.getInstance().getYmSettings();
        settings.setNewmsgVibration(false);
        // Only the icon, tap intent and body text are customized; the total and title return null
        // and the icon level is 0.
        settings.setMessageNotifyListener(new YYMessageNotifyListener() {
            @Override
            public String getNotificationTotal(YYMessage msg, int contacts, int total) {
                return null;
            }

            @Override
            public int getNotificationIcon() {
                return ISMApplication.this.getApplicationInfo().icon;
            }

            @Override
            public int getNotificationIconLevel() {
                return 0;
            }

            @Override
            public String getNotificationTitle(YYMessage msg) {
                return null;
            }

            @Override
            public Intent getNotificationResponse(YYMessage msg) {
                // Stays null for any sender that is not the public account, so those notifications
                // get no intent from here.
                Intent intent = null;

                if (IMHelper.isISMPubAccountChat(msg.getFromId())) {
                    //用户账号的透传消息需要处理

                    intent = new Intent(ISMApplication.this, MainActivity.class);
                    // The raw message body goes to MainActivity under the extra key "yymessage".
                    intent.putExtra("yymessage", msg.getMessage());

                }

                return intent;
            }

            @Override
            public String getNotificationMessage(YYMessage msg) {
                if (IMHelper.isISMPubAccountChat(msg.getFromId())) {
                    //用户账号的透传消息需要处理
                    String msgContent = msg.getMessage();

                    // The body is parsed as a JSON object; for {"content":"hi"} the notification
                    // text is "hi", and a missing content field yields null.
                    JSONObject msgJsonObject = JSON.parseObject(msgContent);
                    if (msgJsonObject != null) {
                        msgContent = msgJsonObject.getString("content");
                        return msgContent;
                    }

                }
                return null;
            }
        });

    }

    /**
     * True only when a running process has this package name and foreground importance; a null
     * process list gives false.
     */
    public static boolean isRuning(Context context) {
        boolean isRuning = false;
        ActivityManager am = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (!(appProcesses == null)) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isRuning = true;
                    break;
                }
            }
        }

        return isRuning;
    }


    public void addActivity(Activity activity) {
        // Adds each activity once: an empty list takes it directly, and a non-empty list skips an
        // activity it already holds.
        if (activityList != null && activityList.size() > 0) {
            if (!activityList.contains(activity)) {
                activityList.add(activity);
            }
        } else {
            activityList.add(activity);
        }
    }

    /**
     * 遍历所有Activity并finish
     */
    public void exit() {
        // Exceptions are caught and logged, and the finally block still calls System.exit(0), so
        // the process ends even if finishing an activity throws.
        try {
            if (activityList != null && activityList.size() > 0) {
                for (Activity activity : activityList) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            System.exit(0);
        }
    }

}
