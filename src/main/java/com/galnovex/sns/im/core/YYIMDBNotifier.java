/*
 * Coalesces database-change notices into broadcasts that are sent at most once per action on each
 * 500 ms tick. Most notify methods only set a flag in notifyMap or store a payload in
 * paramNotifyMap. A daemon Timer started in the constructor drains both maps on every tick and
 * sends one Intent for each pending action. Message insert, meeting record insert and roster
 * delete build their Intent and send it right away instead. Every Intent goes through
 * sendAppBroadcast, which limits delivery to this app's package.
 */
package com.galnovex.sns.im.core;

import android.content.Context;
import android.content.Intent;

import com.galnovex.sns.im.entity.YYFaceToFaceChatGroup;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.content.YYVoipPubAccountContent;
import com.galnovex.sns.im.util.JUMPHelper;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据库变更广播通知
 */
public class YYIMDBNotifier {

    public static final String MESSAGE_CHANGE = "com.galnovex.sns.im.provider.Chats";
    public static final String FILE_CHANGE = "com.galnovex.sns.im.provider.File";
    public static final String MEMBER_CHANGE = "com.galnovex.sns.im.provider.Member";
    public static final String CHAT_GROUP_CHANGE = "com.galnovex.sns.im.provider.chatgroup";
    /**
     * This action is only ever sent with a payload, through paramNotifyMap.
     */
    public static final String CHAT_GROUP_FACE_MEMBER_CHANGE = CHAT_GROUP_CHANGE + ".FACETOFACE";
    public static final String ROSTER_CHANGE = "com.galnovex.sns.im.provider.Roster";
    public static final String USER_CHANGE = "com.galnovex.sns.im.provider.user";
    public static final String ROSTER_INVITE_CHANGE = "com.galnovex.sns.im.provider.RosterInvite";
    public static final String CHAT_EXTRA_CHANGE = "com.galnovex.sns.im.provider.ChatExtra";
    /**
     * The same string as CHAT_GROUP_CHANGE, so notifyChatGroupExtra and notifyChatGroup set one
     * shared flag and fire the same broadcast.
     */
    public static final String CHAT_GROUP_EXTRA_CHANGE = CHAT_GROUP_CHANGE;
    public static final String PUB_ACCOUNT_CHANGE = "com.galnovex.sns.im.provider.PubAccount";
    public static final String CLOUD_FILE_CHANGE = "com.galnovex.sns.im.provider.CloudFile";

    public static final String MESSAGE_ADD = MESSAGE_CHANGE + ".INSERT";
    public static final String MESSAGE_UPDATE = MESSAGE_CHANGE + ".UPDATE";

    public static final String MEMBER_ADD = MEMBER_CHANGE + ".INSERT";
    public static final String MEMBER_DEL = MEMBER_CHANGE + ".DEL";


    public static final String ROSTER_DEL = ROSTER_CHANGE + ".DEL";


    //更新user的静音的情况
    public static final String USER_PROFILE_SILENCE = USER_CHANGE + ".profile.silence";


    public static final String RECENT_CHAT_CHANGE = "com.galnovex.sns.im.provider.recentChats";

    public static final String NETMEETING_RECORD_INSERT = "com.galnovex.sns.im.provider.netmeeting_record.INSERT";//增加网络会议记录

    public static final String NETMEETING_RECORD_UPDATE = "com.galnovex.sns.im.provider.netmeeting_record.UPDATE";//更新网络会议记录
    private static YYIMDBNotifier instance = new YYIMDBNotifier();
    /**
     * Maps an action to a pending flag; true means a broadcast is due on the next tick. Keys not
     * seeded in init, such as MESSAGE_UPDATE and NETMEETING_RECORD_UPDATE, are added by their
     * first put and are drained the same way after that.
     */
    private ConcurrentHashMap<String, Boolean> notifyMap = new ConcurrentHashMap<String, Boolean>();
    /**
     * Holds only the latest payload for each action. If notifyMemberInsert("a") and then
     * notifyMemberInsert("b") run within one tick, only "b" is broadcast under MEMBER_ADD.
     */
    private ConcurrentHashMap<String, Serializable> paramNotifyMap = new ConcurrentHashMap<String, Serializable>();

