/*
 * One cloud-disk directory: id, name and creation time, the directory counterpart of
 * AttachmentItem; createDate is a primitive long, so it reads 0 when never set.
 */
package com.galnovex.uap.sns.protocol.packet.attachment.entity;

import java.io.Serializable;

/**
 * 云盘目录
 */
public class DirectoryItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dirId;

	private String name;

	private long createDate;

	public String getDirId() {
		return dirId;
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
}
