/*
 * A receipt that reports how far a message got, such as arrival on the server or being read,
 * identified by that message's id. The state is one of the Integer constants below. The dateline
 * is stamped with the current time at construction, and a session version can optionally be
 * attached.
 */
package com.galnovex.uap.sns.protocol.packet.message;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

import java.util.Date;

/**
 * 消息收发回执SNS对象
 *
 */
public class MessageReceiptsPacket extends BasicJumpPacket {

	private static final long serialVersionUID = 2485797353743604967L;

	/**
	 * 消息未到达服务器
	 */
	public static final Integer STATE_NOT_ARRIVAL = 0;

	/**
	 * 消息已到达服务器
	 */
	public static final Integer STATE_ARRIVAL = 1;

	/**
	 * 消息已到达对方终端
	 */
	public static final Integer STATE_CLIENT_ARRIVAL = null ;

	/**
	 * 消息已被读取
	 */
	public static final Integer STATE_READED = 2;
	//消息状态
	private Integer state;
	//消息处理时间戳
	private long dateline;
	//回执会话版本号
	private long sessionVersion;

	/**
	 * Leaves state null and both dateline and sessionVersion at 0 until setters fill them.
	 */
	public MessageReceiptsPacket() {

	}

	/**
	 * The null check runs only after the super constructor has already received the id, so a null
	 * id still reaches it before the exception is thrown.
	 */
	public MessageReceiptsPacket(String id, String from, String to, Integer state) {
		super(id, from, to, false);
		this.id = id;
		if (id == null) {
			throw new IllegalArgumentException("invalid receipts message id: can not be null.");
		}
		setState(state);
		// Milliseconds since the epoch at creation. This is not taken from the message being
		// acknowledged.
		setDateline(new Date().getTime());
	}

	/**
	 * Sets sessionVersion after the four-argument constructor has run, so id validation and time
	 * stamping happen first.
	 */
	public MessageReceiptsPacket(String id, String from, String to, Integer state, long sessionVersion) {
		this(id,from,to,state);
		setSessionVersion(sessionVersion);
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

    public long getSessionVersion() {
        return sessionVersion;
    }

    public void setSessionVersion(long sessionVersion) {
        this.sessionVersion = sessionVersion;
    }

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		MessageReceiptsPacket that = (MessageReceiptsPacket) o;

		if (dateline != that.dateline)
			return false;
		if (sessionVersion != that.sessionVersion)
			return false;
		return state != null ? state.equals(that.state) : that.state == null;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (state != null ? state.hashCode() : 0);
		result = 31 * result + (int) (dateline ^ (dateline >>> 32));
		result = 31 * result + (int) (sessionVersion ^ (sessionVersion >>> 32));
		return result;
	}

	@Override
	public String toString() {
		// Omits the base class's id, from and to.
		return "MessageReceiptsPacket{" + "state=" + state + ", dateline=" + dateline + ", sessionVersion="
				+ sessionVersion + '}';
	}
}
