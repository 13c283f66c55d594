/*
 * Sends face-to-face group requests and blocks until the server replies. Each method fills a
 * MUCFaceOperatePacket with a cipher and an operation type. It sends the packet through
 * JUMPManager's connection and casts the reply to the expected packet class. The result is then
 * wrapped in an entity for onSuccess, or an error is reported through onError with code 3034. A
 * null callback is allowed and simply skips reporting.
 */
package com.galnovex.sns.im.core.manager.muc;

import android.text.TextUtils;

import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.manager.PacketOffer;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYFaceToFaceChatGroup;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.muc.AbstactMUCFacePacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCFaceNotifyPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCFaceOperatePacket;

import org.jump.JUMPException;

/**
 * 面对面群组请求发送
 */
public class ChatGroupOffer extends PacketOffer {

    private final static String TAG = ChatGroupOffer.class.getSimpleName();

    private ChatGroupOffer() {

    }

    /**
     * Created lazily on the first getInstance call rather than when the class loads.
     */
    private static ChatGroupOffer instance = null;

    public static ChatGroupOffer getInstance() {
        if (instance == null) {
            instance = new ChatGroupOffer();
        }
        return instance;
    }

    /**
     * 参加面对面群组
     *
     * @param cipher
     * @param longitude
     * @param latitude
     * @param distance
     * @param expireTime
     * @param yyimCallBack
     */
    public void participatFaceToFaceChatGroup(String cipher, double longitude, double latitude, int distance, long expireTime, YYIMCallBack<YYFaceToFaceChatGroup> yyimCallBack) {
        MUCFaceOperatePacket faceOperatePacket = new MUCFaceOperatePacket();
        faceOperatePacket.setCipher(cipher);
        faceOperatePacket.setLongitude(longitude);
        faceOperatePacket.setLatitude(latitude);
        // Zero or negative distance and expiry are not sent, so the packet keeps whatever value it
        // holds by default.
        if (distance > 0) {
            faceOperatePacket.setDistance(distance);
        }
        if (expireTime > 0) {
            faceOperatePacket.setExpireTime(expireTime);
        }
        faceOperatePacket.setOperationType(AbstactMUCFacePacket.OperationType.participation);
        try {
            // nextResultOrThrow waits on the calling thread for the reply or throws. The cast
            // assumes the reply is a MUCFaceNotifyPacket.
            MUCFaceNotifyPacket notifyPacket = (MUCFaceNotifyPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(faceOperatePacket).nextResultOrThrow();
            if (yyimCallBack != null) {
                yyimCallBack.onSuccess(new YYFaceToFaceChatGroup(notifyPacket));
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, "participatFaceToFaceChatGroup", e);
            if (yyimCallBack != null) {
                // Falls back to a fixed message when the exception carries none.
                yyimCallBack.onError(3034, TextUtils.isEmpty(e.getMessage()) ? "参加面对面群失败" : e.getMessage());
            }
        }
    }

    /**
     * 加入面对面群
     *
     * @param cipher
     * @param mucId
     * @param yyimCallBack
     */
    public void joinFaceToFaceChatGroup(String cipher, String mucId, YYIMCallBack<YYChatGroup> yyimCallBack) {
        MUCFaceOperatePacket faceOperatePacket = new MUCFaceOperatePacket();
        faceOperatePacket.setCipher(cipher);
        // The raw group id is turned into the group's jid before it is set as the packet's
        // destination.
        faceOperatePacket.setTo(JUMPHelper.processChatGroupId(mucId));
        faceOperatePacket.setOperationType(AbstactMUCFacePacket.OperationType.join);
        try {
            MUCDetailInfoResultPacket notifyPacket = (MUCDetailInfoResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(faceOperatePacket).nextResultOrThrow();
            YYChatGroup yyChatGroup = new YYChatGroup(notifyPacket);
            // A group with no name gets a fixed default name through renameChatGroup, called with
            // no callback. The yyChatGroup passed to onSuccess was built from the reply before
            // this rename.
            if (TextUtils.isEmpty(yyChatGroup.getChatGroupName())) {
                YYIMChatManager.getInstance().renameChatGroup(yyChatGroup.getChatGroupId(), "面对面群组", null);
            }
            if (yyimCallBack != null) {
                yyimCallBack.onSuccess(yyChatGroup);
            }
        } catch (JUMPException e) {
            YYIMLogger.d(TAG, "joinFaceToFaceChatGroup", e);
            if (yyimCallBack != null) {
                yyimCallBack.onError(3034, TextUtils.isEmpty(e.getMessage()) ? "参加面对面群失败" : e.getMessage());
            }
        }
    }

    /**
     * 退出面对面群
     *
     * @param cipher
     * @param mucId
     * @param yyimCallBack
     */
    public void exitFaceToFaceChatGroup(String cipher, String mucId, YYIMCallBack<YYFaceToFaceChatGroup> yyimCallBack) {
        MUCFaceOperatePacket faceOperatePacket = new MUCFaceOperatePacket();
        faceOperatePacket.setCipher(cipher);
        // The destination jid is built with produceGroupJidFromCustomer.
        faceOperatePacket.setTo(JUMPHelper.produceGroupJidFromCustomer(mucId));
        faceOperatePacket.setOperationType(AbstactMUCFacePacket.OperationType.exit);
        try {
            // The exit reply is cast to MUCFaceNotifyPacket, the same type the participation reply
            // uses.
            MUCFaceNotifyPacket notifyPacket = (MUCFaceNotifyPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(faceOperatePacket).nextResultOrThrow();
            if (yyimCallBack != null) {
                yyimCallBack.onSuccess(new YYFaceToFaceChatGroup(notifyPacket));
            }
        } catch (JUMPException e) {
            YYIMLogger.d(TAG, "exitFaceToFaceChatGroup", e);
            if (yyimCallBack != null) {
                yyimCallBack.onError(3034, TextUtils.isEmpty(e.getMessage()) ? "退出面对面群组失败" : e.getMessage());
            }
        }
    }


}
