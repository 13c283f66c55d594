/*
 * Keeps the local chat-group store in step with group events pushed over the JUMP connection, and
 * forwards admin and announcement edits to a REST helper. monitor registers four listeners, one
 * per reply packet type, and cancelMonitor removes the same four. Detail-info packets are routed
 * by their type to one process method. Each of these writes the group row, upserts or deletes
 * member rows, and may store a prompt message built from the operator and the affected ids. Member
 * changes end with notifyMember so observers reload. All of this shares the database utilities and
 * the single eager instance.
 */
package com.galnovex.sns.im.core.manager.muc;

import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.entity.YYFaceToFaceChatGroup;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCFaceNotifyPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCOperateResultPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCRoleConversionResultPacket;

import java.util.List;

import org.jump.JUMPConnection;
import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;

public class ChatGroupHandler extends PacketHandler {
	private final static String TAG = ChatGroupHandler.class.getSimpleName();
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares one set of listeners.
	 */
	private static ChatGroupHandler instance = new ChatGroupHandler();
	/**
	 * Each listener is a final field, so monitor and cancelMonitor always remove and add the very
	 * same objects.
	 */
	private final ChatGroupMemberListener chatGroupMemberListener = new ChatGroupMemberListener();
	private final ChatGroupRemoveListener chatGroupRemoveListener = new ChatGroupRemoveListener();
	private final ChatGroupFaceToFaceListener chatGroupFaceToFaceListener = new ChatGroupFaceToFaceListener();
	private final ChatGroupOwnerChangeListener chatGroupOwnerChangeListener = new ChatGroupOwnerChangeListener();

	/**
	 * The REST helper is made once in the constructor and receives the three public admin and
	 * announcement calls unchanged.
	 */
	private ChatGroupRestHandler restHandler;

	public static ChatGroupHandler getInstance() {
		return instance;
	}

	private ChatGroupHandler() {
		restHandler = new ChatGroupRestHandler();
	}

	@Override
	public void monitor() {
		// Each add method first removes its listener and then adds it. A repeated monitor call
		// therefore does not leave the same listener registered twice on the connection.
		addChatGroupMemberListener(getConnect());
		addChatGroupRemoveListener(getConnect());
		addChatGroupChangeOwner(getConnect());
		addChatGroupFaceToFaceListener(getConnect());
	}

	private void addChatGroupMemberListener(JUMPConnection connect) {
		if (chatGroupMemberListener != null) {
			connect.removePacketListener(chatGroupMemberListener);
		}
		// 有新增详细出现
		JumpReplyFilter filter = new JumpReplyFilter(MUCDetailInfoResultPacket.class);
		// The filter passes only MUCDetailInfoResultPacket replies to this listener. That listener
		// then splits them by their operation type.
		connect.addPacketListener(chatGroupMemberListener, filter);
	}

	/**
	 * 添加群组删除监控
	 * 
	 * @param connect
	 */
	private void addChatGroupRemoveListener(JUMPConnection connect) {
		if (chatGroupRemoveListener != null) {
			connect.removePacketListener(chatGroupRemoveListener);
		}
		JumpReplyFilter filter = new JumpReplyFilter(MUCOperateResultPacket.class);
		connect.addPacketListener(chatGroupRemoveListener, filter);
	}

	/**
	 * 添加群成员角色变更监控
	 * 
	 * @param connect
	 */
	private void addChatGroupChangeOwner(JUMPConnection connect) {
		if (chatGroupOwnerChangeListener != null) {
			connect.removePacketListener(chatGroupOwnerChangeListener);
		}
		JumpReplyFilter filter = new JumpReplyFilter(MUCRoleConversionResultPacket.class);
		connect.addPacketListener(chatGroupOwnerChangeListener, filter);
	}

	private void addChatGroupFaceToFaceListener(JUMPConnection connect) {
		if (chatGroupFaceToFaceListener != null) {
			connect.removePacketListener(chatGroupFaceToFaceListener);
		}
		JumpReplyFilter filter = new JumpReplyFilter(MUCFaceNotifyPacket.class);
		connect.addPacketListener(chatGroupFaceToFaceListener, filter);
	}

