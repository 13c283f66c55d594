/*
 * Declares no fields of its own; it relies on its class name and the fields it inherits.
 */
package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * 群被解散或本人被移出（from为群）
 */
public class MUCOperateResultPacket extends BasicJumpPacket {

	private static final long serialVersionUID = 1L;
}
