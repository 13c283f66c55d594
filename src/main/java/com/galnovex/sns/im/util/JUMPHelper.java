/*
 * Static helpers for the chat client that turn customer ids into JIDs by appending the app and
 * enterprise keys from YYIMSettings and a server domain. Group, public-account and anonymous
 * variants differ only in the domain or suffix they attach. combineToMessagePacket is the main
 * consumer: it sends a YYMessage's to and from ids through these builders and wraps the result in
 * an XMPP message packet. The remaining methods format times, check app or call state, and parse
 * values leniently with fallback defaults.
 */
package com.galnovex.sns.im.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jump.util.StringUtils;

/**
 * Holds no state; every call reads the current settings singleton, so results change whenever
 * those settings change.
 */
public class JUMPHelper {

    /***
     * 表示 jid 和 服务器的域名
     *
     * @param jid
     * @param server
     * @return
     */
    public static String uniteJidAndServer(String jid, String server) {
        // Returns null rather than a half-built JID such as "bob@" when either part is missing.
        if (TextUtils.isEmpty(jid) || TextUtils.isEmpty(server)) {
            return null;
        }
        return jid + "@" + server;
    }

    /**
     * Appends ".appKey.etpKey" unless the id already ends with those two dot-separated segments,
     * compared case-insensitively. For example "alice" becomes "alice.app.etp", while
     * "alice.app.etp" and "Alice.APP.ETP" are returned as they are. A JID with two or fewer
     * segments always gets the suffix.
     */
    public static String uniteJidAndKey(String jid, String appKey, String etpKey) {
        if (TextUtils.isEmpty(jid) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(etpKey)) {
            return null;
        }
        String[] part = jid.split("\\.");
        int count = part.length;
        if (part == null || count <= 2 || (!etpKey.equalsIgnoreCase(part[count - 1]) || !appKey.equalsIgnoreCase(part[count - 2]))) {
            jid = jid + "." + appKey + "." + etpKey;
        }
        return jid;
    }

    /***
     * 是否是群聊的JID
     * @param jid
     * @return
     */
    public static boolean isGroupChat(String jid) {
        String server = StringUtils.parseServer(jid);
        // Matches any server part that begins with the configured group-domain prefix, which is
        // the form produceGroupJidFromCustomer builds.
        return !TextUtils.isEmpty(server) && server.startsWith(YYIMChatManager.getInstance().getYmSettings().getChatGroupDomainPrefix());
    }

    /***
     * 判断自己的 JID.
     * @param id
     * @return
     */
    public static boolean isOwn(String id) {
        if (TextUtils.isEmpty(id))
            return false;
        String currentUserJid = YYIMSessionManager.getInstance().getUserId();
        // Compares the bare name of the id with the session's user id, so an id is treated as the
        // user's own regardless of any server or resource parts.
        return StringUtils.parseBareName(id).equals(currentUserJid);
    }

    /***
     * 是否是系统消息，系统消息是：IM.
     * @param jid
     * @return
     */
    public static boolean isSystemChat(String jid) {
        // The literal "IM" matches only as a whole id, while "admin" matches the bare name of any
        // JID.
        return "IM".equalsIgnoreCase(jid) || "admin".equalsIgnoreCase(StringUtils.parseBareName(jid));
    }

    /***
     * 是否是多推接的系统消息，系统消息是：admin.
     * @param jid
     * @return
     */
    public static boolean isMultiPushSystemChat(String jid) {
        return "admin".equalsIgnoreCase(StringUtils.parseBareName(jid));
    }

    public static String getFullFilePath(String path) {
        if (TextUtils.isEmpty(path))
            return null;
        // A relative value is taken to be an attachment id and becomes
        // "<downloadServer>/<etpKey>/<appKey>/download?attachId=<path>".
        if (!isAbsoluteUrl(path)) {
            String etpId = YYIMChatManager.getInstance().getYmSettings().getEtpKey();
            String appId = YYIMChatManager.getInstance().getYmSettings().getAppKey();
            String fileServer = YYIMChatManager.getInstance().getYmSettings().getDownloadFileServer() + "/" + etpId + "/" + appId + "/download";
            path = fileServer + "?attachId=" + path;
        }
        return path;
    }

