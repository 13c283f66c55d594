/*
 * A one-to-one chat message packet with no fields of its own. Each constructor forwards unchanged
 * to the matching AbstractMessagePacket constructor, so its kind stays the parent's default, chat.
 * Equality and hashing come from the parent, whose exact-class check keeps it from ever equalling
 * a group packet.
 */
package com.galnovex.uap.sns.protocol.packet.message;

public class MessagePacket extends AbstractMessagePacket {

	private static final long serialVersionUID = 7823850547936617454L;

	public MessagePacket() {
		super();
	}

	/**
	 * Gives a TEXT message with null sender, id and timestamp, and with receipts requested.
	 */
	public MessagePacket(String to, String content) {
		super(to, content);
	}

	public MessagePacket(String to, ContentType contentType, String content) {
		super(to, contentType, content);
	}

	public MessagePacket(String from, String to, ContentType contentType, String content, boolean receipts) {
		super(from, to, contentType, content, receipts);
	}

	public MessagePacket(String from, String to, ContentType contentType, String content) {
		super(from, to, contentType, content);
	}

	public MessagePacket(String id, String from, String to, ContentType contentType, String content, boolean receipts) {
		super(id, from, to, contentType, content, receipts);
	}

	public MessagePacket(String id, String from, String to, boolean receipts, MessageContent content) {
		super(id, from, to, receipts, content);
	}

	public MessagePacket(String id, String from, String to, ContentType contentType, String content,
			boolean receipts, Long timestamp) {
		super(id, from, to, contentType, content, receipts, timestamp);
	}

}
