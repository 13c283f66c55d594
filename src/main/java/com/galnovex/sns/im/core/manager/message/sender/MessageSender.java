/*
 * Base class for per-type message senders. Subclasses turn raw content into a YYMessage and decide
 * what sending or resending involves; the base class validates the message and provides the packet
 * send. send builds the message, stores the callback, runs check and then hands off to
 * processSendMessage. resend takes an existing message, checks it and calls processResendMessage.
 * sendMessage turns the held message into a protocol packet, waits for the reply and reports
 * through the stored callback, so one instance serves one message at a time.
 */
package com.galnovex.sns.im.core.manager.message.sender;

import android.text.TextUtils;

import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.exception.YYIMMessageException;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket;

public abstract class MessageSender {

    public static final String TAG = MessageSender.class.getSimpleName();

    private YYMessage message;

    private YYIMCallBack yyimCallBack;

    public YYMessage getMessage() {
        return message;
    }

    public void setMessage(YYMessage message) {
        this.message = message;
    }

    public YYIMCallBack getYyimCallBack() {
        return yyimCallBack;
    }

    public void setYyimCallBack(YYIMCallBack yyimCallBack) {
        this.yyimCallBack = yyimCallBack;
    }

    /**
     * The built message must end up in the message field, because check and sendMessage read it
     * from there. If message stays null, check's call to getType throws, the exception is caught
     * and check returns false.
     */
    protected abstract void buildMessage(String chatGroupId, YYMessageContent content, String chatType);

    protected abstract void processSendMessage();

    protected abstract void processResendMessage();

    /**
     * Text-like types need a non-empty message body, media types need a non-empty local file path,
     * and any other type is rejected. Each failure is thrown only to be caught and logged here, so
     * callers just see false. Example: a CONTENT_IMAGE message with an empty res_local returns
     * false, and send reports error -1.
     */
    protected boolean check() {

        boolean writeToDB = false;

        try {
            switch (message.getType()) {
                case YYMessage.CONTENT_TEXT:
                case YYMessage.CONTENT_CUSTOM:
                case YYMessage.CONTENT_SHARE:
                case YYMessage.CONTENT_VOIP:
                    if (TextUtils.isEmpty(message.getMessage())) {
                        throw new YYIMMessageException("消息为空");
                    }
                    break;
                case YYMessage.CONTENT_LOCATION:
                case YYMessage.CONTENT_IMAGE:
                case YYMessage.CONTENT_MICROVIDEO:
                case YYMessage.CONTENT_FILE:
                case YYMessage.CONTENT_AUDIO:
                    if (TextUtils.isEmpty(message.getRes_local())) {
                        throw new YYIMMessageException("文件路径为空");
                    }
                    break;
                default:
                    throw new YYIMMessageException("暂不支持发送这种类型消息");
            }
            writeToDB = true;
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }

        return writeToDB;
    }

    public void send(String chatGroupId, YYMessageContent content, String chatType, YYIMCallBack ymCallBack) {
        buildMessage(chatGroupId, content, chatType);
        // The callback is stored before check runs, so processSendMessage and sendMessage can
        // report through it.
        this.yyimCallBack = ymCallBack;
        if (check()) {
            processSendMessage();
        } else {
            if (ymCallBack != null) {
                ymCallBack.onError(-1, "消息内容错误");
            }
        }
    }

    /**
     * Unlike send, resend leaves yyimCallBack untouched. A new sender created by ResendMessage
     * therefore reports to no callback, and a failed check ends without any report.
     */
    public void resend(YYMessage yyMessage) {
        this.message = yyMessage;
        if (check()) {
            processResendMessage();
        }
    }

    /**
     * 发送消息包并等待回执，失败时将消息标记为发送失败
     */
    protected void sendMessage() {
        AbstractMessagePacket messagePacket = JUMPHelper.combineToMessagePacket(message);
        try {
            // The reply itself is not inspected; any result that arrives without an exception
            // counts as success.
            JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(messagePacket).nextResultOrThrow();

            if (yyimCallBack != null) {
                yyimCallBack.onSuccess(null);
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
            // On failure, the stored message is found by its pid and set to STATE_FAILD before
            // error 1001 is reported.
            YYIMChatDBUtil.updateMessageState(message.getPid(), YYMessage.STATE_FAILD);
            if (yyimCallBack != null) {
                yyimCallBack.onError(1001, e.getMessage());
            }
        }
    }
}
