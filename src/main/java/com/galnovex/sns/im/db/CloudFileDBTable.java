/*
 * Names the cloud file table for YYIMDBTable and gives its content Uri, its columns and qualified
 * column names.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

import com.galnovex.sns.im.entity.YYCloudFile;

/**
 * 网络云文件表
 */
public class CloudFileDBTable extends YYIMDBTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.CloudFile/" + BaseSqLiteOpenHelper.TABLE_NAME_CLOUND_FILE);

    /**
     * Apart from _id at index 0, the column names come from YYCloudFile constants, so the entity
     * and this projection share one set of names; ISDIR is last, at index 12.
     */
    public static final String[] ALL_COLUMNS = {"_id", YYCloudFile.ID, YYCloudFile.NAME, YYCloudFile.SIZE, YYCloudFile.CREATOR, YYCloudFile.DOWNLOADCOUNTS, YYCloudFile.CREATORDATE, YYCloudFile.PARENTDIRID, YYCloudFile.PARENT_OWNER, YYCloudFile.LOCAL_PATH, YYCloudFile.UUID, YYCloudFile.MODIFY_DATE, YYCloudFile.ISDIR};

    public CloudFileDBTable() {
        super(BaseSqLiteOpenHelper.TABLE_NAME_CLOUND_FILE);
    }

    public static String tableColumn(String column) {
        return BaseSqLiteOpenHelper.TABLE_NAME_CLOUND_FILE + "." + column;
    }
}
