/*
 * A process-wide singleton that keeps the IM client's settings in YYIMPreferenceConfig and returns
 * them with defaults. Notification options are stored per user: each key ends with the id
 * YYIMSessionManager reports, so switching users switches to a separate set of values. Most server
 * endpoints are stored as relative path templates; getFullPath prefixes them with the
 * short-connection scheme and host, and the %s slots are left for callers to fill. Several version
 * and timestamp setters only ever move their stored value forward. The message-notify listener is
 * the one value held in memory rather than in preferences.
 */
package com.galnovex.sns.im.core;

import android.net.Uri;
import android.text.TextUtils;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.message.YYMessageNotifyListener;

public class YYIMSettings {

    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance always
     * hands out this same object and no caller can make a second one.
     */
    private static YYIMSettings settings = new YYIMSettings();
    /**
     * Lives only in this object's memory and is never written to preferences. It stays null until
     * setMessageNotifyListener is called and is gone when the process ends.
     */
    private YYMessageNotifyListener messageNotifyListener;

    private YYIMSettings() {
    }

    public static YYIMSettings getInstance() {
        return settings;
    }

    /**
     * Builds the qualified account as account.appKey.etpKey, and only when all three parts are
     * non-empty; otherwise it returns the account unchanged. For example, "u1" with app key "app"
     * and etp key "etp" gives "u1.app.etp". If either key is empty, it gives "u1". Both keys go
     * through getAppKey and getEtpKey, so a custom key overrides the stored one.
     */
    String getFullAccount(String account) {
        if (!TextUtils.isEmpty(getEtpKey()) && !TextUtils.isEmpty(getAppKey()) && !TextUtils.isEmpty(account)) {
            return account + "." + getAppKey() + "." + getEtpKey();
        } else {
            return account;
        }
    }

    /**
     * Reads the ring tone under a key scoped to the current user. An empty or missing value yields
     * null instead of an empty Uri, so callers must handle null to mean no custom tone.
     */
    public Uri getNewmsgRingUri() {
        String userId = YYIMSessionManager.getInstance().getUserId();
        String uriStr = YYIMPreferenceConfig.getInstance().getString("NEWMSG_RINGURI_" + userId, "");
        return TextUtils.isEmpty(uriStr) ? null : Uri.parse(uriStr);
    }

    /**
     * The key is derived from the user id at call time, so this must run after the session knows
     * the user. A value set for one user is not seen after logging in as another.
     */
    public void setNewmsgRingUri(String uriStr) {
        String userId = YYIMSessionManager.getInstance().getUserId();
        YYIMPreferenceConfig.getInstance().setString("NEWMSG_RINGURI_" + userId, uriStr);
    }

    /**
     * A global value, not scoped to any user; it returns -1 until setAppVersion has stored one.
     */
    public int getAppVersion() {
        return YYIMPreferenceConfig.getInstance().getInt("APP_VERSION", -1);
    }

    public void setAppVersion(int version) {
        YYIMPreferenceConfig.getInstance().setInt("APP_VERSION", version);
    }

    /**
     * Defaults to false for a user who has never set it. setNoPushMessage writes its argument
     * under this same key unchanged, so passing true there makes this return true.
     */
    public boolean isNoPushMessage() {
        String userId = YYIMSessionManager.getInstance().getUserId();
        return YYIMPreferenceConfig.getInstance().getBoolean("NEWMSG_NO_PUSH_" + userId, false);
    }

    public void setNoPushMessage(boolean isPushMessage) {
        String userId = YYIMSessionManager.getInstance().getUserId();
        YYIMPreferenceConfig.getInstance().setBoolean("NEWMSG_NO_PUSH_" + userId, isPushMessage);
    }

    /**
     * Writes the same NEWMSG_REMIND_ key that setNewmsgRemind writes, so the two setters overwrite
     * each other.
     */
    public void setMessageRemind(boolean isRemind) {
        String userId = YYIMSessionManager.getInstance().getUserId();
        YYIMPreferenceConfig.getInstance().setBoolean("NEWMSG_REMIND_" + userId, isRemind);
    }

    /**
     * Same key and same default (true) as isNewmsgRemind, so both getters always return the same
     * value.
     */
    public boolean isMessageRemind() {
        String userId = YYIMSessionManager.getInstance().getUserId();
        return YYIMPreferenceConfig.getInstance().getBoolean("NEWMSG_REMIND_" + userId, true);
    }

    public void setSilenceMode(boolean isShow) {
        String userId = YYIMSessionManager.getInstance().getUserId();
        YYIMPreferenceConfig.getInstance().setBoolean("SILENCE_MODE_" + userId, isShow);
    }

    /**
     * The default comes from YYIMConfigConstants.DEFAULT_SILENCE_MODE, not from a literal, so a
     * user who never toggled the mode follows that constant.
     */
    public boolean isSilenceMode() {
        String userId = YYIMSessionManager.getInstance().getUserId();
        return YYIMPreferenceConfig.getInstance().getBoolean("SILENCE_MODE_" + userId, YYIMConfigConstants.DEFAULT_SILENCE_MODE);
    }

    /**
     * Vibration is on by default; its setter is setNewmsgVibration, further down.
     */
    public boolean isNewmsgVibration() {
        String userId = YYIMSessionManager.getInstance().getUserId();
        return YYIMPreferenceConfig.getInstance().getBoolean("NEWMSG_VIBRATION_" + userId, true);
    }

    /**
     * This is only the on/off flag for the do-not-disturb window. The window itself is kept as
     * four separate ints: start hour, start minute, end hour and end minute.
     */
    public boolean isNoInterrption() {
        String userId = YYIMSessionManager.getInstance().getUserId();
        return YYIMPreferenceConfig.getInstance().getBoolean("NEWMSG_ITERRUPTION_" + userId, false);
    }

    public void setNoInterrption(boolean ischecked) {
        String userId = YYIMSessionManager.getInstance().getUserId();
        YYIMPreferenceConfig.getInstance().setBoolean("NEWMSG_ITERRUPTION_" + userId, ischecked);
    }

    /**
     * With the defaults, the window runs from 23:00 to 07:00, so by default it spans midnight and
     * the start hour is later than the end hour.
     */
    public int getNoInterrptionStartTimeH() {
        String userId = YYIMSessionManager.getInstance().getUserId();
        return YYIMPreferenceConfig.getInstance().getInt("NEWMSG_ITERRUPTION_START_TIME_H_" + userId, 23);
    }

