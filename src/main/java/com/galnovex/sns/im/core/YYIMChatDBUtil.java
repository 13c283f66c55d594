/*
 * Static helpers that read and write the IM content-provider tables: messages, recent-chat rows,
 * chat and group settings, chat groups and members, public accounts, org structure, cloud files,
 * HTTP upload state and net-meeting records. Nearly every query and write is scoped to the session
 * user's full id from JUMPHelper, and most writes are followed by a YYIMDBNotifier call so
 * listeners refresh. The recent-chat table is a derived summary: saving, deleting or revoking a
 * message recomputes its preview, unread count and @ count, and copies pin and no-disturb flags
 * and group tags from the settings and group tables. Each cursor a method opens for its own reads
 * is closed in a finally block, except querySQL, which hands its cursor to the caller. Net-meeting
 * reservation state only moves forward, because updates match only rows whose stored ordinal is
 * lower.
 */
package com.galnovex.sns.im.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.galnovex.sns.im.db.ChatExtraDBTable;
import com.galnovex.sns.im.db.ChatGroupDBTable;
import com.galnovex.sns.im.db.ChatGroupExtraDBTable;
import com.galnovex.sns.im.db.ChatGroupMemberDBTable;
import com.galnovex.sns.im.db.CloudFileDBTable;
import com.galnovex.sns.im.db.FileDBTable;
import com.galnovex.sns.im.db.FileHttpDBTable;
import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.db.NetMeetingRecordDBTable;
import com.galnovex.sns.im.db.OrgStructDBTable;
import com.galnovex.sns.im.db.PubAccountDBTable;
import com.galnovex.sns.im.db.RecentMessageDBTable;
import com.galnovex.sns.im.entity.YYChatExtra;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYChatGroupExtra;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.entity.YYCloudFile;
import com.galnovex.sns.im.entity.YYFile;
import com.galnovex.sns.im.entity.YYFileHttpEntity;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYOrgStruct;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.entity.content.YYVoipPubAccountContent;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jump.util.StringUtils;

/**
 * Holds no instance state. Every member is static and looks up the session user on each call, so
 * results follow whoever is logged in when the call runs.
 */
public class YYIMChatDBUtil {

	/**
	 * Log tag, used when bulkUpdatePubAccounts logs a failure for a single account.
	 */
	private static final String TAG = YYIMChatDBUtil.class.getSimpleName();

	/**
	 * 插入消息
	 * 
	 * @param yyMessage
	 */
	public static Uri addMessageToDB(YYMessage yyMessage) {
		// Defaults to notify=true, so listeners get both the message-insert event and the
		// recent-chat change.
		return addMessageToDB(yyMessage, true);
	}

	/**
	 * 插入消息
	 * 
	 * @param yyMessage
	 * @param notify
	 *            是否通知
	 */
	public static Uri addMessageToDB(YYMessage yyMessage, boolean notify) {
		// The message row is written before the recent-chat summary, and the notification re-reads
		// the row by pid, so listeners receive the row as stored rather than the caller's object.
		Uri uri = YYIMDBHandler.getInstance().insert(MessageDBTable.CONTENT_URI, yyMessage.toContentValues());
		if (notify) {
			// queryMessageByPid matches on pid and the current user; if no row matches, the
			// notifier is passed null.
			YYIMDBNotifier.getInstance().notifyMessageInsert(queryMessageByPid(yyMessage.getPid()));
		}
		// The recent-chat summary is updated even when notify is false; the flag only controls
		// whether change events are broadcast.
		insertOrUpdateRecentChat(yyMessage, notify);
		return uri;
	}

	/**
	 * 插入或者更新最近会话
	 * 
	 * @param yyMessage
	 */
	public static void insertOrUpdateRecentChat(YYMessage yyMessage, boolean notify) {
		// Full id of the logged-in user, used both as self_id and for the self-chat test below.
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		String groupChatId;
		// The conversation key is the peer: the recipient for a sent message, otherwise the
		// sender.
		if (yyMessage.getDirection() == YYMessage.DIRECTION_SEND)
			groupChatId = JUMPHelper.getFullId(yyMessage.getToId());
		else
			groupChatId = JUMPHelper.getFullId(yyMessage.getFromId());

		// 过滤当前用户与当前用户发的消息 , 或者草稿的消息暂时不做处理
		if ((groupChatId.equals(userId) && yyMessage.getChat_type().equals("chat"))
				|| (yyMessage.getDirection() == YYMessage.DIRECTION_SEND && yyMessage.getStatus() == YYMessage.STATE_NEW)) {
			// 同时发送通知
			if (notify) {
				// Skipped messages (a single chat with oneself, or an outgoing message still in
				// STATE_NEW) leave the summary untouched but still fire a recent-chat change when
				// notify is set.
				YYIMDBNotifier.getInstance().notifyRecentChatChange();
			}
			return;
		}

		// Starts from the message's own recent-chat values; the pin, no-disturb and tag columns
		// put below override any values it holds for those keys.
		ContentValues contentValues = yyMessage.toRCContentValues();
		Cursor cursor = null;
		Cursor cursor1 = null;
		// Five tag slots. They are filled only for a group chat that has a matching group row;
		// otherwise they stay null and are written as empty strings.
		String[] tags = new String[5];
		int isTop;
		int isNoDistub;
		// Group and single chats keep their settings in different tables. A missing settings row
		// makes both the pin and no-disturb flags SETTING_OFF.
		if (yyMessage.getChat_type().equals("groupchat")) {
			// 群聊天
			YYChatGroupExtra extra = queryChatGroupExtra(groupChatId);
			isTop = extra == null ? YYChatGroupExtra.SETTING_OFF : extra.getChatTop();
			isNoDistub = extra == null ? YYChatGroupExtra.SETTING_OFF : extra.getChatDisturb();
			// Only the first matching group row is read for tags. This cursor stays open until the
			// finally block below.
			cursor1 = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI,
					ChatGroupDBTable.QUERY_CHATGOURP_INFO_PROJECTION, "chat_group_id =? and jid =?",
					new String[] { groupChatId, userId }, null);
			if (cursor1.moveToNext()) {
				tags[0] = YMDbUtil.getString(cursor1, "tag1");
				tags[1] = YMDbUtil.getString(cursor1, "tag2");
				tags[2] = YMDbUtil.getString(cursor1, "tag3");
				tags[3] = YMDbUtil.getString(cursor1, "tag4");
				tags[4] = YMDbUtil.getString(cursor1, "tag5");
			}
		} else {
			// 单聊
			YYChatExtra extra = queryChatExtra(groupChatId);
			isTop = extra == null ? YYChatExtra.SETTING_OFF : extra.getChatTop();
			isNoDistub = extra == null ? YYChatExtra.SETTING_OFF : extra.getChatDisturb();
		}
		contentValues.put("is_top", isTop);
		contentValues.put("is_nodistub", isNoDistub);
		// Null or empty tags become "", so the five tag columns are never null after this write.
		contentValues.put("tag1", TextUtils.isEmpty(tags[0]) ? "" : tags[0]);
		contentValues.put("tag2", TextUtils.isEmpty(tags[1]) ? "" : tags[1]);
		contentValues.put("tag3", TextUtils.isEmpty(tags[2]) ? "" : tags[2]);
		contentValues.put("tag4", TextUtils.isEmpty(tags[3]) ? "" : tags[3]);
		contentValues.put("tag5", TextUtils.isEmpty(tags[4]) ? "" : tags[4]);

