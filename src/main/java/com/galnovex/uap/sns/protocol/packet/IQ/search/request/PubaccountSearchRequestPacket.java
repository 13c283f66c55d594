/*
 * Search request holding one keyword for public accounts; build it with the keyword or set it
 * later, since the no-argument form leaves it null.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.search.request;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * 按关键字搜索公共号
 */
public class PubaccountSearchRequestPacket extends BasicJumpPacket {

	private static final long serialVersionUID = 1L;

	private String keyword;

	public PubaccountSearchRequestPacket() {
	}

	public PubaccountSearchRequestPacket(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
