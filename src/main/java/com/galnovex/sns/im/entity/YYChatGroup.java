/*
 * Models one group chat as the current user sees it. It can be built from a server detail packet,
 * a face-to-face group, a group list item, a bare id and name, or a local database row, and
 * toContentValue turns it back into a row. Ids are written with getFullId and reduced with
 * getBareId on read. The super-large flag is stored as a SupperGroupType ordinal, and tags are
 * spread over five fixed columns. The join state is not stored, so every group read from a cursor
 * counts as joined.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MUCItem;
import com.galnovex.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;

import java.util.Arrays;

import org.jump.util.StringUtils;

/**
 * 群聊实体
 */
public class YYChatGroup extends BaseEntity implements BaseColumns, IUser {

	private static final long serialVersionUID = 7864669787778762191L;

	/**
	 * Column names shared by toContentValue and the Cursor constructor. "jid" holds the owning
	 * session user's id, not the group's id.
	 */
	public static final String USER_ID = "jid";
	public static final String CHAT_GROUP_NAME = "chat_group_name";
	public static final String CHAT_GROUP_ID = "chat_group_id";
	public static final String CHAT_GROUP_TYPE = "chat_group_type";
	public static final String MEMBER_COUNT = "MEMBER_COUNT";
	/**
	 * Holds a SupperGroupType ordinal (0 or 1), not a boolean.
	 */
	public static final String IS_SUPPER_CHATGROUP = "IS_SUPPER_CHATGROUP";

	/**
	 * Five fixed tag columns: at most five tags are written, and reading always yields a five-slot
	 * array.
	 */
	public static final String TAG1="tag1";
	public static final String TAG2="tag2";
	public static final String TAG3="tag3";
	public static final String TAG4="tag4";
	public static final String TAG5="tag5";
	public static final String ANNOUNCEMENT="announcement";

	private String userId;// 我的userId
	private String chatGroupName;// 群聊名字
	private String chatGroupId;// 群聊id
	/**
	 * Not written by toContentValue.
	 */
	private int state;// 是否已经加入该群 1- 加入 0-未加入
	private int type;// 群聊分类 0-普通 1-收藏
	private String[] tags;//群聊的标签
	private int memberCount;//群聊的成员数
	private boolean isSupperChatGroup;//是否是超大群
	private String announcement;//群公告
	private String photo; // 群头像

	/**
	 * The ordinals are what IS_SUPPER_CHATGROUP stores, so reordering these constants changes the
	 * meaning of rows already saved.
	 */
	public enum SupperGroupType{
		common,//普通群
		supper;//超大群
	}

	public static final int COMMON_TYPE = 0;
	public static final int COLLECT_TYPE = 1;

	public static final int STATE_JOIN = 1;
	public static final int STATE_UNJOIN = 0;
	
	/**
	 * Only userId is filled, from the current session; state and type keep 0, which is
	 * STATE_UNJOIN and COMMON_TYPE.
	 */
	public YYChatGroup(){
		userId = YYIMSessionManager.getInstance().getUserId();
	}
	
	/**
	 * 高级接口回调的group 转化为yygroup
	 * 
	 * @param groupInfo
	 */
	public YYChatGroup(MUCDetailInfoResultPacket groupInfo) {
		// The collected flag comes from the local chat manager rather than the packet, and state
		// is set to STATE_JOIN unconditionally.
		this.userId =  YYIMSessionManager.getInstance().getUserId();
		// Normalized with getBareId, as the Cursor constructor does on read, so ids from both
		// sources compare equal.
		this.chatGroupId = JUMPHelper.getBareId(groupInfo.getFrom());
		this.chatGroupName = groupInfo.getNaturalLanguageName();
		boolean isCollect = YYIMChatManager.getInstance()
				.isCollectedChatGroup(this.chatGroupId);
		this.setType(isCollect ? COLLECT_TYPE : COMMON_TYPE);
		this.setState(YYChatGroup.STATE_JOIN);
		tags=groupInfo.getTag();
		isSupperChatGroup = groupInfo.isSuperLarge();
		memberCount = groupInfo.getNumberOfMembers();
		// The announcement stays null when the packet carries none.
		if( groupInfo.getAnnouncement()!=null){
			announcement = groupInfo.getAnnouncement().getContent();
		}
	}

	/**
	 * 面对面建群的群信息
	 */
	public YYChatGroup(YYFaceToFaceChatGroup faceToFaceChatGroup){
		// The face-to-face group's name is its default placeholder unless it was set there. Tags
		// and announcement stay null.
		this.chatGroupName = faceToFaceChatGroup.getChatGroupName();
		this.userId =  YYIMSessionManager.getInstance().getUserId();
		this.chatGroupId = JUMPHelper.getBareId(faceToFaceChatGroup.getMucid());
		this.setType(COMMON_TYPE);
		this.setState(STATE_JOIN);
		isSupperChatGroup = false;
		// A null member list counts as 0 members.
		this.memberCount = faceToFaceChatGroup.getMembers()!=null?faceToFaceChatGroup.getMembers().size():0;
		// Only this constructor sets photo, and neither toContentValue nor the Cursor constructor
		// carries it.
		this.photo = faceToFaceChatGroup.getPhoto();
	}

