/*
 * Base of the face-to-face group packets, holding the operation type and the cipher that
 * MUCFaceOperatePacket and MUCFaceNotifyPacket both carry.
 */
package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * 面对面建群
 */
public abstract class AbstactMUCFacePacket extends BasicJumpPacket {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; none of the three constants is a default.
	 */
	private OperationType operationType;

	private String cipher;

	public enum OperationType {
		participation, join, exit
	}

	public OperationType getOperationType() {
		return operationType;
	}

	public void setOperationType(OperationType operationType) {
		this.operationType = operationType;
	}

	public String getCipher() {
		return cipher;
	}

	public void setCipher(String cipher) {
		this.cipher = cipher;
	}
}
