/*
 * Keeps the local group table in step with the server by fetching only the groups changed since a
 * stored timestamp, then answers list and single-group queries from the local database. The fetch
 * builds its URL from a settings format with the etp key, app key and user id, and sends the saved
 * token and last ts as params. The ts the server returns is saved per user for the next call.
 * Create, join, rename, dismiss, search and owner-change requests are not carried out: they report
 * an error through the callback, return false, or throw.
 */
package com.galnovex.sns.im.provider;

import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.db.ChatGroupDBTable;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MUCItem;

import java.util.List;

/**
 * SDK默认的群提供者：群列表按 ts 从服务器增量拉取（REST room/increment）存入本地，查询读本地；
 * 建群、入群、改名、解散等群操作本应用不使用，回调或抛出“不支持”。
 */
public class ChatGroupProvider extends IChatGroupProvider {

    private static final String TAG = "ChatGroupProvider";
    private static final String UNSUPPORTED = "不支持的群操作";

    /**
     * 拉取自上次 ts 以来变化的群，存入本地后返回本地的群列表；拉取失败时返回本地已有的群
     */
    @Override
    public List<YYChatGroup> getChatGroups() {
        YYIMSettings settings = YYIMSettings.getInstance();
        String userId = YYIMSessionManager.getInstance().getUserId();
        // The three values fill the format's slots in order: etp key, then app key, then user id.
        String url = String.format(settings.getChatGroupListUrl(), settings.getEtpKey(), settings.getAppKey(), userId);
        try {
            // execute() runs synchronously, so this method blocks the calling thread until the
            // reply arrives or fails.
            String response = YYHttpClient.get().url(url)
                    .addParams("token", YYIMPreferenceConfig.getInstance().getString("TOKEN", ""))
                    .addParams("ts", String.valueOf(settings.getGroupMaxTs(userId)))
                    .build().execute().string();
            JSONObject result = JSON.parseObject(response);
            // Each changed group is inserted or updated locally. If the reply has no items array,
            // getJSONArray gives null, the loop throws, and control lands in the catch below.
            for (MUCItem item : result.getJSONArray("items").toJavaList(MUCItem.class)) {
                YYIMChatDBUtil.insertorUpdateChatGroup(new YYChatGroup(item), false);
            }
            // ts is stored only after every item is saved, so a failure partway keeps the old ts
            // and the next call fetches the same changes again. A reply without ts stores 0.
            settings.setGroupMaxTs(result.getLongValue("ts"), userId);
            // Observers are notified once per successful fetch, not once per group.
            YYIMDBNotifier.getInstance().notifyChatGroup();
        } catch (Exception e) {
            // Any failure here, whether network, parsing or database, is only logged, and the
            // local list is still returned.
            YYIMLogger.d(TAG, e);
        }
        return queryChatGroups();
    }

    /**
     * Reads the local groups through the chat manager's key lookup, passing an empty key and 0.
     */
    @Override
    public List<YYChatGroup> queryChatGroups() {
        return YYIMChatManager.getInstance().getChatGroupsByKey("", 0);
    }

    /**
     * Matches on the full form of both the group id and the current user's id, so a row stored for
     * another account is not returned.
     */
    @Override
    public YYChatGroup queryChatGroup(String groupId) {
        Cursor cursor = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI, ChatGroupDBTable.QUERY_CHATGOURP_INFO_PROJECTION,
                "chat_group_id=? and jid=?", new String[]{JUMPHelper.getFullId(groupId), JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())}, null);
        try {
            // Only the first matching row is used, and no row gives null. The finally closes the
            // cursor on both paths.
            return cursor.moveToFirst() ? new YYChatGroup(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Makes no server call; the info comes from the local row alone.
     */
    @Override
    public YYChatGroup getChatGroupInfo(String groupId) {
        return queryChatGroup(groupId);
    }

    @Override
    public void addChatGroup(String groupName, List<String> userIds, YYIMCallBack callBack) {
        unsupported(callBack);
    }

    @Override
    public void joinChatGroups(String groupId, YYIMCallBack callBack) {
        unsupported(callBack);
    }

    /**
     * Returns false without touching any local data.
     */
    @Override
    public boolean deleteChatGroup(String groupId) {
        return false;
    }

    @Override
    public void reNameChatGroup(String groupId, String name) throws Exception {
        throw new Exception(UNSUPPORTED);
    }

    @Override
    public void dismissChatGroup(String groupId, YYIMCallBack callBack) {
        unsupported(callBack);
    }

    @Override
    public List<YYChatGroup> searchChatGroupsByKey(String groupName) throws Exception {
        throw new Exception(UNSUPPORTED);
    }

    @Override
    public void changeGroupOwner(String groupId, String userId, YYIMCallBack callBack) {
        unsupported(callBack);
    }

    /**
     * A null callback is skipped; otherwise onError receives code -1 with the shared message.
     */
    private void unsupported(YYIMCallBack callBack) {
        if (callBack != null) {
            callBack.onError(-1, UNSUPPORTED);
        }
    }
}
