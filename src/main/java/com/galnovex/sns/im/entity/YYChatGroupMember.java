/*
 * Models one member of a group chat, built from a protocol MucMemberItem or from a database row,
 * and written back with toContentValues. Name and photo are kept in the BaseEntity field map, and
 * a linked YYUser, when present, takes priority for the photo and fills in a missing name.
 * Affiliation is kept as the int value of MucMemberItem.Affiliation, which isOwner and isAdmin
 * compare against.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;

import org.jump.util.StringUtils;

/**
 * 群聊成员实体
 */
public class YYChatGroupMember extends BaseEntity implements BaseColumns, IUser {

	private static final long serialVersionUID = -5759566688707179330L;

	/**
	 * Column names shared by toContentValues and the Cursor constructor. "id" is the member, while
	 * "user_id" is the session user who owns the row.
	 */
	public static final String MEMBER_ID = "id";
	public static final String MEMBER_NAME = "name";
	public static final String MEMBER_PHOTO = "photo";
	public static final String CHAT_GROUP_ID = "chat_group_id";
	public static final String USER_ID = "user_id";
	public static final String AFFILIATION = "affiliation";


	private String memberId;
	private String chatGroupId;

	/**
	 * The current session user that owns this record, not the member.
	 */
	private String userId;
	private YYUser user;

	private int affiliation;//MUCMemberItem.Affiliation
	/**
	 * Neither stored nor read from the database, but it takes part in equals and hashCode.
	 */
	private int order;
	
	/**
	 * Leaves every field null or 0. Affiliation 0 is tested only against the owner and admin
	 * values.
	 */
	public YYChatGroupMember(){		
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getAffiliation() {
		return affiliation;
	}

	public void setAffiliation(int affiliation) {
		this.affiliation = affiliation;
	}

	public boolean isOwner(){
		return affiliation == MucMemberItem.Affiliation.owner.getValue();
	}

	public boolean isAdmin(){
		return affiliation ==  MucMemberItem.Affiliation.admin.getValue();
	}


	public void setUser(YYUser user) {
		this.user = user;
	}

	public YYUser getUser() {
		return user;
	}

	/**
	 * memberId is normalized with getBareId, but mucid is kept exactly as passed. The item's
	 * affiliation must be non-null because getValue is called on it.
	 */
	public YYChatGroupMember(MucMemberItem member, String mucid) {
		this.memberId = JUMPHelper.getBareId(member.getJid());
		// Name and photo go into the field map, so the getters can fall back to the linked user.
		setFieldValue(MEMBER_PHOTO,member.getPhoto());
		setFieldValue(MEMBER_NAME,member.getName());
		this.chatGroupId = mucid;
		this.userId = YYIMSessionManager.getInstance().getUserId();
		this.affiliation = member.getAffiliation().getValue();
	}

	public YYChatGroupMember(Cursor cursor) {
		this.memberId = JUMPHelper.getBareId(YMDbUtil.getString(cursor,
				MEMBER_ID));
		setFieldValue(MEMBER_PHOTO,YMDbUtil.getString(cursor,MEMBER_PHOTO));
		setFieldValue(MEMBER_NAME,YMDbUtil.getString(cursor,MEMBER_NAME));
		this.setChatGroupId(JUMPHelper.getBareId(YMDbUtil.getString(cursor,
				CHAT_GROUP_ID)));
		this.setUserId(JUMPHelper.getBareId(YMDbUtil.getString(cursor,
				USER_ID)));
		// The linked user is looked up by member id while the object is built. It may be null, and
		// the getters then use the stored values.
		this.user = YYIMChatManager.getInstance().queryUser(this.memberId);
		this.affiliation = YMDbUtil.getInt(cursor,AFFILIATION);
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String userId) {
		this.memberId = userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * 获取成员头像
	 * 
	 * @return
	 */
	public String getMemebrPhoto() {
		// The user's avatar wins over the stored photo. The result is "" rather than null when
		// neither is present.
		if(getUser() != null && !TextUtils.isEmpty(getUser().getAvatar())){
			return getUser().getAvatar();
		}
		String photo = (String) getFieldValue(MEMBER_PHOTO);
		return TextUtils.isEmpty(photo) ? "" : photo;
	}

	public void setMemberPhoto(String photo) {
		setFieldValue(MEMBER_PHOTO,photo);
	}

	/**
	 * 获取群成员名称
	 * 
	 * @return
	 */
	public String getMemberName() {
		// The stored name is used first, and the user's name only when the stored one is empty.
		// The result can still be null or empty when both are missing.
		String name = (String) getFieldValue(MEMBER_NAME);
		if(StringUtils.isEmpty(name) && getUser() != null && !TextUtils.isEmpty(getUser().getName()))
			name = getUser().getName();
		return name;
	}

	public void setMemberName(String name) {
		setFieldValue(MEMBER_NAME,name);
	}

	public String getChatGroupId() {
		return chatGroupId;
	}

	public void setChatGroupId(String chatGroupId) {
		this.chatGroupId = chatGroupId;
	}

	/**
	 * 将member转化为contentValues
	 * 
	 * @return
	 */
	public ContentValues toContentValues() {
		// The photo column is filled from the user's avatar, and from the stored photo when the
		// user has no avatar. The ids are written in full form.
		ContentValues contentValues = new ContentValues();
		contentValues.put(MEMBER_ID, JUMPHelper.getFullId(getMemberId()));
		// getName resolves through getMemberName, so this column may receive the linked user's
		// name.
		contentValues.put(MEMBER_NAME, getName());
		contentValues.put(MEMBER_PHOTO, getMemebrPhoto());
		contentValues
				.put(CHAT_GROUP_ID, JUMPHelper.getFullId(getChatGroupId()));
		contentValues.put(USER_ID, JUMPHelper.getFullId(getUserId()));
		contentValues.put(AFFILIATION, getAffiliation());
		return contentValues;
	}

	@Override
	public String getName() {
		return getMemberName();
	}

	@Override
	public String getId() {
		return getMemberId();
	}

	@Override
	public String getIcon() {
		// The same value as getMemebrPhoto, so the icon is never null.
		return getMemebrPhoto();
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof YYChatGroupMember)) return false;
		if (!super.equals(o)) return false;

		YYChatGroupMember that = (YYChatGroupMember) o;

		// Compares affiliation, order, ids and the linked user. Name and photo are not compared
		// here.
		if (getAffiliation() != that.getAffiliation()) return false;
		if (getOrder() != that.getOrder()) return false;
		if (getMemberId() != null ? !getMemberId().equals(that.getMemberId()) : that.getMemberId() != null)
			return false;
		if (getChatGroupId() != null ? !getChatGroupId().equals(that.getChatGroupId()) : that.getChatGroupId() != null)
			return false;
		if (getUserId() != null ? !getUserId().equals(that.getUserId()) : that.getUserId() != null) return false;
		return getUser() != null ? getUser().equals(that.getUser()) : that.getUser() == null;

	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal members hash alike.
		int result = super.hashCode();
		result = 31 * result + (getMemberId() != null ? getMemberId().hashCode() : 0);
		result = 31 * result + (getChatGroupId() != null ? getChatGroupId().hashCode() : 0);
		result = 31 * result + (getUserId() != null ? getUserId().hashCode() : 0);
		result = 31 * result + (getUser() != null ? getUser().hashCode() : 0);
		result = 31 * result + getAffiliation();
		result = 31 * result + getOrder();
		return result;
	}
}
