package com.galnovex.sns.im.core.manager.message;

import com.galnovex.sns.im.core.manager.RestHandler;

/**
 * 消息的REST操作（漫游与确认由 MessageHandler 直接完成）
 */
public class MessageRestHandler extends RestHandler {
}
