/*
 * Outcome of a cloud-disk operation with an AttachmentItem slot and a DirectoryItem slot, each
 * null unless set, and ts, a primitive long that reads 0 when never set.
 */
package com.galnovex.uap.sns.protocol.packet.attachment;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.AttachmentItem;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.DirectoryItem;

/**
 * 云盘操作结果：操作后的文件或目录与时间戳
 */
public class OperationResultPacket extends BasicJumpPacket {

	private static final long serialVersionUID = 1L;

	private AttachmentItem attach;

	private DirectoryItem directory;

	private long ts;

	public AttachmentItem getAttach() {
		return attach;
	}

	public void setAttach(AttachmentItem attach) {
		this.attach = attach;
	}

	public DirectoryItem getDirectory() {
		return directory;
	}

	public void setDirectory(DirectoryItem directory) {
		this.directory = directory;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}
}
