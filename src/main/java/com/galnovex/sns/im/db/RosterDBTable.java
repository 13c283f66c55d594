/*
 * Binds the roster table to its content Uri and lists the columns of one roster row.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 好友信息表
 */
public class RosterDBTable extends YYIMDBTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.Roster/" + BaseSqLiteOpenHelper.TABLE_NAME_ROSTERS);

    /**
     * Full projection for a roster row, with one state column for each of android, ios, web and
     * desk.
     */
    public static final String[] ALL_COLUMNS = {"_id", "user_jid", "jid", "alias", "android_state", "groups", "ios_state", "web_state", "desk_state", "subscription", "type", "photo"};

    public RosterDBTable() {
        super(BaseSqLiteOpenHelper.TABLE_NAME_ROSTERS);
    }
}
