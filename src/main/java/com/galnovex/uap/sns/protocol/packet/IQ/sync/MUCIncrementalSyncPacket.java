/*
 * Group sync delta: items collects MUCSyncItem entries and removes collects ids, each list growing
 * one element at a time through addItem and addRemove.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.sync;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.sync.MUCSyncItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 群的增量同步：新增的群与删除的群id
 */
public class MUCIncrementalSyncPacket extends BasicJumpPacket {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty ArrayList so addItem works at once; after setItems, later addItem calls
	 * append to the list the caller passed in.
	 */
	private List<MUCSyncItem> items = new ArrayList<MUCSyncItem>();

	private List<String> removes = new ArrayList<String>();

	public void addItem(MUCSyncItem item) {
		items.add(item);
	}

	public void addRemove(String id) {
		removes.add(id);
	}

	public List<MUCSyncItem> getItems() {
		return items;
	}

	public void setItems(List<MUCSyncItem> items) {
		this.items = items;
	}

	public List<String> getRemoves() {
		return removes;
	}

	public void setRemoves(List<String> removes) {
		this.removes = removes;
	}
}