    /**
     * Values outside 0..23 are dropped without an error or any write. For example, 24 leaves the
     * stored hour as it was, so the getter keeps returning the old value, or 23 if none was ever
     * set.
     */
    public void setNoInterrptionStartTimeH(int startTimeH) {
        if (startTimeH >= 0 && startTimeH <= 23) {
            String userId = YYIMSessionManager.getInstance().getUserId();
            YYIMPreferenceConfig.getInstance().setInt("NEWMSG_ITERRUPTION_START_TIME_H_" + userId, startTimeH);
        }
    }

    public int getNoInterrptionStartTimeM() {
        String userId = YYIMSessionManager.getInstance().getUserId();
        return YYIMPreferenceConfig.getInstance().getInt("NEWMSG_ITERRUPTION_START_TIME_M_" + userId, 0);
    }

    /**
     * Minutes must lie in 0..59; 60 or -1 is ignored without a write, the same way as an invalid
     * hour.
     */
    public void setNoInterrptionStartTimeM(int startTimeM) {
        if (startTimeM >= 0 && startTimeM <= 59) {
            String userId = YYIMSessionManager.getInstance().getUserId();
            YYIMPreferenceConfig.getInstance().setInt("NEWMSG_ITERRUPTION_START_TIME_M_" + userId, startTimeM);
        }
    }

    /**
     * The end hour defaults to 7 for a user who has never set it.
     */
    public int getNoInterrptionEndTimeH() {
        String userId = YYIMSessionManager.getInstance().getUserId();
        return YYIMPreferenceConfig.getInstance().getInt("NEWMSG_ITERRUPTION_END_TIME_H_" + userId, 7);
    }

    /**
     * Uses the same 0..23 guard as the start hour; an out-of-range value is discarded.
     */
    public void setNoInterrptionEndTimeH(int endTimeH) {
        if (endTimeH >= 0 && endTimeH <= 23) {
            String userId = YYIMSessionManager.getInstance().getUserId();
            YYIMPreferenceConfig.getInstance().setInt("NEWMSG_ITERRUPTION_END_TIME_H_" + userId, endTimeH);
        }
    }

    public int getNoInterrptionEndTimeM() {
        String userId = YYIMSessionManager.getInstance().getUserId();
        return YYIMPreferenceConfig.getInstance().getInt("NEWMSG_ITERRUPTION_END_TIME_M_" + userId, 0);
    }

    /**
     * An out-of-range minute leaves the stored end minute unchanged.
     */
    public void setNoInterrptionEndTimeM(int endTimeM) {
        if (endTimeM >= 0 && endTimeM <= 59) {
            String userId = YYIMSessionManager.getInstance().getUserId();
            YYIMPreferenceConfig.getInstance().setInt("NEWMSG_ITERRUPTION_END_TIME_M_" + userId, endTimeM);
        }
    }

    public void setNewmsgVibration(boolean isNewmsgVibration) {
        String userId = YYIMSessionManager.getInstance().getUserId();
        YYIMPreferenceConfig.getInstance().setBoolean("NEWMSG_VIBRATION_" + userId, isNewmsgVibration);
    }

    /**
     * Defaults to true. setNewmsgRingmode stores its argument as given under SETTING_RINGMODE_
     * with the user id appended.
     */
    public boolean isNewmsgRingmode() {
        String userId = YYIMSessionManager.getInstance().getUserId();
        return YYIMPreferenceConfig.getInstance().getBoolean("SETTING_RINGMODE_" + userId, true);
    }

    public void setNewmsgRingmode(boolean isNewmsgMutemode) {
        String userJid = YYIMSessionManager.getInstance().getUserId();
        YYIMPreferenceConfig.getInstance().setBoolean("SETTING_RINGMODE_" + userJid, isNewmsgMutemode);
    }

    /**
     * Preview is on by default; the key is per user, like the other NEWMSG_ options.
     */
    public boolean isNewmsgPreview() {
        String userId = YYIMSessionManager.getInstance().getUserId();
        return YYIMPreferenceConfig.getInstance().getBoolean("NEWMSG_PREVIEW_" + userId, true);
    }

    public void setNewmsgPreview(boolean isNewmsgPreview) {
        String userId = YYIMSessionManager.getInstance().getUserId();
        YYIMPreferenceConfig.getInstance().setBoolean("NEWMSG_PREVIEW_" + userId, isNewmsgPreview);
    }

    /**
     * Splits on a literal dot and stores the first two parts as the custom app key and custom etp
     * key. "app.etp" stores "app" and "etp". "app.etp.x" ignores "x". "app" gives one part and
     * stores nothing. String.split drops trailing empty parts, so "app." also stores nothing.
     * ".etp" stores an empty app key, which makes getAppKey fall back to APP_KEY. A null id throws
     * a NullPointerException.
     */
    public void setCustomAppAndEtpkey(String id) {
        String[] s = id.split("\\.");
        if (s.length >= 2) {
            setCustomAppkey(s[0]);
            setCustomEtpkey(s[1]);
        }
    }

    /**
     * The custom keys are global, not per user, and when non-empty they take precedence over
     * ETP_KEY and APP_KEY in getEtpKey and getAppKey.
     */
    public void setCustomEtpkey(String etpkey) {
        YYIMPreferenceConfig.getInstance().setString("CUSTOM_ETPKEY", etpkey);
    }

    public String getCustomEtpkey() {
        return YYIMPreferenceConfig.getInstance().getString("CUSTOM_ETPKEY", "");
    }

    public void setCustomAppkey(String appkey) {
        YYIMPreferenceConfig.getInstance().setString("CUSTOM_APPKEY", appkey);
    }

    public String getCustomAppkey() {
        return YYIMPreferenceConfig.getInstance().getString("CUSTOM_APPKEY", "");
    }

    /**
     * setAccountIdentify and setAppIdentify both write the key APP_IDENTIFY, and both getters read
     * it. Setting either one therefore changes what getAccountIdentify and getAppIdentify return.
     */
    public void setAccountIdentify(String accountIdentify) {
        YYIMPreferenceConfig.getInstance().setString("APP_IDENTIFY", accountIdentify);
    }

