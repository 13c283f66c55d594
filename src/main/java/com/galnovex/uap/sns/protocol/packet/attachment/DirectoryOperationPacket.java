/*
 * Directory operation that adds nothing to the fields of OperationPacket.
 */
package com.galnovex.uap.sns.protocol.packet.attachment;

/**
 * 云盘目录操作
 */
public class DirectoryOperationPacket extends OperationPacket {

	private static final long serialVersionUID = 1L;
}
