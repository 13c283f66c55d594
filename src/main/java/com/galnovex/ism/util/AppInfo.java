/*
 * Lazily builds one shared DisplayImageOptions that caches images in memory and on disk, and
 * returns it on every later call.
 */
package com.galnovex.ism.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片显示选项：缓存在内存和磁盘
 */
public class AppInfo {

	private static DisplayImageOptions imageOptions;

	/**
	 * Not synchronized, so two threads on the first call may each build options; either result is
	 * configured the same.
	 */
	public static DisplayImageOptions getImageOptions() {
		if (imageOptions == null) {
			imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).build();
		}
		return imageOptions;
	}
}