    /*
     * 登录识别码
     */
    public String getAccountIdentify() {
        return YYIMPreferenceConfig.getInstance().getString("APP_IDENTIFY", "");
    }

    public void setAppIdentify(String appidentify) {
        YYIMPreferenceConfig.getInstance().setString("APP_IDENTIFY", appidentify);
    }

    /*
     * App的唯一标识
     */
    public String getAppIdentify() {
        return YYIMPreferenceConfig.getInstance().getString("APP_IDENTIFY", "");
    }

    /**
     * A global string that defaults to empty; nothing in this class reads it apart from its
     * getter.
     */
    public void setCompanyIdentifer(String companyIdentifer) {
        YYIMPreferenceConfig.getInstance().setString("COMPANY_IDENTIFER", companyIdentifer);
    }

    public String getCompanyIdentifer() {
        return YYIMPreferenceConfig.getInstance().getString("COMPANY_IDENTIFER", "");
    }

    /**
     * Stored under its own key APPKEY_TEMP. getAppKey does not consult it, so setting it does not
     * change the app key used in account names or storage keys.
     */
    public void setAppkeyTemp(String appkeyTemp) {
        YYIMPreferenceConfig.getInstance().setString("APPKEY_TEMP", appkeyTemp);
    }

    public String getAppkeyTemp() {
        return YYIMPreferenceConfig.getInstance().getString("APPKEY_TEMP", "");
    }

    /**
     * Prefers the custom etp key and falls back to ETP_KEY only when the custom one is empty. When
     * both are empty it returns "", and then getFullAccount leaves accounts unqualified.
     */
    public String getEtpKey() {
        String key = getCustomEtpkey();
        if (TextUtils.isEmpty(key)) {
            key = YYIMPreferenceConfig.getInstance().getString("ETP_KEY", "");
        }
        return key;
    }

    /**
     * Resolves the same way as getEtpKey. For example, with the custom app key "" and APP_KEY
     * "app", the result is "app"; with the custom key "c", the result is "c" whatever APP_KEY
     * holds.
     */
    public String getAppKey() {
        String key = getCustomAppkey();
        if (TextUtils.isEmpty(key)) {
            key = YYIMPreferenceConfig.getInstance().getString("APP_KEY", "");
        }
        return key;
    }

    /**
     * The plain servlet port defaults to 80 and the SSL one to 443. No setters exist here, so
     * other values can only come from whatever else writes these keys.
     */
    public int getServletPort() {
        return YYIMPreferenceConfig.getInstance().getInt("SERVLET_PORT", 80);
    }

    public int getSSLShortServletPort() {
        return YYIMPreferenceConfig.getInstance().getInt("SSL_SERVLET_PORT", 443);
    }

    /**
     * The LOADED_IN_CUSTOMER flags are global, not per user, and all default to false. Each pair
     * of getter and setter uses its own key.
     */
    public boolean getRosterLoadedInCustomer() {
        return YYIMPreferenceConfig.getInstance().getBoolean("ROSTER_LOADED_IN_CUSTOMER", false);
    }

    public void setRosterLoadedInCustomer(boolean isCustomer) {
        YYIMPreferenceConfig.getInstance().setBoolean("ROSTER_LOADED_IN_CUSTOMER", isCustomer);
    }

    public void setTokenLoadedInCustomer(boolean isCustomer) {
        YYIMPreferenceConfig.getInstance().setBoolean("TOKEN_LOADED_IN_CUSTOMER", isCustomer);
    }

    public boolean getTokenLoadedInCustomer() {
        return YYIMPreferenceConfig.getInstance().getBoolean("TOKEN_LOADED_IN_CUSTOMER", false);
    }

    public boolean getChatGroupLoadedInCustomer() {
        return YYIMPreferenceConfig.getInstance().getBoolean("CHATGROUP_LOADED_IN_CUSTOMER", false);
    }

    public void setChatGroupLoadedInCustomer(boolean isCustomer) {
        YYIMPreferenceConfig.getInstance().setBoolean("CHATGROUP_LOADED_IN_CUSTOMER", isCustomer);
    }

    public boolean getUserLoadedInCustomer() {
        return YYIMPreferenceConfig.getInstance().getBoolean("USER_LOADED_IN_CUSTOMER", false);
    }

    public void setUserLoadedInCustomer(boolean isCustomer) {
        YYIMPreferenceConfig.getInstance().setBoolean("USER_LOADED_IN_CUSTOMER", isCustomer);
    }

    public boolean getChatGroupMemberLoadedInCustomer() {
        return YYIMPreferenceConfig.getInstance().getBoolean("MEMBER_LOADED_IN_CUSTOMER", false);
    }

    public void setChatGroupMemberLoadedInCustomer(boolean isCustomer) {
        YYIMPreferenceConfig.getInstance().setBoolean("MEMBER_LOADED_IN_CUSTOMER", isCustomer);
    }

    /**
     * The IM host, server name and port have defaults and are read as strings; the port comes back
     * as a String, while the SSL socket port further down is an int.
     */
    public String getImServer() {
        return YYIMPreferenceConfig.getInstance().getString("IM_SERVER", "xmpp.chat-host.example");
    }

    public String getImServerName() {
        return YYIMPreferenceConfig.getInstance().getString("IM_SERVER_NAME", "im.chat-host.example");
    }

    public String getImServerPort() {
        return YYIMPreferenceConfig.getInstance().getString("IM_SERVER_PORT", "5227");
    }

    // 相对路径拼接短连接服务器的协议和地址
    private String getFullPath(String url) {
        if (!JUMPHelper.isAbsoluteUrl(url)) {
            url = getIMShortScheme() + "://" + getIMShortServer() + url;
        }
        return url;
    }

    /**
     * The default is a relative path, so the result follows the current short scheme and host
     * unless an absolute URL has been stored under FILE_SERVER.
     */
    public String getFileServer() {
        String url = YYIMPreferenceConfig.getInstance().getString("FILE_SERVER", "/sysadmin/rest/resource");
        return getFullPath(url);
    }

    public String getUploadFileServer() {
        return getIMShortScheme() + "://" + YYIMPreferenceConfig.getInstance().getString("UPLOAD_FILE_SERVER", "up.im.chat-host.example/sysadmin/rest/resource");
    }