    public static boolean isAbsoluteUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else if (url.contains("http://") || url.contains("https://") || url.contains("ftp://")) {
            return true;
        }
        return false;
    }

    public static String getTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.getDefault());
        return format.format(new Date(time));
    }

    public static String getHourAndMin(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return format.format(new Date(time));
    }

    public static String getMonthAndDay(long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.getDefault());
        return format.format(new Date(time));
    }

    /**
     * Labels a timestamp 今天, 昨天 or 前天 plus HH:mm when its day of month is 0, 1 or 2 less than
     * today's, and otherwise shows MM-dd.
     */
    public static String getChatTime(long timesamp) {
        String result = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.getDefault());
        Date today = new Date(System.currentTimeMillis());
        Date otherDay = new Date(timesamp);
        // The difference uses only the day of month, so today on the 15th and a timestamp on the
        // 13th give 2.
        int temp = Integer.parseInt(sdf.format(today)) - Integer.parseInt(sdf.format(otherDay));
        // 不同月份的同一天不能算作今天、昨天或前天
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM", Locale.getDefault());
        if (!monthFormat.format(today).equals(monthFormat.format(otherDay))) {
            // -1 falls through to the default branch. The yyyyMM comparison also separates the
            // same month in different years.
            temp = -1;
        }
        switch (temp) {
            case 0:
                result = "今天 " + getHourAndMin(timesamp);
                break;
            case 1:
                result = "昨天 " + getHourAndMin(timesamp);
                break;
            case 2:
                result = "前天 " + getHourAndMin(timesamp);
                break;
            default:
                result = getMonthAndDay(timesamp);
                break;
        }
        return result;
    }

    /***
     * 判断程序是否在前台运行
     *
     * @param context
     * @return
     */
    public static boolean isAppRunningForeground(Context context) {
        boolean isInBackground = true;
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        // On API levels above 20 the running process list is inspected; on older levels the
        // package of the top activity in the most recent task is compared instead.
        if (Build.VERSION.SDK_INT > 20) {// If api level greater than 20
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            if (runningProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equalsIgnoreCase(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                        // 只检查第一个前台进程
                        break;
                    }
                }
            }
        } else {
            // If api level not greater than 20
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equalsIgnoreCase(context.getPackageName())) {
                isInBackground = false;
            }
        }

        return !isInBackground;
    }

    /***
     * 判断通话状态
     *
     * @return
     */
    public static boolean isCallBusy() {
        TelephonyManager telephonyManager = (TelephonyManager)YYIMChat.getInstance()
                .getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and off-hook both count as busy, since either is a state other than idle.
        return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    public static String getTopActivityName(Context context) {
        // 获取正在运行的任务栈。
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // 取得最新的，正在执行的任务信息。
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        // 获取最近启动的Activity的信息
        ComponentName cn = taskInfo.get(0).topActivity;
        // 获取Activity的类名
        return cn.getClassName();
    }

    /***
     * 根据 customerId 生成 jid。
     *
     * @param id
     * @return
     */
    public static String produceJidFromCustomer(String id) {
        YYIMSettings setting = YYIMChatManager.getInstance().getYmSettings();
        String bareName = uniteJidAndKey(id, setting.getAppKey(), setting.getEtpKey());
        String server = setting.getImServerName();
        return uniteJidAndServer(bareName, server);
    }

    /***
     * 根据 customerId 生成 jid。群组的服务器和普通聊天不一样
     *
     * @param id
     * @return
     */
    public static String produceGroupJidFromCustomer(String id) {
        YYIMSettings setting = YYIMChatManager.getInstance().getYmSettings();
        String bareName = uniteJidAndKey(id, setting.getAppKey(), setting.getEtpKey());
        // The group domain is the prefix joined to the IM server, for example
        // "<prefix>.<imServerName>", which is the form isGroupChat recognises.
        String server = setting.getChatGroupDomainPrefix() + "." + setting.getImServerName();
        return uniteJidAndServer(bareName, server);
    }

    /***
     * 判断该字符串是否是 jid。如果不是jid就进行换装处理
     *
     * @param id
     * @return
     */
    public static String processUserId(String id) {
        // An id that already has both name and server parts is passed through unchanged; only bare
        // customer ids are expanded.
        return isFullJid(id) ? id : produceJidFromCustomer(id);
    }

    /***
     * 如果字符串不是完整的群JID，就生成jid
     *
     * @param id
     * @return
     */
    public static String processChatGroupId(String id) {
        return isFullJid(id) ? id : produceGroupJidFromCustomer(id);
    }

    /***
     * 判断是否是完整的jid
     *
     * @param jid
     * @return
     */
    public static boolean isFullJid(String jid) {
        // Both the name part and the server part reported by StringUtils must be non-empty.
        return !(StringUtils.parseName(jid).length() <= 0) && !(StringUtils.parseServer(jid).length() <= 0);
    }

    /***
     * 从JID中提取customerId ,提取 用户名 或 房间名。
     *
     * @param XMPPAddress
     * @return
     */
    public static String parseName(String XMPPAddress) {
        if (XMPPAddress == null) {
            return null;
        }
        // Splits at the last '@'. An index of 0 (leading '@') or -1 (no '@') returns the input
        // unchanged, so "@srv" is not reduced to an empty string.
        int atIndex = XMPPAddress.lastIndexOf("@");
        if (atIndex <= 0) {
            return XMPPAddress;
        } else {
            return XMPPAddress.substring(0, atIndex);
        }
    }

    /***
     * 根据member id获取 完整的id(含app,etp信息)。
     *
     * @param id
     * @return 内部已转化为小写
     */
    public static String getFullId(String id) {
        if (id == null) {
            return null;
        }
        YYIMSettings settings = YYIMChatManager.getInstance().getYmSettings();
        String suffix = settings.getAppKey() + "." + settings.getEtpKey();
        // An id already containing "appKey.etpKey" keeps everything before its last '@' and is
        // lowercased; for example "Bob.app.etp@srv" becomes "bob.app.etp".
        if (id.contains(suffix)) {
            return parseName(id).toLowerCase(Locale.getDefault());
        }
        String res = StringUtils.parseResource(id);
        if (TextUtils.isEmpty(res)) {
            // 用户逻辑
            return (id + "." + suffix).toLowerCase(Locale.getDefault());
        } else if (isAnonymousId(id)) {
            // 匿名用户逻辑
            return id;
        } else {
            // Only the bare address gets the suffix and is lowercased; the resource is appended
            // afterwards and keeps its original case.
            return (StringUtils.parseBareAddress(id) + "." + suffix).toLowerCase(Locale.getDefault()) + "/" + res;
        }
    }

    /***
     * 从JID中提取member id ,提取 用户名 或 房间名。
     *
     * @param id
     * @return 内部已转化为小写
     */
    public static String getBareId(String id) {
        if (!TextUtils.isEmpty(id)) {
            // Keeps only the text before the first dot and lowercases it, so "Bob.app.etp" gives
            // "bob". An id with no dot, or one starting with a dot, is only lowercased.
            int index = id.indexOf(".");
            if (index > 0) {
                return id.substring(0, index).toLowerCase(Locale.getDefault());
            }
            return id.toLowerCase(Locale.getDefault());
        }
        return id;
    }

    public static String getPreTag() {
        // Produces "etpKey_appKey_package_"; the package segment is empty when no app context is
        // available.
        return YYIMSettings.getInstance().getEtpKey() + "_" + YYIMSettings.getInstance().getAppKey() + "_" + getPacketId() + "_";
    }

    /***
     * 获取当前应用packet
     *
     * @return
     */
    public static String getPacketId() {
        Context context = YYIMChat.getInstance().getAppContext();
        if (context == null || context.getApplicationInfo() == null) {
            return "";
        }
        return context.getApplicationInfo().packageName;
    }

    public static boolean isAnonymousId(String id) {
        // An id counts as anonymous only when its resource part is exactly "ANONYMOUS", matched
        // case-sensitively.
        return "ANONYMOUS".equals(StringUtils.parseResource(id));
    }

    public static String processAnonyousUser(String id) {
        if (isAnonymousId(id)) {
            // Rewrites "guest/ANONYMOUS" as "guest@<imServerName>/ANONYMOUS". An id whose slash is
            // at index 0 is returned unchanged.
            int index = id.indexOf("/");
            if (index > 0) {
                String server = YYIMChatManager.getInstance().getYmSettings().getImServerName();
                return uniteJidAndServer(id.subSequence(0, index).toString(), server) + "/ANONYMOUS";
            }
        }
        return id;
    }

    /**
     * Checks run in order, so "android" takes precedence and "webpc" maps to 2. An unmatched
     * resource also yields 0, the same value as Android, and "desktop" must match exactly.
     */
    public static int parseClient(String res) {
        int client = 0;
        if (res.contains("android")) {
            client = 0;
        } else if (res.contains("ios")) {
            client = 1;
        } else if (res.contains("web")) {
            client = 2;
        } else if (res.contains("pc") || res.equals("desktop")) {
            client = 3;
        }
        return client;
    }

    /***
     * 判断该字符串是否是 jid。如果不是jid就进行换装处理
     *
     * @param id
     * @return
     */
    public static String processPubAccountId(String id) {
        return isFullJid(id) ? id : producePubAccountJidFromCustomer(id);
    }

    /***
     * 根据 customerId 生成 jid。
     *
     * @param id
     * @return
     */
    public static String producePubAccountJidFromCustomer(String id) {
        YYIMSettings setting = YYIMChatManager.getInstance().getYmSettings();
        // Unlike produceJidFromCustomer, the key suffix is appended every time without checking
        // whether the id already ends with it.
        String bareName = id + "." + setting.getAppKey() + "." + setting.getEtpKey();
        // The "pubaccount." domain prefix is what isPubAccountJid looks for in the server part.
        String server = "pubaccount." + setting.getImServerName();
        return JUMPHelper.uniteJidAndServer(bareName, server);
    }

    /**
     * 判断是不是公众号jid
     *
     * @param jid
     * @return
     */
    public static boolean isPubAccountJid(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return false;
        }
        return StringUtils.parseServer(jid).contains("pubaccount");
    }

    /***
     * 判断是不是容器jid
     *
     * @param jid
     * @return
     */
    public static boolean isMUCJid(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return false;
        }
        // The server part only has to contain "conference" somewhere.
        return StringUtils.parseServer(jid).contains("conference");
    }

    /***
     * 根据秒，格式化播放时间;小于一个小时的音乐长度显示为 mm:ss ,
     *
     * @param sec
     * @return
     */
    public static String getTimeFromSec(long sec) {
        final int hourFactor = 60 * 60;
        String time = "00:00";
        long hour = 0, min = 0, se = 0;
        // Times under one hour give mm:ss and longer ones give hh:mm:ss. For example 125 gives
        // "02:05", and 3725 gives hour 1, minute 125/60 = 2 and second 5, so "01:02:05". Each
        // field is zero-padded to two digits.
        if (sec / 60 < 60) {
            min = sec / 60;
            se = sec % 60;
            time = (min < 10 ? "0" + min : min) + ":" + (se < 10 ? "0" + se : se);
        } else {
            hour = sec / hourFactor;
            min = (sec % hourFactor) / 60;
            se = sec % 60;
            time = (hour < 10 ? "0" + hour : hour) + ":" + (min < 10 ? "0" + min : min) + ":" + (se < 10 ? "0" + se : se);
        }
        return time;
    }

    /***
     * 获取云盘的访问 owner 参数.
     *
     * @param owner
     * @return
     */
    public static String getCloudDiskOwner(String owner) {
        final String ownerTag;
        // Maps the two owner constants to the values the cloud disk expects: "appKey.etpKey" for
        // the public disk and an empty string for the personal disk. Any other owner is treated as
        // a group id and expanded to a full group JID. getOwnerConstant performs the reverse
        // mapping.
        if ("cloud_disk_pub_owner".equals(owner)) {
            YYIMSettings setting = YYIMChatManager.getInstance().getYmSettings();
            ownerTag = setting.getAppKey() + "." + setting.getEtpKey();
        } else if ("cloud_disk_person_owner".equals(owner)) {
            ownerTag = "";
        } else {
            ownerTag = JUMPHelper.processChatGroupId(owner);
        }
        return ownerTag;
    }

    /***
     * 获取云盘 owner 对应的常量
     *
     * @param owner
     * @return
     */
    public static String getOwnerConstant(String owner) {
        YYIMSettings setting = YYIMChatManager.getInstance().getYmSettings();
        final String ownerTag;
        // The public check comes before the empty check, and any remaining owner is reduced to its
        // bare id with getBareId.
        if (owner.equals(setting.getAppKey() + "." + setting.getEtpKey())) {
            // 公共
            ownerTag = "cloud_disk_pub_owner";
        } else if (TextUtils.isEmpty(owner)) {
            ownerTag = "cloud_disk_person_owner";
        } else {
            ownerTag = JUMPHelper.getBareId(owner);
        }
        return ownerTag;
    }

    public static String getPacketId(Context context) {
        return context.getApplicationInfo().packageName;
    }

    /***
     * 获取当前时间距离startTime的时间（小时）
     *
     * @param startTime
     * @return
     */
    public static int getTimeFromNowInHour(long startTime) {
        Date start = new Date(startTime);
        Date end = new Date(System.currentTimeMillis());

        long cha = end.getTime() - start.getTime();
        // The hour count is truncated toward zero, so 90 minutes gives 1. A start time in the
        // future gives a negative number.
        return (int)(cha * 1.0 / (60 * 60 * 1000));
    }

    /***
     * 将消息转换为xmppPacketMessage
     *
     * @param message
     * @return
     */
    public static AbstractMessagePacket combineToMessagePacket(YYMessage message) {
        String toJid;
        // The target is resolved in order: group chat first, then an anonymous id, then the user's
        // own id, then public account or ordinary user.
        if (message.isGroupChat()) {
            toJid = JUMPHelper.processChatGroupId(message.getToId());
        } else if (isAnonymousId(message.getToId())) {
            toJid = processAnonyousUser(message.getToId());
        } else {
            if (isOwn(message.getToId())) {
                // For the user's own id, the bare name is expanded to a full JID and the original
                // resource is appended again. This keeps a message to another of the user's own
                // sessions on that resource.
                toJid = processUserId(StringUtils.parseBareName(message.getToId()));
                String resource = StringUtils.parseResource(message.getToId());
                if (!TextUtils.isEmpty(resource)) {
                    toJid += "/" + resource;
                }
            } else {
                if ("pubaccountchat".equals(message.getChat_type())) {
                    // 发送公众号消息
                    toJid = JUMPHelper.processPubAccountId(message.getToId());
                } else {
                    toJid = JUMPHelper.processUserId(message.getToId());
                }
            }
        }
        String fromJid;
        if (isAnonymousId(message.getFromId())) {
            fromJid = processAnonyousUser(message.getFromId());
        } else {
            fromJid = processUserId(message.getFromId());
        }

        AbstractMessagePacket packet;
        // Only "groupchat" builds a MUCMessagePacket, which takes no sender JID. Every other chat
        // type, "chat" included, builds the same MessagePacket, whose last argument is true unless
        // the message is flagged as a group chat.
        switch (message.getChat_type()) {
            case "groupchat":
                packet = new MUCMessagePacket(toJid,
                        AbstractMessagePacket.ContentType.valueOf(message.getType().intValue()),
                        message.getMessage());
                break;
            case "chat":
                packet = new MessagePacket(fromJid,
                        toJid,
                        AbstractMessagePacket.ContentType.valueOf(message.getType().intValue()),
                        message.getMessage(),
                        message.isGroupChat() ? false : true);
                break;
            default:
                packet = new MessagePacket(fromJid,
                        toJid,
                        AbstractMessagePacket.ContentType.valueOf(message.getType().intValue()),
                        message.getMessage(),
                        message.isGroupChat() ? false : true);
                break;
        }
        // Reusing the stored pid as the packet id keeps the sent packet linked to the local
        // message record.
        if (!TextUtils.isEmpty(message.getPid())) {
            packet.setId(message.getPid());
        }
        return packet;
    }

    /***
     * 安全的转换字符串到Int
     *
     * @param num
     * @return
     */
    public static int safeParseInt(String num) {
        // -1 is returned for null or unparseable input, so it cannot be told apart from a genuine
        // "-1".
        int result = -1;
        try {
            result = Integer.parseInt(num);
        } catch (Exception e) {

        }
        return result;
    }

    /***
     * 安全的转换字符串到Long
     *
     * @param num
     * @return
     */
    public static long safeParseLong(String num) {
        long result = -1;
        try {
            result = Long.parseLong(num);
        } catch (Exception e) {

        }
        return result;
    }

    public static boolean safeParseBoolean(Object o) {
        boolean result = false;
        try {
            // A null argument throws inside the try block and so yields false, the same result as
            // any string that is not "true".
            result = Boolean.parseBoolean(o.toString());
        } catch (Exception e) {

        }
        return result;
    }

    public static String safeParseString(Object o) {
        return o == null ? "" : o.toString();
    }

    public static int safeGetListSize(Collection list) {
        return list == null ? 0 : list.size();
    }

    public static String getExceptionMsg(Throwable e, String title) {
        // Uses a full-width colon, and falls back to the bare title when no throwable is given.
        return e != null ? title + "：" + e.getMessage() : title;
    }
}
