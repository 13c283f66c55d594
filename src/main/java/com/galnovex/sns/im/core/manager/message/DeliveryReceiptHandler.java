/*
 * Listens for message receipt packets on the connection and turns each one into status changes on
 * stored messages. monitor registers this handler with a reply filter built from a
 * MessageReceiptsPacket, and cancelMonitor removes it again. processPacket sends a read receipt to
 * a bulk update across the conversation. Every other receipt goes to a single-row update of status
 * and date, which also refreshes the recent-chat entry.
 */
package com.galnovex.sns.im.core.manager.message;

import android.content.ContentValues;

import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;

import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;

/**
 * 消息送达回执包接收处理器
 */
public class DeliveryReceiptHandler extends PacketHandler implements PacketListener {

    private static String TAG = DeliveryReceiptHandler.class.getSimpleName();

    @Override
    public void cancelMonitor() {
        getConnect().removePacketListener(this);
    }

    @Override
    public void monitor() {
        getConnect().addPacketListener(this, new JumpReplyFilter(new MessageReceiptsPacket()));
    }


    /**
     * Sets status and date on the row whose pid matches, then reloads that message and writes it
     * into the recent-chat list; returns the number of rows updated.
     */
    private int updateMessageState(String pid, Integer state, long date) {
        ContentValues value = new ContentValues();
        value.put("status", state);
        value.put("date", date);
        int result = YYIMChatDBUtil.updateMessage(MessageDBTable.CONTENT_URI, value, "pid=?", new String[]{pid});
        YYMessage yyMessage = YYIMChatDBUtil.getMessageId(pid);
        YYIMChatDBUtil.insertOrUpdateRecentChat(yyMessage);
        return result;
    }


    /**
     * Returns 0 when no message with this pid is stored. Otherwise it sets the state on every row
     * of the same conversation and self id that is dated no later than that message, has a status
     * of at most the state and a status other than 1. So one receipt for a message dated 500 also
     * covers rows dated below 500.
     */
    private int updateMessageState(String pid, Integer state) {
        ContentValues value = new ContentValues();
        value.put("status", state);
        YYMessage message = YYIMChatDBUtil.getMessageId(pid);
        int result = 0;
        if (message != null) {
            String chatGroupId;
            // The conversation id is the recipient for an outgoing message and the sender for an
            // incoming one.
            if (message.getDirection() == YYMessage.DIRECTION_SEND) {
                chatGroupId = message.getToId();
            } else {
                chatGroupId = message.getFromId();
            }
            String selfId = YYIMSessionManager.getInstance().getUserId();
            result = YYIMChatDBUtil.updateMessage(MessageDBTable.CONTENT_URI, value, "status<=? and status !=1 and date<=? and group_chat_id =? and self_id =?", new String[]{String.valueOf(state), String.valueOf(message.getDate()), JUMPHelper.getFullId(chatGroupId), JUMPHelper.getFullId(selfId)});
        }
        return result;
    }


    @Override
    public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
        if (packet instanceof MessageReceiptsPacket) {
            MessageReceiptsPacket messageReceiptsPacket = (MessageReceiptsPacket) packet;
            if (MessageReceiptsPacket.STATE_ARRIVAL.equals(messageReceiptsPacket.getState())) {
                updateMessageState(messageReceiptsPacket.getId(), Integer.valueOf(YYMessage.STATE_SENT_OR_READ), messageReceiptsPacket.getDateline());
            }

            // The read state goes through the bulk overload, which leaves each row's date alone;
            // any other state stores STATE_SENT_OR_READ with the receipt's dateline.
            if (MessageReceiptsPacket.STATE_READED.equals(messageReceiptsPacket.getState())) {
                updateMessageState(messageReceiptsPacket.getId(), Integer.valueOf(YYMessage.STATE_DELIVERED));
            } else {
                updateMessageState(messageReceiptsPacket.getId(), Integer.valueOf(YYMessage.STATE_SENT_OR_READ), messageReceiptsPacket.getDateline());
            }
        }

    }
}
