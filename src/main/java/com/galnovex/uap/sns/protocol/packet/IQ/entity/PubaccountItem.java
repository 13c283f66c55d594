/*
 * Serializable bean for one public account with jid, name, photo and an int type;
 * PubaccountItemsResultPacket carries a list of these.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.entity;

import java.io.Serializable;

/**
 * 公共号：jid、名称、头像与类型
 */
public class PubaccountItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String jid;

	private String name;

	private String photo;

	/**
	 * 0 until set.
	 */
	private int type;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
