/*
 * File messages: hasResource returns true, so CommMessageSender uploads the local file and records
 * its attach id first.
 */
package com.galnovex.sns.im.core.manager.message.sender.media;

import com.galnovex.sns.im.core.manager.message.sender.CommMessageSender;

/**
 * 文件消息的发送器：先上传本地文件
 */
public class FileMessageSender extends CommMessageSender {

    @Override
    protected boolean hasResource() {
        return true;
    }
}
