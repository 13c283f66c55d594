/*
 * Names the group chat extra table for YYIMDBTable and gives its content Uri, its columns and a
 * helper for table-qualified names.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 群聊会话扩展信息表
 */
public class ChatGroupExtraDBTable extends YYIMDBTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.ChatGroupExtra/" + BaseSqLiteOpenHelper.TABLE_NAME_CHAT_GROUP_EXTRA);

    /**
     * The same columns as ChatExtraDBTable, plus show_member_name at index 5.
     */
    public static final String[] ALL_COLUMNS = {"_id", "user_id", "chat_id", "chat_top", "chat_disturb", "show_member_name"};

    public ChatGroupExtraDBTable() {
        super(BaseSqLiteOpenHelper.TABLE_NAME_CHAT_GROUP_EXTRA);
    }

    public static String tableColumn(String column) {
        return BaseSqLiteOpenHelper.TABLE_NAME_CHAT_GROUP_EXTRA + "." + column;
    }
}
