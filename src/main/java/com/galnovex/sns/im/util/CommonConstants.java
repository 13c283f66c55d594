/*
 * Holds constants shared across the IM layer: cloud-disk owner markers and manager flags, names
 * and ids of system conversations, client resource names, metadata keys, and connection-state
 * action names. The connection-state names are built once, when the class initializes, from
 * YYIMChat's app context through JUMPHelper.getPacketId. Whatever that context is when this class
 * is first used therefore fixes those strings for the life of the process.
 */
package com.galnovex.sns.im.util;

import com.galnovex.sns.im.core.YYIMChat;

public class CommonConstants {

    public final static String CLOUD_DISK_ROOT = "root";

    public final static String CLOUD_DISK_PERSON_OWNER = "cloud_disk_person_owner";

    public final static String CLOUD_DISK_PUB_OWNER = "cloud_disk_pub_owner";

    /**
     * 0 and 1 tell a non-manager from a manager of the public cloud disk.
     */
    public final static int NOT_CLOUD_DISK_PUBLIC_MANAGER = 0;

    public final static int IS_CLOUD_DISK_PUBLIC_MANAGER = 1;

    public final static String OWN_MESSAGE = "我的电脑";

    public final static String SYSTEM_MESSAGE = "系统消息";

    public static final String ID_SYSTEM_MESSAGE = "IM";

    public final static String ID_MULTI_SYSTEM_MESSAGE = "admin";

    public static final String ID_ANONYMOUS_RES = "ANONYMOUS";

    /**
     * Builds an id with a resource part: "anonymousUserId/ANONYMOUS".
     */
    public static final String ID_ANONYMOUS_USER = "anonymousUserId" + "/"
            + ID_ANONYMOUS_RES;

    public static final String IOS_RES = "ios";

    public static final String ANDROID_RES = "android";

    public static final String WEB_RES = "web";

    public static final String DESK_RES = "pc";

    public static final String ANDROID_RES_VERSION = "android-v2.7";

    public static final String OLD_DESK_RES = "desktop";

    public static final String GALNOVEX_APPID = "com.galnovex.sns.im.appid";

    public static final String GALNOVEX_ETPID = "com.galnovex.sns.im.etpid";

    public static final String GALNOVEX_IM_NET_CONFERENCE_PUBACCOUNT = "netconference";

    /**
     * Each action name is the context-derived prefix followed by a fixed suffix, so the seven
     * names differ only in that suffix.
     */
    public static final String CONNECTION_CONFLICT = JUMPHelper
            .getPacketId(YYIMChat.getInstance().getAppContext())
            + "IMJUMP_CONNECTION_CONFLICT";

    public static final String NET_WORK_UNAVAILABLE = JUMPHelper
            .getPacketId(YYIMChat.getInstance().getAppContext())
            + "IMJUMP_NET_WORK_UNAVAILABLE";

    public static final String NET_WORK_AVAILABLE = JUMPHelper
            .getPacketId(YYIMChat.getInstance().getAppContext())
            + "IMJUMP_NET_WORK_AVAILABLE";

    public static final String JUMP_WILL_CONNECT = JUMPHelper
            .getPacketId(YYIMChat.getInstance().getAppContext())
            + "IMJUMP_WILL_CONNECT";

    public static final String JUMP_CONNECTED = JUMPHelper
            .getPacketId(YYIMChat.getInstance().getAppContext())
            + "IMJUMP_CONNECTED";

    public static final String JUMP_AUTHED = JUMPHelper
            .getPacketId(YYIMChat.getInstance().getAppContext())
            + "IMJUMP_AUTHED";

    public static final String JUMP_DISCONNECT = JUMPHelper
            .getPacketId(YYIMChat.getInstance().getAppContext())
            + "IMJUMP_DISCONNECT";

    // 群组域名前缀
    public static final String CHATGROUP_DOMAIN_PREFIX = "conference";

    // 公众号域名前缀
    public static final String PUB_ACCOUNT_PREFIX = "pubaccount";

}
