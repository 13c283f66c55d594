/*
 * Finishes every activity held in the application's activity collection by casting each element to
 * Activity and calling finish, while the process keeps running.
 */
package com.galnovex.ism.util;

import android.app.Activity;

import com.galnovex.ism.app.ISMApplication;

/**
 * 打开过的页面（各页面向 ISMApplication.registerActivity 登记的）
 */
public class ActivityCollector {

	/** 关掉所有登记过的页面；进程不退出（退出见 ISMApplication.finishAll） */
	public static void finishAll() {
		// Each element must be an Activity, or the cast throws ClassCastException.
		for (Object activity : ISMApplication.getInstance().getActivities()) {
			((Activity) activity).finish();
		}
	}
}
