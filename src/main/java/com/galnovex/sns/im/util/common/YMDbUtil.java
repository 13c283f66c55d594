/*
 * Reads cursor columns by name. getColumnIndex gives -1 for a column missing from the query, and
 * each method maps that to null or 0 instead of throwing.
 */
package com.galnovex.sns.im.util.common;

import android.database.Cursor;

/**
 * 按列名读游标；查询结果中没有该列时返回0或null
 */
public class YMDbUtil {

    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A column that exists but holds NULL also comes back as null.
        return index < 0 ? null : cursor.getString(index);
    }

    public static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    public static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }
}
