/*
 * Binds the org structure table, whose rows YYOrgStruct reads and writes, to its content Uri for
 * YYIMDBTable.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 组织结构表
 */
public class OrgStructDBTable extends YYIMDBTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.Struct/" + BaseSqLiteOpenHelper.TABLE_NAME_STRUCTS);

    public OrgStructDBTable() {
        super(BaseSqLiteOpenHelper.TABLE_NAME_STRUCTS);
    }
}
