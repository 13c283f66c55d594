/*
 * Routes insert, update, query and delete calls to a per-table object chosen by the Uri authority,
 * and runs blocks of database work inside SQLite transactions. The constructor fills a Hashtable
 * that maps authority strings to table objects. Each CRUD method looks up the Uri's authority
 * there and passes its arguments on unchanged. Transactions open the writable database from the
 * shared open helper and run either on the calling thread or queued on one background thread.
 */
package com.galnovex.sns.im.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.galnovex.sns.im.db.BaseSqLiteOpenHelper;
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
import com.galnovex.sns.im.db.RosterDBTable;
import com.galnovex.sns.im.db.RosterInviteDBTable;
import com.galnovex.sns.im.db.UserDBTable;
import com.galnovex.sns.im.db.YYIMDBTable;
import com.galnovex.sns.im.log.YYIMLogger;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据库操作事务类
 */
public class YYIMDBHandler {

    private static final String TAG = YYIMDBHandler.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so every table is registered before any caller can
     * reach it; the synchronized getter only returns this reference.
     */
    private static YYIMDBHandler instance = new YYIMDBHandler();
    /**
     * Keyed by Uri authority. Hashtable synchronizes each put and get, and addTable can replace
     * entries after construction.
     */
    private Hashtable<String, YYIMDBTable> providers = new Hashtable<String, YYIMDBTable>();
    /**
     * A single worker thread, so blocks passed to excuteTransaction never overlap and run in the
     * order they were queued.
     */
    private ExecutorService pool = Executors.newSingleThreadExecutor();

    private YYIMDBHandler() {
        registerProviders();
    }

    public static synchronized YYIMDBHandler getInstance() {
        return instance;
    }

    /**
     * Each key is the authority a caller's Uri must carry to reach that table; the strings are the
     * same as the action names in YYIMDBNotifier.
     */
    private void registerProviders() {
        // 消息表
        addTable("com.galnovex.sns.im.provider.Chats", new MessageDBTable());
        // 文件传输表
        addTable("com.galnovex.sns.im.provider.File", new FileDBTable());
        // 聊天组成员表
        addTable("com.galnovex.sns.im.provider.Member", new ChatGroupMemberDBTable());
        // 聊天组表
        addTable("com.galnovex.sns.im.provider.chatgroup", new ChatGroupDBTable());
        // 好友信息表
        addTable("com.galnovex.sns.im.provider.Roster", new RosterDBTable());
        // 用户信息表
        addTable("com.galnovex.sns.im.provider.user", new UserDBTable());
        // 好友邀请表
        addTable("com.galnovex.sns.im.provider.RosterInvite", new RosterInviteDBTable());
        // 聊天扩展表
        addTable("com.galnovex.sns.im.provider.ChatExtra", new ChatExtraDBTable());
        // 聊天组附加表
        addTable("com.galnovex.sns.im.provider.ChatGroupExtra", new ChatGroupExtraDBTable());
        // 公众账号表
        addTable("com.galnovex.sns.im.provider.PubAccount", new PubAccountDBTable());
        // 组织结构表
        addTable("com.galnovex.sns.im.provider.Struct", new OrgStructDBTable());
        // 网络云文件表
        addTable("com.galnovex.sns.im.provider.CloudFile", new CloudFileDBTable());
        // FileHttp表
        addTable("com.galnovex.sns.im.provider.FileHttp", new FileHttpDBTable());
        //最近会话表
        addTable("com.galnovex.sns.im.provider.recentChats", new RecentMessageDBTable());
        //网络会议的记录表
        addTable("com.galnovex.sns.im.provider.netmeeting_record", new NetMeetingRecordDBTable());
    }

    /**
     * 增加一个表，相同authority的表将被覆盖
     *
     * @param authority
     * @param tableProvider 表提供类
     */
    public void addTable(String authority, YYIMDBTable tableProvider) {
        // put replaces any table already stored under the same authority, so the last registration
        // wins.
        providers.put(authority, tableProvider);
    }

    /**
     * 插入数据
     *
     * @param uri           数据库表的uri
     * @param initialValues 键值对
     */
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Precondition: uri.getAuthority() must be a registered key; for an unknown authority get
        // returns null and this call throws NullPointerException.
        return providers.get(uri.getAuthority()).insert(uri, initialValues);
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return providers.get(uri.getAuthority()).update(uri, values, selection, selectionArgs);
    }

    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The caller owns the returned Cursor and must close it.
        return providers.get(uri.getAuthority()).query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return providers.get(uri.getAuthority()).delete(uri, selection, selectionArgs);
    }

    /**
     * 事务处理
     *
     * @param runnable 事务
     */
    public void excuteTransactionSync(Runnable runnable) {
        BaseSqLiteOpenHelper sqLiteOpenHelper = BaseSqLiteOpenHelper.getInstance(YYIMChat.getInstance()
                .getAppContext());
        SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
        // Starts the transaction in IMMEDIATE mode on the shared writable connection.
        db.beginTransactionNonExclusive();
        try {
            // When JUMPManager is not initialised the runnable is skipped, but the empty
            // transaction is still marked successful and committed, and the method returns
            // normally.
            if (JUMPManager.isInited()) {
                runnable.run();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
            // Rethrowing means setTransactionSuccessful was skipped, so endTransaction rolls back
            // every write the runnable made and the caller still sees the exception.
            throw e;
        } finally {
            // Runs on both paths, so the transaction is always closed and the connection does not
            // stay inside it.
            db.endTransaction();
        }
    }

    /**
     * 事务处理
     *
     * @param runnable 事务
     */
    public void excuteTransaction(Runnable runnable) {
        // Returns at once and the work runs later on the pool thread. Unlike the synchronous
        // variant, it does not check JUMPManager first.
        pool.execute(new Runnable() {

            @Override
            public void run() {
                BaseSqLiteOpenHelper sqLiteOpenHelper = BaseSqLiteOpenHelper.getInstance(YYIMChat.getInstance()
                        .getAppContext());
                SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
                db.beginTransactionNonExclusive();
                try {
                    runnable.run();
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // The exception is logged and swallowed. The transaction rolls back, the
                    // caller is never told, and the pool thread moves on to the next queued block.
                    YYIMLogger.d(TAG, e);
                } finally {
                    db.endTransaction();
                }
            }
        });
    }

    /**
     * The sql string runs as given with no bind arguments, on the same writable connection the
     * transactions use; the caller must close the Cursor.
     */
    public Cursor querySQL(String sql) {
        BaseSqLiteOpenHelper sqLiteOpenHelper = BaseSqLiteOpenHelper.getInstance(YYIMChat.getInstance()
                .getAppContext());
        SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
        return db.rawQuery(sql, null);
    }

}
