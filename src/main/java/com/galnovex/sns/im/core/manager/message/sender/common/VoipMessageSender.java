package com.galnovex.sns.im.core.manager.message.sender.common;

import com.galnovex.sns.im.core.manager.message.sender.CommMessageSender;

/**
 * 音视频会议消息的发送器
 */
public class VoipMessageSender extends CommMessageSender {
}
