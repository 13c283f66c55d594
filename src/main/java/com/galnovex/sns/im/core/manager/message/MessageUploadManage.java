/*
 * Lazily created singleton; shunDown clears the static reference, so the next getInstance returns
 * a new instance.
 */
package com.galnovex.sns.im.core.manager.message;

/**
 * 云盘文件上传的管理者。上传任务经 MessageSendManage 的队列执行，本类不另持线程，注销时只丢弃实例。
 */
public class MessageUploadManage {

    private static MessageUploadManage instance;

    public static MessageUploadManage getInstance() {
        if (instance == null) {
            instance = new MessageUploadManage();
        }
        return instance;
    }

    public void shunDown() {
        instance = null;
    }
}
