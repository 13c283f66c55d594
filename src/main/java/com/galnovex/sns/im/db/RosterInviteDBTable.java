/*
 * Binds the roster invite table to its content Uri so YYIMDBTable can run CRUD on it.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 好友邀请表
 */
public class RosterInviteDBTable extends YYIMDBTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.RosterInvite/" + BaseSqLiteOpenHelper.TABLE_NAME_ROSTER_INVITE);

    public RosterInviteDBTable() {
        super(BaseSqLiteOpenHelper.TABLE_NAME_ROSTER_INVITE);
    }
}
