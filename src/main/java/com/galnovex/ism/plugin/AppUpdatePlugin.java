/*
 * Answers version-related page calls by querying an update service. execute accepts three action
 * names and passes a match to operateAction, which sets the app key, installs a listener and
 * starts the version check. The listener then branches on the action. It returns the latest
 * version name, replies "1" when App.isNeedUpdate says an update is due, or shows a dialog whose
 * confirm button opens the download URL. Failures are logged and answered through the stored
 * callback context.
 */
package com.galnovex.ism.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.galnovex.ism.R;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ma.platform.modul.update.MaUpdateAgent;
import com.galnovex.ma.platform.modul.update.MaUpdateAgentListener;

import java.util.ArrayList;

import net.deepos.android.model.App;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * cordova插件：应用程序升级插件
 * 
 * class desc: APP应用程序更新。最后更新版本号和版本包路径(平台支持)
 */
public class AppUpdatePlugin extends CordovaPlugin {
	private final static String TAG = AppUpdatePlugin.class.getName();
	/**
	 * Set by each execute and read later by the listener, which replies after the update check has
	 * finished.
	 */
	CallbackContext callbackContext;
	Activity activity;
	private final static String action_latestversionname = "latestversionname";
	private final static String action_checkneedupdate = "checkneedupdate";
	private final static String action_checkupdate = "checkupdate";

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean isValidAction = false;
		
		// 设置新变量
		this.callbackContext = callbackContext;
		// 当前Activity实例
		activity = cordova.getActivity();

		// A null action returns false; otherwise the list below decides, e.g. "checkupdate" is
		// accepted and "update" is rejected.
		if(action != null){
			// 支持的Action
			ArrayList<String> actionsList = new ArrayList<String>();
			actionsList.add(action_latestversionname);
			actionsList.add(action_checkneedupdate);
			actionsList.add(action_checkupdate);
			// 合法的action
			if (actionsList.contains(action)) {
				isValidAction = true;
				operateAction(action);
			} else {
				isValidAction = false;
			}
		}
		return isValidAction;
	}
	
	/**
	 * 操作方法，目的用于区分方法
	 * action 
	 */
	private void operateAction(String action) {
		// The app key and listener are configured on MaUpdateAgent through static calls, and both
		// are set before updateVersion starts the check.
		MaUpdateAgent.setAppKey("com.galnovex.ism");
		// 调用版本更新获取接口
		MaUpdateAgentListener listener = new MaUpdateAgentListener() {
			@Override
			public void onSuccess(String lastestVersionName, String showInfo, String downUrl) {
				if (action.equals(action_latestversionname)) {
					// 返回result
					callbackContext.success(lastestVersionName);
				}
				// 是否需要升级版本提示
				else if (action.equals(action_checkneedupdate)) {
					// Replies "1" only when an update is needed; otherwise this branch sends
					// nothing to the callback.
					boolean isneedupdate = App.isNeedUpdate(activity, lastestVersionName);
					// 返回result
					if (isneedupdate) {
						callbackContext.success("1");
					}
				}
				// 是否检测版本更新
				else if (action.equals(action_checkupdate)) {
					// Held in a final local that the confirm-button listener captures.
					final String download_url = downUrl;
					AlertDialog.Builder localBuilder = new AlertDialog.Builder(activity);
					localBuilder.setTitle(activity.getString(R.string.app_update)).setMessage(showInfo)
							.setPositiveButton(activity.getString(R.string.but_positive), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									// ACTION_VIEW with the download URL as data lets the system
									// choose an activity that can open that URL.
									intent.setAction(Intent.ACTION_VIEW);
									Uri content_url = Uri.parse(download_url);
									intent.setData(content_url);
									activity.startActivity(intent);
								}
							}).setNegativeButton(activity.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 不执行任何操作
								}
							});
					localBuilder.create().show();
				}
				super.onSuccess(lastestVersionName, showInfo, downUrl);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if (error != null) {
					Log.e(TAG, "操作失败:" + statusCode + "," + content + ",error:" + error.getMessage());
				} else {
					Log.e(TAG, "操作失败:" + statusCode + "," + content);
				}
				// A failure with status 200 is reported to the caller as success "0". Other codes
				// show a toast and report an error to the callback.
				if(statusCode == 200){
					// 返回0
					callbackContext.success("0"); 
				}else{
					ToastUtils.show(activity, "检测版本更新信息失败："+statusCode+"\n"+content);
					callbackContext.error(statusCode + "," + content);
				}
				super.onFailure(statusCode, content, error);
			}
		};

		// Installs the listener built above before starting the check, so that the results of this
		// call reach it.
		MaUpdateAgent.setListener(listener);
		MaUpdateAgent.updateVersion(activity);
	}
}
