/*
 * Stores the message, optionally uploads its local file, then sends it. hasResource decides
 * whether to upload: it is false here and true in the media subclasses. A failed upload stops the
 * send.
 */
package com.galnovex.sns.im.core.manager.message.sender;

import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.util.message.MessageResUploadTask;

import java.io.File;

/**
 * 发送器：消息存入数据库后发出；带资源的消息（媒体类发送器）先上传本地文件，把附件id写入消息内容再发出
 */
public class CommMessageSender extends MessageSender {

    @Override
    protected void buildMessage(String chatGroupId, YYMessageContent content, String chatType) {
        setMessage(YYMessage.buildSendMessage(chatGroupId, content, chatType));
    }

    @Override
    protected void processSendMessage() {
        // Stored first so that the row, found by pid, exists for the failure state or attach id
        // written during the upload.
        YYIMChatDBUtil.addMessageToDB(getMessage());
        if (!hasResource() || uploadResource()) {
            sendMessage();
        }
    }

    @Override
    protected void processResendMessage() {
        // A resend reuses the stored row and only resets its state to STATE_NEW before taking the
        // same upload and send path.
        YYIMChatDBUtil.updateMessageState(getMessage().getPid(), YYMessage.STATE_NEW);
        if (!hasResource() || uploadResource()) {
            sendMessage();
        }
    }

    /**
     * 消息是否带本地资源（媒体类发送器为true）
     */
    protected boolean hasResource() {
        return false;
    }

    /**
     * 上传消息的本地文件；失败时消息标记为发送失败
     */
    private boolean uploadResource() {
        YYMessage message = getMessage();
        YYMessageContent content = message.getChatContent();
        // With an attach id already set, the upload is skipped and the content is sent as it is.
        if (content.getAttachId() == null) {
            MessageResUploadTask uploadTask = new MessageResUploadTask();
            if (!uploadTask.upload(new File(message.getRes_local()), message.getToId(), message.getUuid(), message.getType(),
                    false, message.isGroupChat())) {
                // On failure the row is marked STATE_FAILD, the callback gets errno 1001, and
                // sendMessage is not called.
                YYIMChatDBUtil.updateMessageState(message.getPid(), YYMessage.STATE_FAILD);
                if (getYyimCallBack() != null) {
                    getYyimCallBack().onError(1001, "上传资源失败");
                }
                return false;
            }
            // The download path becomes the attach id, and the content is serialized back into the
            // message text. The row is updated before sending.
            content.setAttachId(uploadTask.getDownLoadPath());
            message.setMessage(YYMessageContent.parseContent(content));
            message.setRes_status(YYMessage.RESSTATE_SUCCESS);
            YYIMChatDBUtil.updateMessage(message.getPid(), message.toContentValues());
        }
        return true;
    }
}
