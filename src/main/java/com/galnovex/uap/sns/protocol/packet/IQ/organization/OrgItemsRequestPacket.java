/*
 * Request naming one department by parentId; OrgItemsResultPacket carries a field of the same name
 * next to the children it lists.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.organization;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * 请求一个部门的下级
 */
public class OrgItemsRequestPacket extends BasicJumpPacket {

	private static final long serialVersionUID = 1L;

	private String parentId;

	/**
	 * Leaves parentId null so fastjson can build the packet before it sets the fields.
	 */
	public OrgItemsRequestPacket() {
	}

	public OrgItemsRequestPacket(String parentId) {
		this.parentId = parentId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
