/*
 * Location messages: hasResource is true, so the local file is uploaded before CommMessageSender
 * sends them.
 */
package com.galnovex.sns.im.core.manager.message.sender.media;

import com.galnovex.sns.im.core.manager.message.sender.CommMessageSender;

/**
 * 位置（地图截图）消息的发送器：先上传本地文件
 */
public class LocationMessageSender extends CommMessageSender {

    @Override
    protected boolean hasResource() {
        return true;
    }
}