	/**
	 * 用group的xml转化本地的group
	 * @param group
	 */
	public YYChatGroup(MUCItem group){
		this.userId =  YYIMSessionManager.getInstance().getUserId();
		this.chatGroupName = group.getName();
		this.chatGroupId = JUMPHelper.getBareId(group.getJid());
		// The item's collected value is used unchanged as the type int.
		this.setType(group.getCollected());
		tags=group.getTag();
		// Joined only if the chat manager already finds a group under this bare id; a null lookup
		// gives STATE_UNJOIN.
		this.setState(YYIMChatManager.getInstance().getChatGroupById(chatGroupId)==null?STATE_UNJOIN:STATE_JOIN);
		isSupperChatGroup = group.isSuperLarge();
		memberCount = group.getNumberOfMembers();
		if(group.getAnnouncement()!=null){
			announcement = group.getAnnouncement().getContent();
		}
	}

	public YYChatGroup(String chatGroupId, String chatGroupName) {
		this.userId = YYIMSessionManager.getInstance().getUserId();
		this.chatGroupName = chatGroupName;
		// Uses StringUtils.parseBareName here, where the other constructors use
		// JUMPHelper.getBareId.
		this.chatGroupId = StringUtils.parseBareName(chatGroupId);
		boolean isCollect = YYIMChatManager.getInstance()
				.isCollectedChatGroup(this.chatGroupId);
		this.setType(isCollect ? COLLECT_TYPE : COMMON_TYPE);
		this.setState(YYChatGroup.STATE_JOIN);
		// Defaults for a group known only by id and name: not super-large, 0 members, and an empty
		// announcement rather than null.
		isSupperChatGroup = false;
		memberCount = 0;
		announcement = "";
	}

