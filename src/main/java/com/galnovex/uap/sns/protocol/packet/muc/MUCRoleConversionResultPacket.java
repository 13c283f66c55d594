/*
 * Role change notice carrying the affected members as MucMemberItem entries; memberItems is null
 * until setMemberItems stores a list.
 */
package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;

import java.util.List;

/**
 * 群成员身份变化
 */
public class MUCRoleConversionResultPacket extends BasicJumpPacket {

	private static final long serialVersionUID = 1L;

	private List<MucMemberItem> memberItems;

	public List<MucMemberItem> getMemberItems() {
		return memberItems;
	}

	public void setMemberItems(List<MucMemberItem> memberItems) {
		this.memberItems = memberItems;
	}
}
