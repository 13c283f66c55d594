/*
 * Receives chat, group, public-account and carbon message packets, converts each into a stored
 * YYMessage and keeps the stored message version up to date. The single instance registers
 * ChatListener on the connection, and packets fetched page by page from the message version server
 * reach the same processMessage path. That path sends a receipt, drops duplicates and own Android
 * echoes, classifies the packet, stores it and starts media downloads. Packet versions are tracked
 * on a single-thread executor, so the stored version only advances across an unbroken run.
 * Finished roaming is acknowledged to the server with the starting and final versions.
 */
package com.galnovex.sns.im.core.manager.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMNotifier;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.entity.YYHistroyItem;
import com.galnovex.sns.im.entity.YYHistroyList;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.content.YYVoipPubAccountContent;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.BaseBuilder;
import com.galnovex.sns.im.http.utils.callback.StringCallback;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageCarbonPacket;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.galnovex.uap.sns.protocol.packet.message.PubAccountMessagePacket;
import com.galnovex.uap.sns.protocol.parser.ParserFactory;
import com.galnovex.uap.sns.protocol.parser.rest.entity.PacketList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpPacketFilter;
import org.jump.filter.JumpReplyFilter;
import org.jump.filter.OrJumpFilter;
import org.jump.util.StringUtils;

public class MessageHandler extends PacketHandler {

    private static final String TAG = MessageHandler.class.getSimpleName();
    private static final MessageHandler instance = new MessageHandler();
    /**
     * One worker thread runs every processMessageVersion task in order, so messageVersionArray and
     * the stored version are only read and written on that thread.
     */
    private ExecutorService pool = Executors.newSingleThreadExecutor();
    /**
     * Packet versions that arrived ahead of a gap, kept in ascending order until the missing
     * versions fill in.
     */
    private ArrayList<Long> messageVersionArray = new ArrayList<>();
    /**
     * The stored version when the roaming began: every page asks from it and the ack carries it,
     * while the version tracking moves the stored version on.
     */
    private long offLineVersion;
    private MessageRestHandler restHandler = new MessageRestHandler();
    /**
     * A single listener instance, so the remove calls in addMessageListener and cancelMonitor
     * match what was added.
     */
    private final ChatListener chatListener = new ChatListener();

    private MessageHandler() {

    }

    public static MessageHandler getInstance() {
        return instance;
    }

    @Override
    public void cancelMonitor() {
        JUMPManager.getInstance().getConnection().removePacketListener(chatListener);
    }

    @Override
    public void monitor() {
        addMessageListener();
    }

    private void addMessageListener() {
        // Removing first keeps repeated monitor calls from registering the listener twice.
        getConnect().removePacketListener(chatListener);
        // The four reply filters are chained with OR so one listener sees plain, group,
        // public-account and carbon message packets.
        JumpPacketFilter chatFilter = new JumpReplyFilter(MessagePacket.class);
        JumpPacketFilter chatFilter1 = new OrJumpFilter(chatFilter, new JumpReplyFilter(MUCMessagePacket.class));
        JumpPacketFilter chatFilter2 = new OrJumpFilter(chatFilter1, new JumpReplyFilter(PubAccountMessagePacket.class));
        JumpPacketFilter chatFilter3 = new OrJumpFilter(chatFilter2, new JumpReplyFilter(MessageCarbonPacket.class));
        getConnect().addPacketListener(chatListener,chatFilter3);
    }
    /**
     * 消息包接收监听
     */
    private class ChatListener implements PacketListener {