		try {
			// 取该会话的最近聊天记录
			cursor = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_URI,
					RecentMessageDBTable.ALL_COLUMNS, "self_id =? and group_chat_id =?",
					new String[] { userId, groupChatId }, null);
			// No summary row exists yet for this self/peer pair, so a new one is inserted with
			// fresh counters.
			if (!cursor.moveToNext()) {
				// The unread count starts at 1 only for a received message whose status is
				// STATE_NEW. A sent message, a read message or a null status starts at 0.
				if (yyMessage.getStatus() != null && yyMessage.getStatus() == YYMessage.STATE_NEW && yyMessage.getDirection() == YYMessage.DIRECTION_RECEIVE)
					// 新消息
					contentValues.put("newmsg_count", 1);
				else
					// 老消息
					contentValues.put("newmsg_count", 0);
				// ISAT holds a count rather than a flag: a first @ message stores 1.
				contentValues.put("ISAT", yyMessage.isAT() ? 1 : 0);
				YYIMDBHandler.getInstance().insert(RecentMessageDBTable.CONTENT_URI, contentValues);
				// 同时发送通知
				if (notify) {
					YYIMDBNotifier.getInstance().notifyRecentChatChange();
				}
			} else {
				// An existing row: its stored unread and @ counters are adjusted rather than
				// reset.
				int newMesageCount = YMDbUtil.getInt(cursor, "newmsg_count");
				int atCount = YMDbUtil.getInt(cursor, "ISAT");
				// A received message that is no longer STATE_NEW lowers the unread count by one,
				// floored at zero, and lowers the @ count if it is an @ message and the count is
				// above zero. Example: stored newmsg_count 3 gives 2; stored 0 stays 0.
				if (yyMessage.getStatus() != YYMessage.STATE_NEW && yyMessage.getDirection() == YYMessage.DIRECTION_RECEIVE) {
					newMesageCount = newMesageCount > 0 ? newMesageCount - 1 : 0;
					if (yyMessage.isAT() && atCount > 0) {
						atCount--;
					}
				} else if (yyMessage.getDirection() == YYMessage.DIRECTION_RECEIVE) {
					newMesageCount++;
					if (yyMessage.isAT()) {
						atCount++;
					}
				}
				// Stored date of the current preview, compared with this message's date to decide
				// whether the preview may be replaced.
				long oldDate = YMDbUtil.getLong(cursor, "date");
				YMDbUtil.getInt(cursor, "status");
				// 已保存的记录更新时，只同步标签
				if (oldDate > yyMessage.getDate()) {
					// An older message must not replace a newer preview, so only the tags and
					// counters are kept. Example: stored date 2000 and message date 1500 write
					// only tag1..tag5, newmsg_count and ISAT. An equal or newer date replaces the
					// whole preview.
					contentValues.clear();
					contentValues.put("tag1", TextUtils.isEmpty(tags[0]) ? "" : tags[0]);
					contentValues.put("tag2", TextUtils.isEmpty(tags[1]) ? "" : tags[1]);
					contentValues.put("tag3", TextUtils.isEmpty(tags[2]) ? "" : tags[2]);
					contentValues.put("tag4", TextUtils.isEmpty(tags[3]) ? "" : tags[3]);
					contentValues.put("tag5", TextUtils.isEmpty(tags[4]) ? "" : tags[4]);
				}
				// The counters are written in both branches, so the unread total stays correct
				// even when the preview is not replaced.
				contentValues.put("newmsg_count", newMesageCount);
				contentValues.put("ISAT", atCount);
				// updateRecentChat converts the peer id to its full form again, binds the self id,
				// and fires the recent-chat notification only when notify is set.
				updateRecentChat(groupChatId, contentValues, notify);
			}
		} finally {

			// cursor1 is null for single chats because only the group branch opens it.
			if (cursor1 != null) {
				cursor1.close();
				cursor1 = null;
			}

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

	}

	/**
	 * 插入更新聊天
	 * 
	 * @param yyMessage
	 */
	public static void insertOrUpdateRecentChat(YYMessage yyMessage) {
		// Defaults to notify=true.
		insertOrUpdateRecentChat(yyMessage, true);
	}

	/**
	 * 更新最近聊天
	 * 
	 * @param groupId
	 *            会话ID
	 * @param contentValues
	 */
	public static void updateRecentChat(String groupId, ContentValues contentValues, boolean notify) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		// Matches on self id and full peer id, so other users' rows are untouched. If no row
		// exists, nothing is updated and nothing is inserted.
		YYIMDBHandler.getInstance().update(RecentMessageDBTable.CONTENT_URI, contentValues,
				"self_id =? and group_chat_id =?", new String[] { userId, JUMPHelper.getFullId(groupId) });
		// Fires even when zero rows matched.
		if (notify) {
			YYIMDBNotifier.getInstance().notifyRecentChatChange();
		}
	}

	/**
	 * 更新最近聊天
	 * 
	 * @param groupId
	 *            会话ID
	 * @param contentValues
	 */
	public static void updateRecentChat(String groupId, ContentValues contentValues) {
		// Defaults to notify=true; used by the settings, revoke and delete paths below.
		updateRecentChat(groupId, contentValues, true);
	}

	/**
	 * 查询当前用户与某一人下的所有消息
	 * 
	 * @param groupChatId
	 * @return
	 */
	static List<YYMessage> queryMessages(String groupChatId) {
		// An anonymous session reads under a fixed self id instead of its full user id. Many of
		// the query methods below repeat this substitution.
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		if (YYIMSessionManager.getInstance().isAnonymous())
			userId = "anonymousUserId/ANONYMOUS";
		List<YYMessage> list = new ArrayList<YYMessage>();
		Cursor cursor = null;
		try {
			// The whole conversation is returned, ordered by date ascending, with no paging.
			cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS,
					"self_id=? and group_chat_id=?",
					new String[] { userId, JUMPHelper.getFullId(groupChatId) }, MessageDBTable.tableColumn("date"));
			while (cursor.moveToNext()) {
				YYMessage yyMessage = new YYMessage(cursor, true);
				list.add(yyMessage);
			}
		} finally {

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}

	/**
	 * 获取不早于指定时间的会话下所有消息
	 * 
	 * @param groupChatId
	 * @param date
	 * @return
	 */
	static List<YYMessage> queryMessages(String groupChatId, long date) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		if (YYIMSessionManager.getInstance().isAnonymous())
			userId = "anonymousUserId/ANONYMOUS";
		Cursor cursor = null;
		List<YYMessage> list = new ArrayList<YYMessage>();
		try {
			// The date bound is inclusive. Example: date 1000 includes a message stamped exactly
			// 1000.
			cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS,
					"self_id=? and group_chat_id=? and date >=?",
					new String[] { userId, JUMPHelper.getFullId(groupChatId), String.valueOf(date) },
					MessageDBTable.tableColumn("date"));
			while (cursor.moveToNext()) {
				YYMessage yyMessage = new YYMessage(cursor, true);
				list.add(yyMessage);
			}
		} finally {

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}

	/**
	 * 查询图片信息
	 * 
	 * @param groupChatId
	 * @return
	 */
	static List<YYMessage> queryImageMessage(String groupChatId) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		if (YYIMSessionManager.getInstance().isAnonymous())
			userId = "anonymousUserId/ANONYMOUS";
		List<YYMessage> list = new ArrayList<YYMessage>();
		Cursor cursor = null;
		try {
			// Keeps only rows whose type equals YYMessage.CONTENT_IMAGE, bound as its string form,
			// in ascending date order.
			cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS,
					"self_id=? and group_chat_id=? and type=?",
					new String[] { userId, JUMPHelper.getFullId(groupChatId), String.valueOf(YYMessage.CONTENT_IMAGE) },
					MessageDBTable.tableColumn("date"));
			while (cursor.moveToNext()) {
				YYMessage yyMessage = new YYMessage(cursor, false);
				list.add(yyMessage);
			}
		} finally {

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}

	/**
	 * 分页查询会话消息，按时间升序返回
	 * 
	 * @param groupChatId
	 * @param nextCursor
	 * @param totalSize
	 * @return
	 */
	static List<YYMessage> queryMessages(String groupChatId, int nextCursor, int totalSize) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		if (YYIMSessionManager.getInstance().isAnonymous())
			userId = "anonymousUserId/ANONYMOUS";
		List<YYMessage> list = new ArrayList<YYMessage>();
		Cursor cursor = null;
		try {
			// The sort order carries a "limit offset,count" clause. With dates descending,
			// nextCursor is the number of newest messages to skip and totalSize is the page size.
			// Example: nextCursor 20 and totalSize 20 return the 21st to 40th newest messages.
			cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS,
					"self_id=? and group_chat_id=?",
					new String[] { userId, JUMPHelper.getFullId(groupChatId) },
					MessageDBTable.tableColumn("date") + " desc" + " limit " + String.valueOf(nextCursor)
							+ "," + String.valueOf(totalSize));
			while (cursor.moveToNext()) {
				YYMessage yyMessage = new YYMessage(cursor, true);
				list.add(yyMessage);
			}
		} finally {

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		// 排序
		Collections.sort(list, new Comparator<YYMessage>() {

			@Override
			public int compare(YYMessage lhs, YYMessage rhs) {
				// Reverses the page into ascending date order. Collections.sort is stable, so
				// messages with equal dates keep the relative order the query gave them.
				return lhs.getDate().compareTo(rhs.getDate());
			}
		});
		return list;
	}

	/**
	 * Pages net-meeting records for one chat group the same way as queryMessages, newest
	 * message_date first with offset nextCursor and size totalSize, but the page is returned
	 * newest-first without re-sorting.
	 */
	static List<YYVoipPubAccountContent> queryNetMeetingRecords(String chatgroup, int nextCursor, int totalSize) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		if (YYIMSessionManager.getInstance().isAnonymous())
			userId = "anonymousUserId/ANONYMOUS";
		List<YYVoipPubAccountContent> list = new ArrayList<YYVoipPubAccountContent>();
		Cursor cursor = null;
		try {
			cursor = YYIMDBHandler.getInstance().query(NetMeetingRecordDBTable.CONTENT_URI,
					NetMeetingRecordDBTable.QUERY_NET_MEETING_RECORD_PROJECTION,
					"userId=? and chatgroup_id=?",
					new String[] { userId, JUMPHelper.getFullId(chatgroup) },
					NetMeetingRecordDBTable.tableColumn("message_date") + " desc" + " limit "
							+ String.valueOf(nextCursor) + "," + String.valueOf(totalSize));
			while (cursor.moveToNext()) {
				// Each row is wrapped as a content object whose ContentEntity is built directly
				// from the cursor row.
				YYVoipPubAccountContent yyVoipPubAccountContent = new YYVoipPubAccountContent();
				YYVoipPubAccountContent.ContentEntity contentEntity = new YYVoipPubAccountContent.ContentEntity(cursor);
				yyVoipPubAccountContent.setContent(contentEntity);
				list.add(yyVoipPubAccountContent);
			}
		} finally {

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}

	/**
	 * 删除数据库中的语音通话信息
	 * 
	 * @return
	 */
	static int delVoipNotifyMessage() {
		String userId = YYIMSessionManager.getInstance().getUserId();
		// Deletes every net-meeting record of the current user across all chat groups, returns the
		// number of rows removed, and sends no notification.
		int result = YYIMDBHandler.getInstance().delete(NetMeetingRecordDBTable.CONTENT_URI,
				"userId =?", new String[] { JUMPHelper.getFullId(userId) });

		return result;
	}

	/**
	 * 根据Pid判断消息是否已经存在
	 * 
	 * @param pid
	 * @return
	 */
	public static boolean isMessageReceived(String pid) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		Cursor c = null;

		try {
			// count(_id) with no grouping yields a single row, so the result comes from the count.
			// The else branch only covers an empty cursor.
			c = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, new String[] { "count(_id)" },
					"pid=? and self_id =?", new String[] { pid, userId },
					MessageDBTable.tableColumn("_id"));
			int count = 0;
			if (c.moveToFirst()) {
				count = c.getInt(0);
			} else {
				return false;
			}

			if (count > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			// A failing query is logged and reported as false, so an error looks the same as "not
			// yet received".
			YYIMLogger.d(e);
			return false;
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
	}

	/**
	 * 根据Id查询消息
	 * 
	 * @param id
	 * @return
	 */
	static YYMessage queryMessageById(Integer id) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		Cursor cursor = null;
		YYMessage yyMessage = null;
		try {
			// Uses the id-specific URI plus a self_id filter, so a row with that id that belongs
			// to another user gives null.
			cursor = YYIMDBHandler.getInstance().query(MessageDBTable.getContentURI(id), MessageDBTable.ALL_COLUMNS,
					"self_id =?", new String[] { userId }, null);
			if (cursor.moveToFirst()) {
				yyMessage = new YYMessage(cursor, false);
			}
		} finally {

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return yyMessage;
	}

	/**
	 * 根据Pid查询消息
	 * 
	 * @param pid
	 * @return
	 */
	public static YYMessage queryMessageByPid(String pid) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		Cursor cursor = null;
		YYMessage yyMessage = null;
		try {
			// Returns the first row matching pid and the current user, or null. addMessageToDB
			// uses it for its insert notification.
			cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS,
					"pid =? and self_id =?", new String[] { pid, userId },
					null);
			if (cursor.moveToFirst()) {
				yyMessage = new YYMessage(cursor, true);
			}
		} finally {

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return yyMessage;
	}

	/**
	 * 根据userId查询所有未读消息总数
	 * 
	 * @return 所有未读消息总数
	 */
	static int queryNewMessageCount() {
		int count = 0;
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		if (YYIMSessionManager.getInstance().isAnonymous())
			userId = "anonymousUserId/ANONYMOUS";
		// Sums unread counters over all of the user's recent-chat rows. Example: rows holding 2, 0
		// and 5 give 7.
		String[] projection = new String[] { "sum(newmsg_count) count" };
		String selection = "self_id =?";
		Cursor cursor = null;
		try {
			cursor = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_URI, projection, selection,
					new String[] { userId }, null);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return count;
	}

	/**
	 * 根据userId和groupChatId查询某会话未读消息总数
	 * 
	 * @param groupChatId
	 *            会话ID
	 * @return 某会话未读消息总数
	 */
	static int queryNewMessageCount(String groupChatId) {
		int count = 0;
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		if (YYIMSessionManager.getInstance().isAnonymous())
			userId = "anonymousUserId/ANONYMOUS";
		// Same sum restricted to one conversation; its row holds the count, so the result is that
		// row's newmsg_count.
		String[] projection = new String[] { "sum(newmsg_count) count" };
		String selection = "self_id =? and group_chat_id=?";
		Cursor cursor = null;
		try {
			cursor = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_URI, projection, selection,
					new String[] { userId, JUMPHelper.getFullId(groupChatId) }, null);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return count;
	}

	/**
	 * 根据userId查询最近会话统计
	 * 
	 * @return 查询结果行数
	 */
	static int queryNewNotifyUserCount() {
		int count = 0;
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		if (YYIMSessionManager.getInstance().isAnonymous())
			userId = "anonymousUserId/ANONYMOUS";
		// Counts recent-chat rows, that is the conversations listed for the user, whether or not
		// they hold unread messages.
		String[] projection = new String[] { "count(group_chat_id) count" };
		String selection = "self_id=?";
		Cursor cursor = null;
		try {
			cursor = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_URI, projection, selection,
					new String[] { userId }, null);

			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return count;
	}

	/**
	 * 自己未读消息 统计
	 * 
	 * @return 自己未读消息数目
	 */
	static int queryOwnNewMsgCount() {
		int count = 0;
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		if (YYIMSessionManager.getInstance().isAnonymous())
			userId = "anonymousUserId/ANONYMOUS";
		String projection[] = { "count(_id) _count" };
		// Counts messages whose direction and status columns are both 0 in the conversation whose
		// group_chat_id equals the user's own id.
		String selection = "direction=0 and status=0 and "
				+ MessageDBTable.tableColumn("group_chat_id") + " =? and "
				+ MessageDBTable.tableColumn("self_id") + "=?";

		Cursor cursor = null;
		try {
			cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, projection, selection,
					new String[] { userId, userId }, null);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return count;
	}

	static List<YYRecentChat> queryRecentChat() {
        List<YYRecentChat> recents = null;
		// With no user id set, an empty list is returned without querying.
		if (TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId())) {
            recents = new ArrayList<YYRecentChat>();
		} else {
            String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
			if (YYIMSessionManager.getInstance().isAnonymous())
				userId = "anonymousUserId/ANONYMOUS";

            // Sorts by is_top descending, with a null is_top counted as SETTING_OFF, then by date
            // newest first. A pinned row with an old date therefore stays above unpinned rows, as
            // long as the pin value is larger.
            String sort_order = "ifnull(is_top," + YYChatExtra.SETTING_OFF + ") DESC,date DESC";

            recents = new ArrayList<YYRecentChat>();
			Cursor cursor = null;

			try {
				cursor = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_URI, RecentMessageDBTable.ALL_COLUMNS,
						"self_id =? ", new String[] { userId }, sort_order);
				while (cursor.moveToNext()) {
					YYRecentChat recent = new YYRecentChat(cursor);
					recents.add(recent);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return recents;
	}

	/**
	 * 更新消息
	 * 
	 * @param uri
	 * @param contentValues
	 * @return
	 */
	public static int updateMessage(Uri uri, ContentValues contentValues) {
		// No where clause, so the URI alone selects the rows to update.
		return updateMessage(uri, contentValues, null, null);
	}

	/**
	 * 更新消息
	 * 
	 * @param uri
	 * @param contentValues
	 * @param where
	 * @param selectionArgs
	 * @return
	 */
	public static int updateMessage(Uri uri, ContentValues contentValues, String where, String[] selectionArgs) {
		// Returns the number of rows changed. The notification is sent even when that number is
		// zero.
		int result = YYIMDBHandler.getInstance().update(uri, contentValues, where, selectionArgs);
		// The notification payload only carries the "type" being written. With no type in the
		// values, org.json drops the null entry and the payload is "{}".
		String type = contentValues.getAsString("type");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		YYIMDBNotifier.getInstance().notifyMessageUpdate(jsonObject.toString());
		return result;
	}

	/**
	 * 更新消息
	 * 
	 * @param pid
	 * @param contentValues
	 * @return
	 */
	public static int updateMessage(String pid, ContentValues contentValues) {
		// Matches on pid alone, with no self_id filter, so every stored row with this pid is
		// updated.
		int result = YYIMDBHandler.getInstance().update(MessageDBTable.CONTENT_URI, contentValues,
				"pid=?", new String[] { pid });
		String type = contentValues.getAsString("type");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		YYIMDBNotifier.getInstance().notifyMessageUpdate(jsonObject.toString());
		return result;
	}

	/**
	 * 收到消息回执，更新消息状态
	 * 
	 * @param pid
	 * @param status
	 * @return
	 */
	public static int updateMessageState(String pid, Integer status) {
		ContentValues contentValues = new ContentValues();
		// Only status is written, so the notification payload from updateMessage is "{}".
		contentValues.put("status", status);
		return updateMessage(pid, contentValues);
	}

	/**
	 * 根据PID获取消息
	 * 
	 * @param pid
	 * @return
	 */
	public static YYMessage getMessageId(String pid) {
		// Looks up a message by self id and pid, with the anonymous-session substitution and the
		// false flag on the YYMessage constructor. Returns null when nothing matches.
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		if (YYIMSessionManager.getInstance().isAnonymous())
			userId = "anonymousUserId/ANONYMOUS";
		Cursor cursor = null;
		YYMessage yyMessage = null;
		try {
			cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS,
					"self_id=? and pid=?",
					new String[] { userId, pid }, null);
			if (cursor.moveToFirst()) {
				yyMessage = new YYMessage(cursor, false);
			}
		} finally {

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return yyMessage;
	}

	/**
	 * 删除某会话
	 * 
	 * @param groupChatId
	 * @return
	 */
	public static int deleteChat(String groupChatId) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		// Deletes the conversation's messages first and notifies, then removes its summary row and
		// notifies again. The return value counts message rows only.
		int result = YYIMDBHandler.getInstance().delete(MessageDBTable.CONTENT_URI,
				"group_chat_id=? and self_id=?",
				new String[] { JUMPHelper.getFullId(groupChatId), userId });

		YYIMDBNotifier.getInstance().notifyMessageUpdate();

		YYIMDBHandler.getInstance().delete(RecentMessageDBTable.CONTENT_URI,
				"self_id=? and group_chat_id =?",
				new String[] { userId, JUMPHelper.getFullId(groupChatId) });

		YYIMDBNotifier.getInstance().notifyRecentChatChange();
		return result;
	}

	/**
	 * 删除多个会话
	 * 
	 * @param list
	 */
	public static void batchDeleteChat(List<String> list) {
		// Each id goes through deleteChat, so every id fires two notifications.
		for (String oppId : list) {
			deleteChat(oppId);
		}
	}

	/**
	 * 删除某一对话
	 * 
	 * @param oppId
	 * @return
	 */
	public static int deleteChatByOppId(String oppId) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		// Messages are matched by opposite_id, but the summary row is still matched by
		// group_chat_id equal to oppId.
		int result = YYIMDBHandler.getInstance().delete(MessageDBTable.CONTENT_URI,
				"opposite_id=? and self_id=?",
				new String[] { JUMPHelper.getFullId(oppId), userId });

		YYIMDBNotifier.getInstance().notifyMessageUpdate();

		YYIMDBHandler.getInstance().delete(RecentMessageDBTable.CONTENT_URI,
				"self_id=? and group_chat_id =?",
				new String[] { userId, JUMPHelper.getFullId(oppId) });

		YYIMDBNotifier.getInstance().notifyRecentChatChange();
		return result;
	}

	/**
	 * 删除某一聊天下的一条对话
	 * 
	 * @param pid
	 * @return
	 */
	static int deleteSingleChat(String pid) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		Cursor recentChatCur = null;
		Cursor messageCur = null;
		try {
			// 条目需要删除,需要更新最近联系人
			if ((recentChatCur = (YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_URI,
					RecentMessageDBTable.ALL_COLUMNS, "pid=? and self_id=?",
					new String[] { pid, userId }, null))).moveToNext()) {
				YYRecentChat yyRecentChat = new YYRecentChat(recentChatCur);

				String chatGroupId;
				// The peer is derived from the summary row: direction 1 uses toId, otherwise
				// fromId.
				if (yyRecentChat.getDirection() == 1)
					chatGroupId = yyRecentChat.getToId();
				else
					chatGroupId = yyRecentChat.getFromId();

			    // The conversation's messages, newest first, read while the message being deleted
			    // is still present.
			    messageCur = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS,
						"self_id=? and group_chat_id=?",
						new String[] { userId, JUMPHelper.getFullId(chatGroupId) }, "date DESC");

				// With two or more messages, the newest row is taken as the deleted preview and
				// the second newest becomes the new preview. With fewer, the deleted message is
				// the only one and the summary row is removed. Example: three messages, deleting
				// the newest unread one with newmsg_count 1 gives a preview of the second message
				// and newmsg_count 0.
				if (messageCur.getCount() >= 2) {

					messageCur.moveToFirst();

					YYMessage yyMessageFirst = new YYMessage(messageCur, false);

					boolean isAt = yyMessageFirst.isAT();

					// The decrement here tests status == 0 for a received message, the same
					// unread test used by the revoke path.
					boolean isNewMessage = yyMessageFirst.getStatus() == YYMessage.STATE_NEW && yyMessageFirst.getDirection() == YYMessage.DIRECTION_RECEIVE;

					messageCur.moveToNext();

					YYMessage yyMessageSecond = new YYMessage(messageCur, false);

					// The second-newest message's recent-chat values replace the preview columns.
					ContentValues contentValues = yyMessageSecond.toRCContentValues();

					if (isNewMessage) {
						// As in the revoke path, these decrements are floored at zero.
						contentValues.put("newmsg_count", yyRecentChat.getNewmsg_count() > 0 ? yyRecentChat.getNewmsg_count() - 1 : 0);
					}
					if (isAt) {
						contentValues.put("ISAT", yyRecentChat.getAtCount() > 0 ? yyRecentChat.getAtCount() - 1 : 0);
					}
					// Goes through updateRecentChat, which also fires the recent-chat
					// notification.
					updateRecentChat(chatGroupId, contentValues);
				} else {
					YYIMDBHandler.getInstance().delete(RecentMessageDBTable.CONTENT_URI,
							"pid=? and self_id=?",
							new String[] { pid, userId });
				}
			}
			// The message row is removed only after the summary is adjusted, because the
			// adjustment reads the message's status and @ flag from this table.
			int result = YYIMDBHandler.getInstance().delete(MessageDBTable.CONTENT_URI,
					"pid=? and self_id=?",
					new String[] { pid, userId });

			// Listeners receive the payload {"type":"deleteMsg"}, and the recent-chat event fires
			// even when no summary row changed.
			JSONObject obj = new JSONObject();
			try {
				obj.put("type", "deleteMsg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			YYIMDBNotifier.getInstance().notifyMessageUpdate(obj.toString());
			YYIMDBNotifier.getInstance().notifyRecentChatChange();
			return result;
		} finally {
			if (messageCur != null) {
				messageCur.close();
				messageCur = null;
			}
			if (recentChatCur != null) {
				recentChatCur.close();
				recentChatCur = null;
			}
		}

	}

	/**
	 * 删除当前用户所有聊天记录
	 * 
	 * @return 删除的个数
	 */
	static int deleteAllChat() {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		// Removes every message of the current user and then every summary row, with one
		// notification after each. Returns the number of message rows deleted.
		int result = YYIMDBHandler.getInstance().delete(MessageDBTable.CONTENT_URI, "self_id=?",
				new String[] { userId });

		YYIMDBNotifier.getInstance().notifyMessageUpdate();

		YYIMDBHandler.getInstance().delete(RecentMessageDBTable.CONTENT_URI, "self_id=?",
				new String[] { userId });

		YYIMDBNotifier.getInstance().notifyRecentChatChange();
		return result;
	}

	/**
	 * 删除某个群组
	 * 
	 * @param chatGroupId
	 *            会话ID
	 */
	public static void deleteChatGroup(String chatGroupId, boolean notify) {
		// Removes only the current user's row for this group. The group notification is sent only
		// when notify is set.
		YYIMDBHandler.getInstance().delete(ChatGroupDBTable.CONTENT_URI,
				"chat_group_id=? and jid=?",
				new String[] { JUMPHelper.getFullId(chatGroupId),
						JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()) });
		if(notify)
			YYIMDBNotifier.getInstance().notifyChatGroup();
	}

	/**
	 * 删除多个群组
	 * 
	 * @param localChatGroupIds
	 */
	public static void batchDeleteChatGroup(List<String> localChatGroupIds) {
		// Passes notify=false for each id, so a batch sends no group notification at all.
		for (String s : localChatGroupIds) {
			deleteChatGroup(s, false);
		}
	}

	/**
	 * 删除当前用户所有群组
	 * 
	 */
	public static void deleteChatGroups() {
		// Removes all group rows of the current user and fires a single group notification.
		YYIMDBHandler.getInstance().delete(ChatGroupDBTable.CONTENT_URI, "jid=?",
				new String[] { JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()) });
		YYIMDBNotifier.getInstance().notifyChatGroup();
	}

	/**
	 * 删除某个群组下的所有成员
	 * 
	 * @param chatGroupId
	 *            会话ID
	 */
	public static void deleteMembersById(String chatGroupId, boolean notify) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		// Deletes every member row of the group held for the current user.
		YYIMDBHandler.getInstance().delete(ChatGroupMemberDBTable.CONTENT_URI,
				"chat_group_id=? and user_id=?",
				new String[] { JUMPHelper.getFullId(chatGroupId), userId });
		if(notify)
			YYIMDBNotifier.getInstance().notifyMember();
	}

	/**
	 * 删除多个成员
	 * 
	 * @param localChatGroupIds
	 */
	public static void batchDeleteMemberById(List<String> localChatGroupIds) {
		for (String s : localChatGroupIds) {
			// Passes notify=false, so no member notification is sent.
			deleteMembersById(s, false);
		}
	}

	/**
	 * 从某个群组中删除某个成员
	 * 
	 * @param memberId
	 *            成员jid
	 * @param chatGroupId
	 *            会话ID
	 */
	public static void deleteMember(String memberId, String chatGroupId, boolean notify) {
		String userId = YYIMSessionManager.getInstance().getUserId();
		// Matches group, member and owning user, all converted to full ids. The notification
		// carries the chatGroupId exactly as passed in.
		YYIMDBHandler.getInstance().delete(ChatGroupMemberDBTable.CONTENT_URI,
				"chat_group_id=? and id=? and user_id=?",
				new String[] { JUMPHelper.getFullId(chatGroupId), JUMPHelper.getFullId(memberId),
						JUMPHelper.getFullId(userId) });
		if(notify)
			YYIMDBNotifier.getInstance().notifyMemberDel(chatGroupId);
	}

	/**
	 * 从某个群组中删除某些成员
	 * 
	 * @param localMemberIds
	 *            成员jid列表
	 * @param chatGroupId
	 *            会话ID
	 */
	public static void batchDeleteMember(List<String> localMemberIds, String chatGroupId) {
		for (String s : localMemberIds) {
			// Passes notify=false for each member, so removals in a batch are not broadcast.
			deleteMember(s, chatGroupId, false);
		}
	}

	static List<YYChatGroup> getChatGroupByKey(final String key, int pageSize) {
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		Cursor cursor = null;
		List<YYChatGroup> chatgroups = new ArrayList<YYChatGroup>();
		try {
			// pageSize above 0 returns only the first pageSize groups by name. Zero or less
			// returns all matches. The key is wrapped in % for a substring LIKE, so % or _ inside
			// the key also act as wildcards.
			if (pageSize > 0) {
				cursor = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI,
						ChatGroupDBTable.QUERY_CHATGOURP_INFO_PROJECTION,
						"chat_group_name like ? and jid =? ",
						new String[] { "%" + key + "%", userId }, "chat_group_name limit " + String.valueOf(0)
								+ " , " + String.valueOf(pageSize));
			} else {
				cursor = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI,
						ChatGroupDBTable.QUERY_CHATGOURP_INFO_PROJECTION,
						"chat_group_name like ? and jid =? ",
						new String[] { "%" + key + "%", userId }, "chat_group_name");
			}
			while (cursor.moveToNext()) {
				YYChatGroup chatgroup = new YYChatGroup(cursor);
				chatgroups.add(chatgroup);
			}
		} finally {

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return chatgroups;
	}

	static List<YYMessage> queryMessageBykey(String chatGroupId, final String key) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		if (YYIMSessionManager.getInstance().isAnonymous())
			userId = "anonymousUserId/ANONYMOUS";
		List<YYMessage> list = new ArrayList<YYMessage>();
		Cursor cursor = null;
		try {
			// Searches one conversation's KEYINFO column for the key as a substring, newest first.
			cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS,
					"self_id = ? and group_chat_id = ? and KEYINFO like ?",
					new String[] { userId, JUMPHelper.getFullId(chatGroupId), "%" + key + "%" }, "date DESC ");
			while (cursor.moveToNext()) {
				YYMessage yyMessage = new YYMessage(cursor, true);
				list.add(yyMessage);
			}
		} finally {

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}

	static List<YYMessage> queryMessageBykey(final String key, int pageSize) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		if (YYIMSessionManager.getInstance().isAnonymous())
			userId = "anonymousUserId/ANONYMOUS";
		String ALL[];
		// The message columns plus a count(*) column, so each grouped row carries its number of
		// hits.
		ALL = new String[] { "UUID", "_id", "pid", "self_id", "opposite_id", "group_chat_id", "direction",
				"message", "status", "res_status", "specific_status", "type", "chat_type", "res_local",
				"res_thumb_local", "date", "res", "res_original_local", "ISAT", "COMMON_VERSION",
				"BIG_GROUP_VERSION", "KEYINFO", " count(*) count" };
		Cursor cursor = null;
		List<YYMessage> list = new ArrayList<YYMessage>();
		try {
			// 借助选择条件拼接 group by，按会话分组统计命中条数
			if (pageSize > 0) {
				// The grouped query yields one row per conversation. Its message columns come from
				// one row of the group as SQLite picks it, and the rows are ordered by date
				// descending. pageSize above 0 keeps only the first pageSize conversations.
				cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, ALL,
						"self_id = ? and KEYINFO like ? ) group by ( group_chat_id",
						new String[] { userId, "%" + key + "%" }, "date DESC limit " + String.valueOf(0) + " , "
								+ String.valueOf(pageSize));
			} else {
				cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, ALL,
						"self_id = ? and KEYINFO like ? ) group by ( group_chat_id",
						new String[] { userId, "%" + key + "%" }, "date DESC ");
			}

			while (cursor.moveToNext()) {
				YYMessage yyMessage = new YYMessage(cursor, true);
				// The hit count travels on the message as extend value "count". Example: three
				// matching messages in one conversation give one entry whose count is 3.
				yyMessage.setExtendValue("count", YMDbUtil.getInt(cursor, "count"));
				list.add(yyMessage);
			}
		} finally {

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}

	static List<YYMessage> queryMessageBykey(final String key) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		if (YYIMSessionManager.getInstance().isAnonymous())
			userId = "anonymousUserId/ANONYMOUS";
		Cursor cursor = null;
		List<YYMessage> list = new ArrayList<YYMessage>();
		try {
			// Returns every matching message across all of the user's conversations, newest first,
			// without grouping.
			cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS,
					"self_id = ? and KEYINFO like ?",
					new String[] { userId, "%" + key + "%" }, "date DESC");
			while (cursor.moveToNext()) {
				YYMessage yyMessage = new YYMessage(cursor, true);
				list.add(yyMessage);
			}
		} finally {

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}

	static List<YYFile> queryFileByType(int direction) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		if (YYIMSessionManager.getInstance().isAnonymous())
			userId = "anonymousUserId/ANONYMOUS";
		// direction is an int, so it is written into the SQL unquoted; only the user id is bound.
		String selection = "direction=" + direction + " and jid=?";
		Cursor cursor = null;
		List<YYFile> list = new ArrayList<YYFile>();
		try {
			cursor = YYIMDBHandler.getInstance().query(FileDBTable.CONTENT_URI, FileDBTable.ALL_COLUMNS, selection,
					new String[] { userId }, "date desc");
			while (cursor.moveToNext()) {
				YYFile file = new YYFile(cursor);
				list.add(file);
			}
		} finally {

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}

	/**
	 * 插入文件
	 * 
	 * @param entity
	 * @return
	 */
	public static Uri insertFile(YYFile entity) {
		// Inserts the file row and always fires the file notification.
		Uri uri = YYIMDBHandler.getInstance().insert(FileDBTable.CONTENT_URI, entity.toContentValues());
		YYIMDBNotifier.getInstance().notifyFile();
		return uri;
	}

	/**
	 * 更新消息为已撤回
	 * 
	 * @param pid
	 */
	public static void updateMessageToRevoke(final String pid) {
		// The whole revoke runs inside excuteTransactionSync on YYIMDBHandler, so the message
		// lookup, the summary adjustment and the message update run in order within that call.
		YYIMDBHandler.getInstance().excuteTransactionSync(new Runnable() {

			@Override
			public void run() {
				String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
				Cursor c = null;
				Cursor cMessage = null;
				try {
					ContentValues contentValues = new ContentValues();
					// The message row's type becomes CONTENT_REVOKE and its text is cleared. These
					// values are applied at the end.
					contentValues.put("type", YYMessage.CONTENT_REVOKE);
					contentValues.put("message", "");

					cMessage = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI,
							MessageDBTable.ALL_COLUMNS, "self_id=? and pid=?",
							new String[] { userId, pid }, "date DESC");

					if (cMessage.moveToNext()) {
						String chatGroupId;
						YYMessage yyMessage = new YYMessage(cMessage, false);
						// The peer is derived the same way as in insertOrUpdateRecentChat: the
						// recipient for a sent message, otherwise the sender.
						if (yyMessage.getDirection() == YYMessage.DIRECTION_SEND)
							chatGroupId = yyMessage.getToId();
						else
							chatGroupId = yyMessage.getFromId();

						c = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_URI, RecentMessageDBTable.ALL_COLUMNS,
								"group_chat_id=? and self_id=?",
								new String[] { JUMPHelper.getFullId(chatGroupId), userId }, null);

						if (c.moveToNext()) {

							YYRecentChat yyRecentChat = new YYRecentChat(c);

							boolean isAt = yyMessage.isAT();

							// Counts as unread only if the message was received and still
							// STATE_NEW; only then is the summary's unread count lowered.
							boolean isNewMessage = (yyMessage.getStatus() == YYMessage.STATE_NEW && yyMessage.getDirection() == YYMessage.DIRECTION_RECEIVE);

							ContentValues values = new ContentValues();

							// The preview text and type are changed only when the revoked message
							// is the one the summary row currently shows; the summary row gets the
							// literal type 13 and empty text.
							if (yyMessage.getPid().equals(yyRecentChat.getPid())) {
								values.put("type", 13);
								values.put("message", "");
							}
							if (isNewMessage) {
								values.put("newmsg_count",
										yyRecentChat.getNewmsg_count() > 0 ? yyRecentChat.getNewmsg_count() - 1 : 0);
							}
							if (isAt) {
								values.put("ISAT",
										yyRecentChat.getAtCount() > 0 ? yyRecentChat.getAtCount() - 1 : 0);
							}
							// With no change to make, the update and its notification are skipped.
							if (values.size() > 0) {
								updateRecentChat(chatGroupId, values);
							}
						}
					}
					// Runs whether or not the message or summary row was found. With no match,
					// zero rows change but the message-update notification still fires.
					updateMessage(pid, contentValues);
				} finally {
					if (cMessage != null) {
						cMessage.close();
						cMessage = null;
					}

					if (c != null) {
						c.close();
						c = null;
					}
				}
			}
		});
	}

	/**
	 * 根据id删除文件
	 * 
	 * @param id
	 * @return
	 */
	static int deleteFileById(int id) {
		// The id is an int, so it is written into the clause directly. The file notification fires
		// even when nothing was deleted.
		int index = YYIMDBHandler.getInstance().delete(FileDBTable.CONTENT_URI, "_id=" + id, null);
		YYIMDBNotifier.getInstance().notifyFile();
		return index;
	}

	/**
	 * 插入或者更新消息附加属性
	 * 
	 * @param entity
	 */
	public static void insertOrUpdateChatExtra(YYChatExtra entity) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		Cursor c = null;
		try {
			// Upsert keyed by user and chat id: an existing row is updated, otherwise a new one is
			// inserted, and both paths fire the chat-extra notification.
			c = YYIMDBHandler.getInstance().query(ChatExtraDBTable.CONTENT_URI, ChatExtraDBTable.ALL_COLUMNS,
					"user_id =? and chat_id =? ",
					new String[] { userId, JUMPHelper.getFullId(entity.getChatId()) }, null);
			if (c.moveToNext()) {
				YYIMDBHandler.getInstance().update(ChatExtraDBTable.CONTENT_URI, entity.toContentValues(),
						"user_id =? and chat_id =? ",
						new String[] { userId, JUMPHelper.getFullId(entity.getChatId()) });
				YYIMDBNotifier.getInstance().notifyChatExtra();
			} else {
				YYIMDBHandler.getInstance().insert(ChatExtraDBTable.CONTENT_URI, entity.toContentValues());
				YYIMDBNotifier.getInstance().notifyChatExtra();
			}

			// 会话置顶处理
			ContentValues contentValues = new ContentValues();
			contentValues.put("is_top", entity.getChatTop());
			contentValues.put("is_nodistub", entity.getChatDisturb());
			updateRecentChat(entity.getChatId(), contentValues);
		} finally {

			if (c != null) {
				c.close();
				c = null;
			}
		}
	}

	/**
	 * 获取消息附加属性
	 * 
	 * @param yyChatId
	 * @return
	 */
	public static YYChatExtra queryChatExtra(String yyChatId) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		Cursor c = null;
		YYChatExtra extra = null;
		try {
			// Returns null when the chat has no settings row. insertOrUpdateRecentChat reads null
			// as SETTING_OFF for both flags.
			c = YYIMDBHandler.getInstance().query(ChatExtraDBTable.CONTENT_URI, ChatExtraDBTable.ALL_COLUMNS,
					"user_id =? and chat_id =? ",
					new String[] { userId, JUMPHelper.getFullId(yyChatId) }, null);
			if (c.moveToNext()) {
				extra = new YYChatExtra(c);
			}
			return extra;
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}

		}
	}

	/**
	 * 插入或者更新群设置
	 * 
	 * @param entity
	 */
	public static void insertOrUpdateChatGroupExtra(YYChatGroupExtra entity) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		Cursor c = null;
		try {
			// Same upsert as insertOrUpdateChatExtra, against the group settings table, with the
			// group-extra notification.
			c = YYIMDBHandler.getInstance().query(ChatGroupExtraDBTable.CONTENT_URI, ChatGroupExtraDBTable.ALL_COLUMNS,
					"user_id =? and chat_id =? ",
					new String[] { userId, JUMPHelper.getFullId(entity.getChatId()) }, null);
			if (c.moveToNext()) {
				YYIMDBHandler.getInstance().update(ChatGroupExtraDBTable.CONTENT_URI, entity.toContentValues(),
						"user_id =? and chat_id =? ",
						new String[] { userId, JUMPHelper.getFullId(entity.getChatId()) });
				YYIMDBNotifier.getInstance().notifyChatGroupExtra();
			} else {
				YYIMDBHandler.getInstance().insert(ChatGroupExtraDBTable.CONTENT_URI, entity.toContentValues());
				YYIMDBNotifier.getInstance().notifyChatGroupExtra();
			}

			// 群置顶处理
			ContentValues contentValues = new ContentValues();
			contentValues.put("is_top", entity.getChatTop());
			contentValues.put("is_nodistub", entity.getChatDisturb());
			updateRecentChat(entity.getChatId(), contentValues);
		} finally {

			if (c != null) {
				c.close();
				c = null;
			}
		}
	}

	/**
	 * 获取群设置
	 * 
	 * @param yyChatId
	 * @return
	 */
	public static YYChatGroupExtra queryChatGroupExtra(String yyChatId) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		Cursor c = null;
		YYChatGroupExtra extra = null;
		try {
			// Returns null when the group has no settings row.
			c = YYIMDBHandler.getInstance().query(ChatGroupExtraDBTable.CONTENT_URI, ChatGroupExtraDBTable.ALL_COLUMNS,
					"user_id =? and chat_id =? ",
					new String[] { userId, JUMPHelper.getFullId(yyChatId) }, null);
			if (c.moveToNext()) {
				extra = new YYChatGroupExtra(c);
			}
			return extra;
		} finally {

			if (c != null) {
				c.close();
				c = null;
			}
		}
	}

	/**
	 * 批量插入或者更新公共账号
	 * 
	 * @param accountlist
	 */
	public static void bulkUpdatePubAccounts(List<YYPubAccount> accountlist) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		for (YYPubAccount account : accountlist) {
			try {
				// Tries an update first and inserts only when no row matched, so an account that
				// already exists is never duplicated.
				int count = YYIMDBHandler.getInstance().update(PubAccountDBTable.CONTENT_URI, account.toContentValues(),
						"user_id =? and account_id =? ",
						new String[] { userId, JUMPHelper.getFullId(account.getAccountId()) });
				if (count == 0) {
					YYIMDBHandler.getInstance().insert(PubAccountDBTable.CONTENT_URI, account.toContentValues());
				}
			} catch (Exception e) {
				// A failure on one account is logged and the loop moves on, so one bad account
				// does not stop the others.
				YYIMLogger.d(TAG, e);
				continue;
			}
		}
		// One notification for the whole batch, sent even for an empty list.
		YYIMDBNotifier.getInstance().notifyPubAccounts();
	}

	/**
	 * 查询公共账号
	 * 
	 * @param accountId
	 * @return
	 */
	public static YYPubAccount queryPubAccount(String accountId) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		Cursor c = null;
		YYPubAccount pubAccount = null;
		try {
			// Returns the first account row for the user and full account id, or null.
			c = YYIMDBHandler.getInstance().query(PubAccountDBTable.CONTENT_URI, PubAccountDBTable.ALL_COLUMNS,
					"user_id =? and account_id =? ",
					new String[] { userId, JUMPHelper.getFullId(accountId) }, null);
			if (c.moveToNext()) {
				pubAccount = new YYPubAccount(c);
			}
			return pubAccount;
		} finally {

			if (c != null) {
				c.close();
				c = null;
			}
		}
	}

	/**
	 * 查询公共账号
	 * 
	 * @return
	 */
	public static List<YYPubAccount> queryPubAccounts() {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		Cursor c = null;
		List<YYPubAccount> pubAccounts = new ArrayList<YYPubAccount>();
		try {
			// Returns all public accounts of the current user in the provider's default order; the
			// list is empty when there are none.
			c = YYIMDBHandler.getInstance().query(PubAccountDBTable.CONTENT_URI, PubAccountDBTable.ALL_COLUMNS,
					"user_id =? ", new String[] { userId }, null);
			while (c.moveToNext()) {
				YYPubAccount pubAccount = new YYPubAccount(c);
				pubAccounts.add(pubAccount);
			}
			return pubAccounts;
		} finally {

			if (c != null) {
				c.close();
				c = null;
			}
		}
	}

	/**
	 * 删除公共账号
	 * 
	 * @param id
	 * @return
	 */
	public static int deletePubAccount(String id) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		int result = YYIMDBHandler.getInstance().delete(PubAccountDBTable.CONTENT_URI,
				"user_id =? and account_id =?",
				new String[] { userId, JUMPHelper.getFullId(id) });
		// Notifies only when at least one row was removed.
		if (result > 0) {
			YYIMDBNotifier.getInstance().notifyPubAccounts();
		}
		return result;
	}

	/**
	 * 插入或者更新，默认更新
	 * 
	 * @param chatGroup
	 * @param notify
	 *            是否通知
	 */
	public static void insertorUpdateChatGroup(YYChatGroup chatGroup, boolean notify) {
		// A null or empty group id returns without writing or notifying.
		if (chatGroup.getChatGroupId() == null || StringUtils.isEmpty(chatGroup.getChatGroupId())) {
			return;
		}
		ContentValues contentValue = chatGroup.toContentValue();
		// The row is scoped to chatGroup's own user id, not the session user. An update is tried
		// first and an insert happens only when zero rows matched.
		int result = YYIMDBHandler.getInstance().update(ChatGroupDBTable.CONTENT_URI, contentValue,
				"chat_group_id=? and jid=?",
				new String[] { JUMPHelper.getFullId(chatGroup.getChatGroupId()),
						JUMPHelper.getFullId(chatGroup.getUserId()) });
		if (result == 0) {
			YYIMDBHandler.getInstance().insert(ChatGroupDBTable.CONTENT_URI, contentValue);
			// Tags are copied to the summary row only when a group is inserted and its first tag
			// is non-empty. Updating an existing group does not touch summary tags here.
			if(chatGroup.getTags() != null && chatGroup.getTags().length > 0 && !TextUtils.isEmpty(chatGroup.getTags()[0])){
                // 将群标签同步到最近聊天
                YYIMDBHandler.getInstance().update(RecentMessageDBTable.CONTENT_URI, produceTagValue(chatGroup.getTags()),
                        "group_chat_id =? and self_id =?",
                        new String[] { JUMPHelper.getFullId(chatGroup.getChatGroupId()), JUMPHelper.getFullId(chatGroup.getUserId()) });
				YYIMDBNotifier.getInstance().notifyRecentChatChange();
			}
		}
		if (notify) {
			YYIMDBNotifier.getInstance().notifyChatGroup();
		}
	}

	/**
	 * Always yields exactly the five keys tag1..tag5. Slots past the array's end become "" and
	 * elements beyond five are ignored. Example: {"a","b"} gives tag1 "a", tag2 "b", and tag3 to
	 * tag5 "". A null array gives all five as "".
	 */
	private static ContentValues produceTagValue(String[] tags) {
		ContentValues values = new ContentValues();
		if(tags == null){
            values.put("tag1", "");
            values.put("tag2", "");
            values.put("tag3", "");
            values.put("tag4", "");
            values.put("tag5", "");
		}else{
			for(int i=0;i<5;i++){
				switch (i){
				case 0:
					if(tags.length > i){
						values.put("tag1", tags[i]);
					}else{
						values.put("tag1", "");
					}
					break;
				case 1:
					if(tags.length > i){
						values.put("tag2", tags[i]);
					}else{
						values.put("tag2", "");
					}
					break;
				case 2:
					if(tags.length > i){
						values.put("tag3", tags[i]);
					}else{
						values.put("tag3", "");
					}
					break;
				case 3:
					if(tags.length > i){
						values.put("tag4", tags[i]);
					}else{
						values.put("tag4", "");
					}
					break;
				case 4:
					if(tags.length > i){
						values.put("tag5", tags[i]);
					}else{
						values.put("tag5", "");
					}
					break;
				}
			}
		}
		return values;
	}

	/**
	 * 插入或者更新聊天群成员
	 * 
	 * @param member
	 */
	public static void insertOrUpdateMember(YYChatGroupMember member, boolean notify) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		ContentValues contentValues = member.toContentValues();
		String chatGroupId = JUMPHelper.getFullId(member.getChatGroupId());
		String id = JUMPHelper.getFullId(member.getMemberId());
		// Tries an update keyed by group, member and owning user, and inserts only when no row
		// matched.
		int success = YYIMDBHandler.getInstance().update(ChatGroupMemberDBTable.CONTENT_URI, contentValues,
				"chat_group_id=? and id=? and user_id=?",
				new String[] { chatGroupId, id, userId });

		if (success == 0) {
			YYIMDBHandler.getInstance().insert(ChatGroupMemberDBTable.CONTENT_URI, contentValues);
			// A new member fires notifyMemberInsert with the group id as stored on the member. An
			// updated member fires the general member notification.
			if (notify) {
				YYIMDBNotifier.getInstance().notifyMemberInsert(member.getChatGroupId());
			}
		} else {
			if (notify) {
				YYIMDBNotifier.getInstance().notifyMember();
			}
		}
	}

	/**
	 * 批量插入或者更新聊天群成员
	 * 
	 * @param mucMemberItems
	 */
	public static void batchInsertOrUpdateMember(List<MucMemberItem> mucMemberItems, String chatGroupId) {
		for (MucMemberItem roomMember : mucMemberItems) {
			// Each protocol item is turned into a YYChatGroupMember and saved with notify=false,
			// so the batch broadcasts nothing.
			insertOrUpdateMember(new YYChatGroupMember(roomMember, chatGroupId), false);
		}
	}

	/**
	 * 群成员是否存在
	 * 
	 * @param memberId
	 * @param chatGroupId
	 * @return
	 */
	public static boolean isMemberExist(String memberId, String chatGroupId) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		Cursor cursor = null;
		boolean isMemberExist = false;
		try {
			cursor = YYIMDBHandler.getInstance().query(ChatGroupMemberDBTable.CONTENT_URI,
					ChatGroupMemberDBTable.ALL_COLUMNS,
					"chat_group_id=? and id=? and user_id=?",
					new String[] { JUMPHelper.getFullId(chatGroupId), JUMPHelper.getFullId(memberId), userId },
					"_id");
			// True as soon as at least one row matches; the loop only drains the cursor.
			while (cursor.moveToNext()) {
				isMemberExist = true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return isMemberExist;
	}

	/**
	 * 插入或者更新组织结构
	 * 
	 * @param entity
	 */
	static void insertOrUpdateStruct(YYOrgStruct entity) {
		String where = "id=? and user_id=?";
		// The existence check binds the raw entity id and the session user's full id, while the
		// update below binds the entity's own user id.
		String[] selectionArgs = new String[] { entity.getId(),
				JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()) };
		Cursor cursor = null;
		try {
			cursor = YYIMDBHandler.getInstance().query(OrgStructDBTable.CONTENT_URI, YYOrgStruct.REQUIRED_COLUMNS,
					where, selectionArgs, "id");
			// Any existing row leads to an update; otherwise the entity is inserted. No
			// notification is sent.
			if (cursor != null && cursor.getCount() > 0) {
				YYIMDBHandler.getInstance().update(OrgStructDBTable.CONTENT_URI, entity.toContentValues(), where,
						new String[] { entity.getId(), JUMPHelper.getFullId(entity.getUserId()) });
			} else {
				YYIMDBHandler.getInstance().insert(OrgStructDBTable.CONTENT_URI, entity.toContentValues());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * 查询组织树
	 */
	static List<YYOrgStruct> queryStruct(String pid) {
		Cursor user = null;
		Cursor org = null;
		List<YYOrgStruct> list = new ArrayList<YYOrgStruct>();
		try {
			// is_user is bound as the string "false" or "true", so only rows that store those
			// literal strings match.
			String where = "user_id=? and pid=? and is_user=?";
			org = YYIMDBHandler.getInstance().query(OrgStructDBTable.CONTENT_URI, YYOrgStruct.ALL_COLUMNS, where,
					new String[] { JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), pid,
							String.valueOf(false) },
					"name");
			// Non-user rows under pid come first, sorted by name, followed by user rows sorted by
			// name.
			while (org.moveToNext()) {
				YYOrgStruct yyOrgStruct = new YYOrgStruct(org);
				// A non-user row whose id is "1" is left out of this listing.
				if (!yyOrgStruct.getId().equals("1"))
					list.add(yyOrgStruct);
			}
			user = YYIMDBHandler.getInstance().query(OrgStructDBTable.CONTENT_URI, YYOrgStruct.ALL_COLUMNS, where,
					new String[] { JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), pid,
							String.valueOf(true) },
					"name");
			while (user.moveToNext()) {
				YYOrgStruct yyOrgStruct = new YYOrgStruct(user);
				list.add(yyOrgStruct);
			}
		} finally {
			if (org != null) {
				org.close();
				org = null;
			}
			if (user != null) {
				user.close();
				user = null;
			}
		}
		return list;
	}

	/**
	 * 关键字查询组织树
	 */
	static List<YYOrgStruct> queryStructByKey(String key) {
		// The same substring is matched against both name and id. Non-user rows come first, then
		// user rows, each sorted by name, with no id exclusion.
		String where = "user_id=? and (name like ? or id like ?) and is_user=?";
		String like = "%" + key + "%";
		Cursor user = null;
		Cursor org = null;
		List<YYOrgStruct> list = new ArrayList<YYOrgStruct>();
		try {
			org = YYIMDBHandler.getInstance().query(OrgStructDBTable.CONTENT_URI, YYOrgStruct.ALL_COLUMNS, where,
					new String[] { JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), like, like,
							String.valueOf(false) },
					"name");
			while (org.moveToNext()) {
				YYOrgStruct yyOrgStruct = new YYOrgStruct(org);
				list.add(yyOrgStruct);
			}
			user = YYIMDBHandler.getInstance().query(OrgStructDBTable.CONTENT_URI, YYOrgStruct.ALL_COLUMNS, where,
					new String[] { JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), like, like,
							String.valueOf(true) },
					"name");
			while (user.moveToNext()) {
				YYOrgStruct yyOrgStruct = new YYOrgStruct(user);
				list.add(yyOrgStruct);
			}
		} finally {
			if (org != null) {
				org.close();
				org = null;
			}
			if (user != null) {
				user.close();
				user = null;
			}
		}
		return list;
	}

	/**
	 * 插入或更新 云文件
	 */
	static void insertOrUpdateCloudFile(YYCloudFile cloudFile) {
		// A cloud file is identified by its id, parent directory and owner together.
		String where = YYCloudFile.ID + "=? and " + YYCloudFile.PARENTDIRID + "=? and " + YYCloudFile.PARENT_OWNER
				+ "=?";
		Cursor cursor = null;
		try {
			cursor = YYIMDBHandler.getInstance().query(CloudFileDBTable.CONTENT_URI, CloudFileDBTable.ALL_COLUMNS,
					where,
					new String[] { cloudFile.getId(), cloudFile.getParentDirId(), cloudFile.getParentOwner() }, "id");
			if (cursor != null && cursor.getCount() > 0) {
				ContentValues values= cloudFile.toContentValue();
				// On update, the stored LOCAL_PATH and UUID columns keep their values because
				// those keys are removed before writing.
				values.remove(YYCloudFile.LOCAL_PATH);
				values.remove(YYCloudFile.UUID);
				YYIMDBHandler.getInstance().update(CloudFileDBTable.CONTENT_URI, values, where,
						new String[] { cloudFile.getId(), cloudFile.getParentDirId(), cloudFile.getParentOwner() });
			} else {
				YYIMDBHandler.getInstance().insert(CloudFileDBTable.CONTENT_URI, cloudFile.toContentValue());
			}
			// Notifies after either branch.
			YYIMDBNotifier.getInstance().notifyCloudFile();
		} finally {

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * 查询目录下的文件
	 *
	 * @return
	 */
	static List<YYCloudFile> queryCloudFiles(String dirId, String owner) {
		String where = YYCloudFile.PARENTDIRID + "=? and " + YYCloudFile.PARENT_OWNER + "=?";
		// Ordered by ISDIR, then by NAME, both ascending.
		String orderBy = CloudFileDBTable.tableColumn(YYCloudFile.ISDIR) + "," + CloudFileDBTable.tableColumn(YYCloudFile.NAME);
		Cursor cursor = null;
		List<YYCloudFile> list = new ArrayList<YYCloudFile>();
		try {
			cursor = YYIMDBHandler.getInstance().query(CloudFileDBTable.CONTENT_URI, CloudFileDBTable.ALL_COLUMNS, where,
					new String[] { dirId, owner }, orderBy);
			while (cursor.moveToNext()) {
				YYCloudFile cloudFile = new YYCloudFile(cursor);
				list.add(cloudFile);
			}
		} finally {

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}

	/**
	 * 查询文件夹
	 *
	 * @return
	 */
	static List<YYCloudFile> queryCloudDirFiles(String dirId, String owner) {
		String where = YYCloudFile.PARENTDIRID + "=? and " + YYCloudFile.ISDIR + " =? and " + YYCloudFile.PARENT_OWNER + " =?";
		String orderBy = CloudFileDBTable.tableColumn(YYCloudFile.NAME);
		Cursor cursor = null;
		List<YYCloudFile> list = new ArrayList<YYCloudFile>();
		try {
			cursor = YYIMDBHandler.getInstance().query(CloudFileDBTable.CONTENT_URI, CloudFileDBTable.ALL_COLUMNS, where,
					new String[] { dirId, String.valueOf(0), owner }, orderBy);
			while (cursor.moveToNext()) {
				YYCloudFile cloudFile = new YYCloudFile(cursor);
				list.add(cloudFile);
			}
		} finally {

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}

	/**
	 * 根据文件id查文件对象
	 *
	 * @return
	 */
	static YYCloudFile queryCloudFile(String id, String owner) {
		// Matches id and owner only, ignoring the parent directory. When several directories hold
		// that id, the first row is returned.
		String selections = YYCloudFile.ID + "=? and " + YYCloudFile.PARENT_OWNER + " =?";
		Cursor cursor = null;
		YYCloudFile cloudFile = null;
		try {
			cursor = YYIMDBHandler.getInstance().query(CloudFileDBTable.CONTENT_URI, CloudFileDBTable.ALL_COLUMNS, selections,
					new String[] { id, owner }, null);
			if (cursor.moveToNext()) {
				cloudFile = new YYCloudFile(cursor);
			}
		} finally {

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return cloudFile;
	}

	static void deleteCloudFile(String id, String dirId, String owner) {
		int result = YYIMDBHandler.getInstance().delete(CloudFileDBTable.CONTENT_URI,
				YYCloudFile.PARENT_OWNER + " =? and " + YYCloudFile.PARENTDIRID + " =? and " + YYCloudFile.ID + "=? ",
				new String[] { owner, dirId, id });
		// Notifies only when a row was deleted.
		if (result != 0) {
			YYIMDBNotifier.getInstance().notifyCloudFile();
		}
	}

	/**
	 * 更新文件属性
	 */
	static int updateCloudDirFile(String id, String owner, ContentValues entity) {
		// Matches id and owner in any directory, so every copy of that id is updated. No
		// notification is sent.
		int result = YYIMDBHandler.getInstance().update(CloudFileDBTable.CONTENT_URI, entity,
				YYCloudFile.ID + "=? and " + YYCloudFile.PARENT_OWNER + " =?", new String[] { id, owner });
		return result;
	}

	/**
	 * 更新指定目录下文件的属性
	 * 
	 * @param id
	 * @param dirId
	 * @param owner
	 * @param entity
	 * @return
	 */
	static int updateCloudFile(String id, String dirId, String owner, ContentValues entity) {
		// Scoped to one directory as well; returns the number of rows changed and sends no
		// notification.
		int result = YYIMDBHandler.getInstance().update(CloudFileDBTable.CONTENT_URI, entity,
				YYCloudFile.ID + "=? and " + YYCloudFile.PARENT_OWNER + " =? and " + YYCloudFile.PARENTDIRID + " =?",
				new String[] { id, owner, dirId });
		return result;
	}

	/**
	 * 移动文件到指定文件夹
	 * 
	 * @param cloudFile
	 * @param dirId
	 * @return
	 */
	static int updateCloudFile(YYCloudFile cloudFile, String dirId) {
		ContentValues entity = new ContentValues();
		entity.put(YYCloudFile.PARENTDIRID, dirId);
		// The where clause binds the file's current parent directory and the values set the new
		// one. Example: a file in dir A moved to B matches parent A and is written with parent B.
		// No notification is sent.
		int result = YYIMDBHandler.getInstance().update(CloudFileDBTable.CONTENT_URI, entity,
				YYCloudFile.ID + "=? and " + YYCloudFile.PARENT_OWNER + " =? and " + YYCloudFile.PARENTDIRID + " =?",
				new String[] { cloudFile.getId(), cloudFile.getParentOwner(), cloudFile.getParentDirId() });
		return result;
	}

	/**
	 * 更新本地文件路径
	 * 
	 * @param id
	 * @param dirId
	 * @param owner
	 * @param localPath
	 * @return
	 */
	static int updateCloudFile(String id, String dirId, String owner, String localPath) {
		ContentValues entity = new ContentValues();
		entity.put(YYCloudFile.LOCAL_PATH, localPath);
		int result = YYIMDBHandler.getInstance().update(CloudFileDBTable.CONTENT_URI, entity,
				YYCloudFile.ID + "=? and " + YYCloudFile.PARENT_OWNER + " =? and " + YYCloudFile.PARENTDIRID + " =?",
				new String[] { id, owner, dirId });
		// Notifies only when a row changed.
		if(result > 0){
			YYIMDBNotifier.getInstance().notifyCloudFile();
		}
		return result;
	}

	/**
	 * 删除文件夹记录
	 * 
	 * @param dirId
	 * @param owner
	 */
	static void deleteBelongToCloudDirFile(String dirId, String owner) {
		// Deletes the records whose own ID equals dirId for that owner, and notifies
		// unconditionally.
		YYIMDBHandler.getInstance().delete(CloudFileDBTable.CONTENT_URI,
				YYCloudFile.ID + " =? and " + YYCloudFile.PARENT_OWNER + " =?",
				new String[] { dirId, owner });
		YYIMDBNotifier.getInstance().notifyCloudFile();
	}

	/**
	 * 查询HTTP上传
	 * 
	 * @param uuid
	 * @return
	 */
	public static YYFileHttpEntity queryFileHttp(String uuid) {
		Cursor cursor = null;
		YYFileHttpEntity http = null;
		try {
			// Returns the first row with this ID, or null.
			cursor = YYIMDBHandler.getInstance().query(FileHttpDBTable.CONTENT_URI, FileHttpDBTable.ALL_COLUMNS,
					"ID=?", new String[] { uuid }, null);
			if (cursor.moveToNext()) {
				http = new YYFileHttpEntity(cursor);
			}
			return http;
		} finally {

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * 更新http上传信息
	 * 
	 * @param values
	 * @return
	 */
	public static int updateFileHttp(ContentValues values) {
		// The key comes from the values' own "ID" entry, so values must carry ID as a String. The
		// trailing tab in the clause is whitespace to SQL. No notification is sent.
		int result = YYIMDBHandler.getInstance().update(FileHttpDBTable.CONTENT_URI, values,
				"ID=?\t", new String[] { (String) values.get("ID") });
		return result;
	}

	/**
	 * 插入或者更新http上传信息
	 * 
	 * @param http
	 */
	public static void insertOrUpdateFileHttp(YYFileHttpEntity http) {
		// Checks for an existing row by uuid, then either replaces it or inserts a new one. No
		// notification is sent.
		if (queryFileHttp(http.getUuid()) != null) {
			// 如果不为空，则替换
			YYIMDBHandler.getInstance().update(FileHttpDBTable.CONTENT_URI, http.toContentValues(),
					"ID=?\t", new String[] { http.getUuid() });
		} else {
			// 插入
			YYIMDBHandler.getInstance().insert(FileHttpDBTable.CONTENT_URI, http.toContentValues());
		}
	}

	/**
	 * 根据当前用户以及收藏群组账户 获取收藏群账户信息
	 * 
	 * @param accountId
	 */
	static YYChatGroup queryCollectChatgroup(String accountId) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		YYChatGroup list = null;
		Cursor cursor = null;
		try {
			// Only rows of type COLLECT_TYPE match. The first by _id is returned, or null.
			cursor = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI,
					ChatGroupDBTable.QUERY_CHATGOURP_INFO_PROJECTION,
					"chat_group_id=? and jid=? and chat_group_type =?",
					new String[] { JUMPHelper.getFullId(accountId), userId, String.valueOf(YYChatGroup.COLLECT_TYPE) },
					"_id");
			if (cursor.moveToNext()) {
				list = new YYChatGroup(cursor);
			}
		} finally {

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}

	/**
	 * 获取当前用户收藏的所有群信息
	 */
	static List<YYChatGroup> queryCollectChatGroups() {
		Cursor cursor = null;
		List<YYChatGroup> list = new ArrayList<YYChatGroup>();
		try {
			// All of the user's groups of type COLLECT_TYPE, ordered by group name.
			cursor = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI,
					ChatGroupDBTable.QUERY_CHATGOURP_INFO_PROJECTION,
					"jid=? and chat_group_type =?",
					new String[] { JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), String.valueOf(YYChatGroup.COLLECT_TYPE) },
					"chat_group_name");
			while (cursor.moveToNext()) {
				YYChatGroup chatgroup = new YYChatGroup(cursor);
				list.add(chatgroup);
			}
		} finally {

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}

	static int updateChatGroup(final String groupChatId, ContentValues values) {
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		// Updates the user's row for this group, returns the number of rows changed, and sends no
		// notification.
		int result = YYIMDBHandler.getInstance().update(ChatGroupDBTable.CONTENT_URI, values,
				"chat_group_id =? and jid =?",
				new String[] { JUMPHelper.getFullId(groupChatId), userId });
		return result;
	}

	private static void insertOrUpdateRealNetMeeting(YYVoipPubAccountContent yyVoipPubAccountContent,
			boolean isReservationInsert) {
		Cursor cursor = null;
		Cursor cMessage = null;
		try {
			// The existence check matches on channel_id and on the three types create, invite and
			// end.
			cursor = YYIMDBHandler.getInstance().query(NetMeetingRecordDBTable.CONTENT_URI,
					NetMeetingRecordDBTable.QUERY_NET_MEETING_RECORD_PROJECTION,
					"channel_id =? and (type =? or type =? or type =?)",
					new String[] { yyVoipPubAccountContent.getContent().getChannelId(), "create", "invite", "end" },
					null);
			// A record for this channel already exists with type create, invite or end. The
			// existing record is updated instead of inserting a second one, and the conversation's
			// unread count is lowered by one, floored at zero.
			if (cursor.getCount() > 0) {
				// updateNetMeetingRecrd rewrites only rows whose message_date is not later than
				// the incoming one. Example: stored 2000 and incoming 1500 updates zero rows, but
				// the unread decrement below still runs.
				updateNetMeetingRecrd(yyVoipPubAccountContent.getContent().getChannelId(),
						yyVoipPubAccountContent.getContent().toContenValues());

				cMessage = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_URI,
						RecentMessageDBTable.ALL_COLUMNS,
						"self_id =? and group_chat_id =?",
						new String[] { JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()),
								JUMPHelper.getFullId(yyVoipPubAccountContent.getContent().getChatGroupId()) },
						null);

				if (cMessage.moveToFirst()) {
					int unread = YMDbUtil.getInt(cMessage, "newmsg_count");

					ContentValues contentValues = new ContentValues();

					// Drops the unread count by one, floored at zero. For example, a stored
					// unread count of 0 stays 0.
					contentValues.put("newmsg_count", unread > 0 ? unread - 1 : 0);

					// Applied through updateRecentChat, which also fires the recent-chat
					// notification.
					updateRecentChat(yyVoipPubAccountContent.getContent().getChatGroupId(), contentValues);
				}
				YYIMDBNotifier.getInstance().notifyMetMeetingRecordUpdate();
			} else {
				YYIMDBHandler.getInstance().insert(NetMeetingRecordDBTable.CONTENT_URI,
						yyVoipPubAccountContent.getContent().toContenValues());

				// When the reservation path already advanced the stored state, an update event is
				// sent. Otherwise listeners get an insert event carrying the content.
				if (isReservationInsert)
					YYIMDBNotifier.getInstance().notifyMetMeetingRecordUpdate();
				else
					YYIMDBNotifier.getInstance().notifyMetMeetingRecordInsert(yyVoipPubAccountContent);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if(cMessage != null){
				cMessage.close();
				cMessage = null;
			}
		}
	}

	private static void insertOrUpdateResvationNetMeeting(YYVoipPubAccountContent yyVoipPubAccountContent) {
		Cursor cursor = null;
		boolean isreservationInsert = false;
		try {
			cursor = YYIMDBHandler.getInstance().query(NetMeetingRecordDBTable.CONTENT_URI,
					NetMeetingRecordDBTable.QUERY_NET_MEETING_RECORD_PROJECTION,
					"channel_id =? and message_date >?",
					new String[] { yyVoipPubAccountContent.getContent().getChannelId(),
							String.valueOf(yyVoipPubAccountContent.getContent().getMessageDate()) },
					"message_date DESC");
			// The state is first derived from the incoming type, then replaced below when a newer
			// record for the channel exists.
			YYVoipPubAccountContent.State state = yyVoipPubAccountContent.getContent()
					.buildState(yyVoipPubAccountContent.getContent().getType());
			yyVoipPubAccountContent.getContent().setReservationState(state);
			if (cursor.getCount() > 0) {
				// 已有更新的记录，沿用其预约状态
				cursor.moveToFirst();
				int resvationState = YMDbUtil.getInt(cursor, "reservation_state");
				yyVoipPubAccountContent.getContent()
						.setReservationState(YYVoipPubAccountContent.State.getState(resvationState));
			} else {
				// Tries to advance the channel's stored reservation state. A positive count means
				// an existing record moved forward. An unknown type returns -1 and is handled like
				// 0.
				int result = updateResvationState(yyVoipPubAccountContent.getContent().getChannelId(),
						yyVoipPubAccountContent.getContent().getType());
				if (result > 0) {
					isreservationInsert = true;
				} else {
					// 查询没有数据,则插入数据
					isreservationInsert = false;
				}
			}
			// The three live-meeting types go through the update-or-insert path. Every other
			// reservation type always inserts a new record.
			if (yyVoipPubAccountContent.getContent().getType().equals("create")
					|| yyVoipPubAccountContent.getContent().getType().equals("invite")
					|| yyVoipPubAccountContent.getContent().getType().equals("end")) {
				insertOrUpdateRealNetMeeting(yyVoipPubAccountContent, isreservationInsert);
			} else {

				// 不管数据是否创建都插入一条
				YYIMDBHandler.getInstance().insert(NetMeetingRecordDBTable.CONTENT_URI,
						yyVoipPubAccountContent.getContent().toContenValues());
				// 通知
				if (isreservationInsert)
					YYIMDBNotifier.getInstance().notifyMetMeetingRecordUpdate();
				else
					YYIMDBNotifier.getInstance().notifyMetMeetingRecordInsert(yyVoipPubAccountContent);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	public static void insertOrUpdateNetMeetingRecord(YYVoipPubAccountContent yyVoipPubAccountContent) {
		// The reservation flag on the content chooses the path. Ordinary calls go straight to the
		// update-or-insert path with isReservationInsert false.
		if (yyVoipPubAccountContent.getContent().isReservation()) {
			// 数据是一条预约会议消息
			insertOrUpdateResvationNetMeeting(yyVoipPubAccountContent);
		} else {
			// 数据是普通语音通话或者视频通话消息
			insertOrUpdateRealNetMeeting(yyVoipPubAccountContent,false);
		}
	}

	/**
	 * The groupId parameter is bound to channel_id. The values must carry message_date, which caps
	 * the rows updated to those not newer than it. Only create, invite and end rows of the current
	 * user match.
	 */
	public static int updateNetMeetingRecrd(String groupId, ContentValues values) {
		return YYIMDBHandler.getInstance().update(NetMeetingRecordDBTable.CONTENT_URI, values,
				"channel_id=? and message_date <=? and userId =? and (type =? or type =? or type =?)",
				new String[] { groupId, String.valueOf(values.get("message_date")),
						JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), "create", "invite", "end" });
	}

	public static int updateResvationState(String channelId, String status) {
		// Maps a meeting type string to its State. Example: "cancelReservation" becomes
		// RESERVATION_CANCEL. An unrecognised or null string returns -1 without touching the
		// table.
		if ("reservation".equals(status)) {
			return updateResvationState(channelId, YYVoipPubAccountContent.State.RESERVATION_INIT);
		} else if ("reservationInvite".equals(status)) {

			return updateResvationState(channelId, YYVoipPubAccountContent.State.RESERVATION_INIT_INVITE);

		} else if ("reservationReady".equals(status)) {
			return updateResvationState(channelId, YYVoipPubAccountContent.State.RESERVATION_READY);
		} else if ("cancelReservation".equals(status)) {

			return updateResvationState(channelId, YYVoipPubAccountContent.State.RESERVATION_CANCEL);
		} else if ("reservationKick".equals(status)) {

			return updateResvationState(channelId, YYVoipPubAccountContent.State.RESERVATION_KICK);
		} else if ("create".equals(status)) {
			return updateResvationState(channelId, YYVoipPubAccountContent.State.RESERVATION_START);
		} else if ("invite".equals(status)) {
			return updateResvationState(channelId, YYVoipPubAccountContent.State.RESERVATION_START_INVITE);
		} else if ("end".equals(status)) {

			return updateResvationState(channelId, YYVoipPubAccountContent.State.RESERVATION_START_END);
		}
		return -1;
	}

	public static int updateResvationState(String channelId, YYVoipPubAccountContent.State status) {
		ContentValues contentValues = new ContentValues();
		// The state is stored as its enum ordinal, so the declaration order of State fixes both
		// the stored numbers and which states count as later.
		contentValues.put("reservation_state", status.ordinal());
		// Only rows whose stored ordinal is lower are changed, so the state only moves forward.
		// Example: stored 3 and new 2 changes zero rows.
		return YYIMDBHandler.getInstance().update(NetMeetingRecordDBTable.CONTENT_URI, contentValues,
				"channel_id =? and userId =? and reservation_state <?",
				new String[] { channelId,JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), String.valueOf(status.ordinal())});
	}

	static Cursor querySQL(String sql) {
		// Returns the raw cursor without closing it; the caller must close it.
		return YYIMDBHandler.getInstance().querySQL(sql);
	}

}
