/*
 * Names the file transfer table for YYIMDBTable and gives its content Uri and ten columns.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 文件传输表
 */
public class FileDBTable extends YYIMDBTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.File/" + BaseSqLiteOpenHelper.TABLE_NAME_FILES);

    /**
     * Cursor indexes follow this order: _id is 0 and date is 9.
     */
    public static final String[] ALL_COLUMNS = {"_id", "file_name", "file_path", "file_size", "file_url", "jid", "opposite_jid", "direction", "file_extension", "date"};

    public FileDBTable() {
        super(BaseSqLiteOpenHelper.TABLE_NAME_FILES);
    }
}
