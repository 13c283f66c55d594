/*
 * Singleton that applies server "online deliver" pushes to local state. monitor registers one
 * packet listener behind an OR of three reply filters, plus a connection listener, and
 * cancelMonitor removes both. The listener routes each packet by class: profile packets set
 * silence and no-disturb settings, user packets revoke a message or delete a contact's chat, and
 * group packets revoke, change admin roles, or record read state. Admin changes rewrite member
 * affiliation rows inside a DB transaction, notify member observers, then store a prompt message.
 * Public helpers update per-chat mute and stick flags by querying or creating the extra row and
 * then upserting it.
 */
package com.galnovex.sns.im.core.manager.deliver;

import android.content.ContentValues;
import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.db.ChatGroupMemberDBTable;
import com.galnovex.sns.im.entity.YYChatExtra;
import com.galnovex.sns.im.entity.YYChatGroupExtra;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.message.YYMucMessageReadState;
import com.galnovex.sns.im.entity.user.YYUserProfile;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.support.MucOnlineDeliverPacket;
import com.galnovex.uap.sns.protocol.packet.support.UserOnlineDeliverPacket;
import com.galnovex.uap.sns.protocol.packet.support.UserProfileOnlineDeliverPacket;

import java.util.List;

import org.jump.AbstractConnectionListener;
import org.jump.JUMPConnection;
import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpPacketFilter;
import org.jump.filter.JumpReplyFilter;
import org.jump.filter.OrJumpFilter;
import org.jump.util.StringUtils;

public class DeliverHandler extends PacketHandler {
    /**
     * Created eagerly when the class loads; with the private constructor, getInstance is the only
     * way to reach it.
     */
    private static final DeliverHandler instance=new DeliverHandler();
    private static final String TAG=DeliverHandler.class.getSimpleName();
    /**
     * One listener object is kept for the handler's lifetime so that removePacketListener is given
     * the same instance that addPacketListener received.
     */
    private DeliverPacketListener listener=new DeliverPacketListener();
    /**
     * Stays null until monitor runs, which is why cancelMonitor checks it before removing.
     */
    private AbstractConnectionListener connectionListener;

    public static synchronized DeliverHandler getInstance(){
        return instance;
    }
    private DeliverHandler(){

    }

    @Override
    public void monitor() {
        // The filters are chained with OR, so a reply of any of the three deliver packet classes
        // reaches the listener, and nothing else does.
        JumpPacketFilter chatFilter= new JumpReplyFilter(UserProfileOnlineDeliverPacket.class);
        JumpPacketFilter chatFilter1=new OrJumpFilter(chatFilter,new JumpReplyFilter(UserOnlineDeliverPacket.class));
        JumpPacketFilter chatFilter2=new OrJumpFilter(chatFilter1,new JumpReplyFilter(MucOnlineDeliverPacket.class));
        // monitor and cancelMonitor must be called in pairs. The same listener instance is added
        // and removed, and the connection listener added here is removed by cancelMonitor.
        getConnect().addPacketListener(listener,chatFilter2);
        connectionListener = new AbstractConnectionListener() {
            @Override
            public void authenticated(JUMPConnection connection) {

            }
        };
        getConnect().addConnectionListener(connectionListener);
    }

    @Override
    public void cancelMonitor() {
        getConnect().removePacketListener(listener);
        // Guards against cancelMonitor being called before any monitor call, when there is no
        // connection listener to remove.
        if (connectionListener != null) {
            getConnect().removeConnectionListener(connectionListener);
        }
    }

