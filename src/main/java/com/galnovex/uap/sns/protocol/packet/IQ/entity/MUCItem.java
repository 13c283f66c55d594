/*
 * Serializable bean for one group as listed by the server: its jid, name, collected value, tags,
 * super-large flag, member count and an optional announcement. ChatGroupProvider builds these from
 * the JSON items array, which fills them through the matching setters.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.entity;

import java.io.Serializable;

/**
 * 群列表中的一个群
 */
public class MUCItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String jid;

	private String name;

	private int collected;

	/**
	 * Null until set, with no empty default.
	 */
	private String[] tag;

	private boolean superLarge;

	private int numberOfMembers;

	/**
	 * Stays null when the source has no announcement.
	 */
	private Announcement announcement;

	/**
	 * 群公告
	 */
	public static class Announcement implements Serializable {

		/**
		 * Announcement must itself be Serializable, or serializing a MUCItem that holds one would
		 * fail with NotSerializableException.
		 */
		private static final long serialVersionUID = 1L;

		private String content;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCollected() {
		return collected;
	}

	public void setCollected(int collected) {
		this.collected = collected;
	}

	public String[] getTag() {
		return tag;
	}

	public void setTag(String[] tag) {
		this.tag = tag;
	}

	public boolean isSuperLarge() {
		return superLarge;
	}

	public void setSuperLarge(boolean superLarge) {
		this.superLarge = superLarge;
	}

	public int getNumberOfMembers() {
		return numberOfMembers;
	}

	public void setNumberOfMembers(int numberOfMembers) {
		this.numberOfMembers = numberOfMembers;
	}

	public Announcement getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(Announcement announcement) {
		this.announcement = announcement;
	}
}
