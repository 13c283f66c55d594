package com.galnovex.sns.im.core.manager.message.sender.common;

import com.galnovex.sns.im.core.manager.message.sender.CommMessageSender;

/**
 * 分享消息的发送器
 */
public class ShareMessageSender extends CommMessageSender {
}
