/*
 * Face-to-face group update naming who acted and the resulting member list, on top of the
 * operation type and cipher from AbstactMUCFacePacket.
 */
package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;

import java.util.List;

/**
 * 面对面建群的成员变化
 */
public class MUCFaceNotifyPacket extends AbstactMUCFacePacket {

	private static final long serialVersionUID = 1L;

	private String operator;

	private List<MucMemberItem> members;

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public List<MucMemberItem> getMembers() {
		return members;
	}

	public void setMembers(List<MucMemberItem> members) {
		this.members = members;
	}
}
