/*
 * Names the chat extra table for YYIMDBTable and gives its content Uri and full column list.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 单聊与公共号会话扩展信息表
 */
public class ChatExtraDBTable extends YYIMDBTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.ChatExtra/" + BaseSqLiteOpenHelper.TABLE_NAME_CHAT_EXTRA);

    public static final String[] ALL_COLUMNS = {"_id", "user_id", "chat_id", "chat_top", "chat_disturb"};

    public ChatExtraDBTable() {
        super(BaseSqLiteOpenHelper.TABLE_NAME_CHAT_EXTRA);
    }

    /**
     * Prefixes a column with the table name and a dot, so "chat_top" becomes TABLE_NAME_CHAT_EXTRA
     * + ".chat_top".
     */
    public static String tableColumn(String column) {
        return BaseSqLiteOpenHelper.TABLE_NAME_CHAT_EXTRA + "." + column;
    }
}
