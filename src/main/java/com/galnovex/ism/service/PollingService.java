/*
 * Background service that, each time it is started, asks the server for bills changed since the
 * user's stored version and posts one status-bar notification per bill. onStartCommand runs
 * pollUpdates, which checks the network, the session values loaded by isConfigValid and whether
 * the app is on top. It then builds the polling URL and hands pollingRequest to requestTask. The
 * reply reaches PollingListener, which calls showNotifications and saves the largest bill ts as
 * the user's new version. The version, userId, token and userType fields are refreshed on each
 * poll and read later by the listener.
 */
package com.galnovex.ism.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.galnovex.ism.BillDetailForMessageActivity;
import com.galnovex.ism.BillDetailWithEvaluateForMessageActivity;
import com.galnovex.ism.R;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.vo.Bill;

import java.util.List;

/**
 * 轮询后台检查服务,即Service
 * 
 */
public class PollingService extends Service {
	
	static final String LOG_TAG = PollingService.class.getName();
	
	private NotificationManager notificationManager;
	private  int icon;   
	/**
	 * Version sent in the last polling URL; package-private so PollingListener can start its
	 * max-ts search from it.
	 */
	String version;
	private String token;
	private String url;
	private ISMApplication app;
	/**
	 * Set by isConfigValid; read by PollingListener when it saves the version.
	 */
	String userId;
	private String userType;

	/**
	 * One RequestTask reused for every poll; its url field is overwritten before each execute.
	 */
	private RequestTask requestTask = new RequestTask(0);
	/**
	 * 请求后台代码
	 */
	private RequestTask2 pollingRequest;

