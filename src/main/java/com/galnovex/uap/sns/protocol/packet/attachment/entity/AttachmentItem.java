/*
 * One cloud-disk file as carried inside the attachment packets: id, name, size, creator, download
 * count and creation time. The numbers are primitive longs, so an unset one reads 0, and the class
 * is Serializable like the packets that hold it.
 */
package com.galnovex.uap.sns.protocol.packet.attachment.entity;

import java.io.Serializable;

/**
 * 云盘文件
 */
public class AttachmentItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String attachId;

	private String name;

	private long size;

	private String creator;

	private long downloadCount;

	/**
	 * A long, not a Date as in MUCDetailInfoResultPacket; this class does not fix the unit.
	 */
	private long createDate;

	public String getAttachId() {
		return attachId;
	}

	public void setAttachId(String attachId) {
		this.attachId = attachId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public long getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(long downloadCount) {
		this.downloadCount = downloadCount;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
}
