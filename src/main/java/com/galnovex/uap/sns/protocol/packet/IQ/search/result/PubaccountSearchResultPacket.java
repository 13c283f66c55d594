/*
 * Search answer holding a list of PubaccountItem; items starts null, so a packet whose setItems
 * was never called reports null rather than an empty list.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.search.result;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.PubaccountItem;

import java.util.List;

/**
 * 公共号搜索结果
 */
public class PubaccountSearchResultPacket extends BasicJumpPacket {

	private static final long serialVersionUID = 1L;

	private List<PubaccountItem> items;

	public List<PubaccountItem> getItems() {
		return items;
	}

	public void setItems(List<PubaccountItem> items) {
		this.items = items;
	}
}
