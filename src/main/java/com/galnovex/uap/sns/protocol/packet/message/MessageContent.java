/*
 * Content type, text and a nullable Long timestamp, exposed through getters only; the class
 * declares no setters or constructor.
 */
package com.galnovex.uap.sns.protocol.packet.message;

/**
 * 消息内容：内容类型、内容与时间戳
 */
public class MessageContent {

	private int contentType;

	private String content;

	private Long dateline;

	public int getContentType() {
		return contentType;
	}

	public String getContent() {
		return content;
	}

	public Long getDateline() {
		return dateline;
	}
}
