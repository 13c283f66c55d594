/*
 * Base packet that adds a receipts flag and makes sure each instance gets an id. The no-argument
 * constructor always makes a new one, and the full constructor does so only when the given id is
 * null.
 */
package com.galnovex.uap.sns.protocol.packet;

import com.galnovex.uap.sns.protocol.util.IDMaker;

/**
 * 带回执标记的协议包；未给id时生成新id
 */
public abstract class BasicJumpPacket extends JumpPacket {

	private static final long serialVersionUID = 1L;

	/**
	 * false until set, both through the no-argument constructor and when nothing else sets it.
	 */
	private boolean receipts;

	public BasicJumpPacket() {
		this.id = IDMaker.makeId();
	}

	public BasicJumpPacket(String id, String from, String to, boolean receipts) {
		this.id = id != null ? id : IDMaker.makeId();
		setFrom(from);
		setTo(to);
		this.receipts = receipts;
	}

	public boolean isReceipts() {
		return receipts;
	}

	public void setReceipts(boolean receipts) {
		this.receipts = receipts;
	}
}