    /**
     * Packet categories are matched against the constant names through toString(), so a constant's
     * spelling must match the category string the server sends. Only some constants are acted on
     * in this class.
     */
    public enum DeliverType{
        /**
         * 置顶
         */
        setStick,
        /**
         * 取消置顶
         */
        cancelStick,
        /**
         * 消息免打扰
         */
        setMute,
        /**
         * 取消消息免打扰
         */
        cancelMute,
        /**
         * 新增会话
         */
        addProfile,
        /**
         * 删除会话
         */
        deleteProfile,
        /**
         * 删除会话
         */
        removeProfile,
        /**
         * 撤回消息
         */
        revoke,
        /**
         * 推送免打扰
         */
        setNoPushStatus,
        /**
         * 移除好友
         */
        removeContacts,
        /**
         * 免打扰
         */
        setNoDisturb,
        /**
         * 取消免打扰
         */
        cancelNoDisturb,
        /**
         * 版本更新
         */
        checkVersion,
        /**
         * 静音
         */
        setSilenceMode,
        /**
         * 取消静音
         */
        cancelSilenceMode,
        /**
         * 隐私保护状态设置
         */
        setSafeModel,
        /**
         * 任命管理员
         */
        assignAdmin,
        /**
         * 撤销管理员
         */
        cancelAdmin,
        /**
         * 群消息已读状态
         */
        statRead;

    }

    private class DeliverPacketListener implements PacketListener {

        @Override
        public void processPacket(final JumpPacket packet) throws JUMPException.NotConnectedException {
            // Dispatch is by runtime class; a packet of any other type passes through without
            // effect.
            if (packet instanceof UserProfileOnlineDeliverPacket) {
                setRemindSettingOnlineDeliverPacket((UserProfileOnlineDeliverPacket) packet);
            }else if(packet instanceof UserOnlineDeliverPacket){
                setUserOnlineDeliverPacket((UserOnlineDeliverPacket) packet);
            }else if(packet instanceof MucOnlineDeliverPacket){
                setMucOnlineDeliverPacket((MucOnlineDeliverPacket) packet);
            }
        }

        private void setMucOnlineDeliverPacket(MucOnlineDeliverPacket deliverPacket) {
            // A null packet or a missing category is ignored. Categories other than the four
            // checked below, including setSafeModel, cause no change.
            if(deliverPacket != null && deliverPacket.getCategory() != null){
                if (deliverPacket.getCategory().equals(DeliverType.revoke.toString())) {
                    YYIMChatDBUtil.updateMessageToRevoke(String.valueOf(deliverPacket.getAttributes().get("packetId")));
                }else if (deliverPacket.getCategory().equals(DeliverType.assignAdmin.toString())) {
                    processChatGroupAssignAdmin(deliverPacket);
                }else if (deliverPacket.getCategory().equals(DeliverType.cancelAdmin.toString())) {
                    processChatGroupCancelAdmin(deliverPacket);
                }else if (deliverPacket.getCategory().equals(DeliverType.statRead.toString())) {
                    processChatGroupStatRead(deliverPacket);
                }
                else if (deliverPacket.getCategory().equals(DeliverType.setSafeModel.toString())) {
                }
            }
        }

        /**
         * The read-state object is constructed and then discarded, so any effect comes from its
         * constructor, which runs inside the DB transaction.
         */
        private void processChatGroupStatRead(final MucOnlineDeliverPacket deliverPacket) {
            YYIMDBHandler.getInstance().excuteTransaction(new Runnable() {
                @Override
                public void run() {
                    new YYMucMessageReadState(deliverPacket);
                }
            });
        }

