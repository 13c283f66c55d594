/*
 * Serializable bean for one group member: jid, name, photo and an affiliation enum whose numeric
 * value ranks owner 0, admin 1 and member 2.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.entity;

import java.io.Serializable;

/**
 * 群成员：jid、名称、头像与身份
 */
public class MucMemberItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String jid;

	private String name;

	private String photo;

	/**
	 * Null until set, so callers must check it before calling getValue().
	 */
	private Affiliation affiliation;

	/**
	 * 成员身份，值越小权限越高（成员表按此排序）
	 */
	public enum Affiliation {
		owner(0), admin(1), member(2);

		/**
		 * Fixed for each constant, so sorting by this value puts owners first and plain members
		 * last.
		 */
		private final int value;

		Affiliation(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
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

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public Affiliation getAffiliation() {
		return affiliation;
	}

	public void setAffiliation(Affiliation affiliation) {
		this.affiliation = affiliation;
	}
}
