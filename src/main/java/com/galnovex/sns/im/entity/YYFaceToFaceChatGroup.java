/*
 * Holds a group chat created face to face, filled from either a notification packet or a group
 * detail packet. Each protocol member is turned into a YYChatGroupMember tied to the packet's from
 * address. YYChatGroup's face-to-face constructor reads the name, mucid, members and photo from
 * this object.
 */
package com.galnovex.sns.im.entity;

import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.galnovex.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCFaceNotifyPacket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 面对面建群实体类
 *
 */
public class YYFaceToFaceChatGroup implements Serializable {
	/**
	 * 默认群聊名称
	 */
	private static final String NORMAL_NAME = "群聊";
	/**
	 * Neither constructor sets a name, so it stays the default until setChatGroupName is called.
	 */
	private String chatGroupName = NORMAL_NAME;

	private String operator;   //建群操作者
	private String cipher;//建群暗号
	/**
	 * The packet's from address as received; YYChatGroup reduces it with getBareId.
	 */
	private String mucid;   //群id
	private List<YYChatGroupMember> members;//群成员
	private List<String> admins;//管理员
	private List<String> owners;//群主
	private String photo; //群头像
	private String qrCode; //二维码信息

	/**
	 * Fills only operator, cipher, mucid and members, so admins, owners, photo and qrCode stay
	 * null.
	 */
	public YYFaceToFaceChatGroup(MUCFaceNotifyPacket facePacket){
		this.operator = facePacket.getOperator();
		this.cipher = facePacket.getCipher();
		this.mucid = facePacket.getFrom();
		this.members = new ArrayList<YYChatGroupMember>();
		List<MucMemberItem> mucMemberItemList = facePacket.getMembers();
		// The packet's member list is iterated directly and so must not be null. Each member gets
		// this.mucid unchanged as its group id.
		for(MucMemberItem mm :mucMemberItemList){
			YYChatGroupMember yyChatGroupMember = new YYChatGroupMember(mm,this.mucid);
			this.members.add(yyChatGroupMember);
		}
	}

	/**
	 * Also fills admins, owners, photo and qrCode, using the lists exactly as the packet returns
	 * them.
	 */
	public YYFaceToFaceChatGroup(MUCDetailInfoResultPacket infoResultPacket) {
		this.operator = infoResultPacket.getOperator();
		this.cipher = infoResultPacket.getCipher();
		this.mucid = infoResultPacket.getFrom();
		this.admins = infoResultPacket.getAdmins();
		this.owners = infoResultPacket.getOwners();
		this.photo = infoResultPacket.getPhoto();
		this.qrCode = infoResultPacket.getQrCodeCreator();
		this.members = new ArrayList<YYChatGroupMember>();
		List<MucMemberItem> mucMemberItemList = infoResultPacket.getMembers();
		for(MucMemberItem mm :mucMemberItemList){
			YYChatGroupMember yyChatGroupMember = new YYChatGroupMember(mm,this.mucid);
			this.members.add(yyChatGroupMember);
		}
	}


	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getCipher() {
		return cipher;
	}

	public void setCipher(String cipher) {
		this.cipher = cipher;
	}

	public String getMucid() {
		return mucid;
	}

	public void setMucid(String mucid) {
		this.mucid = mucid;
	}

	public List<YYChatGroupMember> getMembers() {
		return members;
	}

	/**
	 * Replaces the list. A null list is counted as 0 members by YYChatGroup.
	 */
	public void setMembers(List<YYChatGroupMember> members) {
		this.members = members;
	}

	public List<String> getAdmins() {
		return admins;
	}

	public void setAdmins(List<String> admins) {
		this.admins = admins;
	}

	public List<String> getOwners() {
		return owners;
	}

	public void setOwners(List<String> owners) {
		this.owners = owners;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public String getChatGroupName() {
		return chatGroupName;
	}

	public void setChatGroupName(String chatGroupName) {
		this.chatGroupName = chatGroupName;
	}
}