        private void processChatGroupCancelAdmin(final MucOnlineDeliverPacket deliverPacket) {
            // The bare part of the sender address identifies the group. The operator's id is taken
            // from the resource part further down.
            final String chatGroupId = JUMPHelper.getBareId(deliverPacket.getFrom());
            if(deliverPacket.getAttributes() != null){
                // The "userJids" attribute is cast to a list of strings without a check. A missing
                // attribute map or list means no rows change and no prompt is added.
                final List<String> list=(List<String>)deliverPacket.getAttributes().get("userJids");
                if(list != null){
                    YYIMDBHandler.getInstance().excuteTransaction(new Runnable() {
                        @Override
                        public void run() {
                            ContentValues contentValues = new ContentValues();
                            // The operator is the sender's resource reduced to a bare id. It is
                            // compared with the logged-in user and also becomes the prompt's
                            // oppId.
                            String oppId = JUMPHelper.getBareId(StringUtils.parseResource(deliverPacket.getFrom()));
                            boolean canRecall = false;
                            if (oppId.equals(YYIMSessionManager.getInstance().getUserId())) {
                                canRecall = true;
                            }
                            // Collects the affected users as bare ids joined by commas; for
                            // targets a and b it becomes "a,b". The prompt stores it as operHand.
                            String operHand = "";
                            for (String userJids : list) {
                                String bareUserJid = JUMPHelper.getBareId(userJids);
                                if (bareUserJid.equals(YYIMSessionManager.getInstance().getUserId())) {
                                }
                                if (TextUtils.isEmpty(operHand)) {
                                    operHand += bareUserJid;
                                } else {
                                    operHand += "," + bareUserJid;
                                }
                                // One ContentValues is reused; put replaces the same key each
                                // pass. The update sets a row to member only when its stored
                                // affiliation is numerically below member's value, so rows at or
                                // above that value stay as they are.
                                contentValues.put("affiliation", MucMemberItem.Affiliation.member.getValue());
                                YYIMDBHandler.getInstance().update(ChatGroupMemberDBTable.CONTENT_URI, contentValues, "id =? and chat_group_id =? and affiliation <?", new String[]{JUMPHelper.getFullId(bareUserJid), JUMPHelper.getFullId(chatGroupId), String.valueOf(MucMemberItem.Affiliation.member.getValue())});

                            }
                            // Observers are notified once, after all rows in the loop are updated,
                            // so they see only the final set of roles.
                            YYIMDBNotifier.getInstance().notifyMember();
                            YYMessage message = new YYMessage();
                            // Adds the stored server-minus-local clock offset so the prompt's
                            // timestamp lines up with server-stamped messages in the same chat.
                            long timeStamp = System.currentTimeMillis()
                                    + YYIMSettings.getInstance().getServerDiffLoacalTime();
                            // The prompt has empty text. The operator and targets travel in oppId
                            // and operHand, and parseContent turns them into the stored body.
                            YYMessageContent content = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
                            content.setOppId(oppId);
                            content.setOperHand(operHand);
                            // 202: admin revoked notice
                            message.initChatGroupMemberAddedMessage(
                                    YYMessageContent.parseContent(content), JUMPHelper.getBareId(deliverPacket.getFrom()), oppId,
                                    YYMessage.SPECIFIC_DEL_ADMIN_CHAT_GROUP,
                                    timeStamp);
                            YYIMChatDBUtil.addMessageToDB(message, true);
                        }
                    });
                }
            }
        }

        private void processChatGroupAssignAdmin(final MucOnlineDeliverPacket deliverPacket) {
            final String chatGroupId = JUMPHelper.getBareId(deliverPacket.getFrom());
            if(deliverPacket.getAttributes() != null){
                // Same attribute checks as cancel-admin: without the attribute map or the
                // "userJids" list, nothing happens.
                final List<String> list=(List<String>)deliverPacket.getAttributes().get("userJids");
                if(list != null){
                    YYIMDBHandler.getInstance().excuteTransaction(new Runnable() {
                        @Override
                        public void run() {
                            ContentValues contentValues = new ContentValues();
                            String operHand = "";
                            for (String userJids : list) {
                                String bareUserJid = JUMPHelper.getBareId(userJids);
                                if (TextUtils.isEmpty(operHand)) {
                                    operHand += bareUserJid;
                                } else {
                                    operHand += "," + bareUserJid;
                                }
                                // Promotion mirrors demotion: a row is set to admin only when its
                                // affiliation is numerically above admin's value, so rows already
                                // at or below it are left alone.
                                contentValues.put("affiliation", MucMemberItem.Affiliation.admin.getValue());
                                YYIMDBHandler.getInstance().update(ChatGroupMemberDBTable.CONTENT_URI, contentValues, "id =? and chat_group_id =? and affiliation >?", new String[]{JUMPHelper.getFullId(bareUserJid), JUMPHelper.getFullId(chatGroupId), String.valueOf(MucMemberItem.Affiliation.admin.getValue())});
                            }
                            // Member observers are notified after the loop, before the prompt
                            // message is written.
                            YYIMDBNotifier.getInstance().notifyMember();
                            YYMessage message = new YYMessage();
                            // The operator comes from the sender's resource, as in cancel-admin,
                            // but here it is only used for the prompt.
                            String oppId = JUMPHelper.getBareId(StringUtils.parseResource(deliverPacket.getFrom()));
                            long timeStamp = System.currentTimeMillis()
                                    + YYIMSettings.getInstance().getServerDiffLoacalTime();
                            YYMessageContent content = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
                            content.setOppId(oppId);
                            content.setOperHand(operHand);
                            // 201: admin assigned notice
                            message.initChatGroupMemberAddedMessage(
                                    YYMessageContent.parseContent(content), JUMPHelper.getBareId(deliverPacket.getFrom()), oppId,
                                    YYMessage.SPECIFIC_ASSIGN_ADMIN_CHAT_GROUP,
                                    timeStamp);
                            YYIMChatDBUtil.addMessageToDB(message, true);
                        }
                    });
                }
            }
        }

