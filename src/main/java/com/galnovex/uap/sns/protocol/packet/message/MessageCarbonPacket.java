/*
 * Copy of a message the user sent from another device, adding receiver to the fields of
 * AbstractMessagePacket.
 */
package com.galnovex.uap.sns.protocol.packet.message;

/**
 * 本人在其他端发出的消息的抄送
 */
public class MessageCarbonPacket extends AbstractMessagePacket {

	private static final long serialVersionUID = 1L;

	private String receiver;

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
}
