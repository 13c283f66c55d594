/*
 * Answer with a directory's contents: the owner and dirId it describes, files and subdirectories
 * in two separate lists, a status code, an admin value and a timestamp. Both lists start null
 * until set.
 */
package com.galnovex.uap.sns.protocol.packet.attachment;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.AttachmentItem;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.DirectoryItem;

import java.util.List;

/**
 * 云盘目录的内容
 */
public class AttachmentResultPacket extends BasicJumpPacket {

	private static final long serialVersionUID = 1L;

	private int code;

	/**
	 * Integer rather than int, so it can be null when not sent, while code defaults to 0.
	 */
	private Integer admin;

	private String owner;

	private String dirId;

	/**
	 * Long here, unlike the primitive long ts in AttachmentRequestPacket, so an absent value stays
	 * null instead of reading 0.
	 */
	private Long ts;

	private List<AttachmentItem> attachs;

	private List<DirectoryItem> dirs;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Integer getAdmin() {
		return admin;
	}

	public void setAdmin(Integer admin) {
		this.admin = admin;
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

	public Long getTs() {
		return ts;
	}

	public void setTs(Long ts) {
		this.ts = ts;
	}

	public List<AttachmentItem> getAttachs() {
		return attachs;
	}

	public void setAttachs(List<AttachmentItem> attachs) {
		this.attachs = attachs;
	}

	public List<DirectoryItem> getDirs() {
		return dirs;
	}

	public void setDirs(List<DirectoryItem> dirs) {
		this.dirs = dirs;
	}
}