        /**
         * User-level pushes are handled only when an attribute map is present. Revoke looks the
         * message up by "packetId", removeContacts deletes the chat for the bare form of
         * "bareJID", and checkVersion changes nothing.
         */
        private void setUserOnlineDeliverPacket(UserOnlineDeliverPacket deliverPacket) {
            if(deliverPacket.getAttributes() != null){
                if(deliverPacket.getCategory().equals(DeliverType.revoke.toString())){
                    YYIMChatDBUtil.updateMessageToRevoke(String.valueOf(deliverPacket.getAttributes().get("packetId")));
                }else if(deliverPacket.getCategory().equals(DeliverType.removeContacts.toString())){
                    YYIMChatManager.getInstance().deleteChatById(JUMPHelper.getBareId(String.valueOf(deliverPacket.getAttributes().get("bareJID"))));
                }else if(deliverPacket.getCategory().equals(DeliverType.checkVersion.toString())){
                }
            }
        }

        /**
         * Both setNoDisturb and cancelNoDisturb read all four time attributes with toString(), so
         * a cancel packet must still carry the hour and minute fields. Cancel sends false together
         * with the received window.
         */
        private void setRemindSettingOnlineDeliverPacket(UserProfileOnlineDeliverPacket deliverPacket) {
            if (deliverPacket.getCategory().equals(DeliverType.setSilenceMode.toString())) {
                setSilence(true);
            } else if (deliverPacket.getCategory().equals(DeliverType.cancelSilenceMode.toString())) {
                setSilence(false);
            } else if (deliverPacket.getCategory().equals(DeliverType.setNoDisturb.toString())) {
                setNoDisturb(true, JUMPHelper.safeParseInt(deliverPacket.getAttributes().get("noDisturbBeginTimeHour").toString()), JUMPHelper.safeParseInt(deliverPacket.getAttributes().get("noDisturbBeginTimeMinute").toString()), JUMPHelper.safeParseInt(deliverPacket.getAttributes().get("noDisturbEndTimeHour").toString()), JUMPHelper.safeParseInt(deliverPacket.getAttributes().get("noDisturbEndTimeMinute").toString()));
            } else if (deliverPacket.getCategory().equals(DeliverType.cancelNoDisturb.toString())) {
                setNoDisturb(false, JUMPHelper.safeParseInt(deliverPacket.getAttributes().get("noDisturbBeginTimeHour").toString()), JUMPHelper.safeParseInt(deliverPacket.getAttributes().get("noDisturbBeginTimeMinute").toString()), JUMPHelper.safeParseInt(deliverPacket.getAttributes().get("noDisturbEndTimeHour").toString()), JUMPHelper.safeParseInt(deliverPacket.getAttributes().get("noDisturbEndTimeMinute").toString()));
            }
        }
    }

