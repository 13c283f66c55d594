/*
 * Returns the app's downloads directory path ending with the separator, falling back to internal
 * files storage.
 */
package com.galnovex.ism.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 下载目录，以 / 结尾
 */
public class StorageUtil {

	public static String getDownloadDir(Context context) {
		// getExternalFilesDir returns null when shared storage is not available, which triggers
		// the fallback.
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath() + File.separator;
	}
}
