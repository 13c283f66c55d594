/*
 * Presence packet whose type is one of four subscription states; the two-argument constructor sets
 * the recipient through the inherited setTo and the type in one step.
 */
package com.galnovex.uap.sns.protocol.packet.presence;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * 出席：关注与取消关注公共号
 */
public class PresencePacket extends BasicJumpPacket {

	private static final long serialVersionUID = 1L;

	private Type type;

	public enum Type {
		subscribe, subscribed, unsubscribe, unsubscribed
	}

	public PresencePacket() {
	}

	public PresencePacket(String to, Type type) {
		setTo(to);
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
}
