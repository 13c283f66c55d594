/*
 * One page of a REST message list as filled by ParserFactory's decode: total count, start
 * position, page size, a version number and the decoded packets.
 */
package com.galnovex.uap.sns.protocol.parser.rest.entity;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

import java.util.List;

/**
 * REST消息列表的一页：总数、起始位置、本页条数、最新版本号与消息包
 */
public class PacketList {

	private int count;

	private int start;

	private int size;

	private long version;

	/**
	 * Null when the source had no packets array, and may hold fewer entries than size once unknown
	 * packet names are dropped.
	 */
	private List<JumpPacket> packets;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public List<JumpPacket> getPackets() {
		return packets;
	}

	public void setPackets(List<JumpPacket> packets) {
		this.packets = packets;
	}
}
