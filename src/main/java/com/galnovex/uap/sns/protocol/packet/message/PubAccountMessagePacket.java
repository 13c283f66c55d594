/*
 * Public-account message with no fields beyond those of AbstractMessagePacket.
 */
package com.galnovex.uap.sns.protocol.packet.message;

/**
 * 公共号消息
 */
public class PubAccountMessagePacket extends AbstractMessagePacket {

	private static final long serialVersionUID = 1L;
}
