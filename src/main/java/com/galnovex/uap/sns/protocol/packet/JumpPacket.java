/*
 * Base of the wire packets: the id, from, to and error fields every subclass shares, and toJson,
 * which writes an object's properties plus its short class name as one JSON string.
 * ParserFactory's decoder reverses this by prefixing the short name with PACKET_PACKAGE to find
 * the class again.
 */
package com.galnovex.uap.sns.protocol.packet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 协议包基类：包id、发送方、接收方；应答包出错时带错误信息。
 * 线上格式见 org.jump.JUMPConnection。
 */
public abstract class JumpPacket implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 包类名去掉此前缀即线上的包名，如 "message.MessagePacket"
	 */
	public static final String PACKET_PACKAGE = "com.galnovex.uap.sns.protocol.packet.";

	protected String id;

	private String from;

	private String to;

	private String error;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	/**
	 * 线上的一行：包的属性加上包名 "packet"
	 */
	public String toJson() {
		JSONObject json = (JSONObject) JSON.toJSON(this);
		// Runs after the bean conversion, so it replaces any property also named packet; the class
		// must sit under PACKET_PACKAGE, e.g. attachment.AttachmentRequestPacket is what remains
		// of the full name.
		json.put("packet", getClass().getName().substring(PACKET_PACKAGE.length()));
		return json.toJSONString();
	}
}