	/**
	 * 创建会话成功，同步会话信息及群名称
	 * 
	 * @param infoResultPacket
	 */
	private void processCreateResultPacket(MUCDetailInfoResultPacket infoResultPacket) {
		// The group row is written before any member rows, so member records are stored after the
		// group they point to.
		YYChatGroup room = new YYChatGroup(infoResultPacket);
		YYIMChatDBUtil.insertorUpdateChatGroup(room, true);
		// 同步成员信息并发送广播
		if (infoResultPacket.getMembers() != null && infoResultPacket.getMembers().size() > 0) {
			// The operator's bare id is kept so the creator can be left out of the list of people
			// added.
			String oppid = JUMPHelper.getBareId(infoResultPacket.getOperator());
			// Builds a comma-joined list of the added members' bare ids. For example, operator
			// a@h/r with members a, b and c gives "b,c".
			String operHand = "";
			for (MucMemberItem roomMember : infoResultPacket.getMembers()) {
				YYChatGroupMember member = new YYChatGroupMember(roomMember,
						JUMPHelper.getBareId(infoResultPacket.getFrom()));
				// Every member in the packet is upserted, the operator included. Only the prompt
				// text leaves the operator out.
				YYIMChatDBUtil.insertOrUpdateMember(member, false);
				// 生成提示信息
				String oppHand = JUMPHelper.getBareId(roomMember.getJid());
				// Compares bare ids on both sides, so a resource suffix on either jid does not
				// break the match.
				if (!oppid.equals(oppHand)) {
					if (TextUtils.isEmpty(operHand)) {
						operHand += oppHand;
					} else {
						operHand += "," + oppHand;
					}
				}

			}
			// 创建群组。
			if (!TextUtils.isEmpty(operHand)) {
				// No prompt is stored when the creator is the only member, yet notifyMember below
				// still fires.
				YYMessage message = new YYMessage();
				YYMessageContent messageContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
				messageContent.setDateline(infoResultPacket.getCreationdate().getTime());
				messageContent.setOppId(oppid);
				messageContent.setOperHand(operHand);
				message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(messageContent),
						JUMPHelper.getBareId(infoResultPacket.getFrom()), oppid, YYMessage.SPECIFIC_INVITE_CHAT_GROUP,
						infoResultPacket.getCreationdate().getTime());
				YYIMChatDBUtil.addMessageToDB(message);
			}
			YYIMDBNotifier.getInstance().notifyMember();
		}
	}

	/**
	 * 邀请成员成功，同步会话信息及群名称
	 * 
	 * @param infoResultPacket
	 */
	private void processInviteResultPacket(MUCDetailInfoResultPacket infoResultPacket) {
		// The invite sync upserts the members the packet lists but deletes none. Members missing
		// from the packet keep their rows.
		YYChatGroup room = new YYChatGroup(infoResultPacket);
		YYIMChatDBUtil.insertorUpdateChatGroup(room, true);
		if (infoResultPacket.getMembers() != null && infoResultPacket.getMembers().size() > 0) {
			for (MucMemberItem roomMember : infoResultPacket.getMembers()) {
				YYChatGroupMember member = new YYChatGroupMember(roomMember,
						JUMPHelper.getBareId(infoResultPacket.getFrom()));
				YYIMChatDBUtil.insertOrUpdateMember(member, false);
			}
			YYIMDBNotifier.getInstance().notifyMember();
		}

		// 添加信息
		if (infoResultPacket.getOperhand() != null && infoResultPacket.getOperhand().size() > 0) {
			String operhand = "";
			for (String hand : infoResultPacket.getOperhand()) {
				if (TextUtils.isEmpty(operhand)) {
					operhand += JUMPHelper.getBareId(hand);
				} else {
					operhand += "," + JUMPHelper.getBareId(hand);
				}
			}
			YYMessage message = new YYMessage();
			YYMessageContent messageContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
			String oppId = JUMPHelper.getBareId(infoResultPacket.getOperator());
			messageContent.setDateline(infoResultPacket.getCreationdate().getTime());
			messageContent.setOppId(oppId);
			messageContent.setOperHand(operhand);
			message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(messageContent),
					JUMPHelper.getBareId(infoResultPacket.getFrom()), oppId, YYMessage.SPECIFIC_INVITE_CHAT_GROUP,
					infoResultPacket.getCreationdate().getTime());
			YYIMChatDBUtil.addMessageToDB(message);
		}
	}

	/**
	 * 用户退出成功，同步会话信息及群成员
	 * 
	 * @param infoResultPacket
	 */
	private void processExitResultPacket(MUCDetailInfoResultPacket infoResultPacket) {
		// The members the packet lists are upserted first, and only then is the leaving operator's
		// row deleted. If the operator appears in that list, the row still ends up removed.
		YYChatGroup room = new YYChatGroup(infoResultPacket);
		YYIMChatDBUtil.insertorUpdateChatGroup(room, true);
		if (infoResultPacket.getMembers() != null && infoResultPacket.getMembers().size() > 0) {
			for (MucMemberItem roomMember : infoResultPacket.getMembers()) {
				YYChatGroupMember member = new YYChatGroupMember(roomMember,
						JUMPHelper.getBareId(infoResultPacket.getFrom()));
				YYIMChatDBUtil.insertOrUpdateMember(member, false);
			}
			YYIMDBNotifier.getInstance().notifyMember();
		}
		String chatGroupId = JUMPHelper.getBareId(infoResultPacket.getFrom());
		String memberId = JUMPHelper.getBareId(infoResultPacket.getOperator());
		// 用户退出群组，删除该成员的数据库记录。
		YYIMChatDBUtil.deleteMember(memberId, chatGroupId, true);
		// 添加退出群组信息
		YYMessage message = new YYMessage();
		YYMessageContent messageContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
		messageContent.setDateline(infoResultPacket.getCreationdate().getTime());
		messageContent.setOppId(JUMPHelper.getBareId(infoResultPacket.getOperator()));
		// The exit prompt holds only the operator id with no operhand list. It is stored whether
		// or not any members were synced.
		message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(messageContent), chatGroupId, memberId,
				YYMessage.SPECIFIC_EXIT_CHAT_GROUP, infoResultPacket.getCreationdate().getTime());
		YYIMChatDBUtil.addMessageToDB(message);
	}

	/**
	 * 修改会话信息，同步本地会话信息
	 * 
	 * @param infoResultPacket
	 */
	private void processModifyResultPacket(MUCDetailInfoResultPacket infoResultPacket) {
		// A rename touches only the group row and a prompt. No member rows are changed and
		// notifyMember is not called.
		YYChatGroup room = new YYChatGroup(infoResultPacket);
		YYIMChatDBUtil.insertorUpdateChatGroup(room, true);
		String chatGroupId = JUMPHelper.getBareId(infoResultPacket.getFrom());
		String memberId = JUMPHelper.getBareId(infoResultPacket.getOperator());
		// 添加群名称信息
		YYMessage message = new YYMessage();
		YYMessageContent messageContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
		messageContent.setDateline(infoResultPacket.getCreationdate().getTime());
		messageContent.setOppId(JUMPHelper.getBareId(infoResultPacket.getOperator()));
		// The new group name from the packet goes into the prompt as its content.
		messageContent.setOppContent(infoResultPacket.getNaturalLanguageName());
		message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(messageContent), chatGroupId, memberId,
				YYMessage.SPECIFIC_MODIFY_CHAT_GROUP, infoResultPacket.getCreationdate().getTime());
		YYIMChatDBUtil.addMessageToDB(message);
	}

	/**
	 * 加入群组操作成功，同步群组信息
	 * 
	 * @param infoResultPacket
	 */
	private void processJoinResultPacket(MUCDetailInfoResultPacket infoResultPacket) {
		YYChatGroup room = new YYChatGroup(infoResultPacket);
		YYIMChatDBUtil.insertorUpdateChatGroup(room, true);
		// Both the member sync and the join prompt depend on a non-empty member list. A join
		// packet with no members updates only the group row.
		if (infoResultPacket.getMembers() != null && infoResultPacket.getMembers().size() > 0) {
			for (MucMemberItem roomMember : infoResultPacket.getMembers()) {
				YYChatGroupMember member = new YYChatGroupMember(roomMember,
						JUMPHelper.getBareId(infoResultPacket.getFrom()));
				YYIMChatDBUtil.insertOrUpdateMember(member, false);
			}
			YYIMDBNotifier.getInstance().notifyMember();
			YYMessage message = new YYMessage();
			YYMessageContent messageContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
			messageContent.setDateline(infoResultPacket.getCreationdate().getTime());
			messageContent.setOppId(JUMPHelper.getBareId(infoResultPacket.getOperator()));
			// The operator's bare id is passed as both the content's opp id and the message's
			// member argument.
			message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(messageContent),
					JUMPHelper.getBareId(infoResultPacket.getFrom()),
					JUMPHelper.getBareId(infoResultPacket.getOperator()), YYMessage.SPECIFIC_JOIN_CHAT_GROUP,
					infoResultPacket.getCreationdate().getTime());
			YYIMChatDBUtil.addMessageToDB(message);
		}
	}

	/**
	 * 核心t掉成员成功，需要同步群组信息和群成员
	 * 
	 * @param infoResultPacket
	 */
	private void processKickMemberResultPacket(MUCDetailInfoResultPacket infoResultPacket) {
		YYChatGroup room = new YYChatGroup(infoResultPacket);
		YYIMChatDBUtil.insertorUpdateChatGroup(room, true);
		String chatGroupId = JUMPHelper.getBareId(infoResultPacket.getFrom());
		if (infoResultPacket.getOperhand() != null && infoResultPacket.getOperhand().size() > 0) {
			String operHand = "";
			for (String hand : infoResultPacket.getOperhand()) {
				// Each kicked id is passed to deleteMember exactly as the packet gives it, while
				// the prompt text uses its bare form.
				YYIMChatDBUtil.deleteMember(hand, chatGroupId, true);
				if (TextUtils.isEmpty(operHand)) {
					operHand += JUMPHelper.getBareId(hand);
				} else {
					operHand += "," + JUMPHelper.getBareId(hand);
				}
			}
			// 群主主动删除操作
			if (!TextUtils.isEmpty(operHand)) {
				YYMessage message = new YYMessage();
				YYMessageContent messageContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
				String oppId = JUMPHelper.getBareId(infoResultPacket.getOperator());
				messageContent.setDateline(infoResultPacket.getCreationdate().getTime());
				messageContent.setOppId(oppId);
				messageContent.setOperHand(operHand);
				message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(messageContent), chatGroupId,
						oppId, YYMessage.SPECIFIC_KICK_CHAT_GROUP, infoResultPacket.getCreationdate().getTime());
				YYIMChatDBUtil.addMessageToDB(message);
			}

		}
	}

	/**
	 * 群主事件转换广播
	 * 
	 * @param resultPacket
	 */
	private void processMucRoleConversionPacket(MUCRoleConversionResultPacket resultPacket) {
		// Every member item in the role-change packet is upserted under the group from the
		// packet's sender. Upserting, rather than replacing the whole list, keeps all other
		// members as they are.
		List<MucMemberItem> list = resultPacket.getMemberItems();
		if (list != null && list.size() > 0) {
			// 转换群主事件，修改群成员信息
			for (MucMemberItem item : list) {
				YYChatGroupMember member = new YYChatGroupMember(item,
						JUMPHelper.getBareId(resultPacket.getFrom()));
				YYIMChatDBUtil.insertOrUpdateMember(member, false);
			}
			YYIMDBNotifier.getInstance().notifyMember();
		}
	}

	/**
	 * 更改公告，需要同步群信息
	 * 
	 * @param resultPacket
	 */
	private void processAnnouncementResultPacket(MUCDetailInfoResultPacket resultPacket) {
		// An announcement change rewrites only the group row and sends no member notification.
		YYChatGroup room = new YYChatGroup(resultPacket);
		YYIMChatDBUtil.insertorUpdateChatGroup(room, true);
	}

	@Override
	public void cancelMonitor() {
		// Removes the same listener objects that monitor added. After this call, none of the four
		// packet types reach this handler.
		getConnect().removePacketListener(chatGroupMemberListener);
		getConnect().removePacketListener(chatGroupRemoveListener);
		getConnect().removePacketListener(chatGroupOwnerChangeListener);
		getConnect().removePacketListener(chatGroupFaceToFaceListener);
	}

	private class ChatGroupFaceToFaceListener implements PacketListener {

		@Override
		public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {

			// Face-to-face notices are not written to the database. They are wrapped and passed
			// straight to observers through the notifier.
			if (packet instanceof MUCFaceNotifyPacket) {
				MUCFaceNotifyPacket imPacket = (MUCFaceNotifyPacket) packet;
				YYFaceToFaceChatGroup yyFaceToFaceChatGroup = new YYFaceToFaceChatGroup(imPacket);
				YYIMDBNotifier.getInstance().notifyChatGroupFaceMember(yyFaceToFaceChatGroup);
			}
		}

	}

	private class ChatGroupMemberListener implements PacketListener {

		@Override
		public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
			// 会话详细信息监听
			if (packet instanceof MUCDetailInfoResultPacket) {
				MUCDetailInfoResultPacket infoResultPacket = (MUCDetailInfoResultPacket) packet;
				// Types not listed fall through to the empty default, so those packets change
				// nothing.
				switch (infoResultPacket.getType()) {
				// 创建群组
				case create:
					processCreateResultPacket(infoResultPacket);
					break;
				// 邀请人员
				case invite:
					processInviteResultPacket(infoResultPacket);
					break;
				// 退出群组
				case exit:
					processExitResultPacket(infoResultPacket);
					break;
				// 修改群名称
				case modify:
					processModifyResultPacket(infoResultPacket);
					break;
				// 加入群
				case join:
					processJoinResultPacket(infoResultPacket);
					break;
				// 删除群成员
				case kickmember:
					processKickMemberResultPacket(infoResultPacket);
					break;
				// 修改群公告
				case announcement:
					processAnnouncementResultPacket(infoResultPacket);
					break;
				default:
					break;
				}
			}
		}

	}

	private class ChatGroupRemoveListener implements PacketListener {

		@Override
		public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
			if (packet instanceof MUCOperateResultPacket) {
				MUCOperateResultPacket imPacket = (MUCOperateResultPacket) packet;
				// The group id comes from the packet's sender. The group row, its member rows and
				// its chat are then deleted, in that order.
				String chatGroupId = JUMPHelper.getBareId(imPacket.getFrom());
				YYIMChatDBUtil.deleteChatGroup(chatGroupId, true);
				YYIMChatDBUtil.deleteMembersById(chatGroupId, true);
				YYIMChatDBUtil.deleteChat(chatGroupId);
			}

		}

	}

	private class ChatGroupOwnerChangeListener implements PacketListener {

		@Override
		public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
			// 群成员属性更改
			if (packet instanceof MUCRoleConversionResultPacket) {
				MUCRoleConversionResultPacket resultPacket = (MUCRoleConversionResultPacket) packet;
				processMucRoleConversionPacket(resultPacket);
			}
		}

	}

	/**
	 * 修改群公告
	 * 
	 * @param chatGroupId
	 * @param content
	 * @param yyimCallBack
	 */
	public void editChatGroupAnnouncement(String chatGroupId, String content, YYIMCallBack yyimCallBack) {
		// Delegates to the REST helper unchanged. Results arrive only through the callback.
		restHandler.editChatGroupAnnouncement(chatGroupId, content, yyimCallBack);
	}

	/**
	 * 取消群管理员
	 * 
	 * @param chatGroupId
	 * @param userIds
	 * @param yyimCallBack
	 */
	public void delChatGroupAdmin(String chatGroupId, List<String> userIds, YYIMCallBack yyimCallBack) {
		restHandler.delChatGroupAdmin(chatGroupId, userIds, yyimCallBack);
	}

	/**
	 * 指定群管理员
	 * 
	 * @param chatGroupId
	 * @param userIds
	 * @param yyimCallBack
	 */
	public void assignChatGroupAdmin(String chatGroupId, List<String> userIds, YYIMCallBack yyimCallBack) {
		restHandler.assignChatGroupAdmin(chatGroupId, userIds, yyimCallBack);
	}

}
