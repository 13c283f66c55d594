/*
 * Cloud-disk operation on one file: the fields of OperationPacket plus attachId naming that file.
 */
package com.galnovex.uap.sns.protocol.packet.attachment;

/**
 * 云盘文件操作
 */
public class AttachmentOperationPacket extends OperationPacket {

	private static final long serialVersionUID = 1L;

	private String attachId;

	public String getAttachId() {
		return attachId;
	}

	public void setAttachId(String attachId) {
		this.attachId = attachId;
	}
}
