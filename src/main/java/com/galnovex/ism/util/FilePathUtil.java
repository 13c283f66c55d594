/*
 * Resolves a picked image Uri to a file path: file Uris return their own path, and other Uris are
 * queried for MediaStore's DATA column.
 */
package com.galnovex.ism.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 选中的图片的文件路径
 */
public class FilePathUtil {

	public static String getFilePath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		try {
			// Returns null when the provider gives no cursor or no rows. The finally block closes
			// the cursor whether a row was read, no row was found, or getString threw.
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
