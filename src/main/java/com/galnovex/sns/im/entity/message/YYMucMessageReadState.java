/*
 * Constructing it does all the work: the packetId attribute of the pushed packet names a stored
 * message, and YYIMChatDBUtil.updateMessage sets that message's status to
 * YYMessage.STATE_DELIVERED. The object keeps no state.
 */
package com.galnovex.sns.im.entity.message;

import android.content.ContentValues;

import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.uap.sns.protocol.packet.support.MucOnlineDeliverPacket;

/**
 * 群消息已读的推送：属性 packetId 为本人发出的群消息，它被读过后标记为已读（状态4）
 */
public class YYMucMessageReadState {

    public YYMucMessageReadState(MucOnlineDeliverPacket packet) {
        String packetId = String.valueOf(packet.getAttributes().get("packetId"));
        ContentValues values = new ContentValues();
        values.put("status", YYMessage.STATE_DELIVERED);
        YYIMChatDBUtil.updateMessage(packetId, values);
    }
}