    /**
     * Applies a full profile snapshot. A switch value of "on" enables the setting, any other
     * non-empty value disables it, and an empty or null value leaves the current setting
     * unchanged.
     */
    void setUserProfile(YYUserProfile profile) {
        if (profile == null || !(profile instanceof YYUserProfile))
            return;
        if (profile.getProfile() != null) {
            if(!TextUtils.isEmpty(profile.getProfile().getSilenceModeSwitch())){
               setSilence(profile.getProfile().getSilenceModeSwitch().equals("on")?true:false);
            }
            if(!TextUtils.isEmpty(profile.getProfile().getNoDisturbSwitch())){
                // The no-disturb window's four parts are parsed from strings with safeParseInt
                // before being stored with the switch.
                setNoDisturb(profile.getProfile().getNoDisturbSwitch().equals("on")?true:false, JUMPHelper.safeParseInt(profile.getProfile().getNoDisturbBeginTimeHour()),JUMPHelper.safeParseInt(profile.getProfile().getNoDisturbBeginTimeMinute()),JUMPHelper.safeParseInt(profile.getProfile().getNoDisturbEndTimeHour()),JUMPHelper.safeParseInt(profile.getProfile().getNoDisturbEndTimeMinute()));
            }
        }
        if(profile.getStickItems() != null){
        }
    }
    /**
     * Reads the chat's extra row and, if there is none, starts a new one keyed by bareId. It then
     * sets only the disturb flag and writes the row back, so other stored flags such as top are
     * kept.
     */
    public void updateChatProfileMute(String bareId, boolean isMute,
                                      boolean isMucChat) {
        YYChatExtra profile = YYIMChatDBUtil.queryChatExtra(bareId);
        if (profile == null) {
            profile = new YYChatExtra(bareId);
        }
        profile.setChatDisturb(isMute ? YYChatExtra.SETTING_ON
                : YYChatExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatExtra(profile);

    }
    /**
     * Group variant of the mute update: query or create the group extra, set its disturb flag,
     * then insert or update it.
     */
    public void updateChatGroupProfileMute(String bareId, boolean isMute,
                                           boolean isMucChat) {
        YYChatGroupExtra profile = YYIMChatDBUtil.queryChatGroupExtra(bareId);
        if (profile == null) {
            profile = new YYChatGroupExtra(bareId);
        }
        profile.setChatDisturb(isMute ? YYChatGroupExtra.SETTING_ON
                : YYChatGroupExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatGroupExtra(profile);

    }

    /**
     * Same query-or-create and upsert pattern as the mute update, but it changes only the top
     * flag.
     */
    public void updateChatProfileStick(String bareId, boolean isStick,
                                       boolean isMucChat) {
        YYChatExtra profile = YYIMChatDBUtil.queryChatExtra(bareId);
        if (profile == null) {
            profile = new YYChatExtra(bareId);
        }
        profile.setChatTop(isStick ? YYChatExtra.SETTING_ON
                : YYChatExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatExtra(profile);

    }
    /**
     * Group variant of the stick update; only the top flag of the group extra changes.
     */
    public void updateChatGroupProfileStick(String bareId, boolean isStick,
                                            boolean isMucChat) {
        YYChatGroupExtra profile = YYIMChatDBUtil.queryChatGroupExtra(bareId);
        if (profile == null) {
            profile = new YYChatGroupExtra(bareId);
        }
        profile.setChatTop(isStick ? YYChatExtra.SETTING_ON
                : YYChatExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatGroupExtra(profile);

    }
    /**
     * Saves the flag first and then notifies observers, so listeners that read settings on
     * notification get the new value.
     */
    void setSilence(boolean isSilence) {
        YYIMSettings.getInstance().setSilenceMode(isSilence);
        YYIMDBNotifier.getInstance().notifySilenceMode();
    }

    /**
     * Writes the switch and all four window fields every time. For a 22:30 to 07:00 window the
     * values are startH 22, startM 30, endH 7, endM 0. Unlike setSilence, this method sends no
     * change notification.
     */
    void setNoDisturb(boolean isTurb, int startH, int startM, int endH, int endM) {
        YYIMSettings.getInstance().setNoInterrption(isTurb);
        YYIMSettings.getInstance().setNoInterrptionStartTimeH(startH);
        YYIMSettings.getInstance().setNoInterrptionStartTimeM(startM);
        YYIMSettings.getInstance().setNoInterrptionEndTimeH(endH);
        YYIMSettings.getInstance().setNoInterrptionEndTimeM(endM);
    }
}
