/*
 * Keeps the instant-messaging client's local SQLite database. One shared helper opens a fixed
 * database file and builds the newest schema in a single pass for a fresh install. For an older
 * file it runs a chain of migration steps instead. The migration switch has no breaks, so it
 * enters at the step for the stored version and runs every later step in order until the final
 * label. Each step wraps its statements in its own transaction, and most steps swallow failures so
 * that a column or table that already exists does not stop the chain.
 */
package com.galnovex.sns.im.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.YYChatExtra;
import com.galnovex.sns.im.entity.YYCloudFile;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;

/**
 * SQLiteOpenHelper calls onCreate or onUpgrade on this subclass the first time a readable or
 * writable database is requested and the stored version differs from the one given to the
 * constructor.
 */
public class BaseSqLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * Filled lazily by getInstance and never reset, so the Context passed on the first call is the
	 * one the helper keeps for the life of the process.
	 */
	private static BaseSqLiteOpenHelper instance = null;

	/**
	 * Synchronized so that two threads racing on the first call cannot build two helpers over the
	 * same file. Later calls ignore their context argument and return the existing object.
	 */
	public static synchronized BaseSqLiteOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new BaseSqLiteOpenHelper(context);
		}
		return instance;
	}

	public static final String TABLE_NAME_CHATS = "chats";

	public static final String TABLE_NAME_STRUCTS = "structs";
	
	public static final String TABLE_NAME_ROSTERS = "rosters";

	public static final String TABLE_NAME_ROSTER_INVITE = "rosterinvite";

	public static final String TABLE_NAME_CHATGROUPS = "chatgroups";

	public static final String TABLE_NAME_MEMBERS = "members";

	public static final String TABLE_NAME_USERS = "users";

	public static final String TABLE_NAME_FILES = "files";
	
	public static final String TABLE_NAME_CLOUND_FILE = "cloud_file";
	
	public static final String TABLE_NAME_FILE_HTTP = "file_http";

	public static final String TABLE_NAME_RECENTCHAT = "recentchats";

	public static final String TABLE_NAME_NETMEETING_RECORD = "netmeeting_record";

	/**
	 * 单聊与公共号会话扩展信息表
	 */
	public static final String TABLE_NAME_CHAT_EXTRA = "chat_extra";

	/**
	 * 群聊会话扩展信息表
	 */
	public static final String TABLE_NAME_CHAT_GROUP_EXTRA = "chat_group_extra";

	/**
	 * 公共号列表
	 */
	public static final String TABLE_NAME_PUB_ACCOUNT = "pub_account";

	/**
	 * An insert that repeats every indexed value, such as a second chatgroups row with the same
	 * jid and chat_group_id, is rejected with a constraint error unless the caller chooses a
	 * conflict rule.
	 */
	private static final String IDX_CHATGROUP_UNIQUE = "CREATE UNIQUE INDEX idx_group_unique ON chatgroups (jid,chat_group_id);";

	/**
	 * The member index includes id as well as chat_group_id and user_id, so the same user_id may
	 * appear twice in one group if the id values differ.
	 */
	private static final String IDX_MEMBER_UNIQUE = "CREATE UNIQUE INDEX idx_member_unique ON members (id,chat_group_id,user_id);";

	private static final String IDX_ROSTER_UNIQUE = "CREATE UNIQUE INDEX idx_roster_unique ON rosters (user_jid,jid);";

	/**
	 * A row for self_id a, opposite_id b and pid p may exist only once, while the same pid under
	 * another self_id or opposite_id is accepted.
	 */
	private static final String IDX_MESSAGE_UNIQUE = "CREATE UNIQUE INDEX idx_message_unique ON chats (self_id,opposite_id,pid);";

	private static final String IDX_USER_UNIQUE = "CREATE UNIQUE INDEX idx_user_unique ON users (jid);";
	
	/**
	 * Allows one recent-chat row for each combination of self_id, group_chat_id and pid.
	 */
	private static final String IDX_RECENTCHAT_UNIQUE = "CREATE UNIQUE INDEX idx_recentchat_unique ON recentchats (self_id,group_chat_id,pid);";

	/**
	 * Only the migration step entered at version 160105 runs this statement, and onCreate never
	 * does. The step after it drops the index again.
	 */
	private static final String IDX_NETMEETING_RECORD_UNIQUE = "CREATE UNIQUE INDEX idx_netmeeting_record_unique ON netmeeting_record (channel_id,userId);";

	/*
	 * ******************************************** 以下创建表语句
	 * ********************************************
	 */

	private static final String TABLE_CREATE_CHATGROUPS = "CREATE TABLE "
			+ TABLE_NAME_CHATGROUPS
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, jid TEXT, chat_group_name TEXT, chat_group_type INTERGER, tag1 TEXT,tag2 TEXT,tag3 TEXT,tag4 TEXT,tag5 TEXT,MEMBER_COUNT INTERGER,IS_SUPPER_CHATGROUP INTERGER,chat_group_id TEXT,announcement TEXT);";

	private static final String TABLE_CREATE_MEMBERS = "CREATE TABLE "
			+ TABLE_NAME_MEMBERS
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT, photo TEXT, user_id TEXT, affiliation INTERGER, chat_group_id TEXT);";

	/**
	 * A fresh install gets the state, groups, subscription and type columns here directly. Older
	 * files receive them through ALTER statements in the first migration step and in the step
	 * entered at 150812.
	 */
	private static final String TABLE_CREATE_ROSTERS = "CREATE TABLE "
			+ TABLE_NAME_ROSTERS
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_jid TEXT,jid TEXT,alias TEXT, android_state INTEGER, groups TEXT, ios_state INTEGER, web_state INTEGER, desk_state INTEGER, subscription INTEGER, type INTEGER, photo TEXT);";
	
	private static final String TABLE_CREATE_STRUCTS = "CREATE TABLE "
			+ TABLE_NAME_STRUCTS
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,id TEXT,name TEXT,is_user TEXT,pid TEXT,photo TEXT,email TEXT,is_leaf TEXT);";

	/**
	 * The full message schema for a fresh install. Columns such as res, ISAT, UUID,
	 * COMMON_VERSION, BIG_GROUP_VERSION, CUSTOM_CONTENT_TYPE and KEYINFO reach older files only
	 * through ALTER steps in onUpgrade, so a column added here also needs a matching migration
	 * step.
	 */
	private static final String TABLE_CREATE_CHATS = "CREATE TABLE "
			+ TABLE_NAME_CHATS
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "pid TEXT,self_id TEXT,group_chat_id TEXT,opposite_id TEXT,direction INTEGER,message TEXT,status INTEGER,"
			+ "res_status INTEGER,specific_status INTEGER,type INTEGER,res_local TEXT,res_thumb_local TEXT,"
			+ "res_original_local TEXT,chat_type TEXT,res TEXT,UUID TEXT,ISAT INTEGER,COMMON_VERSION INTEGER,"
			+ "BIG_GROUP_VERSION INTEGER,CUSTOM_CONTENT_TYPE INTEGER,KEYINFO TEXT, "
			+ "date INTEGER);";

	private static final String TABLE_CREATE_USERS = "CREATE TABLE "
			+ TABLE_NAME_USERS
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "jid TEXT,fn TEXT,org_name TEXT,org_unit TEXT,desc TEXT,title TEXT,gender TEXT,address TEXT,"
			+ "job_num TEXT,email TEXT,date INTERGER,org_id TEXT,phone TEXT,telphone TEXT,avatar TEXT" + ");";

	private static final String TABLE_CREATE_FILES = "CREATE TABLE "
			+ TABLE_NAME_FILES
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "file_name TEXT,file_path TEXT,file_size INTEGER,file_url TEXT,jid TEXT,opposite_jid TEXT,"
			+ "direction INTERGER,file_extension TEXT,date INTERGER" + ");";

	private static final String TABLE_CREATE_ROSTER_INVITE = "CREATE TABLE "
			+ TABLE_NAME_ROSTER_INVITE
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,"
			+ "roster_id TEXT,data INTEGER,state INTEGER);";

	/**
	 * Column names come from YYCloudFile constants. Changing one of them changes this SQL and also
	 * the ALTER steps that add LOCAL_PATH and UUID.
	 */
	private static final String TABLE_CREATE_CLOUD_FILE = "CREATE TABLE "
			+ TABLE_NAME_CLOUND_FILE
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ YYCloudFile.ID + " TEXT,"
			+ YYCloudFile.NAME + " TEXT,"
			+ YYCloudFile.SIZE + " INTERGER,"
			+ YYCloudFile.CREATOR + " TEXT,"
			+ YYCloudFile.DOWNLOADCOUNTS + " INTERGER," 
			+ YYCloudFile.CREATORDATE + " INTERGER," 
			+ YYCloudFile.PARENTDIRID + " TEXT," 
			+ YYCloudFile.PARENT_OWNER + " TEXT," 
			+ YYCloudFile.LOCAL_PATH + " TEXT," 
			+ YYCloudFile.UUID + " TEXT," 
			+ YYCloudFile.MODIFY_DATE + " INTERGER," 
			+ YYCloudFile.ISDIR + " INTERGER" 
			+ ");";
	
	
	private static final String TABLE_CREATE_FILE_HTTP = "CREATE TABLE "
			+ TABLE_NAME_FILE_HTTP
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "ID TEXT,"
			+ "STATE INTERGER,"
			+ "MD5 TEXT"
			+ ");";
	
	/**
	 * These column names line up with the aliases newmsg_count, is_top and ISAT in the projection
	 * that onUpgrade uses to refill this table from stored messages.
	 */
	private static final String TABLE_CREATE_RECENTCHAT = "CREATE TABLE "
			+ TABLE_NAME_RECENTCHAT
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "self_id TEXT,"
			+ "group_chat_id TEXT,"
			+ "opposite_id TEXT,"
			+ "direction INTEGER,"
			+ "message TEXT,"
			+ "status INTEGER,"
			+ "specific_status INTEGER,"
			+ "type INTEGER,"
			+ "chat_type TEXT,"
			+ "pid TEXT,"
			+ "ISAT INTEGER,"
			+ "newmsg_count INTEGER,"
			+ "is_top INTEGER,"
			+ "is_nodistub INTEGER,"
			+ "tag1 TEXT," + "tag2 TEXT," + "tag3 TEXT," 
			+ "tag4 TEXT," + "tag5 TEXT,"
			+ "CUSTOM_CONTENT_TYPE INTEGER,"
			+ "date INTEGER);";
	
	/**
	 * Declares no _id column, so rows have only SQLite's implicit rowid as an identifier.
	 */
	private static final String TABLE_CREATE_NETMEETING_RECORD = "CREATE TABLE "
			+ TABLE_NAME_NETMEETING_RECORD
			+ " (channel_id TEXT,"
			+ "topic TEXT, "
			+ "CREATOR TEXT, "
			+ "chatgroup_id TEXT, "
			+ "type TEXT,"
			+ "operator TEXT,"
			+ "reservation TEXT,"
			+ "conference_type TEXT,"
			+ "create_time INTEGER,"
			+ "message_type INTEGER,"
			+ "plan_begin_time INTEGER,"
			+ "userId TEXT,"
			+ "reservation_state INTEGER,"
			+ "message_date INTEGER" + ");";

	/**
	 * 单聊和公共号聊天会话扩展信息表
	 */
	private static final String TABLE_CREATE_CHAT_EXTRA = "CREATE TABLE "
		+ TABLE_NAME_CHAT_EXTRA
		+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ "user_id TEXT,"
		+ "chat_id TEXT,"
		+ "chat_top INTEGER,"
		+ "chat_disturb INTEGER"
		+ ");";

	/**
	 * 群聊和讨论组扩展信息表
	 */
	private static final String TABLE_CREATE_CHAT_GROUP_EXTRA = "CREATE TABLE "
		+ TABLE_NAME_CHAT_GROUP_EXTRA
		+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ "user_id TEXT,"
		+ "chat_id TEXT,"
		+ "chat_top INTEGER,"
		+ "chat_disturb INTEGER,"
		+ "show_member_name INTEGER"
		+ ");";

	/**
	 * 公共号列表
	 */
	private static final String TABLE_CREATE_PUB_ACCOUNT = "CREATE TABLE "
			+ TABLE_NAME_PUB_ACCOUNT
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "user_id TEXT," + "account_id"
			+ " TEXT," + "TYPE" + " INTEGER," + "name" + " TEXT,"
			+ "photo" + " TEXT" + ");";

	/**
	 * The stored schema version is kept inside this file, so every decision between onCreate and
	 * onUpgrade is read from it.
	 */
	protected static final String DATABASE_NAME = "yonyouim.db";

	/** 2015.04.16数据库版本 **/
	public static final int DATABASE_VERSION_150416 = 20;
	/** 2015.05.14数据库版本 **/
	public static final int DATABASE_VERSION_150514 = 21;
	/** 2015.06.02数据库版本 **/
	public static final int DATABASE_VERSION_150602 = 22;
	/** 2015.06.03数据库版本 **/
	public static final int DATABASE_VERSION_150603 = 23;
	/** 2015.06.29数据库版本 **/
	public static final int DATABASE_VERSION_150629 = 24;
	/** 2015.07.10数据库版本 **/
	public static final int DATABASE_VERSION_150710 = 25;
	/** 2015.07.31数据库版本 **/
	public static final int DATABASE_VERSION_150731 = 26;
	/** 2015.08.04数据库版本 **/
	public static final int DATABASE_VERSION_150804 = 27;
	/** 2015.08.12数据库版本 **/
	public static final int DATABASE_VERSION_150812 = 28;
	/** 2015.08.25数据库版本 **/
	public static final int DATABASE_VERSION_150825 = 29;
	/** 2015.10.08数据库版本 **/
	public static final int DATABASE_VERSION_151008 = 30;
	/** 2015.10.09数据库版本 **/
	public static final int DATABASE_VERSION_151009 = 31;
	/** 2015.10.20数据库版本 **/
	public static final int DATABASE_VERSION_151020 = 32;
	/** 2015.10.22数据库版本 **/
	public static final int DATABASE_VERSION_151022 = 33;
	/** 2015.11.03数据库版本 **/
	public static final int DATABASE_VERSION_151103 = 34;
	/** 2015.12.29数据库版本 **/
	public static final int DATABASE_VERSION_151229 = 35;
	/** 2016.01.05数据库版本 **/
	public static final int DATABASE_VERSION_160105 = 36;
	/** 2016.02.24数据库版本 **/
	public static final int DATABASE_VERSION_160224 = 37;
	/** 2016.04.22数据库版本 **/
	public static final int DATABASE_VERSION_160422 = 38;
	/** 2016.04.27数据库版本 **/
	public static final int DATABASE_VERSION_160427 = 39;
	/** 2017.09.04数据库版本 **/
	public static final int DATABASE_VERSION_170904 = 40;

	/**
	 * Private, so getInstance is the only way to get a helper. The newest version constant is
	 * always requested, so a file with any lower stored version goes through onUpgrade.
	 */
	private BaseSqLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION_170904);
	}

	/**
	 * Runs only for a file with no schema yet, inside the helper's own transaction. onUpgrade does
	 * not follow it, so these statements alone must produce the whole current schema. Each CREATE
	 * INDEX comes after its table because indexing a missing table fails.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		/** 创表时加入最新的扩展表 **/

		// 消息表
		db.execSQL(TABLE_CREATE_CHATS);
		// 消息表索引
		db.execSQL(IDX_MESSAGE_UNIQUE);
		// 花名册表
		db.execSQL(TABLE_CREATE_ROSTERS);
		// 创建花名册表的索引
		db.execSQL(IDX_ROSTER_UNIQUE);
		// 群

		db.execSQL(TABLE_CREATE_CHATGROUPS);
		// 组索引
		db.execSQL(IDX_CHATGROUP_UNIQUE);
		// 群成员
		db.execSQL(TABLE_CREATE_MEMBERS);
		// 成员索引
		db.execSQL(IDX_MEMBER_UNIQUE);
		// 用户信息
		db.execSQL(TABLE_CREATE_USERS);
		db.execSQL(IDX_USER_UNIQUE);

		// The files and rosterinvite tables get no unique index, so repeated rows are accepted
		// there.
		db.execSQL(TABLE_CREATE_FILES);
		db.execSQL(TABLE_CREATE_ROSTER_INVITE);
		// 会话扩展信息
		db.execSQL(TABLE_CREATE_CHAT_EXTRA);
		// 群扩展信息
		db.execSQL(TABLE_CREATE_CHAT_GROUP_EXTRA);
		// 公共号会话
		db.execSQL(TABLE_CREATE_PUB_ACCOUNT);
		// 组织架构
		db.execSQL(TABLE_CREATE_STRUCTS);
		
		//创建云盘表
		db.execSQL(TABLE_CREATE_CLOUD_FILE);
		
		db.execSQL(TABLE_CREATE_FILE_HTTP);
		
		//创建最近会话列表
		db.execSQL(TABLE_CREATE_RECENTCHAT);
		db.execSQL(IDX_RECENTCHAT_UNIQUE);

		//创建音视频会议记录表
		db.execSQL(TABLE_CREATE_NETMEETING_RECORD);
	}

	/**
	 * Runs inside the transaction that SQLiteOpenHelper opens for the upgrade. The
	 * beginTransaction calls in each step therefore nest inside it, and an exception that escapes
	 * this method leaves the stored version unchanged.
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {

		YYIMLogger.d("onUpgrade,oldVersion:" + oldVersion + "|newVersion:" + newVersion);

		// Any stored version from 1 to 20 is mapped to 20, so such files take every step; other
		// values pass through unchanged. For example, old version 12 becomes 20 and runs from the
		// first case to the end. Old version 33 enters at the 151022 step. A value matching no
		// label runs no step.
		switch (oldVersion <=0 || oldVersion > 20 ? oldVersion : 20) {
			// The four state ALTERs share one try block. If one fails, for instance because the
			// column already exists, the remaining ones in that block are skipped. The four
			// extension tables are then dropped and recreated empty, so their rows are lost.
			case DATABASE_VERSION_150416:
				/** 花名册增加状态字段，扩展表删除后重建 **/
				db.beginTransaction();
				try {
					try {
						db.execSQL("ALTER TABLE " + TABLE_NAME_ROSTERS + " ADD android_state INTEGER");
						db.execSQL("ALTER TABLE " + TABLE_NAME_ROSTERS + " ADD ios_state INTEGER");
						db.execSQL("ALTER TABLE " + TABLE_NAME_ROSTERS + " ADD web_state INTEGER");
						db.execSQL("ALTER TABLE " + TABLE_NAME_ROSTERS + " ADD desk_state INTEGER");
					} catch (Exception e) {
					}

					// The table is dropped first because the CREATE TABLE statements lack IF NOT
					// EXISTS and would fail on a table that is still there.
					db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CHAT_EXTRA);

					db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CHAT_GROUP_EXTRA);

					db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ROSTER_INVITE);

					db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PUB_ACCOUNT);

					db.execSQL(TABLE_CREATE_ROSTER_INVITE);

					db.execSQL(TABLE_CREATE_CHAT_EXTRA);

					db.execSQL(TABLE_CREATE_CHAT_GROUP_EXTRA);

					db.execSQL(TABLE_CREATE_PUB_ACCOUNT);

					/** 删除所有系统消息 **/
					db.execSQL("DELETE FROM " + TABLE_NAME_CHATS + " WHERE " + "chat_type" + "='" + "systemchat"
							+ "'");

					// In Android's nested transactions, an inner endTransaction that was not
					// marked successful causes the enclosing upgrade transaction to fail as a
					// whole. Every step therefore marks success before its finally block runs.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			// Drops and rebuilds rosters from the current definition. Every stored roster row is
			// discarded, and the table gains all current columns at once.
			case DATABASE_VERSION_150514:
				db.beginTransaction();
				try {
					/** 花名册更新**/
					db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ROSTERS);
					db.execSQL(TABLE_CREATE_ROSTERS);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			// This step has no inner catch. If res or structs already exists, the exception ends
			// the step's transaction without success and leaves onUpgrade, so no later step runs.
			case DATABASE_VERSION_150602:
				db.beginTransaction();
				try {
					/** 消息更新，添加结构化字段**/
					db.execSQL("ALTER TABLE " + TABLE_NAME_CHATS + " ADD " + "res" + " TEXT");
					/** 组织架构新建**/
					db.execSQL(TABLE_CREATE_STRUCTS);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			case DATABASE_VERSION_150603:
				db.beginTransaction();
				try {
					/** 云盘文件表新建**/
					db.execSQL(TABLE_CREATE_CLOUD_FILE);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			// A failure of the single ALTER is swallowed, so a cloud_file table that already has
			// the local path column passes through.
			case DATABASE_VERSION_150629:
				db.beginTransaction();
				try {
					try {
						db.execSQL("ALTER TABLE " + TABLE_NAME_CLOUND_FILE + " ADD " + YYCloudFile.LOCAL_PATH + " TEXT");
					} catch (Exception e) {
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			// The users and chats ALTERs share one try block. A failure on any users column
			// therefore also skips adding res_original_local to chats.
			case DATABASE_VERSION_150710:
				db.beginTransaction();
				try {
					try {
						db.execSQL("ALTER TABLE " + TABLE_NAME_USERS + " ADD org_id TEXT");
						db.execSQL("ALTER TABLE " + TABLE_NAME_USERS + " ADD address TEXT");
						db.execSQL("ALTER TABLE " + TABLE_NAME_USERS + " ADD gender TEXT");
						db.execSQL("ALTER TABLE " + TABLE_NAME_USERS + " ADD job_num TEXT");
						db.execSQL("ALTER TABLE " + TABLE_NAME_CHATS + " ADD res_original_local TEXT");
					} catch (Exception e) {
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			// The pub_account and chats changes are guarded separately, so either one can fail
			// without blocking the other.
			case DATABASE_VERSION_150731:
				db.beginTransaction();
				try {
					try {
						db.execSQL("ALTER TABLE " + TABLE_NAME_PUB_ACCOUNT + " ADD TYPE INTEGER");
					} catch (Exception e) {
					}
					try {
						db.execSQL("ALTER TABLE " + TABLE_NAME_CHATS + " ADD " + "ISAT" + " INTEGER");
					} catch (Exception e) {
					}

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			case DATABASE_VERSION_150804:
				db.beginTransaction();
				try {
					try {
						db.execSQL("ALTER TABLE " + TABLE_NAME_CLOUND_FILE + " ADD " + YYCloudFile.UUID + " TEXT");
					} catch (Exception e) {
					}
					try {
						db.execSQL("ALTER TABLE " + TABLE_NAME_CHATS + " ADD " + "UUID" + " TEXT");
					} catch (Exception e) {
					}
					try {
						// Each statement has its own catch, so a failed ALTER above does not skip this.
						db.execSQL(TABLE_CREATE_FILE_HTTP);
					} catch (Exception e) {
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			case DATABASE_VERSION_150812:
				db.beginTransaction();
				try {
					try {
						db.execSQL("ALTER TABLE " + TABLE_NAME_ROSTERS + " ADD " + "groups" + " TEXT");
						db.execSQL("ALTER TABLE " + TABLE_NAME_ROSTERS + " ADD " + "subscription" + " INTEGER");
						db.execSQL("ALTER TABLE " + TABLE_NAME_ROSTERS + " ADD " + "type" + " INTEGER");
					} catch (Exception e) {
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			// Two labels share one step, so a file stored at version 29 or 30 adds the member
			// affiliation and group type columns.
			case DATABASE_VERSION_150825:
			case DATABASE_VERSION_151008:
				db.beginTransaction();
				try {
					try {
						db.execSQL("ALTER TABLE " + TABLE_NAME_MEMBERS + " ADD " + "affiliation" + " INTEGER");
						db.execSQL("ALTER TABLE " + TABLE_NAME_CHATGROUPS + " ADD " + "chat_group_type" + " INTEGER");
					} catch (Exception e) {
					}

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				/** 最近会话列表 **/
			case DATABASE_VERSION_151009:
				// Creates recentchats and its index. The delete that follows this step empties the
				// table whether or not it already existed, and the table is then refilled from
				// chats outside this step's own transaction.
				db.beginTransaction();
				try {
					try {
						/** 创建最近会话列表 **/
						db.execSQL(TABLE_CREATE_RECENTCHAT);
						db.execSQL(IDX_RECENTCHAT_UNIQUE);
					} catch (Exception e) {
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				/** 清空最近会话列表，再由本地消息重新生成 **/
				db.delete(TABLE_NAME_RECENTCHAT, null, null);
				//组装并查询本地所有消息
				String selfId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
				if(YYIMSessionManager.getInstance().isAnonymous()){
					selfId = "anonymousUserId/ANONYMOUS";
				}
				
				// selection 中闭合括号后拼接 group by，以按会话分组
				String selection = MessageDBTable.tableColumn("self_id")
						+ "=? and " 
						+ MessageDBTable.tableColumn("group_chat_id") 
						+ " not like \"%" + selfId + "%\" ) group by (" + MessageDBTable.tableColumn("group_chat_id");
				// A correlated subquery that is evaluated per outer chats row. It counts rows in
				// the same group_chat_id with direction 0 and status 0 that belong to selfId.
				// selfId is spliced into the SQL text rather than bound as an argument.
				String cquery_newmsg_count = "select count(tinner." + "_id"
						+ ") from " + TABLE_NAME_CHATS + " tinner where tinner."
						+ "group_chat_id" + "=" + TABLE_NAME_CHATS + "."
						+ "group_chat_id" + " and tinner."
						+ "direction" + "=" + "0"
						+ " and tinner." + "status" + "=" + "0" 
						+ " and tinner." + "group_chat_id" 
						+ " not like \"%" + selfId + "%\"" 
						+ " and tinner." + "self_id"
						+ " = \"" 
						+ selfId + "\"";

				// Picks chat_top from the extra table that fits the chat_type. groupchat reads the
				// group extra table, while chat, pubaccountchat and systemchat read the
				// single-chat extra table. Any other chat_type yields NULL.
				String cquery_is_top = "case " + MessageDBTable.tableColumn("chat_type") + " when '" + "chat" + "' then " + ChatExtraDBTable.tableColumn("chat_top")
						+ " when '" + "groupchat" + "' then " + ChatGroupExtraDBTable.tableColumn("chat_top") + " when '" + "pubaccountchat" + "' then " + ChatExtraDBTable.tableColumn("chat_top")
						+ " when '" + "systemchat" + "' then " + ChatExtraDBTable.tableColumn("chat_top") + " end";

				// Counts incoming rows in the same conversation with ISAT 1 and status 0. Unlike
				// newmsg_count, it does not filter on self_id. The count is aliased to ISAT, so
				// the recent row stores a count in that column.
				String cquery_at_mark = "select count(tinner._id) from "
						+ TABLE_NAME_CHATS + " tinner where tinner.group_chat_id="
						+ TABLE_NAME_CHATS + ".group_chat_id and tinner.direction="
						+ "0"
						+ " and tinner.ISAT=1 and tinner.status="
						+ "0";

				// The aliases make the cursor's column names match those of recentchats, so each
				// result row can be copied straight across.
				String[] projection = new String[] {
						MessageDBTable.tableColumn("_id"),
						MessageDBTable.tableColumn("self_id"),
						MessageDBTable.tableColumn("pid"),
						"opposite_id",
						MessageDBTable.tableColumn("group_chat_id"),
						"direction",
						"message",
						"status",
						"type",
						"chat_type",
						"date",
						MessageDBTable.tableColumn("specific_status"),
						"( " + cquery_newmsg_count + ") newmsg_count",
						"( " + cquery_is_top + ") is_top",
						"( " + cquery_at_mark + ") ISAT"};

				// A NULL is_top sorts as SETTING_OFF. Within each top setting, the newest date
				// comes first.
				String sort_order = "ifnull(is_top," + YYChatExtra.SETTING_OFF + ") DESC," + "date"  + " DESC";

				// 查询联表结果
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

				// The query reads from the join named here. cquery_is_top needs both extra tables
				// to be present in it in order to read chat_top.
				queryBuilder.setTables(MessageDBTable.TABLE_NAME_CHAT_JOIN_EXTRA);


				// SQLiteQueryBuilder wraps the selection in parentheses after WHERE. The spliced
				// ") group by (" therefore closes that parenthesis early, and the builder's
				// closing parenthesis ends the group-by list. The result reads like: WHERE
				// (self_id=? and group_chat_id not like '%id%') group by (group_chat_id). One row
				// comes back per conversation.
				Cursor cursor1  = queryBuilder.query(
						db,
						projection,
						selection,
						new String[] { selfId },
						null,
						null,
						sort_order);

				// Each grouped row becomes a recent-chat entry. Passing "date" as the null-column
				// argument lets the insert succeed even if the content values were empty.
				while (cursor1 .moveToNext()) {
					YYRecentChat recentChat = new YYRecentChat(cursor1,false);
					db.insert(TABLE_NAME_RECENTCHAT, "date", recentChat.toContentValues());
				}
				cursor1.close();

				/** 群标签 **/
			case DATABASE_VERSION_151020:
				// All ten tag ALTERs share one try block. A failure on any chatgroups column also
				// skips the recentchats tag columns that follow it.
				db.beginTransaction();
				try {
					try {
						/** 群聊表增加标签字名 **/
						db.execSQL("ALTER TABLE " + TABLE_NAME_CHATGROUPS + " ADD " + "tag1" + " TEXT");
						db.execSQL("ALTER TABLE " + TABLE_NAME_CHATGROUPS + " ADD " + "tag2" + " TEXT");
						db.execSQL("ALTER TABLE " + TABLE_NAME_CHATGROUPS + " ADD " + "tag3" + " TEXT");
						db.execSQL("ALTER TABLE " + TABLE_NAME_CHATGROUPS + " ADD " + "tag4" + " TEXT");
						db.execSQL("ALTER TABLE " + TABLE_NAME_CHATGROUPS + " ADD " + "tag5" + " TEXT");

						/** 最近会话表增加标签字名 **/
						db.execSQL("ALTER TABLE " + TABLE_NAME_RECENTCHAT + " ADD " + "tag1" + " TEXT");
						db.execSQL("ALTER TABLE " + TABLE_NAME_RECENTCHAT + " ADD " + "tag2" + " TEXT");
						db.execSQL("ALTER TABLE " + TABLE_NAME_RECENTCHAT + " ADD " + "tag3" + " TEXT");
						db.execSQL("ALTER TABLE " + TABLE_NAME_RECENTCHAT + " ADD " + "tag4" + " TEXT");
						db.execSQL("ALTER TABLE " + TABLE_NAME_RECENTCHAT + " ADD " + "tag5" + " TEXT");

					} catch (Exception e) {
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}

				/** 千人小群 **/
			case DATABASE_VERSION_151022:
				// The group and message columns share one try block, so a failure on MEMBER_COUNT
				// skips all three statements after it.
				db.beginTransaction();
				try {
					try {
						/** 群聊表增加成员数量，是否超级群**/
						db.execSQL("ALTER TABLE " + TABLE_NAME_CHATGROUPS + " ADD " + "MEMBER_COUNT" + " INTEGER");
						db.execSQL("ALTER TABLE " + TABLE_NAME_CHATGROUPS + " ADD " + "IS_SUPPER_CHATGROUP" + " INTEGER");
						/** 消息表增加通用版本和大群版本**/
						db.execSQL("ALTER TABLE " + TABLE_NAME_CHATS + " ADD " + "COMMON_VERSION" + " INTEGER");
						db.execSQL("ALTER TABLE " + TABLE_NAME_CHATS + " ADD " + "BIG_GROUP_VERSION" + " INTEGER");

					} catch (Exception e) {
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			case DATABASE_VERSION_151103:
				db.beginTransaction();
				try {
					try {
						/** 消息表增加自定义消息类型字段**/
						db.execSQL("ALTER TABLE " + TABLE_NAME_CHATS + " ADD " + "CUSTOM_CONTENT_TYPE" + " INTEGER");
						/** 最近会话表增加自定义消息类型字段**/
						db.execSQL("ALTER TABLE " + TABLE_NAME_RECENTCHAT + " ADD " + "CUSTOM_CONTENT_TYPE" + " INTEGER");
					} catch (Exception e) {
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				/** 加密消息 **/
			case DATABASE_VERSION_151229:
				// Only the KEYINFO ALTER runs inside this step. The data copy is handed to a new
				// thread that is started and not waited for, so onUpgrade and the later steps
				// continue while it runs. The outer catch sees only errors from the ALTER and from
				// starting the thread.
				db.beginTransaction();
				try {
					try {
						/** 消息表增加加密消息关键字段**/
						db.execSQL("ALTER TABLE " + TABLE_NAME_CHATS + " ADD " + "KEYINFO" + " TEXT");
						new Thread() {
							@Override
							public void run() {
								try {
									// Copies every message row into chatstemp. CREATE TABLE AS
									// copies columns and data but not indexes.
									db.execSQL("CREATE TABLE chatstemp AS SELECT * FROM chats");
									SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
									queryBuilder.setTables("chatstemp");
									Cursor cursor = queryBuilder.query(
											db,
											MessageDBTable.ALL_COLUMNS,
											null,
											null,
											null,
											null,
											"date");
									while (cursor.moveToNext()) {
										YYMessage message = new YYMessage(cursor, false);
										// Each row is rebuilt through YYMessage and written back
										// keyed on pid. If several chatstemp rows share a pid, all
										// of them end up with the values of the last one read in
										// date order.
										db.update("chatstemp", message.toContentValues(), "pid" + " =?", new String[]{message.getPid()});
									}
									cursor.close();
									// Copies KEYINFO back by pid. A chats row with no matching pid
									// gets NULL, because the scalar subquery then returns no row.
									db.execSQL("UPDATE chats SET KEYINFO=(SELECT KEYINFO FROM chatstemp WHERE " + MessageDBTable.tableColumn("pid") + "=chatstemp.pid)");
									// If any earlier statement in the thread throws, the catch
									// skips this drop and chatstemp remains in the file.
									db.execSQL("DROP TABLE chatstemp");
								} catch (Exception e) {
								}
							}
						}.start();
						} catch (Exception e) {
					}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			/** 音视频会议记录 **/
			case DATABASE_VERSION_160105:
				// A file stored at version 36 gets the meeting record table and its unique index
				// here. Both statements share one try block, so a failed CREATE TABLE also skips
				// the index.
				db.beginTransaction();
				try {
					try {
						/** 音视频会议记录表**/
						db.execSQL(TABLE_CREATE_NETMEETING_RECORD);
						db.execSQL(IDX_NETMEETING_RECORD_UNIQUE);
					} catch (Exception e) {
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			/** 支持云会议 **/
			case DATABASE_VERSION_160224:
				db.beginTransaction();
				try {
					try {
						/** 音视频会议记录表增加云会议 **/
						db.execSQL("ALTER TABLE " + TABLE_NAME_NETMEETING_RECORD + " ADD " + "reservation" + " TEXT");
					} catch (Exception e) {
					}
					try {
						// Removes the unique index created by the previous step. After this, the
						// same channel_id and userId pair may be stored more than once.
						db.execSQL("DROP INDEX idx_netmeeting_record_unique");
					} catch (Exception e) {
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				/**
				 * 云会议新增预约时间和状态
				 **/
			case DATABASE_VERSION_160422:
				// Both ALTERs share one try block, so a failure on reservation_state also skips
				// plan_begin_time.
				db.beginTransaction();
				try {
					try {
						/** 音视频会议记录表增加预约时间和状态 **/
						db.execSQL("ALTER TABLE " + TABLE_NAME_NETMEETING_RECORD + " ADD " + "reservation_state" + " INTEGER");
						db.execSQL("ALTER TABLE " + TABLE_NAME_NETMEETING_RECORD + " ADD " + "plan_begin_time" + " INTEGER");
					} catch (Exception e) {
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			case DATABASE_VERSION_160427:
				db.beginTransaction();
				try {
					try {
						/** 增加群公告字段 **/
						db.execSQL("ALTER TABLE " + TABLE_NAME_CHATGROUPS + " ADD " + "announcement" + " TEXT");
					} catch (Exception e) {
						// Unlike the other steps, this one prints the failure of its ALTER to the
						// error stream instead of dropping it silently.
						e.printStackTrace();
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				// The newest version needs no schema change. The break ends the fall-through, so a
				// file stored at version 39 runs only the announcement step.
				case DATABASE_VERSION_170904:
					break;
					
		}

	}
}
