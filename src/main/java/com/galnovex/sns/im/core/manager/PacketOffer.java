package com.galnovex.sns.im.core.manager;

/**
 * 请求发送者的基类：经连接发出请求包并处理应答
 */
public abstract class PacketOffer {
}