    /**
     * Uses the same unconditional scheme prefix as the upload server, so the stored value must not
     * carry its own scheme.
     */
    public String getDownloadFileServer() {
        return getIMShortScheme() + "://" + YYIMPreferenceConfig.getInstance().getString("DOWNLOAD_FILE_SERVER", "down.im.chat-host.example/sysadmin/rest/resource");
    }

    /**
     * Returns only the prefix text, "conference" by default; nothing here joins it to a domain.
     */
    public String getChatGroupDomainPrefix() {
        return YYIMPreferenceConfig.getInstance().getString("CHATGROUP_DOMAIN_PREFIX", "conference");
    }

    /**
     * May return null when no listener has been registered, so callers must check before
     * notifying.
     */
    public YYMessageNotifyListener getMessageNotifyListener() {
        return messageNotifyListener;
    }

    public void setMessageNotifyListener(YYMessageNotifyListener messageNotifyListener) {
        this.messageNotifyListener = messageNotifyListener;
    }

    /**
     * Auto-accept and auto-refuse use separate global keys, both defaulting to false; setting one
     * does not clear the other.
     */
    public void setAutoAcceptRosterInvite(boolean isAutoAccept) {
        YYIMPreferenceConfig.getInstance().setBoolean("AUTO_ACCEPT_ROSTER", isAutoAccept);
    }

    public boolean getAutoAcceptRosterInvite() {
        return YYIMPreferenceConfig.getInstance().getBoolean("AUTO_ACCEPT_ROSTER", false);
    }

    public void setAutoRefuseRosterInvite(boolean isAutoRefuse) {
        YYIMPreferenceConfig.getInstance().setBoolean("AUTO_REFUSE_ROSTER", isAutoRefuse);
    }

    public boolean getAutoRefuseRosterInvite() {
        return YYIMPreferenceConfig.getInstance().getBoolean("AUTO_REFUSE_ROSTER", false);
    }

    /**
     * Like most URL getters below, this reads a stored override, uses a relative default when none
     * exists, and resolves the result through getFullPath.
     */
    public String getModifyPasswordServlet() {
        String url = YYIMPreferenceConfig.getInstance().getString("MODIFY_PASSWORD_SERVLET", "/sysadmin/rest/user");
        return getFullPath(url);
    }

    public String getMessageVersionServer() {
        String url = YYIMPreferenceConfig.getInstance().getString("MESSAGE_VERSION_SERVER", "/sysadmin/rest/version");
        return getFullPath(url);
    }

    public String getGroupMessageVersionServer() {
        String url = YYIMPreferenceConfig.getInstance().getString("GROUP_MESSAGE_VERSION_SERVER", "/sysadmin/rest/user/muc/version");
        return getFullPath(url);
    }

    /**
     * A per-user message version that starts at -1 and is overwritten without comparison, unlike
     * setGroupMaxTs or setChatVersion.
     */
    public long getMessageVersion() {
        return YYIMPreferenceConfig.getInstance().getLong("MESSAGE_VERSION_" + YYIMSessionManager.getInstance().getUserId(), -1L);
    }

    public void setMessageVersion(long version) {
        YYIMPreferenceConfig.getInstance().setLong("MESSAGE_VERSION_" + YYIMSessionManager.getInstance().getUserId(), version);
    }

    /**
     * The user id is passed through JUMPHelper.getFullId before being used in the key, so short
     * and full forms of an id map to the same entry.
     */
    public void setCloudDiskPublicManagerMark(int mark, String userId) {
        userId = JUMPHelper.getFullId(userId);
        YYIMPreferenceConfig.getInstance().setInt("CLOUD_DISK_PUBLIC_MANAGER_" + userId, mark);
    }

    /**
     * Only a stored mark of exactly 1 counts as a manager; 0 (the default), 2 or any other value
     * returns false.
     */
    public boolean isCloudDiskPublicManager(String userId) {
        userId = JUMPHelper.getFullId(userId);
        int mangerMark = YYIMPreferenceConfig.getInstance().getInt("CLOUD_DISK_PUBLIC_MANAGER_" + userId, 0);
        return mangerMark == 1;
    }

    /**
     * A global flag for one-way roster relationships, false by default.
     */
    public void setIsOneWayRosterRelationship(boolean isOneWayRelationship) {
        YYIMPreferenceConfig.getInstance().setBoolean("ONE_WAY_RELATIONSHIP", isOneWayRelationship);
    }

    public boolean isOneWayRosterRelationship() {
        return YYIMPreferenceConfig.getInstance().getBoolean("ONE_WAY_RELATIONSHIP", false);
    }

    /**
     * The SSL socket port defaults to 5223 and SSL connection defaults to on; neither has a setter
     * here.
     */
    public int getSLLSocketPort() {
        return YYIMPreferenceConfig.getInstance().getInt("IM_SSL_SERVER_PORT", 5223);
    }

    public boolean isSLLConnect() {
        return YYIMPreferenceConfig.getInstance().getBoolean("IS_SLL_CONNECT", true);
    }

    /**
     * The conference URL is stored and returned as an absolute URL; it is not resolved through
     * getFullPath.
     */
    public void setConferenceUrl(String url) {
        YYIMPreferenceConfig.getInstance().setString("CONFERENCE_URL", url);
    }

    public String getConferenceUrl() {
        return YYIMPreferenceConfig.getInstance().getString("CONFERENCE_URL", "http://open.telecom-host.example/httpIntf/createConference.do");
    }

