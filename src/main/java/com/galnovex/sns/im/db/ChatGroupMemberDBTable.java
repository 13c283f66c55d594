/*
 * Names the member table for YYIMDBTable and gives its content Uri, its seven columns and
 * qualified column names.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 聊天组成员表
 */
public class ChatGroupMemberDBTable extends YYIMDBTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.Member/" + BaseSqLiteOpenHelper.TABLE_NAME_MEMBERS);

    public static final String[] ALL_COLUMNS = {"_id", "id", "name", "photo", "user_id", "affiliation", "chat_group_id"};

    public ChatGroupMemberDBTable() {
        super(BaseSqLiteOpenHelper.TABLE_NAME_MEMBERS);
    }

    /**
     * For example, "chat_group_id" becomes TABLE_NAME_MEMBERS + ".chat_group_id", which names this
     * table's column explicitly in a selection.
     */
    public static String tableColumn(String column) {
        return BaseSqLiteOpenHelper.TABLE_NAME_MEMBERS + "." + column;
    }
}
