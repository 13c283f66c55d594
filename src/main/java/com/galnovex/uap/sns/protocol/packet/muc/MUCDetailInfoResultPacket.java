/*
 * Group details sent along with a change: type tells which change, and the other fields describe
 * the group, such as name, photo, operator, owner, admin and member lists, cipher, creation date,
 * tags, member count and announcement. Every field starts unset: reference fields stay null, and
 * superLarge and numberOfMembers stay false and 0 until their setters run.
 */
package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MUCItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;

import java.util.Date;
import java.util.List;

/**
 * 群的详情及其变化（类型说明是哪种变化）
 */
public class MUCDetailInfoResultPacket extends BasicJumpPacket {

	private static final long serialVersionUID = 1L;

	/**
	 * Names the change; null unless set, since the field has no default.
	 */
	private Type type;

	private String naturalLanguageName;

	private String photo;

	private String operator;

	/**
	 * A list, unlike the single operator string, so several ids can be carried.
	 */
	private List<String> operhand;

	private List<String> owners;

	private List<String> admins;

	/**
	 * Members as MucMemberItem entries, while owners and admins are plain id strings.
	 */
	private List<MucMemberItem> members;

	private String cipher;

	private String qrCodeCreator;

	/**
	 * A java.util.Date, unlike the long createDate used by the attachment entities.
	 */
	private Date creationdate;

	/**
	 * An array rather than a List, stored and returned as the same array, so a caller's changes
	 * show in the packet.
	 */
	private String[] tag;

	/**
	 * Primitive, so false when never set; numberOfMembers likewise reads 0.
	 */
	private boolean superLarge;

	private int numberOfMembers;

	/**
	 * Typed by the nested MUCItem.Announcement, so it follows that class's shape.
	 */
	private MUCItem.Announcement announcement;

	public enum Type {
		create, invite, exit, modify, join, kickmember, announcement
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getNaturalLanguageName() {
		return naturalLanguageName;
	}

	public void setNaturalLanguageName(String naturalLanguageName) {
		this.naturalLanguageName = naturalLanguageName;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public List<String> getOperhand() {
		return operhand;
	}

	public void setOperhand(List<String> operhand) {
		this.operhand = operhand;
	}

	public List<String> getOwners() {
		return owners;
	}

	public void setOwners(List<String> owners) {
		this.owners = owners;
	}

	public List<String> getAdmins() {
		return admins;
	}

	public void setAdmins(List<String> admins) {
		this.admins = admins;
	}

	public List<MucMemberItem> getMembers() {
		return members;
	}

	public void setMembers(List<MucMemberItem> members) {
		this.members = members;
	}

	public String getCipher() {
		return cipher;
	}

	public void setCipher(String cipher) {
		this.cipher = cipher;
	}

	public String getQrCodeCreator() {
		return qrCodeCreator;
	}

	public void setQrCodeCreator(String qrCodeCreator) {
		this.qrCodeCreator = qrCodeCreator;
	}

	public Date getCreationdate() {
		return creationdate;
	}

	public void setCreationdate(Date creationdate) {
		this.creationdate = creationdate;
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

	public MUCItem.Announcement getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(MUCItem.Announcement announcement) {
		this.announcement = announcement;
	}
}
