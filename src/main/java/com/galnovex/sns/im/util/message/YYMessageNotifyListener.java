/*
 * Contract an app implements to supply the text, icon, icon level and tap Intent for new-message
 * notifications. Every getter takes the message except the two icon ones.
 */
package com.galnovex.sns.im.util.message;

import android.content.Intent;

import com.galnovex.sns.im.entity.YYMessage;

/**
 * 新消息通知的定制：由应用实现，YYIMNotifier 通知时询问；返回null或0时使用SDK默认值
 */
public interface YYMessageNotifyListener {

    /**
     * 汇总通知的文字
     *
     * @param contacts 发来新消息的联系人数
     * @param total    新消息总数
     */
    String getNotificationTotal(YYMessage msg, int contacts, int total);

    int getNotificationIcon();

    int getNotificationIconLevel();

    String getNotificationTitle(YYMessage msg);

    /**
     * 点击通知时启动的Intent
     */
    Intent getNotificationResponse(YYMessage msg);

    String getNotificationMessage(YYMessage msg);
}
