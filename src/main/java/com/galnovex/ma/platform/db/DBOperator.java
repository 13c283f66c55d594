/*
 * Saves each analytics record as one row of JSON texts, reads them all back in insert order, and
 * deletes them up to a given id once sent. queryInfoList records the largest id it read in
 * queriedUpTo, which is the value to pass to deleteInfoList, so rows added while a send runs
 * survive. One shared instance runs every method under its own lock.
 */
package com.galnovex.ma.platform.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnovex.ma.platform.model.Info;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <ul>
 * <li>统计记录的数据库（galnovex_ma.db 的表 info）：保存、读出和发送成功后删除</li>
 * </ul>
 * 
 */
public class DBOperator extends SQLiteOpenHelper {

	static final String TABLE = "info";

	static DBOperator Instance;

	private final Context context;

	/** 最近一次读出的最大 _id：发送成功后只删到这里，其后存入的留到下次发送 */
	public long queriedUpTo;

	private DBOperator(Context context) {
		super(context, "galnovex_ma.db", null, 1);
		this.context = context;
	}

	public static synchronized DBOperator getInstance(Context context) {
		// Holds the application context rather than whatever was passed, and rebuilds the instance
		// only when that context differs.
		if (Instance == null || Instance.context != context.getApplicationContext()) {
			Instance = new DBOperator(context.getApplicationContext());
		}
		return Instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT never reuses a deleted id, so a row added later always gets a larger id
		// than any row already read.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, device TEXT, net TEXT,"
				+ " loc TEXT, app TEXT, corp TEXT, viewaction TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void insertInfo(Info info) {
		ContentValues values = new ContentValues();
		values.put("device", info.deviceJson);
		values.put("net", info.netJson);
		values.put("loc", info.locJson);
		values.put("app", info.appJson);
		values.put("corp", info.corpJson);
		values.put("viewaction", info.viewActionJson);
		// The new row id is written back into info; insert returns -1 when the row could not be
		// written.
		info.id = getWritableDatabase().insert(TABLE, null, values);
	}

	public synchronized List<Info> queryInfoList() {
		List<Info> list = new ArrayList<Info>();
		// Ordered by _id ascending, so the last row read carries the largest id.
		Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				Info info = new Info();
				info.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				info.deviceJson = cursor.getString(cursor.getColumnIndexOrThrow("device"));
				info.netJson = cursor.getString(cursor.getColumnIndexOrThrow("net"));
				info.locJson = cursor.getString(cursor.getColumnIndexOrThrow("loc"));
				info.appJson = cursor.getString(cursor.getColumnIndexOrThrow("app"));
				info.corpJson = cursor.getString(cursor.getColumnIndexOrThrow("corp"));
				info.viewActionJson = cursor.getString(cursor.getColumnIndexOrThrow("viewaction"));
				list.add(info);
				// Example: reading rows 3, 4 and 7 leaves queriedUpTo at 7; an empty table leaves
				// it unchanged.
				queriedUpTo = info.id;
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public synchronized void deleteInfoList(long upToId) {
		// Deletes every row with an id up to and including upToId; with upToId 7 and row 8
		// inserted mid-send, row 8 stays.
		getWritableDatabase().delete(TABLE, "_id <= ?", new String[] { String.valueOf(upToId) });
	}
}
