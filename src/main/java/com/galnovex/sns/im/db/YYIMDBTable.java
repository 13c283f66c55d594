/*
 * Runs insert, update, query and delete on one table named by the subclass, always on the app-wide
 * writable database. Every operation except insert passes the Uri through rowSelection. A table
 * Uri leaves the caller's condition unchanged, while a row Uri adds an _id match in front of it.
 * Subclasses supply only the table name and their Uri constants.
 */
package com.galnovex.sns.im.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMChat;

import java.util.List;

/**
 * 一张IM表的增删改查。Uri为 content://authority/table，或其后再加行 _id 只操作该行。
 * 查询经 SQLiteQueryBuilder，条件被包在括号中，所以调用方可在条件里闭合括号后拼接 group by。
 */
public abstract class YYIMDBTable {

    /**
     * Fixed at construction; every operation targets this table whatever authority or path the Uri
     * carries.
     */
    private final String tableName;

    protected YYIMDBTable(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Fetched on every call from the helper singleton, using the application context held by
     * YYIMChat. Reads also use the writable database.
     */
    private SQLiteDatabase getDatabase() {
        return BaseSqLiteOpenHelper.getInstance(YYIMChat.getInstance().getAppContext()).getWritableDatabase();
    }

    /**
     * @return 新行的Uri；插入失败（如违反唯一索引）时为null
     */
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure. For example, id 7 yields uri + "/7". The
        // Uri's own path never limits where the row goes.
        long id = getDatabase().insert(tableName, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed. For a row Uri, the condition is narrowed to that _id
        // first.
        return getDatabase().update(tableName, values, rowSelection(uri, selection), selectionArgs);
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A fresh builder per call, set to this table only, with no projection map. The projection
        // is passed through as given, and a null projection selects all columns.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tableName);
        // No group by or having is passed here. sortOrder is used as the order by clause.
        return queryBuilder.query(getDatabase(), projection, rowSelection(uri, selection), selectionArgs, null, null, sortOrder);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows deleted. A table Uri with a null selection deletes every row
        // of the table.
        return getDatabase().delete(tableName, rowSelection(uri, selection), selectionArgs);
    }

    /**
     * 行Uri时条件加上 _id
     */
    private static String rowSelection(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return selection;
        }
        // ContentUris.parseId reads the last path segment and throws NumberFormatException when
        // that segment is not a number.
        String idSelection = "_id=" + ContentUris.parseId(uri);
        // Example: row 42 with "status=1" gives "_id=42 and (status=1)". The parentheses keep an
        // or in the caller's condition from escaping the _id match.
        return TextUtils.isEmpty(selection) ? idSelection : idSelection + " and (" + selection + ")";
    }
}
