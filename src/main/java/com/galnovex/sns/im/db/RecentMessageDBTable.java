/*
 * Binds the recent conversation table to its content Uri and lists the columns that make up one
 * recent chat row.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 最近会话表
 */
public class RecentMessageDBTable extends YYIMDBTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.recentChats/" + BaseSqLiteOpenHelper.TABLE_NAME_RECENTCHAT);

    /**
     * Full projection for a recent chat row. It holds the last message's fields plus
     * per-conversation columns such as newmsg_count, is_top and is_nodistub.
     */
    public static final String[] ALL_COLUMNS = {"_id", "self_id", "group_chat_id", "opposite_id", "direction", "message", "status", "specific_status", "type", "chat_type", "pid", "ISAT", "newmsg_count", "is_top", "is_nodistub", "tag1", "tag2", "tag3", "tag4", "tag5", "CUSTOM_CONTENT_TYPE", "date"};

    public RecentMessageDBTable() {
        super(BaseSqLiteOpenHelper.TABLE_NAME_RECENTCHAT);
    }
}
