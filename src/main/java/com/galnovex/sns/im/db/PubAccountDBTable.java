/*
 * Binds the public account table to its content Uri and lists its columns for queries.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 公众账号表
 */
public class PubAccountDBTable extends YYIMDBTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.PubAccount/" + BaseSqLiteOpenHelper.TABLE_NAME_PUB_ACCOUNT);

    /**
     * Full projection for a public account row, starting with the row id _id.
     */
    public static final String[] ALL_COLUMNS = {"_id", "user_id", "account_id", "TYPE", "name", "photo"};

    public PubAccountDBTable() {
        super(BaseSqLiteOpenHelper.TABLE_NAME_PUB_ACCOUNT);
    }
}
