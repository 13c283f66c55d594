/*
 * Online push of user settings, with the same category and attribute map as the other two push
 * packets in this package; both start null.
 */
package com.galnovex.uap.sns.protocol.packet.support;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

import java.util.Map;

/**
 * 用户设置的在线推送：类别与属性
 */
public class UserProfileOnlineDeliverPacket extends BasicJumpPacket {

	private static final long serialVersionUID = 1L;

	private String category;

	/**
	 * Stored and returned as given, so changes to the map show in the packet.
	 */
	private Map<String, Object> attributes;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, Object> attributes) {
		this.attributes = attributes;
	}
}
