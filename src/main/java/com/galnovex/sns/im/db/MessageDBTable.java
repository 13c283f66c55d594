/*
 * Binds the chats table to its content Uri and a column list, and builds the FROM text that reads
 * messages together with the current user's conversation settings. The join matches each message's
 * group_chat_id and self_id against chat_id and user_id in both the single-chat and group-chat
 * extra tables. Because both are left joins, a message with no settings row still comes back, with
 * null setting columns. The constructor passes only the chats table name to YYIMDBTable, so the
 * inherited insert, update, query and delete act on that table alone.
 */
package com.galnovex.sns.im.db;

import android.content.ContentUris;
import android.net.Uri;

/**
 * 消息表
 */
public class MessageDBTable extends YYIMDBTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.Chats/" + BaseSqLiteOpenHelper.TABLE_NAME_CHATS);

    public static final String[] ALL_COLUMNS = {"_id", "pid", "self_id", "group_chat_id", "opposite_id", "direction", "message", "status", "res_status", "specific_status", "type", "res_local", "res_thumb_local", "res_original_local", "chat_type", "res", "UUID", "ISAT", "COMMON_VERSION", "BIG_GROUP_VERSION", "CUSTOM_CONTENT_TYPE", "KEYINFO", "date"};

    /**
     * 消息表左联单聊与群聊会话扩展表（按会话与本人）
     */
    public static final String TABLE_NAME_CHAT_JOIN_EXTRA = BaseSqLiteOpenHelper.TABLE_NAME_CHATS
            + " left join " + BaseSqLiteOpenHelper.TABLE_NAME_CHAT_EXTRA + " on " + tableColumn("group_chat_id") + "="
            + BaseSqLiteOpenHelper.TABLE_NAME_CHAT_EXTRA + ".chat_id and " + tableColumn("self_id") + "="
            + BaseSqLiteOpenHelper.TABLE_NAME_CHAT_EXTRA + ".user_id left join " + BaseSqLiteOpenHelper.TABLE_NAME_CHAT_GROUP_EXTRA
            + " on " + tableColumn("group_chat_id") + "=" + BaseSqLiteOpenHelper.TABLE_NAME_CHAT_GROUP_EXTRA + ".chat_id and "
            + tableColumn("self_id") + "=" + BaseSqLiteOpenHelper.TABLE_NAME_CHAT_GROUP_EXTRA + ".user_id";

    public MessageDBTable() {
        super(BaseSqLiteOpenHelper.TABLE_NAME_CHATS);
    }

    /**
     * Prefixes a column with the chats table name. For example, "self_id" becomes "<chats
     * table>.self_id", so that the same column name in the joined extra tables is not ambiguous.
     */
    public static String tableColumn(String column) {
        return BaseSqLiteOpenHelper.TABLE_NAME_CHATS + "." + column;
    }

    /**
     * 一条消息的Uri
     */
    public static Uri getContentURI(long id) {
        // Row Uri for one message. For example, id 42 appends "/42", and YYIMDBTable then limits
        // the operation to _id=42.
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }
}
