/*
 * Request for one page of a cloud-disk directory: owner and dirId pick the directory, start and
 * size give the page window, and ts is the change cutoff.
 */
package com.galnovex.uap.sns.protocol.packet.attachment;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * 请求云盘目录的内容（分页，ts之后的变化）
 */
public class AttachmentRequestPacket extends BasicJumpPacket {

	private static final long serialVersionUID = 1L;

	private int start;

	private int size;

	private String owner;

	private String dirId;

	private long ts;

	public AttachmentRequestPacket() {
	}

	/**
	 * Sets only the page window and owner; dirId stays null and ts stays 0 unless their setters
	 * are called.
	 */
	public AttachmentRequestPacket(int start, int size, String owner) {
		this.start = start;
		this.size = size;
		this.owner = owner;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getDirId() {
		return dirId;
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}
}
