/*
 * Decides whether an IM sender is the ISM notice account by comparing its JUMPHelper.getBareId
 * result with IMConfigConstant.ISM_NOTICE. A null id returns false without that call.
 */
package com.galnovex.ism.im.utils;

import com.galnovex.sns.im.util.JUMPHelper;

/**
 * IM消息的判断
 */
public class IMHelper {

    /**
     * 是否来自ISM系统通知账号（app_notify，可带应用、企业后缀与服务器）
     *
     * @param fromId 消息的发送方
     */
    public static boolean isISMPubAccountChat(String fromId) {
        return fromId != null && IMConfigConstant.ISM_NOTICE.equals(JUMPHelper.getBareId(fromId));
    }
}