	/**
	 * Posts one notification per Bill, and the notification opens a detail screen chosen by
	 * userType: "1" opens BillDetailForMessageActivity, "2" opens
	 * BillDetailWithEvaluateForMessageActivity, and any other type posts nothing.
	 */
	private void showNotifications(List list) {
		for (int i = 0; i < list.size(); i++) {
			Bill bill = (Bill) list.get(i);
			String title = bill.getTitle();
			String content = bill.getLastStep();
			String pk = bill.getPk();
			Notification notification = new Notification();
			notification.icon = icon; 
			notification.defaults |= Notification.DEFAULT_ALL; 
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.when = System.currentTimeMillis();

			Log.e(LOG_TAG, "-------------------------showNotification");
			if(userType.equals("1")){
			Intent notificationIntent = new Intent(this,BillDetailForMessageActivity.class);
			notificationIntent.putExtra("bill_pk",pk);
			// The parsed pk is both the notification id and the PendingIntent request code, so a
			// later poll returning the same pk replaces the earlier notification instead of adding
			// one. A pk that is not a decimal int throws NumberFormatException.
			int notificationId = Integer.parseInt(pk);
			// FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code carry
			// the new bill_pk extra.
			PendingIntent pendingIntent = PendingIntent.getActivity(this,
					notificationId, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(app, title, content,
					pendingIntent);
			notificationManager.notify(notificationId, notification);
			}else if(userType.equals("2")){
				Intent notificationIntent = new Intent(this,BillDetailWithEvaluateForMessageActivity.class);
				notificationIntent.putExtra("bill_pk",pk);
				int notificationId = Integer.parseInt(pk);
				PendingIntent pendingIntent = PendingIntent.getActivity(this,
						notificationId, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(app, title, content,
						pendingIntent);
				notificationManager.notify(notificationId, notification);
			}
		}

	}

	/**
	 * True for null, empty or whitespace-only strings; e.g. "  " trims to "" and counts as empty.
	 */
	public static boolean isEmpty(String param) {
		if (param == null || "".equals(param.trim())
				|| param.trim().length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * When the network is down it only logs. When the session is invalid it stops the service.
	 * Otherwise it skips the request while one of the app's own activities is on top.
	 */
	private void pollUpdates() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// An empty task list means none of the app's own tasks is on top.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		String topActivity = tasks.isEmpty() ? null
				: tasks.get(0).topActivity.getPackageName();
		String packageName = getPackageName();
		if (NetworkUtil.isNetworkAvailable(PollingService.this)) {
			if (isConfigValid()) {
				// Only poll while the app itself is not in the foreground
				if (!packageName.equalsIgnoreCase(topActivity)) {
					if (isConfigValid()) {
						try {
							// The version sent is the larger of the stored version and the cached
							// max version, in String.compareTo order. E.g. stored "a" and cached
							// "b" gives "b". When both are null the version becomes empty and no
							// request is made.
							String cacheMaxVersion = UserSession
									.getCachedMaxVersion(userId);
							version = UserSession
									.getVersion(userId);
							if (version == null) {
								if (cacheMaxVersion != null) {
									version = cacheMaxVersion;
								} else {
									version = "";
								}
							} else {
								if ((cacheMaxVersion != null)
										&& (cacheMaxVersion.compareTo(version) > 0)) {
									version = cacheMaxVersion;
								}
							}
							if (!(isEmpty(version)) && !(isEmpty(token))
									&& !(isEmpty(userId))
									&& !(isEmpty(userType))) {
								// Device id, user id and version go into the URL; the token is
								// passed separately to execute.
								url = UrlBuilder.buildPollingUrl(""
										+ DeviceUtil
												.getDeviceId(getApplication()),
										userId, version);
								requestTask.url = url;
								Log.e(LOG_TAG,"pollingService starting : url" + "=" + url);
								// Polling runs in the background, so no progress UI is shown.
								pollingRequest.setShowProgress(false);
								requestTask.execute(
										pollingRequest, true, token);
							}
						} catch (Exception e) {
							Log.e(LOG_TAG,
									"pollingService exception : "
											+ e.getMessage());
						}
					}
				}
			} else {
				PollingService.this.stopSelf();
				Log.e(LOG_TAG,"PollingService stopSelf because check user fail");
			}
		} else {
			Log.d(LOG_TAG, getString(R.string.common_network_error_hint));
		}
	}

	/**
	 * 检查userId,token,usertype是否合法
	 * 
	 * @return
	 */
	private boolean isConfigValid() {
		userId = UserSession.getUserId();
		token = UserSession.getToken();
		userType = UserSession.getUserType();
		if (isEmpty(token) || isEmpty(userId) || isEmpty(userType)
				|| (!userType.equals("1") && (!userType.equals("2")))){
			return false;
		}
		return true;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.e(LOG_TAG, "pollingService created");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);   
		icon = R.drawable.ic_launcher;  
        
		// pollingRequest is created once here and reused by every poll; its listener holds this
		// service.
		app = (ISMApplication) PollingService.this.getApplication();
		pollingRequest = new RequestTask2(
				getApplication(), new PollingListener(PollingService.this),
				ServerConfig.getInstance());
		// With no valid session the service stops itself right after creation.
		if (!isConfigValid()) {
			PollingService.this.stopSelf();
			Log.e(LOG_TAG, "PollingService stopSelf");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(LOG_TAG, "pollingService StartCommand");
		pollUpdates();
		return START_STICKY;
	}

	/**
	 * 轮询的回复：版本之后更新的服务单（vo.Bill 的 JSON 数组）。有新的单据时发通知，
	 * 并把其中最大的时间戳（ts）记为用户的版本；会话失效时停止服务。
	 */
	static class PollingListener implements RequestTask2.RequestTaskListener2 {
		private final PollingService service;

		PollingListener(PollingService service) {
			this.service = service;
		}

		public void onStart() {
		}

		public void onSuccess(String result) {
			List<Bill> bills = JSON.parseArray(result, Bill.class);
			// A null or empty reply leaves the stored version unchanged and posts nothing.
			if (bills == null || bills.isEmpty()) {
				return;
			}
			service.showNotifications(bills);
			// Starts from the version sent with the request and keeps the largest non-null ts, so
			// the saved version never goes below it. E.g. version "b" with ts values "a" and "c"
			// saves "c".
			String maxVersion = service.version;
			for (Bill bill : bills) {
				if (bill.getTs() != null && bill.getTs().compareTo(maxVersion) > 0) {
					maxVersion = bill.getTs();
				}
			}
			UserSession.saveVersion(service.userId, maxVersion);
		}

		public void onSessionInvalid(String info) {
			Log.e(LOG_TAG, "PollingService stopSelf because the session is invalid");
			service.stopSelf();
		}

		public void onFailure(String error) {
			Log.e(LOG_TAG, "polling error: " + error);
		}
	}
}
