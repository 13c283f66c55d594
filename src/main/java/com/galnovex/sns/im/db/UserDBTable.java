/*
 * Binds the user info table to its content Uri and lists the columns of one user profile row.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 用户信息表
 */
public class UserDBTable extends YYIMDBTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.user/" + BaseSqLiteOpenHelper.TABLE_NAME_USERS);

    /**
     * Full projection for a user row, starting with the row id _id.
     */
    public static final String[] ALL_COLUMNS = {"_id", "jid", "fn", "org_name", "org_unit", "desc", "title", "gender", "address", "job_num", "email", "date", "org_id", "phone", "telphone", "avatar"};

    public UserDBTable() {
        super(BaseSqLiteOpenHelper.TABLE_NAME_USERS);
    }
}
