/*
 * Shared fields for cloud-disk operations: which operation, the owner, the directory acted in, a
 * second directory id and a name. AttachmentOperationPacket adds a file id;
 * DirectoryOperationPacket adds nothing.
 */
package com.galnovex.uap.sns.protocol.packet.attachment;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * 云盘操作
 */
public abstract class OperationPacket extends BasicJumpPacket {

	private static final long serialVersionUID = 1L;

	private Operation operation;

	private String owner;

	private String dirId;

	/**
	 * Separate from dirId, so one packet can name two directories.
	 */
	private String newDirId;

	private String name;

	public enum Operation {
		create, delete, move, rename
	}

	public Operation getOperation() {
		return operation;
	}

	public void setOperation(Operation operation) {
		this.operation = operation;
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

	public String getNewDirId() {
		return newDirId;
	}

	public void setNewDirId(String newDirId) {
		this.newDirId = newDirId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