        @Override
        public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
            // Live packets are always processed with notification on.
            if (packet instanceof AbstractMessagePacket) {
                AbstractMessagePacket message = (AbstractMessagePacket) packet;
                processMessage(message, true);
            }
        }
    }



    private void sendMessageReceiptsPacket(final AbstractMessagePacket packet) {
        // Each receipt is sent on its own new thread, and nothing is sent unless the packet asks
        // for receipts.
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (packet.isReceipts()) {
                    // The receipt carries the original packet id and an empty state and is
                    // addressed to the sender; send failures are only logged.
                    MessageReceiptsPacket messageRPacket = new MessageReceiptsPacket(packet.getId(), "", packet.getFrom(), null);
                    try {
                        JUMPManager.getInstance().getConnection().sendPacket(messageRPacket);
                    } catch (Exception e) {
                        YYIMLogger.d(TAG, e);
                    }
                }
            }
        };
        thread.start();

    }

    private boolean checkDuplicate(String pid) {
        // Only a non-empty pid that is already stored counts as a duplicate, so packets without an
        // id are never filtered here.
        if (!TextUtils.isEmpty(pid) && YYIMChatDBUtil.isMessageReceived(pid)) {
            return true;
        } else {

            return false;
        }
    }


    private static int getMaxGroupVersion(String chatGroupId) {
        // Rows are matched by the full self id, or by the fixed anonymous id when the session is
        // anonymous.
        String selfId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            selfId = "anonymousUserId/ANONYMOUS";
        }
        int version = 0;
        Cursor cursor = null;
        try {
            // The selection text closes with a parenthesis and adds a group-by on group_chat_id,
            // so max() is taken per conversation. Only the first row is read, and the result is 0
            // when no row exists.
            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, new String[]{"max(BIG_GROUP_VERSION)"}, "self_id=? and group_chat_id=? ) group by (group_chat_id", new String[]{selfId, JUMPHelper.getFullId(chatGroupId)}, null);
            ArrayList<String> msgIds = new ArrayList<String>();
            if (cursor.moveToNext()) {
                version = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return version;
    }


    public static void getBigChatGroupOffLineMessage(final String mucId, final int start) {
        // Requests one page of up to 100 history items of a group from the group message version
        // server, passing the highest version already stored for that group.
        String url = YYIMChatManager.getInstance().getYmSettings().getGroupMessageVersionServer();
        BaseBuilder builder = YYHttpClient.get().url(url);
        String token = YYIMPreferenceConfig.getInstance().getString("TOKEN", "");
        builder.addParams("token", token).
                addParams("mucId", JUMPHelper.getFullId(mucId)).
                addParams("version", String.valueOf(getMaxGroupVersion(mucId))).
                addParams("resource", "android-v2.7").
                addParams("start", String.valueOf(start)).
                addParams("size", String.valueOf(100)).
                addParams("beforeJoin", String.valueOf(false));
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable e) {
                YYIMLogger.d(TAG, e);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    YYHistroyList list = JSON.parseObject(response, YYHistroyList.class);
                    YYIMLogger.d(TAG, "count:" + list.getTotal() + "size:" + list.getSize() + "start:" + list.getStart());
                    // Paging continues while total exceeds start plus size. With total 250, pages
                    // start at 0, 100 and 200, and the page at 200 ends it since 250 is not above
                    // 300. Each next page is requested from a new thread.
                    if (list.getTotal() > list.getSize() + list.getStart()) {
                        if (list.getItems() != null) {
                            for (YYHistroyItem item : list.getItems()) {
                                // Each item becomes a MUCMessagePacket from the processed sender
                                // to the current user, with the item's version attached.
                                MUCMessagePacket jumpPacket = new MUCMessagePacket(item.getPacketId(), JUMPHelper.processUserId(item.getSender()), YYIMSessionManager.getInstance().getUserId(), AbstractMessagePacket.ContentType.valueOf(item.getContentType()), item.getContent(), true, Long.valueOf(item.getDateline()));
                                jumpPacket.setPacketVersion(item.getVersion());
                            }
                        }
                        new Thread() {
                            @Override
                            public void run() {
                                getBigChatGroupOffLineMessage(mucId, (list.getSize() + list.getStart()));
                            }
                        }.start();
                    } else {
                        if (list.getItems() != null) {
                            for (YYHistroyItem item : list.getItems()) {
                                MUCMessagePacket jumpPacket = new MUCMessagePacket(item.getPacketId(), JUMPHelper.processUserId(item.getSender()), YYIMSessionManager.getInstance().getUserId(), AbstractMessagePacket.ContentType.valueOf(item.getContentType()), item.getContent(), true, Long.valueOf(item.getDateline()));
                                jumpPacket.setPacketVersion(item.getVersion());
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse failure or an unknown content type name lands here and ends the
                    // paging, since the next page is only requested after the loop.
                    YYIMLogger.d(TAG, e);
                }
            }
        });
    }


    /**
     * 消息漫游
     *
     * @param start 漫游分页起始位置
     */
    public void loadOffLineMessage(final int start) {
        // Builds the roaming url from the etp key, app key and user id; pages are requested 100 at
        // a time.
        String etpId = YYIMChatManager.getInstance().getYmSettings().getEtpKey();
        String appId = YYIMChatManager.getInstance().getYmSettings().getAppKey();
        String userName = YYIMSessionManager.getInstance().getUserId();
        String url = YYIMChatManager.getInstance().getYmSettings().getMessageVersionServer() + "/" + etpId + "/" + appId + "/" + userName;
        final String token = YYIMPreferenceConfig.getInstance().getString("TOKEN", "");
        // The first page (start 0) captures the stored version, and later pages reuse it even
        // after version tracking has moved the stored value.
        if (start == 0) {
            offLineVersion = YYIMChatManager.getInstance().getYmSettings().getMessageVersion();
        }
        BaseBuilder builder = YYHttpClient.get().url(url);
        builder.addParams("token", token).
                addParams("version", String.valueOf(offLineVersion)).
                addParams("resource", "android-v2.7").
                addParams("start", String.valueOf(start)).
                addParams("size", String.valueOf(100)).
                addParams("ignoreConsumed", String.valueOf(YYIMChatManager.getInstance().getYmSettings().isEnableMessageSync()));
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable e) {
                YYIMLogger.d(TAG, e);
            }

            @Override
            public void onSuccess(final String response) {
                // Decoding and storing run on a new thread rather than in the HTTP callback.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            PacketList list = ParserFactory.getDefaultDecoder().decode(response);
                            YYIMLogger.d(TAG, "count:" + list.getCount() + "size:" + list.getSize() + "start:" + list.getStart());
                            if (list.getPackets() != null) {
                                for (JumpPacket jumpPacket : list.getPackets()) {
                                    try {
                                        // Each roamed packet goes through the same path as a live
                                        // one, including its receipt and notification; an
                                        // SQLException only skips that packet.
                                        processMessage((AbstractMessagePacket) jumpPacket, true);
                                    } catch (SQLException e) {
                                        YYIMLogger.d(TAG, e);
                                    }
                                }
                                // Change listeners are notified once per page rather than once per
                                // message.
                                YYIMDBNotifier.getInstance().notifyMessageUpdate();
                                YYIMDBNotifier.getInstance().notifyRecentChatChange();
                                YYIMNotifier.getInstance().notifyOnNewMsg();
                            }
                            // For example, count 150 with size 100 at start 0 asks for the page at
                            // 100, and that page reaches the else branch since 150 is not above
                            // 200.
                            if (list.getCount() > list.getSize() + list.getStart()) {
                                loadOffLineMessage(list.getSize() + list.getStart());
                            } else {
                                // The ack carries the version the roaming began from as
                                // oldversion.
                                sendOffLineMessageAck(offLineVersion, list.getVersion(), token);
                                // After the last page the stored version jumps to the version the
                                // server reported.
                                YYIMChatManager.getInstance().getYmSettings().setMessageVersion(list.getVersion());
                            }
                        } catch (Exception e) {
                            YYIMLogger.d(TAG, e);
                        }
                    }
                };
                thread.start();
            }
        });


    }

    /**
     * 发送漫游完毕确认
     */
    public void sendOffLineMessageAck(long oldVersion, long newVersion, String token) {
        // No request is made when the versions match; the PUT response body is ignored and errors
        // are only logged.
        if (oldVersion != newVersion) {
            String etpId = YYIMChatManager.getInstance().getYmSettings().getEtpKey();
            String appId = YYIMChatManager.getInstance().getYmSettings().getAppKey();
            String userName = YYIMSessionManager.getInstance().getUserId();
            String url = YYIMChatManager.getInstance().getYmSettings().getMessageVersionServer() + "/" + etpId + "/" + appId + "/" + userName + "/ack";
            BaseBuilder builder = YYHttpClient.put().url(url);
            builder.addParams("token", token).
                    addParams("oldversion", String.valueOf(oldVersion)).
                    addParams("version", String.valueOf(newVersion)).
                    addParams("resource", "android-v2.7");
            builder.build().execute(new StringCallback() {
                @Override
                public void onError(Request request, Throwable e) {
                    YYIMLogger.d(TAG, e);
                }

                @Override
                public void onSuccess(String response) {

                }
            });
        }
    }



    private int batchUpdateMessageToReaded(String chatId, long date) {
        String userId = YYIMSessionManager.getInstance().getUserId();
        userId = JUMPHelper.getFullId(userId);
        ContentValues values = new ContentValues();
        // Marks as STATE_DELIVERED every outgoing message to chatId that is dated no later than
        // date and has a status of at least STATE_SENT_OR_READ; returns the row count.
        values.put("status", Integer.valueOf(YYMessage.STATE_DELIVERED));
        return YYIMChatDBUtil.updateMessage(MessageDBTable.CONTENT_URI, values, "group_chat_id =? and status>=? and self_id = ? and date <= ? and direction =?", new String[]{JUMPHelper.getFullId(chatId), String.valueOf(YYMessage.STATE_SENT_OR_READ), userId, String.valueOf(date), String.valueOf(YYMessage.DIRECTION_SEND)});
    }


    private void processVoipPubAccontMessage(YYMessage yyMessage) {
        String chatGroupId;
        // The conversation id is the bare recipient for sent messages and the bare sender
        // otherwise.
        if (yyMessage.getDirection().equals(YYMessage.DIRECTION_SEND)) {
            chatGroupId = JUMPHelper.getBareId(yyMessage.getToId());
        } else {
            chatGroupId = JUMPHelper.getBareId(yyMessage.getFromId());
        }
        // Only public-account messages whose bare conversation id is "netconference" write a
        // meeting record, filled with the conversation id, message date and current user.
        if (yyMessage.getChat_type().equals("pubaccountchat") && "netconference".equals(chatGroupId)) {
            YYVoipPubAccountContent.ContentEntity content = yyMessage.getChatContent().getYyVoipPubAccountContent().getContent();
            content.setChatGroupId(chatGroupId);
            content.setMessageDate(yyMessage.getDate());
            content.setUserId(YYIMSessionManager.getInstance().getUserId());
            YYIMChatDBUtil.insertOrUpdateNetMeetingRecord(yyMessage.getChatContent().getYyVoipPubAccountContent());
        }
    }


    /**
     * 解包转换为对应message
     */
    private void processMessage(AbstractMessagePacket packet, boolean isNotify) {
        // Packets with empty content are ignored entirely, without a receipt.
        String chatMessage = packet.getContent();
        if (!TextUtils.isEmpty(chatMessage)) {
            if (isNotify) {
                // The receipt is sent before the duplicate check, so a repeated packet is still
                // acknowledged.
                sendMessageReceiptsPacket(packet);
            }
            if (!StringUtils.isEmpty(packet.getId()) && checkDuplicate(packet.getId())) {
                YYIMLogger.d(TAG, "重复包过滤 pid :" + packet.getId());
                return;
            }
            String fromJid = packet.getFrom();
            String res = "";
            // Anonymous senders are reduced to their bare name plus "/ANONYMOUS". The current
            // user's own sends from another resource keep that resource in res and lose it from
            // the id.
            if (JUMPHelper.isAnonymousId(fromJid)) {
                fromJid = StringUtils.parseBareName(fromJid) + "/ANONYMOUS";
            } else if (JUMPHelper.isOwn(fromJid)) {
                // 忽略本机android端发出的消息
                res = StringUtils.parseResource(fromJid);
                if (res.contains("android")) {
                    return;
                }
                fromJid = StringUtils.parseBareName(fromJid);
            }
            YYMessageContent chatContent = YYMessageContent.parseMessage(chatMessage, packet.getContentType());
            YYMessage message = new YYMessage();
            message.setPid(packet.getId());
            message.setMessage(chatMessage);
            message.setType(chatContent.getType());
            message.setRes(res);
            message.setDate(packet.getDateline());
            // These defaults describe a received message addressed to the current user; the
            // branches below may turn it into an outgoing one.
            message.setStatus(YYMessage.STATE_NEW);
            message.setToId(YYIMSessionManager.getInstance().getUserId());
            message.setDirection(YYMessage.DIRECTION_RECEIVE);
            message.setOppoId(JUMPHelper.getBareId(fromJid));
            if (chatContent.getAtUser() != null) {
                for (String userJid : chatContent.getAtUser()) {
                    // The message is marked as mentioning the user when any at-entry is
                    // "im_atall", ignoring case, or contains the user id.
                    if (userJid.equalsIgnoreCase("im_atall") || userJid.contains(YYIMSessionManager.getInstance().getUserId())) {
                        message.setAt(YYMessage.ATED);
                        break;
                    }
                }
            }
            boolean isSyncMessage = false;
            // The system chat test runs first, so a system sender wins over the packet's own type.
            if (JUMPHelper.isSystemChat(fromJid)) {
                message.setFromId("IM");
                message.setChat_type("systemchat");
            } else if (packet instanceof MessagePacket) {
                message.setFromId(JUMPHelper.getBareId(fromJid));
                message.setChat_type("chat");
            } else if (packet instanceof MUCMessagePacket) {
                message.setFromId(JUMPHelper.getBareId(fromJid));
                message.setChat_type("groupchat");
                // The group member is the resource of the sender id cut at its first dot, so
                // "alice.app" becomes "alice"; a dot at index 0 leaves it whole.
                String rosterStr = StringUtils.parseResource(packet.getFrom());
                int index = rosterStr.indexOf(".");
                if (index > 0) {
                    rosterStr = rosterStr.substring(0, index);
                }
                // A group message written by the current user is stored as an already sent
                // outgoing message with sender and recipient swapped. The user is matched by
                // account, full account or user id.
                if (YYIMSessionManager.getInstance().getAccount().equals(rosterStr) || YYIMSessionManager.getInstance().getFullAccount().equals(rosterStr) || YYIMSessionManager.getInstance().getUserId().equals(rosterStr)) {
                    message.setStatus(YYMessage.STATE_SENT_OR_READ);
                    message.setDirection(YYMessage.DIRECTION_SEND);
                    String temp = message.getFromId();
                    message.setFromId(message.getToId());
                    message.setToId(temp);
                    isSyncMessage = true;
                }
                message.setOppoId(rosterStr);
            } else if (packet instanceof PubAccountMessagePacket) {
                message.setFromId(JUMPHelper.getBareId(fromJid));
                message.setChat_type("pubaccountchat");
            } else if (packet instanceof MessageCarbonPacket) {
                message.setFromId(JUMPHelper.getBareId(fromJid));
                // A carbon is stored as the user's own sent message; its chat type follows the
                // packet type and stays unset for any other type.
                if (packet.getType().equals(AbstractMessagePacket.Type.chat)) {
                    message.setChat_type("chat");
                } else if (packet.getType().equals(AbstractMessagePacket.Type.groupchat)) {
                    message.setChat_type("groupchat");
                } else if (packet.getType().equals(AbstractMessagePacket.Type.pubaccount)) {
                    message.setChat_type("pubaccountchat");
                }
                message.setToId(JUMPHelper.getBareId(((MessageCarbonPacket) packet).getReceiver()));
                message.setStatus(YYMessage.STATE_SENT_OR_READ);
                message.setDirection(YYMessage.DIRECTION_SEND);
                message.setOppoId(message.getToId());
                isSyncMessage = true;
            }
            Uri dataUri;
            // Files are stored as new resources; media types are stored as in-progress resources
            // and then downloaded.
            switch (chatContent.getType()) {
                case YYMessage.CONTENT_FILE:
                    message.setRes_status(YYMessage.RESSTATE_NEW);
                    YYIMChatDBUtil.addMessageToDB(message, isNotify);
                    break;
                case YYMessage.CONTENT_AUDIO:
                    // Audio sets its specific status and then falls through into the media case
                    // with no break.
                    message.setSpecific_status(YYMessage.SPECIFIC_INITIAL);
                case YYMessage.CONTENT_IMAGE:
                case YYMessage.CONTENT_MICROVIDEO:
                case YYMessage.CONTENT_LOCATION:
                    message.setRes_status(YYMessage.RESSTATE_PROGRESSING);
                    dataUri = YYIMChatDBUtil.addMessageToDB(message, isNotify);
                    ResourceDownloadTask downloadTask = new ResourceDownloadTask();
                    // The download task receives the message and the uri returned for its new row.
                    downloadTask.execute(message, dataUri);
                    break;
                case YYMessage.CONTENT_VOIP:
                    // A VOIP notice whose content type is "end" is stored as done; any other
                    // notice, or none, is stored as initial.
                    if (chatContent.getYyVoipNotifyContent() != null && chatContent.getYyVoipNotifyContent().getContent().getType().equals("end")) {
                        message.setSpecific_status(YYMessage.SPECIFIC_VOIP_DONE);
                    } else {
                        message.setSpecific_status(YYMessage.SPECIFIC_INITIAL);
                    }
                    YYIMChatDBUtil.addMessageToDB(message, isNotify);
                    break;
                default:
                    YYIMChatDBUtil.addMessageToDB(message, isNotify);
                    break;
            }
            processVoipPubAccontMessage(message);
            // Version tracking is queued only after the row is stored.
            processMessageVersion(packet);
            // A message received from another party marks the earlier outgoing messages in that
            // conversation through batchUpdateMessageToReaded.
            if (!isSyncMessage && message.getDirection().intValue() == YYMessage.DIRECTION_RECEIVE) {
                batchUpdateMessageToReaded(message.getFromId(), message.getDate());
            }
            // Own messages synced from another device raise no chat notification.
            if (!isSyncMessage && isNotify) {
                YYIMNotifier.getInstance().notifyChatMsg(message);
            }
        }
    }


    private void processMessageVersion(final AbstractMessagePacket packet) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                long oldVersion = YYIMChatManager.getInstance().getYmSettings().getMessageVersion();
                // A version at or below the stored version v changes nothing stored. With v 5 and
                // queue [3, 5, 9], 3 is dropped while 5 and 9 stay, since only versions strictly
                // below v go.
                if (packet.getPacketVersion() <= oldVersion) {
                    // 移除已过期的版本，列表有序，每次检查首个元素
                    int i = 0;
                    while (i < messageVersionArray.size()) {
                        long version = messageVersionArray.get(i);
                        if (version < oldVersion) {
                            messageVersionArray.remove(i);
                        } else {
                            break;
                        }
                    }
                } else if ((packet.getPacketVersion() - oldVersion) == 1) {
                    long preVersion = packet.getPacketVersion();
                    int i = 0;
                    while (i < messageVersionArray.size()) {
                        long version = messageVersionArray.get(i);
                        // The walk stops at the first queued version more than 1 above the last
                        // consumed version, then stores the last consumed version.
                        if (version - preVersion > 1) {
                            break;
                        }
                        messageVersionArray.remove(i);
                        preVersion = version;
                    }
                    YYIMChatManager.getInstance().getYmSettings().setMessageVersion(preVersion);
                } else {
                    // Any larger jump is queued, and the queue is re-sorted ascending to wait for
                    // the gap to close.
                    messageVersionArray.add(packet.getPacketVersion());
                    Collections.sort(messageVersionArray, new Comparator<Long>() {
                        @Override
                        public int compare(Long lhs, Long rhs) {
                            if (lhs < rhs) {
                                return -1;
                            } else {
                                return 1;
                            }
                        }
                    });
                }
            }
        });
    }


}