    private YYIMDBNotifier() {
        init();
        // 每500ms合并发送一次积累的变更广播
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                for (String key : notifyMap.keySet()) {
                    // replace succeeds only while the flag is true and flips it to false
                    // atomically, so ten notifyMessage calls within one tick produce a single
                    // MESSAGE_CHANGE broadcast.
                    if (notifyMap.replace(key, true, false)) {
                        sendBroadcast(key);
                        // The flag is reset before sending, so a set that lands after the reset
                        // is sent on the next tick.
                    }
                }
                for (String key : paramNotifyMap.keySet()) {
                    Serializable value = paramNotifyMap.remove(key);
                    // The payload is taken and removed in one step, so a payload put after the
                    // remove is sent on the next tick.
                    if (value != null) {
                        sendBroadcast(key, value);
                    }
                }
            }
        }, 0, 500);
    }

    /**
     * Seeds the flags as false, so the timer sends nothing until a notify method sets one of them.
     */
    private void init() {
        notifyMap.put(FILE_CHANGE, false);
        notifyMap.put(MEMBER_CHANGE, false);
        notifyMap.put(MESSAGE_CHANGE, false);
        notifyMap.put(USER_PROFILE_SILENCE,false);
        notifyMap.put(CHAT_GROUP_CHANGE, false);
        notifyMap.put(ROSTER_CHANGE, false);
        notifyMap.put(USER_CHANGE, false);
        notifyMap.put(ROSTER_INVITE_CHANGE, false);
        notifyMap.put(CHAT_EXTRA_CHANGE, false);
        notifyMap.put(CHAT_GROUP_EXTRA_CHANGE, false);
        notifyMap.put(PUB_ACCOUNT_CHANGE, false);
        notifyMap.put(CLOUD_FILE_CHANGE, false);
        notifyMap.put(RECENT_CHAT_CHANGE, false);
        notifyMap.put(NETMEETING_RECORD_INSERT, false);
    }

    public static synchronized YYIMDBNotifier getInstance() {
        return instance;
    }

    /**
     * 消息变更
     */
    public void notifyMessage() {
        notifyMap.put(MESSAGE_CHANGE, true);
    }

    /**
     * The MESSAGE_CHANGE flag waits for the next tick, while the MESSAGE_ADD Intent is sent at
     * once on the caller's thread.
     */
    public void notifyMessageInsert(YYMessage msg) {
        notifyMessage();
        Intent intent = new Intent(MESSAGE_ADD);
        // The extra key is the bare id of the other party: the recipient for a sent message and
        // the sender for a received one.
        if(msg.getDirection()==YYMessage.DIRECTION_SEND){//发出的消息key用接收方
            intent.putExtra(JUMPHelper.getBareId(msg.getToId()), msg);//格式为key是对方的jumpid和消息实体
        }else{
            intent.putExtra(JUMPHelper.getBareId(msg.getFromId()), msg);//格式为key是对方的jumpid和消息实体
        }
        sendAppBroadcast(intent);
    }


    //插入一条网络会议的记录
    public void notifyMetMeetingRecordInsert(YYVoipPubAccountContent record) {
        Intent intent = new Intent(NETMEETING_RECORD_INSERT);
        // Sent at once rather than on a tick, with the group's bare id as the extra key.
        intent.putExtra(JUMPHelper.getBareId(record.getContent().getChatGroupId()), record);//格式为key是群的jumpid和记录实体
        sendAppBroadcast(intent);
    }

    //静音的通知
    public void notifySilenceMode(){
        notifyMap.put(USER_PROFILE_SILENCE,true);
    }

    public void notifyMetMeetingRecordUpdate() {
        // This key enters notifyMap on the first call and is then drained like the seeded keys.
        notifyMap.put(NETMEETING_RECORD_UPDATE, true);
    }

    /**
     * 最近会话变更
     */
    public void notifyRecentChatChange() {
        notifyMap.put(RECENT_CHAT_CHANGE, true);
    }

    public void notifyMessageUpdate() {
        notifyMessage();
        // Uses the flag map, while the overload below uses the payload map under the same action,
        // so in one tick a receiver can get MESSAGE_UPDATE once without an extra and once with the
        // message id.
        notifyMap.put(MESSAGE_UPDATE, true);
    }

    public void notifyMessageUpdate(String messageId) {
        notifyMessage();
        paramNotifyMap.put(MESSAGE_UPDATE, messageId);
    }

    /**
     * 文件变更
     */
    public void notifyFile() {
        notifyMap.put(FILE_CHANGE, true);
    }

    /**
     * 群成员变更
     */
    public void notifyMember() {
        notifyMap.put(MEMBER_CHANGE, true);
    }

    public void notifyMemberInsert(String userId) {
        // The payload and the member flag sit in separate maps, so the timer may send MEMBER_ADD
        // and MEMBER_CHANGE in the same tick or in different ones.
        paramNotifyMap.put(MEMBER_ADD, userId);
        notifyMember();
    }

    public void notifyMemberDel(String userId) {
        paramNotifyMap.put(MEMBER_DEL, userId);
        notifyMember();
    }

    /**
     * 群聊会话变更
     */
    public void notifyChatGroup() {
        notifyMap.put(CHAT_GROUP_CHANGE, true);
    }

    /**
     * 好友变更
     */
    public void notifyRoster() {
        notifyMap.put(ROSTER_CHANGE, true);
    }

    /**
     * 好友删除
     */
    public void notifyRotserDel(List<String> userIdList) {
        notifyRoster();
        Intent intent = new Intent(ROSTER_DEL);
        // The list must be a Serializable implementation such as ArrayList, otherwise this cast
        // throws ClassCastException.
        intent.putExtra("userId",(Serializable) userIdList);//被删除好友的id列表
        sendAppBroadcast(intent);
    }

    /**
     * 用户变更
     */
    public void notifyUser() {
        notifyMap.put(USER_CHANGE, true);
    }

    /**
     * 好友聊天扩展变更
     */
    public void notifyChatExtra() {
        notifyMap.put(CHAT_EXTRA_CHANGE, true);
    }

    /**
     * 群聊天扩展变更
     */
    public void notifyChatGroupExtra() {
        notifyMap.put(CHAT_GROUP_EXTRA_CHANGE, true);
    }

    /**
     * 公众号变更
     */
    public void notifyPubAccounts() {
        notifyMap.put(PUB_ACCOUNT_CHANGE, true);
    }

    /**
     * 面对面建群
     */
    public void notifyChatGroupFaceMember(YYFaceToFaceChatGroup faceToFaceChatGroup) {
        // Only a payload is stored and no flag is set, so just CHAT_GROUP_FACE_MEMBER_CHANGE is
        // broadcast, carrying the group.
        paramNotifyMap.put(CHAT_GROUP_FACE_MEMBER_CHANGE, faceToFaceChatGroup);
    }

    /**
     * 发送网络云文件变更
     */
    public void notifyCloudFile() {
        notifyMap.put(CLOUD_FILE_CHANGE, true);
    }

    public void sendBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        sendAppBroadcast(intent);
    }

    public void sendBroadcast(String action, Serializable serializableExtra) {
        Intent intent = new Intent(action);
        // The extra key is the action string itself, so a receiver reads the payload with
        // getSerializableExtra(action).
        intent.putExtra(action, serializableExtra);
        sendAppBroadcast(intent);
    }

    private void sendAppBroadcast(Intent intent) {
        Context context = YYIMChat.getInstance().getAppContext();
        // setPackage limits delivery to receivers inside this app's own package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

}
