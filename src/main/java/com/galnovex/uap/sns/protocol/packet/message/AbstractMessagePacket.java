/*
 * Holds the shared state of a chat message packet on top of BasicJumpPacket's id, sender and
 * recipient: content, a numeric content type, timestamp, receipt flag, packet and session version
 * numbers, space id and a chat kind. The short constructors chain down, filling in defaults step
 * by step, until they reach the seven-argument one, which alone calls the super constructor.
 * Equality and hashing cover every field declared here plus whatever the base class compares.
 * ContentType maps the stored integer to and from named kinds.
 */
package com.galnovex.uap.sns.protocol.packet.message;

import com.galnovex.uap.sns.protocol.jump.version.VersionPacket;
import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * 消息对象
 */
public abstract class AbstractMessagePacket extends BasicJumpPacket implements VersionPacket {

	private static final long serialVersionUID = 6015333466285676998L;

	/**
	 * Equals the name of the sessionVersion field below.
	 */
	public static final String SESSION_VERISON = "sessionVersion";

	//包类型
	private Type type = Type.chat;
	//消息内容类型
	protected int contentType = ContentType.TEXT.value();
	//消息内容
	protected String content;
	//消息时间戳
	protected Long dateline;
	//是否需要发送消息接收回执
	protected boolean receipts = true;
	//消息包版本号
	protected long packetVersion;

	//会话版本号
	protected long sessionVersion;

	private String spaceId;

	public AbstractMessagePacket() {
		super();
	}

	/**
	 * Every other constructor ends here. contentType must not be null, because its value() is read
	 * here. A null timestamp leaves dateline null.
	 */
	public AbstractMessagePacket(String id, String from, String to, ContentType contentType, String content,
			boolean receipts, Long timestamp) {
		super(id, from, to, true);
		// A null id keeps whatever id the super constructor left in place instead of overwriting
		// it.
		this.id = id != null ? id : this.id;
		this.content = content;
		this.contentType = contentType.value();
		this.receipts = receipts;
		this.dateline = timestamp;
	}

	/**
	 * The chain for (to, content) gives TEXT type, null from, receipts true, null id and null
	 * timestamp.
	 */
	public AbstractMessagePacket(String to, String content) {
		this(to, ContentType.TEXT, content);
	}

	public AbstractMessagePacket(String to, ContentType contentType, String content) {
		this(null, to, contentType, content);
	}

	public AbstractMessagePacket(String from, String to, ContentType contentType, String content) {
		this(from, to, contentType, content, true);
	}

	public AbstractMessagePacket(String from, String to, ContentType contentType, String content, boolean receipts) {
		this(null, from, to, contentType, content, receipts);
	}

	public AbstractMessagePacket(String id, String from, String to, ContentType contentType, String content,
			boolean receipts) {
		this(id, from, to, contentType, content, receipts, null);
	}

	/**
	 * content must not be null. A content type number with no matching constant becomes UNKNOWN,
	 * so contentType is stored as 0.
	 */
	public AbstractMessagePacket(String id, String from, String to, boolean receipts, MessageContent content) {
		this(id, from, to, ContentType.valueOf(content.getContentType()), content.getContent(), receipts,
				content.getDateline());
	}

	/**
	 * 消息内容
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 是否接收确认回执消息
	 */
	@Override
	public boolean isReceipts() {
		return receipts;
	}

	@Override
	public void setReceipts(boolean receipts) {
		this.receipts = receipts;
	}

	/**
	 * 消息内容类型
	 */
	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public Long getDateline() {
		return dateline;
	}

	public void setDateline(Long dateline) {
		this.dateline = dateline;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	@Override
	public long getPacketVersion() {
		return packetVersion;
	}

	@Override
	public void setPacketVersion(long packetVersion) {
		this.packetVersion = packetVersion;
	}

	@Override
	public long getSessionVersion() {
		return sessionVersion;
	}

	@Override
	public void setSessionVersion(long sessionVersion) {
		this.sessionVersion = sessionVersion;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Comparing exact classes means a MessagePacket and a MUCMessagePacket with equal fields
		// are never equal.
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		AbstractMessagePacket that = (AbstractMessagePacket) o;

		if (contentType != that.contentType)
			return false;
		if (receipts != that.receipts)
			return false;
		if (packetVersion != that.packetVersion)
			return false;
		if (sessionVersion != that.sessionVersion)
			return false;
		if (type != that.type)
			return false;
		if (content != null ? !content.equals(that.content) : that.content != null)
			return false;
		if (dateline != null ? !dateline.equals(that.dateline) : that.dateline != null)
			return false;
		return spaceId != null ? spaceId.equals(that.spaceId) : that.spaceId == null;

	}

	@Override
	public int hashCode() {
		// Starts from the base class hash, so base fields also affect the result. Longs are folded
		// by XOR of their two halves, for example packetVersion 1L<<32 gives (int) 0x100000001,
		// which is 1.
		int result = super.hashCode();
		result = 31 * result + (type != null ? type.hashCode() : 0);
		result = 31 * result + contentType;
		result = 31 * result + (content != null ? content.hashCode() : 0);
		result = 31 * result + (dateline != null ? dateline.hashCode() : 0);
		result = 31 * result + (receipts ? 1 : 0);
		result = 31 * result + (int) (packetVersion ^ (packetVersion >>> 32));
		result = 31 * result + (int) (sessionVersion ^ (sessionVersion >>> 32));
		result = 31 * result + (spaceId != null ? spaceId.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "AbstractMessagePacket [type=" + type + ", contentType=" + contentType + ", content=" + content
				+ ", dateline=" + dateline + ", receipts=" + receipts + ", packetVersion=" + packetVersion
				+ ", sessionVersion=" + sessionVersion + ", spaceId=" + spaceId + "]";
	}

	/**
	 * The kind of conversation a packet belongs to. It defaults to chat here, and MUCMessagePacket
	 * reports groupchat.
	 */
	public enum Type {

		chat(), groupchat(), pubaccount()

	}

	/**
	 * 消息内容类型
	 *
	 */
	public enum ContentType {

		/**
		 * Each constant's integer is what contentType stores, and valueOf(int) below maps it back.
		 */
		UNKNOWN(0), TEXT(2), FILE(4), IMAGE(8), SINGLE_MIXED(16), BATCH_MIXED(32), AUDIO(64), LOCATION(128),

		SHARE(256), CUSTOM(512), WHITEBOARD(1024), NETCONFERENCE(2048), LUCKY_MONEY(9), MICROVIDEO(10), VOTE(
				11), NOTICE(12), MESSSAGE_REVOKED(13), SHOP_ITEM(14), COMBINED(15);

		private int value;

		ContentType() {

		}

		ContentType(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		/**
		 * Scans all constants and returns the first whose value matches, so 8 gives IMAGE. An
		 * unmatched number such as 3 gives UNKNOWN rather than an exception. This overloads, and
		 * does not replace, the enum's built-in valueOf(String).
		 */
		public static ContentType valueOf(int type) {

			for (ContentType t : ContentType.values()) {
				if (type == t.value()) {
					return t;
				}
			}
			return UNKNOWN;
		}

	}

}
