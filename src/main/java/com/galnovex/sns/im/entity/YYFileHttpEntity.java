/*
 * One resumable upload record as stored in file_http. It converts between a cursor row and
 * ContentValues using the upper-case columns ID, STATE and MD5.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.util.common.YMDbUtil;

/**
 * 断点上传的记录（表 file_http）：随机id、状态与文件MD5
 */
public class YYFileHttpEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Stored in the ID column.
     */
    private String uuid;

    /**
     * Stored as an int in STATE; the meaning of each value is set by the upload code.
     */
    private int state;

    private String md5;

    public YYFileHttpEntity() {
    }

    /**
     * Expects the ID, STATE and MD5 columns.
     */
    public YYFileHttpEntity(Cursor cursor) {
        uuid = YMDbUtil.getString(cursor, "ID");
        state = YMDbUtil.getInt(cursor, "STATE");
        md5 = YMDbUtil.getString(cursor, "MD5");
    }

    /**
     * Writes all three columns, including any that are null.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("ID", uuid);
        values.put("STATE", state);
        values.put("MD5", md5);
        return values;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
