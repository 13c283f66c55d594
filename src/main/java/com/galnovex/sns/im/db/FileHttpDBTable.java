/*
 * Names the FileHttp table for YYIMDBTable and gives its content Uri and four columns: _id, ID,
 * STATE and MD5.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * FileHttp表
 */
public class FileHttpDBTable extends YYIMDBTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.FileHttp/" + BaseSqLiteOpenHelper.TABLE_NAME_FILE_HTTP);

    public static final String[] ALL_COLUMNS = {"_id", "ID", "STATE", "MD5"};

    public FileHttpDBTable() {
        super(BaseSqLiteOpenHelper.TABLE_NAME_FILE_HTTP);
    }
}
