/*
 * Handles the message operations that bypass the send queue: forwarding a stored message and
 * revoking a sent one. forwardMessage runs on the caller's thread. It copies the stored message
 * under a new pid, saves the copy, sends it over the JUMP connection and marks the saved row
 * failed unless a receipt confirms arrival. Each revoke method first fetches a token
 * asynchronously, then sends an HTTP PUT to a revoke URL built from settings and passes the
 * outcome to the caller. Every path reports through a nullable YYIMCallBack and passes null data
 * on success.
 */
package com.galnovex.sns.im.core.manager.message;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.manager.PacketOffer;
import com.galnovex.sns.im.entity.YYFile;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.BaseBuilder;
import com.galnovex.sns.im.http.utils.callback.StringCallback;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.galnovex.uap.sns.protocol.util.IDMaker;

/**
 * Lazily created singleton with no instance fields, so every caller shares one stateless object.
 */
public class MessageOffer extends PacketOffer {

    private static final String TAG = MessageOffer.class.getSimpleName();

    private static MessageOffer instance = null;

    private MessageOffer() {
    }

    public static MessageOffer getInstance() {
        if (instance == null) {
            instance = new MessageOffer();
        }

        return instance;
    }

    /**
     * 转发消息
     *
     * @param pid      原消息pid
     * @param toId     userId 或 chatGroupId
     * @param chatType 对话类型
     */
    public void forwardMessage(String pid, String toId, String chatType, YYIMCallBack yyimCallBack) {
        // A pid with no stored message leaves forwardMessage null; the error callback runs and
        // nothing is sent.
        YYMessage forwardMessage = YYIMChatDBUtil.queryMessageByPid(pid);
        if (forwardMessage == null) {
            if (yyimCallBack != null) {
                yyimCallBack.onError(-1, "message not found");
            }
            return;
        }
        // The row loaded by pid becomes the template for the copy. It is re-addressed to toId,
        // sent from the current user, reset to STATE_NEW and given a fresh pid from IDMaker, so
        // the copy carries a pid distinct from the original's.
        forwardMessage.setToId(toId);
        forwardMessage.setFromId(YYIMSessionManager.getInstance()
                .getUserId());
        forwardMessage.setStatus(YYMessage.STATE_NEW);
        forwardMessage.setPid(IDMaker.makeId());
        forwardMessage.setChat_type(chatType);

        // For a group chat, oppoId is set to the current user's own id; for any other chat type it
        // is the recipient toId.
        if (forwardMessage.isGroupChat()) {
            forwardMessage.setOppoId(YYIMSessionManager.getInstance().getUserId());
        } else {
            forwardMessage.setOppoId(toId);
        }

        // Marks the copy as an outgoing message dated now, with its resource state set to success.
        forwardMessage.setDirection(YYMessage.DIRECTION_SEND);
        forwardMessage.setDate(System.currentTimeMillis());
        forwardMessage.setRes("android-v2.7");
        forwardMessage.setRes_status(YYMessage.RESSTATE_SUCCESS);
        // The returned Uri identifies the stored copy and is used below to mark that row failed if
        // sending does not succeed.
        Uri uri = YYIMChatDBUtil.addMessageToDB(forwardMessage);

        // 文件消息需同时记录文件
        if (forwardMessage.getChatContent().getType() == YYMessage.CONTENT_FILE) {
            YYIMChatDBUtil.insertFile(new YYFile(forwardMessage));
        }

        try {
            // The reply is taken from the packet collector with nextResultOrThrow. A thrown error,
            // a reply that is not a MessageReceiptsPacket (ClassCastException) or a null result
            // (NullPointerException at getState) all land in the catch below.
            AbstractMessagePacket messagePacket = JUMPHelper.combineToMessagePacket(forwardMessage);
            MessageReceiptsPacket receiptsPacket = (MessageReceiptsPacket) JUMPManager.getInstance().getConnection()
                    .createPacketCollectorAndSend(messagePacket).nextResultOrThrow();
            // A receipt in STATE_NOT_ARRIVAL is a failure: the stored row gets status 1 and the
            // error callback runs.
            if (MessageReceiptsPacket.STATE_NOT_ARRIVAL != receiptsPacket.getState()) {
                if (yyimCallBack != null) {
                    yyimCallBack.onSuccess(null);
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("status", Integer.valueOf(YYMessage.STATE_FAILD));
                YYIMChatDBUtil.updateMessage(uri, values);
                if (yyimCallBack != null) {
                    yyimCallBack.onError(-1, "message not arrived");
                }
            }
        } catch (Exception e) {

            // Any exception while building or sending the packet sets the stored copy to
            // STATE_FAILD and reports code -1 with the exception's message, which may be null.
            ContentValues values = new ContentValues();
            values.put("status", Integer.valueOf(YYMessage.STATE_FAILD));
            YYIMChatDBUtil.updateMessage(uri, values);

            if (yyimCallBack != null) {
                yyimCallBack.onError(-1, e.getMessage());
            }
        }
    }

    /**
     * 撤销群消息
     *
     * @param chatGroupId 群id
     * @param pid         消息pid
     * @param callBack    回调
     */
    public void revokeGroupMessage(final String chatGroupId, final String pid, final YYIMCallBack callBack) {
        // getToken is called with false and answers through a callback. The PUT request is built
        // only after a token arrives; a token failure is passed to callBack with its own errno and
        // text.
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String etpKey = YYIMSettings.getInstance().getEtpKey();
                String appKey = YYIMSettings.getInstance().getAppKey();
                String userId = YYIMSessionManager.getInstance().getUserId();
                // The settings template's placeholders receive etpKey, appKey and pid, in that
                // order.
                String url = String.format(YYIMSettings.getInstance().getGroupMessageRevokeUrl(), etpKey, appKey, pid);
                BaseBuilder builder = YYHttpClient.put().url(url);
                // The group revoke sends the current user as userid, the group as mucid and the
                // token, all as request params.
                builder.addParams("userid", userId)
                        .addParams("mucid", chatGroupId)
                        .addParams("token", token);
                builder.build().execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "revokeGroupMessage", e);
                        if (callBack != null) {
                            // HTTP failures are logged and reported with code 1015. The message is
                            // the exception's text, or a fixed fallback when that text is empty.
                            callBack.onError(1015, TextUtils.isEmpty(e.getMessage()) ? "群消息撤销失败" : e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (callBack != null) {
                            callBack.onSuccess(null);
                        }
                    }
                });
            }

            // Progress reports from the token request are ignored.
            @Override
            public void onProgress(int progress, String desc) {

            }

            @Override
            public void onError(int errno, String error) {
                if (callBack != null) {
                    callBack.onError(errno, error);
                }
            }
        });
    }

    /**
     * 撤销消息
     *
     * @param chatGroupId 接收方id
     * @param pid         消息pid
     * @param callBack    回调
     */
    public void revokeMessage(final String chatGroupId, final String pid, final YYIMCallBack callBack) {
        // Follows the same token-then-PUT flow as revokeGroupMessage, but fills the one-to-one
        // revoke URL template.
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String etpKey = YYIMSettings.getInstance().getEtpKey();
                String appKey = YYIMSettings.getInstance().getAppKey();
                String userId = YYIMSessionManager.getInstance().getUserId();
                String url = String.format(YYIMSettings.getInstance().getMessageRevokeUrl(), etpKey, appKey, pid);
                BaseBuilder builder = YYHttpClient.put().url(url);
                // Here the current user is sent as fromuserid and chatGroupId, the receiver id, as
                // touserid.
                builder.addParams("fromuserid", userId)
                        .addParams("touserid", chatGroupId)
                        .addParams("token", token);
                builder.build().execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "revokeMessage", e);
                        // Reports errors the same way as the group revoke, with code 1015 and the
                        // same fallback text.
                        if (callBack != null) {
                            callBack.onError(1015, TextUtils.isEmpty(e.getMessage()) ? "群消息撤销失败" : e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (callBack != null) {
                            callBack.onSuccess(null);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String desc) {

            }

            @Override
            public void onError(int errno, String error) {
                if (callBack != null) {
                    callBack.onError(errno, error);
                }
            }
        });
    }
}