    /**
     * Unlike getConferenceUrl, this one is relative by default and is resolved against the short
     * scheme and host.
     */
    public String getIMConferenceUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("IM_CONFERENCE_URL", "/sysadmin/rest/user/voip/make");
        return getFullPath(url);
    }

    /**
     * Keyed by the normalized full id and returns -1 when nothing is stored, so any timestamp of 0
     * or more counts as newer.
     */
    public long getGroupMaxTs(String userId) {
        userId = JUMPHelper.getFullId(userId);
        return YYIMPreferenceConfig.getInstance().getLong("GALNOVEX_IM_GROUP_MAX_TS2_" + userId, -1L);
    }

    /**
     * Only moves forward. If 100 is stored, 90 or 100 is ignored and 120 is written. This keeps
     * out-of-order results from lowering the watermark.
     */
    public void setGroupMaxTs(long ts, String userId) {
        userId = JUMPHelper.getFullId(userId);
        if (ts > getGroupMaxTs(userId)) {
            YYIMPreferenceConfig.getInstance().setLong("GALNOVEX_IM_GROUP_MAX_TS2_" + userId, ts);
        }
    }

    /**
     * Loading chat groups by version is on by default; the flag is global.
     */
    public boolean isLoadChatGroupByVersion() {
        return YYIMPreferenceConfig.getInstance().getBoolean("GALNOVEX_IM_LOAD_CHATGROUP_BY_VERSION", true);
    }

    public void setLoadChatGroupByVersion(boolean isLoadChatGroupByVersion) {
        YYIMPreferenceConfig.getInstance().setBoolean("GALNOVEX_IM_LOAD_CHATGROUP_BY_VERSION", isLoadChatGroupByVersion);
    }

    /**
     * The default comes from YYIMConfigConstants, so an app that never calls enableMessageSync
     * follows that constant.
     */
    public boolean isEnableMessageSync() {
        return YYIMPreferenceConfig.getInstance().getBoolean("GALNOVEX_IM_ENABLE_MESSAGE_SYNC", YYIMConfigConstants.GALNOVEX_IM_DEFAULT_ENABLE_MESSAGE_SYNC);
    }

    public void enableMessageSync(boolean enableMessageSync) {
        YYIMPreferenceConfig.getInstance().setBoolean("GALNOVEX_IM_ENABLE_MESSAGE_SYNC", enableMessageSync);
    }

    /**
     * The template has three %s slots; getFullPath only prefixes the host and does not format
     * them.
     */
    public String getRtcVendorKeyUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("RTC_VENDOR_KEY_URL", "/sysadmin/rest/user/phosvraccount/%s/%s/%s/vendorkey");
        return getFullPath(url);
    }

    public void setRtcVendorkeyUrl(String key) {
        YYIMPreferenceConfig.getInstance().setString("RTC_VENDOR_KEY_URL", key);
    }

    /**
     * The storage key joins userId, app key, etp key and the suffix with no separator. For
     * example, "u1", "app" and "etp" give "u1appetpRTC_VENDOR_KEY". Changing the custom or stored
     * keys therefore hides values saved earlier.
     */
    public void setRtcVendorKey(String key, String userId) {
        YYIMPreferenceConfig.getInstance().setString(userId + getAppKey() + getEtpKey() + "RTC_VENDOR_KEY", key);
    }

    /**
     * Returns "" when no vendor key is stored for this user and key combination.
     */
    public String getRtcVendorKey(String userId) {
        return YYIMPreferenceConfig.getInstance().getString(userId + getAppKey() + getEtpKey() + "RTC_VENDOR_KEY", "");
    }

    /**
     * The QR code endpoints keep their two %s slots, filled later by the caller, and are resolved
     * relative to the short server.
     */
    public String getCreateQrCodeUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GALNOVEX_IM_CREATE_QRCODE", "/sysadmin/rest/user/%s/%s/qrcode/group");
        return getFullPath(url);
    }

    public String getQrcodeInfoUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GALNOVEX_IM_QRCODE_INFO", "/sysadmin/rest/user/%s/%s/qrcode/group/info");
        return getFullPath(url);
    }

    /**
     * The net-meeting endpoints below all follow this pattern: a stored override or a relative
     * default with %s slots, then resolved through getFullPath.
     */
    public String getNetMeetinRecoredUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("NET_MEETING_RECORED", "/sysadmin/rest/user/%s/%s/netconference/%s");
        return getFullPath(url);
    }

    public String getDelNetMeetingRecoredUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("DELETE_NET_MEETING_RECORED", "/sysadmin/rest/user/%s/%s/netconference/%s/%s/record");
        return getFullPath(url);
    }

    public String getNetMeetinRecoredDetailUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("NET_MEETING_RECORED_DETAIL", "/sysadmin/rest/user/%s/%s/netconference/%s/%s/record/info");
        return getFullPath(url);
    }

    public String getCancelNetMeetinReservationUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("CANCEL_NET_MEETING_RESERVATION", "/sysadmin/rest/user/%s/%s/netconference/reservation/%s");
        return getFullPath(url);
    }

    public String getDelNetMeetingMemberReservationUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("DELETE_NET_MEETING_MEMBER_RESERVATION", "/sysadmin/rest/user/%s/%s/netconference/reservation/%s/members");
        return getFullPath(url);
    }

    public String getInviteNetMeetingMemberReservationUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("INVITE_NET_MEETING_MEMBER_RESERVATION", "/sysadmin/rest/user/%s/%s/netconference/reservation/members");
        return getFullPath(url);
    }

    public String getCreateNetMeetingReservationUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("CREATE_NET_MEETING_RESERVATION", "/sysadmin/rest/user/%s/%s/netconference/reservation");
        return getFullPath(url);
    }

    /**
     * The short server and scheme feed every getFullPath call, so changing either key redirects
     * all relative endpoints at once.
     */
    public String getIMShortServer() {
        return YYIMPreferenceConfig.getInstance().getString("IM_SHORT_SERVER", "im.chat-host.example");
    }

    /**
     * The default scheme is https; the upload and download servers also use it, but
     * getViewMessageFileUrl does not.
     */
    public String getIMShortScheme() {
        return YYIMPreferenceConfig.getInstance().getString("IM_SHORT_SCHEME", "https");
    }

    /**
     * The default comes from YYIMConfigConstants.DEFAULT_VOIP_ON_CALENDER_ENABLE.
     */
    public boolean isVoipOnCalenderEnable() {
        return YYIMPreferenceConfig.getInstance().getBoolean("VOIP_ON_CALENDER_ENABLE", YYIMConfigConstants.DEFAULT_VOIP_ON_CALENDER_ENABLE);
    }

    public void setVoipOnCalenderEnable(boolean b) {
        YYIMPreferenceConfig.getInstance().setBoolean("VOIP_ON_CALENDER_ENABLE", b);
    }

    public String getChatGroupMembersByTsUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("CHAT_GROUP_MEMBERS_BY_TS", "/sysadmin/rest/user/%s/%s/rooms/%s/%s/version/members");
        return getFullPath(url);
    }

    public String getChatGroupMediasUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("CHAT_GROUP_MEDIAS", "/sysadmin/rest/user/%s/%s/shareattachment/room/attachment/%s/%s");
        return getFullPath(url);
    }

    public String getChatGroupMediasSearchUrl() {
        // Both the key and the default for the media search endpoints come from
        // YYIMConfigConstants; a default there that is already absolute skips the host prefix.
        String url = YYIMPreferenceConfig.getInstance().getString("CHAT_GROUP_MEDIAS_SEARCH", YYIMConfigConstants.DEFAULT_CHAT_GROUP_MEDIAS_SEARCH);
        return getFullPath(url);
    }

    public String getChatMediasUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("CHAT_MEDIAS", YYIMConfigConstants.DEFAULT_CHAT_MEDIAS);
        return getFullPath(url);
    }

    public String getChatMediasSearchUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("CHAT_MEDIAS_SEARCH", YYIMConfigConstants.DEFAULT_CHAT_MEDIAS_SEARCH);
        return getFullPath(url);
    }

    public String getUserTagUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("SET_USER_TAG", YYIMConfigConstants.DEFAULT_SET_USER_TAG);
        return getFullPath(url);
    }

    public String getRosterTagUrl() {
        // Here the preference key name itself is a constant, so renaming the constant moves where
        // the override is looked up.
        String url = YYIMPreferenceConfig.getInstance().getString(YYIMConfigConstants.SET_ROSTER_TAG,
                YYIMConfigConstants.DEFAULT_SET_ROSTER_TAG);
        return getFullPath(url);
    }

    public String getPubAccountTagUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString(YYIMConfigConstants.SET_PUBACCOUNT_TAG, YYIMConfigConstants.DEFAULT_SET_PUBACCOUNT_TAG);
        return getFullPath(url);
    }

    public String getPubAccountMenuUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString(YYIMConfigConstants.GET_PUBACCOUNT_TAG_MENU, YYIMConfigConstants.DEFAULT_GET_PUBACCOUNT_TAG_MENU);
        return getFullPath(url);
    }

    public String getPubAccountMenuEventUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString(YYIMConfigConstants.GET_PUBACCOUNT_TAG_MENU_EVENT, YYIMConfigConstants.DEFAULT_GET_PUBACCOUNT_TAG_MENU_EVENT);
        return getFullPath(url);
    }

    public String getMessageDigestUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GET_MESSSAGE_DIGEST", "/sysadmin/rest/user/%s/%s/%s/contactsmessage/digest");
        return getFullPath(url);
    }

    /**
     * The message history templates carry five %s slots each; only the segment after msghistory
     * differs between the group, pubaccount and user variants.
     */
    public String getChatGroupMessageHistoryUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GET_CHAT_GROUP_MESSAGE_HISTORY", "/sysadmin/rest/user/%s/%s/%s/msghistory/groupchat/%s/version/%s/%s");
        return getFullPath(url);
    }

    public String getPubAccountMessageHistoryUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GET_PUBACCOUNT_MESSAGE_HISTORY", "/sysadmin/rest/user/%s/%s/%s/msghistory/pubaccount/%s/version/%s/%s");
        return getFullPath(url);
    }

    public String getUserMessageHistoryUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GET_USER_MESSAGE_HISTORY", "/sysadmin/rest/user/%s/%s/%s/msghistory/user/%s/version/%s/%s");
        return getFullPath(url);
    }

    public String getLoadRecentChatUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GET_LOAD_RECENTCHAT_URL", "/sysadmin/rest/user/%s/%s/%s/contactsmessage/digests");
        return getFullPath(url);
    }

    public String getUserProfileUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GET_USER_PROFILE", "/sysadmin/rest/user/%s/%s/%s/profile");
        return getFullPath(url);
    }

    public String getSetUserMessageMuteUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("SET_USER_MESSAGE_MUTE", "/sysadmin/rest/user/%s/%s/%s/profile/mute");
        return getFullPath(url);
    }

    public String getSetUserMessageStickUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("SET_USER_MESSAGE_STICK", "/sysadmin/rest/user/%s/%s/%s/profile/stick");
        return getFullPath(url);
    }

    public String getGroupMessageRevokeUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GROUP_MESSAGE_REVOKE", "/sysadmin/rest/user/%s/%s/revokeservice/groupmessage/%s");
        return getFullPath(url);
    }

    public String getMessageRevokeUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("MESSAGE_REVOKE", "/sysadmin/rest/user/%s/%s/revokeservice/personalmessage/%s");
        return getFullPath(url);
    }

    /**
     * Defaults to true, so a user with no stored flag is treated as needing the digest load. The
     * key is the prefix followed directly by the user id.
     */
    public boolean getUserNeedLoadDigest(String userId) {
        return YYIMPreferenceConfig.getInstance().getBoolean("USER_LOAD_DIGEST" + userId, true);
    }

    public void setUserNeedLoadDigest(String userId, boolean b) {
        YYIMPreferenceConfig.getInstance().setBoolean("USER_LOAD_DIGEST" + userId, b);
    }

    public String getViewMessageFileUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("VIEW_MESSAGE_FILE", "/sysadmin/document/transform/resource/html");
        if (!JUMPHelper.isAbsoluteUrl(url)) {
            url = "http://" + getIMShortServer() + url;
        }
        return url;
    }

    /**
     * The key joins userId, group and qzid with no separators, and the getter must be given the
     * same three values in the same order.
     */
    public void setUserViewedSubsribed(String userId, String group, String qzid, boolean b) {
        YYIMPreferenceConfig.getInstance().setBoolean("USER_VIEWED_SUBSRIBED" + userId + group + qzid, b);
    }

    public void setUserViewedGroupAssistant(String userId, boolean b) {
        YYIMPreferenceConfig.getInstance().setBoolean("USER_VIEWED_GROUP_ASSISTANT" + userId, b);
    }

    /**
     * Defaults to false, while the group assistant flag below defaults to true.
     */
    public boolean getUserViewedSubsribed(String userId, String chatgroupId, String qzid) {
        return YYIMPreferenceConfig.getInstance().getBoolean("USER_VIEWED_SUBSRIBED" + userId + chatgroupId + qzid, false);
    }

    public boolean getUserViewedGroupAssistant(String userId) {
        return YYIMPreferenceConfig.getInstance().getBoolean("USER_VIEWED_GROUP_ASSISTANT" + userId, true);
    }

    public String getPubaccountInfoUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("PUBACCOUNT_INFO_URL", "/sysadmin/rest/user/%s/%s/%s/%s/pubaccount/info");
        return getFullPath(url);
    }

    public String getEsnSpaceTokenUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("ESN_SPACE_TOKEN_URL", "/sysadmin/rest/stellar/upesn/%s/%s/%s/%s/token");
        return getFullPath(url);
    }

    public String getChatGroupListUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("CHAT_GROUP_LIST_URL", "/sysadmin/rest/user/%s/%s/%s/room/increment");
        return getFullPath(url);
    }

    public String getNoPushStatusUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("CHAT_NO_PUSH_STATUS_URL", "/sysadmin/rest/user/%s/%s/%s/profile/push");
        return getFullPath(url);
    }

    /**
     * Returns -1 when never loaded. The setter overwrites without comparing, so an older timestamp
     * can replace a newer one.
     */
    public long getUserLoadRecentChatTs(String userid) {
        return YYIMPreferenceConfig.getInstance().getLong("USER_LOAD_RECENTCHAT_TS" + userid, -1L);
    }

    public void setUserLoadRecentChatTs(String userid, long ts) {
        YYIMPreferenceConfig.getInstance().setLong("USER_LOAD_RECENTCHAT_TS" + userid, ts);
    }

    public String getLoadPubaccountListUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("LOAD_PUBACCOUNT_LIST_URL", "/sysadmin/rest/user/%s/%s/pubaccount/%s/contacts/items");
        return getFullPath(url);
    }

    /**
     * The ESN pubaccount URL is the base for getSenceInfoUrl and getEsnH5Token, so it must be
     * absolute.
     */
    public void setESNPubaccountUrl(String url) {
        YYIMPreferenceConfig.getInstance().setString("ESN_PUBACCOUNT_URL", url);
    }

    public void setESNUrl(String url) {
        YYIMPreferenceConfig.getInstance().setString("ESN_SERVER_URL", url);
    }

    /**
     * Defaults to an empty string, while the pubaccount URL has a non-empty default.
     */
    public String getESNUrl() {
        return YYIMPreferenceConfig.getInstance().getString("ESN_SERVER_URL", "");
    }

    public String getESNPubaccountUrl() {
        return YYIMPreferenceConfig.getInstance().getString("ESN_PUBACCOUNT_URL", "http://pubaccount.social-host.example");
    }

    public String getServerTimeUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GET_SERVER_TIME_URL", "/sysadmin/rest/system/time");
        return getFullPath(url);
    }

    /**
     * Stored under the key SERVLET_TIME; it returns 0 until set, which means no offset between
     * server and local time.
     */
    public void setServerDiffLoacalTime(long ts) {
        YYIMPreferenceConfig.getInstance().setLong("SERVLET_TIME", ts);
    }

    public long getServerDiffLoacalTime() {
        return YYIMPreferenceConfig.getInstance().getLong("SERVLET_TIME", 0L);
    }

    /**
     * The path is appended directly to the pubaccount base, with no getFullPath, so a base ending
     * in "/" produces a double slash.
     */
    public String getSenceInfoUrl() {
        return getESNPubaccountUrl() + "/upesnpub/rest/imscene/%s";
    }

    public String getEsnH5Token() {
        return getESNPubaccountUrl() + "/upesnpub/rest/api/msgToTask/url";
    }

    public String getRedPacketNotifyUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("REDPACKET_NOTIFY", "/sysadmin/rest/user/%s/%s/luckymoney/msg");
        return getFullPath(url);
    }

    public String getDocViewUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("DOC_VIEW_URL", "/sysadmin/rest/%s/%s/doc/view");
        return getFullPath(url);
    }

    public String getRemoveRecentChatUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("REMOVE_RECENT_CHAT_URL", "/sysadmin/rest/user/%s/%s/%s/contacts/%s/%s");
        return getFullPath(url);
    }

    public String getSetHMSDeviceTokenUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("SET_HMS_DEVICE_TOKEN_URL", "/sysadmin/rest/user/%s/%s/%s/android/huawei");
        return getFullPath(url);
    }

    public String getSetUserProfileUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GET_SET_USERPROFILE_URL", "/sysadmin/rest/user/%s/%s/%s/userprofile");
        return getFullPath(url);
    }

    public String getEditChatGroupAnnouncementUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GET_EDIT_CHATGROUP_ANNOUNCEMENT_URL", "/sysadmin/rest/user/%s/%s/%s/rooms/%s/announcement");
        return getFullPath(url);
    }

    public String getSetNoInterrptionUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GET_SET_NO_INTERRPTION_URL", "/sysadmin/rest/user/%s/%s/%s/profile/nodisturbance");
        return getFullPath(url);
    }

    public String getOnlineClientListUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GET_ONLINE_CLIENT_LIST_URL", "/sysadmin/rest/user/%s/%s/%s/onlineClient/count");
        return getFullPath(url);
    }

    public String getKickOnlineClientUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GET_KICK_ONLINE_CLIENT_URL", "/sysadmin/rest/user/%s/%s/%s/onlineClient/kickout/%s");
        return getFullPath(url);
    }

    public String getParseUrlInfoUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GET_PARSE_URL_INFO_URL", "/sysadmin/rest/user/%s/%s/assistant/webpage/information");
        return getFullPath(url);
    }

    /**
     * Appends a query string with one %s for the QR id to the short QR code base. If the stored
     * base already contains "?", the result has two question marks.
     */
    public String getChatGroupQrcodeUrl() {
        String url = getShortQrcodeUrl() + "?upesntype=joinImGroup&qrid=%s";
        return url;
    }

    public String getTeamQrcodeUrl() {
        String url = getShortQrcodeUrl() + "?upesntype=joinTeam&qrid=%s";
        return url;
    }

    public String getSilenceModeUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GET_SILENCE_MODE_URL", "/sysadmin/rest/user/%s/%s/%s/profile/silencemode");
        return getFullPath(url);
    }

    public String getDelRecentChatUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GET_DEL_RECENTCHAT_URL", "/sysadmin/rest/user/%s/%s/%s/contacts");
        return getFullPath(url);
    }

    public String getChatGroupSafeModeUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GET_CHATGROUP_SAFEMODE_URL", "/sysadmin/rest/user/%s/%s/%s/rooms/%s/safeModel");
        return getFullPath(url);
    }

    public String getChatGroupDelAdminUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GET_CHATGROUP_DEL_ADMIN_URL", "/sysadmin/rest/user/%s/%s/%s/rooms/%s/administrator/cancel");
        return getFullPath(url);
    }

    public String getChatGroupAddAdminUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GET_CHATGROUP_ADD_ADMIN_URL", "/sysadmin/rest/user/%s/%s/%s/rooms/%s/administrator/assignment");
        return getFullPath(url);
    }

    /**
     * The key joins chatGroupId and the current user id; it returns 0 when nothing is stored.
     */
    public long getChatVersion(String chatGroupId) {
        String userId = YYIMSessionManager.getInstance().getUserId();
        return YYIMPreferenceConfig.getInstance().getLong("GET_CHATVERSION" + chatGroupId + userId, 0L);
    }

    /**
     * Only moves forward: with 5 stored, 3 or 5 is ignored and 7 is written. Because the default
     * is 0, a version of 0 or below is never stored for a new group.
     */
    public void setChatVersion(String chatGroupId, long chatVersion) {
        String userId = YYIMSessionManager.getInstance().getUserId();
        if (getChatVersion(chatGroupId) < chatVersion) {
            YYIMPreferenceConfig.getInstance().setLong("GET_CHATVERSION" + chatGroupId + userId, chatVersion);
        }
    }

    /**
     * A single global flag, false by default, not scoped to any user.
     */
    public void setInitChatVersion(boolean isInit) {
        YYIMPreferenceConfig.getInstance().setBoolean("SET_INIT_CHAT_VERSION", isInit);

    }

    public boolean isInitChatVersion() {
       return YYIMPreferenceConfig.getInstance().getBoolean("SET_INIT_CHAT_VERSION",false);
    }

    public String getActiveChatGroupsUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GET_ACTIVE_CHATGROUPS_URL", "/sysadmin/rest/user/%s/%s/%s/rooms/activeRooms");
        return getFullPath(url);
    }

    /**
     * A per-user timestamp for loading active groups. It defaults to 0 and the setter overwrites
     * it without comparison.
     */
    public long getActiveLoadTs() {
        String userId = YYIMSessionManager.getInstance().getUserId();
        return YYIMPreferenceConfig.getInstance().getLong("GET_ACTIVE_CHATGROUPS_LOAD_TS" + userId, 0L);
    }

    public void setActiveLoadTs(long ts) {
        String userId = YYIMSessionManager.getInstance().getUserId();
        YYIMPreferenceConfig.getInstance().setLong("GET_ACTIVE_CHATGROUPS_LOAD_TS" + userId, ts);
    }

    /**
     * The key is the active-load prefix followed by the group id and the user id, so each group
     * and user pair gets its own flag, false by default.
     */
    public boolean isChatGroupAlreadyLoadAllMembers(String chatGroupId) {
        String userId = YYIMSessionManager.getInstance().getUserId();
        return YYIMPreferenceConfig.getInstance().getBoolean("GET_ACTIVE_CHATGROUPS_LOAD_TS" + chatGroupId + userId, false);
    }

    public void setChatGroupAlreadyLoadAllMembers(String chatGroupId, boolean isAlreadyLoadAll) {
        String userId = YYIMSessionManager.getInstance().getUserId();
        YYIMPreferenceConfig.getInstance().setBoolean("GET_ACTIVE_CHATGROUPS_LOAD_TS" + chatGroupId + userId, isAlreadyLoadAll);
    }

    /**
     * Changing this base changes the output of both getChatGroupQrcodeUrl and getTeamQrcodeUrl.
     */
    public void setShortQrcodeUrl(String url) {
        YYIMPreferenceConfig.getInstance().setString("QRCODE_URL", url);
    }

    public String getShortQrcodeUrl() {
        return YYIMPreferenceConfig.getInstance().getString("QRCODE_URL", "https://t.social-host.example/a");
    }

    /**
     * Defaults to -1, so the first timestamp of 0 or more that setLoadPubaccountTs receives is
     * stored.
     */
    public long getLoadPubaccountTs() {
        String userId = YYIMSessionManager.getInstance().getUserId();
        return YYIMPreferenceConfig.getInstance().getLong("GET_LOAD_PUBACCOUNT_TS" + userId, -1L);
    }

    /**
     * Compares against the stored value first: with 50 stored, 40 is dropped and 60 is written.
     */
    public void setLoadPubaccountTs(long ts) {
        if (ts > getLoadPubaccountTs()) {
            String userId = YYIMSessionManager.getInstance().getUserId();
            YYIMPreferenceConfig.getInstance().setLong("GET_LOAD_PUBACCOUNT_TS" + userId, ts);
        }
    }

    /**
     * The read-state templates carry a message id slot after msgStatRead; the members variant adds
     * one more slot after readMem.
     */
    public String getMucReadStateUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GET_MUC_READ_STATE_URL", "/sysadmin/rest/user/%s/%s/%s/rooms/msgStatRead/%s");
        return getFullPath(url);
    }

    public String getMucReadMembersUrl() {
        String url = YYIMPreferenceConfig.getInstance().getString("GET_MUC_READ_MEMBERS_URL", "/sysadmin/rest/user/%s/%s/%s/rooms/msgStatRead/%s/readMem/%s");
        return getFullPath(url);
    }

    /**
     * Reads the same per-user key as isMessageRemind, with the same default of true.
     */
    public boolean isNewmsgRemind() {
        String userId = YYIMSessionManager.getInstance().getUserId();
        return YYIMPreferenceConfig.getInstance().getBoolean("NEWMSG_REMIND_" + userId, true);
    }

    /**
     * Writes the same key as setMessageRemind, so the last call of either one wins.
     */
    public void setNewmsgRemind(boolean isNewmsgRemind) {
        String userId = YYIMSessionManager.getInstance().getUserId();
        YYIMPreferenceConfig.getInstance().setBoolean("NEWMSG_REMIND_" + userId, isNewmsgRemind);
    }
}
