/*
 * Search answer listing matching files as AttachmentItem, the same entity AttachmentResultPacket
 * uses; the list is null until setAttachs stores one.
 */
package com.galnovex.uap.sns.protocol.packet.attachment;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.AttachmentItem;

import java.util.List;

/**
 * 云盘文件搜索结果
 */
public class AttachmentSearchResultPacket extends BasicJumpPacket {

	private static final long serialVersionUID = 1L;

	private List<AttachmentItem> attachs;

	public List<AttachmentItem> getAttachs() {
		return attachs;
	}

	public void setAttachs(List<AttachmentItem> attachs) {
		this.attachs = attachs;
	}
}
