/*
 * Search request for cloud-disk files: keyword is the search text and owner picks whose files;
 * with no constructor of its own, both start null until set.
 */
package com.galnovex.uap.sns.protocol.packet.attachment;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * 按关键字搜索云盘文件
 */
public class AttachmentSearchPacket extends BasicJumpPacket {

	private static final long serialVersionUID = 1L;

	private String keyword;

	private String owner;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
}
