/*
 * Profile card packet whose type selects get or set; it carries a UserItem card, a numeric code
 * and the names of the fields that may be edited.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.vcard;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;

import java.util.List;

/**
 * 名片：get 取（发往用户jid，应答带名片与可修改的字段，用户不存在时code为404），set 改
 */
public class VCardPacket extends BasicJumpPacket {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to get, so a packet from either constructor asks for a card unless setType changes
	 * it.
	 */
	private Type type = Type.get;

	/**
	 * A primitive int, so it reads 0 when never set.
	 */
	private int code;

	private List<String> enableFields;

	private UserItem vcard;

	public enum Type {
		get, set
	}

	public VCardPacket() {
	}

	public VCardPacket(UserItem vcard) {
		this.vcard = vcard;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<String> getEnableFields() {
		return enableFields;
	}

	public void setEnableFields(List<String> enableFields) {
		this.enableFields = enableFields;
	}

	public UserItem getVcard() {
		return vcard;
	}

	public void setVcard(UserItem vcard) {
		this.vcard = vcard;
	}
}
