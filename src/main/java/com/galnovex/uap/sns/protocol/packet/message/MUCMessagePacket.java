/*
 * A group chat message packet that adds a read count and a set of members who have read it to the
 * shared message fields, and reports its kind as groupchat. Its constructors only forward to the
 * parent, so receipts default to true unless given.
 */
package com.galnovex.uap.sns.protocol.packet.message;

import java.util.Set;

public class MUCMessagePacket extends AbstractMessagePacket {

	private static final long serialVersionUID = 4888708950168797429L;

	//消息已读数量
	private int statRead;
	//消息已读成员
	private Set<String> statMem;

	/**
	 * This is separate from the parent's type field. setType writes this one, and equals, hashCode
	 * and toString read it, while getType does not.
	 */
	private Type type = Type.groupchat;

	public MUCMessagePacket() {
		super();
	}

	public MUCMessagePacket(String to, ContentType contentType, String content) {
		super(to, contentType, content);
	}

	public MUCMessagePacket(String to, String content) {
		super(to, content);
	}

	public MUCMessagePacket(String id, String from, String to, ContentType contentType, String content) {
		super(id, from, to, contentType, content, true);
	}

	public MUCMessagePacket(String id, String from, String to, ContentType contentType, String content,
			boolean receipts) {
		super(id, from, to, contentType, content, receipts);
	}

	public MUCMessagePacket(String id, String from, String to, ContentType contentType, String content, boolean receipts,
			Long timestamp) {
		super(id, from, to, contentType, content, receipts, timestamp);
	}

	/**
	 * Always requests receipts. content must not be null, as in the parent constructor it calls.
	 */
	public MUCMessagePacket(String id, String from, String to, MessageContent content) {
		super(id, from, to, true, content);
	}

	
	/**
	 * Returns groupchat regardless of either type field.
	 */
	@Override
	public Type getType() {
		return Type.groupchat;
	}

	@Override
	public void setType(Type type) {
        this.type = type;
    }

	public int getStatRead() {
		return statRead;
	}

	public void setStatRead(int statRead) {
		this.statRead = statRead;
	}

	public Set<String> getStatMem() {
		return statMem;
	}

	public void setStatMem(Set<String> statMem) {
		this.statMem = statMem;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		MUCMessagePacket that = (MUCMessagePacket) o;

		if (statRead != that.statRead)
			return false;
		if (type != that.type)
			return false;
		// Set equality ignores order, so two packets holding the same members compare equal
		// whatever order they were added in.
		return statMem != null ? statMem.equals(that.statMem) : that.statMem == null;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (type != null ? type.hashCode() : 0);
		result = 31 * result + statRead;
		result = 31 * result + (statMem != null ? statMem.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		// Prints only the fields declared here, not the parent's content or ids.
		return "MUCMessagePacket{" + "type=" + type + ", statRead=" + statRead + ", statMem=" + statMem + '}';
	}
}