	/**
	 * 采用游标构造群组对象
	 * 
	 * @param cursor
	 */
	public YYChatGroup(Cursor cursor) {
		// Ids are stored in full form by toContentValue, so they are reduced with getBareId here.
		this.userId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, USER_ID));
		this.chatGroupId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, CHAT_GROUP_ID));
		this.chatGroupName = YMDbUtil.getString(cursor, CHAT_GROUP_NAME);
		this.type = YMDbUtil.getInt(cursor, CHAT_GROUP_TYPE);
		tags= new String[5];
		tags[0]=YMDbUtil.getString(cursor, TAG1);
		tags[1]=YMDbUtil.getString(cursor, TAG2);
		tags[2]=YMDbUtil.getString(cursor, TAG3);
		tags[3]=YMDbUtil.getString(cursor, TAG4);
		tags[4]=YMDbUtil.getString(cursor, TAG5);
		// State has no column, so any row loaded here is treated as joined.
		this.setState(YYChatGroup.STATE_JOIN);
		memberCount =  YMDbUtil.getInt(cursor, MEMBER_COUNT);
		// Only the stored value 1 (supper's ordinal) gives true; 0 or any other number gives
		// false.
		isSupperChatGroup = YMDbUtil.getInt(cursor, IS_SUPPER_CHATGROUP)==SupperGroupType.supper.ordinal()?true:false;
		announcement =  YMDbUtil.getString(cursor, ANNOUNCEMENT);
	}

	public boolean isSupperChatGroup() {
		return isSupperChatGroup;
	}

	public void setIsSupperChatGroup(boolean isSupperChatGroup) {
		this.isSupperChatGroup = isSupperChatGroup;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	/**
	 * @param chat_group_type
	 *            聊天类型
	 */
	public void setType(int chat_group_type) {
		this.type = chat_group_type;
	}

	public int getType() {
		return type;
	}

	public String[] getTags() {
		return tags;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Sets userId, not the group id, even though getId returns the chat group id.
	 */
	public void setId(String id) {
		this.userId = id;
	}

	/**
	 * 获取群名称
	 * 
	 * @return
	 */
	public String getChatGroupName() {
		return chatGroupName;
	}

	public void setChatGroupName(String chatGroupName) {
		this.chatGroupName = chatGroupName;
	}

	public String getChatGroupId() {
		return chatGroupId;
	}

	public void setChatGroupId(String chatGroupId) {
		this.chatGroupId = chatGroupId;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public ContentValues toContentValue() {
		ContentValues contentValues = new ContentValues();

		contentValues.put(USER_ID, JUMPHelper.getFullId(getUserId()));
		contentValues.put(CHAT_GROUP_ID, JUMPHelper.getFullId(chatGroupId));
		contentValues.put(CHAT_GROUP_NAME, chatGroupName);
		contentValues.put(CHAT_GROUP_TYPE, getType());
		// For example, true is stored as 1 and false as 0.
		contentValues.put(IS_SUPPER_CHATGROUP, isSupperChatGroup()?SupperGroupType.supper.ordinal():SupperGroupType.common.ordinal());
		contentValues.put(MEMBER_COUNT,getMemberCount());
		contentValues.put(ANNOUNCEMENT,getAnnouncement());
		// With no tags, all five columns get empty strings, so no tag column is left unset.
		if(tags==null){
			contentValues.put(TAG1, "");
			contentValues.put(TAG2, "");
			contentValues.put(TAG3, "");
			contentValues.put(TAG4, "");
			contentValues.put(TAG5, "");
		}else {
			// Index i maps to column TAG(i+1), and tags beyond the fifth are ignored. Example:
			// {"a","b"} gives TAG1 "a", TAG2 "b", and "" for TAG3 to TAG5.
			for (int i=0;i<5;i++) {
				switch (i){
					case 0:
						if(tags.length>i) {
							contentValues.put(TAG1, tags[i]);
						}else{
							contentValues.put(TAG1, "");
						}
						break;
					case 1:
						if(tags.length>i) {
							contentValues.put(TAG2, tags[i]);
						}else{
							contentValues.put(TAG2, "");
						}
						break;
					case 2:
						if(tags.length>i) {
							contentValues.put(TAG3, tags[i]);
						}else{
							contentValues.put(TAG3, "");
						}
						break;
					case 3:
						if(tags.length>i) {
							contentValues.put(TAG4, tags[i]);
						}else{
							contentValues.put(TAG4, "");
						}
						break;
					case 4:
						if(tags.length>i) {
							contentValues.put(TAG5, tags[i]);
						}else{
							contentValues.put(TAG5, "");
						}
						break;
				}
			}
		}

		return contentValues;
	}


	@Override
	public String getName() {
		return getChatGroupName();
	}

	@Override
	public String getId() {
		return getChatGroupId();
	}

	@Override
	public String getIcon() {
		// Groups expose no icon through IUser, so the photo field is not returned here.
		return null;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Only STATE_JOIN counts as joined.
	 */
	public boolean isJoined() {
		return state == STATE_JOIN;
	}

	@Override
	public String toString() {
		return "YYChatGroup{" +
				"userId='" + userId + '\'' +
				", chatGroupName='" + chatGroupName + '\'' +
				", chatGroupId='" + chatGroupId + '\'' +
				", state=" + state +
				", type=" + type +
				", tags=" + Arrays.toString(tags) +
				", memberCount=" + memberCount +
				", isSupperChatGroup=" + isSupperChatGroup +
				", announcement=" + announcement +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof YYChatGroup)) return false;
		// The BaseEntity part must match as well before the group fields are compared.
		if (!super.equals(o)) return false;

		YYChatGroup that = (YYChatGroup) o;

		// Compares state, type, count, flag, ids, name, tags (by content, via Arrays.equals) and
		// announcement; photo is not compared.
		if (getState() != that.getState()) return false;
		if (getType() != that.getType()) return false;
		if (getMemberCount() != that.getMemberCount()) return false;
		if (isSupperChatGroup() != that.isSupperChatGroup()) return false;
		if (getUserId() != null ? !getUserId().equals(that.getUserId()) : that.getUserId() != null) return false;
		if (getChatGroupName() != null ? !getChatGroupName().equals(that.getChatGroupName()) : that.getChatGroupName() != null)
			return false;
		if (getChatGroupId() != null ? !getChatGroupId().equals(that.getChatGroupId()) : that.getChatGroupId() != null)
			return false;
		if (!Arrays.equals(getTags(), that.getTags())) return false;
		return getAnnouncement() != null ? getAnnouncement().equals(that.getAnnouncement()) : that.getAnnouncement() == null;

	}

	@Override
	public int hashCode() {
		// Combines the same fields as equals, with tags hashed by content, so equal groups get
		// equal hashes.
		int result = super.hashCode();
		result = 31 * result + (getUserId() != null ? getUserId().hashCode() : 0);
		result = 31 * result + (getChatGroupName() != null ? getChatGroupName().hashCode() : 0);
		result = 31 * result + (getChatGroupId() != null ? getChatGroupId().hashCode() : 0);
		result = 31 * result + getState();
		result = 31 * result + getType();
		result = 31 * result + (getTags() != null ? Arrays.hashCode(getTags()) : 0);
		result = 31 * result + getMemberCount();
		result = 31 * result + (isSupperChatGroup() ? 1 : 0);
		result = 31 * result + (getAnnouncement() != null ? getAnnouncement().hashCode() : 0);
		return result;
	}
}
