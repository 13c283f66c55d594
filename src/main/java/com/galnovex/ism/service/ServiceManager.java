/*
 * Schedules PollingService to be started again and again through AlarmManager. getInstance lazily
 * creates one shared ServiceManager under the class lock. init then registers a repeating alarm on
 * the elapsed-realtime clock that first fires one interval after the call and then once per
 * interval.
 */
package com.galnovex.ism.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 应用的后台服务：轮询服务单的 PollingService 按固定间隔启动（它在没有登录时自行停止）。
 */
public class ServiceManager {

	/** 轮询间隔，毫秒 */
	static final long POLLING_INTERVAL = 5 * 60 * 1000;

	private static ServiceManager instance;

	/**
	 * Synchronized so that concurrent first calls still end up sharing a single instance.
	 */
	public static synchronized ServiceManager getInstance() {
		if (instance == null) {
			instance = new ServiceManager();
		}
		return instance;
	}

	public void init(Context context) {
		Intent intent = new Intent(context, PollingService.class);
		// Request code 0 with FLAG_UPDATE_CURRENT matches the same PendingIntent on a second init
		// call, so setRepeating replaces the earlier alarm instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device, so an alarm that falls due during sleep fires
		// at the next wake. The interval is 5 * 60 * 1000 = 300000 ms.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + POLLING_INTERVAL,
				POLLING_INTERVAL, pendingIntent);
	}
}
