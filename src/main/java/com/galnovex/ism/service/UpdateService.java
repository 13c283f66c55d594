/*
 * Service that downloads an APK from the start intent's download_url extra, shows progress in a
 * custom notification and opens the installer when the file is complete. onStartCommand must call
 * showDownloadNotification before startDownload, because DownloadListener updates the remoteViews,
 * notification and notificationManager fields that method creates. Every update uses notification
 * id 0, so progress, failure and cancel all act on one entry.
 */
package com.galnovex.ism.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.galnovex.ism.R;
import com.galnovex.ism.download.ApkDownloader;
import com.galnovex.ism.util.StorageUtil;

import java.io.File;

/**
 * 软件更新服务
 * 
 */
public class UpdateService extends Service {
	
	String apkPath;
	String appName;
	Notification notification;
	PendingIntent pendingIntent;
	NotificationManager notificationManager;
	int notificationId = 0;
	RemoteViews remoteViews;
	private String downloadUrl;
	private ApkDownloader apkDownloader;

	static final String LOG_TAG = UpdateService.class.getName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		appName =  UpdateService.this.getResources().getString(R.string.app_name);
		// The start intent must carry extras; null extras throw NullPointerException here.
		downloadUrl = intent.getExtras().getString("download_url");
		Log.e(LOG_TAG, "download_url" + "=" + downloadUrl);
		showDownloadNotification();
		startDownload();
		// Asks the system to redeliver this start command, with its intent, after the process
		// dies.
		return START_REDELIVER_INTENT;
	}

	private void startDownload() {
		// The path is the download directory string with ism.apk appended directly, so every
		// download uses the same file name.
		apkPath = new StringBuilder(StorageUtil.getDownloadDir(
				UpdateService.this))
				.append("ism.apk").toString();
		apkDownloader = new ApkDownloader(downloadUrl);
		apkDownloader.setListener(new DownloadListener(
				UpdateService.this));
		apkDownloader.download(UpdateService.this,
				"ism.apk", apkPath);
	}

	/**
	 * 显示通知栏
	 */
	public void showDownloadNotification() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = UpdateService.this.getResources().getString(
				R.string.download_start);
		remoteViews = new RemoteViews(getPackageName(),
				R.layout.notification_item);
		remoteViews.setTextViewText(R.id.notificationTitle,
				UpdateService.this.getResources().getString(R.string.download_loading));
		remoteViews.setTextViewText(R.id.notificationPercent, "0%");
		// Max 100 lets the bar value be the percent itself; the bar starts at 0 and is not
		// indeterminate.
		remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification.contentView = remoteViews;
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * 下载进度显示在通知里；下载完成后打开安装，失败时通知显示失败；两种情况都结束服务
	 */
	static class DownloadListener implements ApkDownloader.Listener {
		private final UpdateService service;

		DownloadListener(UpdateService service) {
			this.service = service;
		}

		/**
		 * Reuses the same RemoteViews and Notification and re-posts them under the same id,
		 * updating the existing entry in place.
		 */
		public void onProgress(int percent) {
			service.remoteViews.setTextViewText(R.id.notificationPercent, percent + "%");
			service.remoteViews.setProgressBar(R.id.notificationProgress, 100, percent, false);
			service.notificationManager.notify(service.notificationId, service.notification);
		}

		public void onSuccess(File apk) {
			// The progress notification is removed before the installer opens.
			service.notificationManager.cancel(service.notificationId);
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// NEW_TASK is required to start an activity from a Service context.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(install);
			service.stopSelf();
		}

		/**
		 * Only the title changes to the failure text; the percent and bar keep their last values.
		 */
		public void onFailure() {
			service.remoteViews.setTextViewText(R.id.notificationTitle,
					service.getString(R.string.download_failed));
			service.notificationManager.notify(service.notificationId, service.notification);
			service.stopSelf();
		}
	}
}
