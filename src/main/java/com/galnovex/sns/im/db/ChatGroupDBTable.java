/*
 * Names the chat group table for YYIMDBTable and gives its content Uri and a query projection.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 聊天组表
 */
public class ChatGroupDBTable extends YYIMDBTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.chatgroup/" + BaseSqLiteOpenHelper.TABLE_NAME_CHATGROUPS);

    /**
     * The column order fixes cursor indexes: _id is 0, jid is 1, MEMBER_COUNT is 9 and
     * announcement is 12.
     */
    public static final String[] QUERY_CHATGOURP_INFO_PROJECTION = {"_id", "jid", "chat_group_name", "chat_group_type", "tag1", "tag2", "tag3", "tag4", "tag5", "MEMBER_COUNT", "IS_SUPPER_CHATGROUP", "chat_group_id", "announcement"};

    public ChatGroupDBTable() {
        super(BaseSqLiteOpenHelper.TABLE_NAME_CHATGROUPS);
    }
}
