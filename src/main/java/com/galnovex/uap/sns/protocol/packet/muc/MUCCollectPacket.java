/*
 * Adds a group to or removes it from the favourites, chosen by type, which has no default and
 * stays null until set.
 */
package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * 收藏或取消收藏群
 */
public class MUCCollectPacket extends BasicJumpPacket {

	private static final long serialVersionUID = 1L;

	private Type type;

	public enum Type {
		add, remove
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
}
