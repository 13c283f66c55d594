/*
 * Bridges web page calls to native app operations. execute matches an action name and runs a
 * helper that reports a device identifier or the app version name, sets up and starts IM login,
 * logs out of IM, or exits the app. execute stores the callback context and current activity in
 * fields before dispatching, and every helper reads those fields, so each helper replies to the
 * call that triggered it only because execute sets them first. IM setup parses a JSON argument,
 * checks its required fields, writes server settings into IM preferences and chat manager
 * settings, then starts login.
 */
package com.galnovex.ism.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.galnovex.ism.application.ISMApplication;
import com.galnovex.ism.im.entity.IMConfigParamEntity;
import com.galnovex.ism.utils.DeviceInfoUtil;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * cordova插件：app上下文
 * 
 * class desc: APP应用环境变量操作
 */
public class AppContextPlugin extends CordovaPlugin {
	private final static String TAG = AppContextPlugin.class.getName();
	/**
	 * Callback of the most recent execute call; every helper sends its reply through this field.
	 */
	CallbackContext callbackContext;
	/**
	 * Host activity, refreshed on each execute; used for system services and the version lookup.
	 */
	Activity activity;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Cordova treats a false return as an invalid action; here only a matched action returns
		// true, so unknown actions are reported to the page as invalid.
		boolean isValidAction = false;
		
		// 设置新变量
		this.callbackContext = callbackContext;
		// 当前Activity实例
		activity = cordova.getActivity();

		// 仅匹配的action视为已处理
		if (action != null && action.trim().length() != 0) {
			// Set before matching so each branch below keeps true; only the final else resets it,
			// e.g. "foo" returns false while "exit" returns true.
			isValidAction = true;
			if (action.equals("upushdeviceid")) {
				getUPushDeviceId();
			} else if (action.equals("versionname")) {
				getAppVersionName();
			} else if (action.equals("initIMConfig")) {
				// The first argument must be a JSON string; org.json throws JSONException when
				// args is empty, and execute passes it on to Cordova.
				String paramJSON = args.getString(0);
				initIMConfig(paramJSON);
			} else if (action.equals("logout")) {
				logout();
			} else if (action.equals("exit")) {
				appExit();
			} else {
				isValidAction = false;
			}
		}
		return isValidAction;
	}
	
	/**
	 * 注销
	 */
	private void logout() {
		// Logs out through the chat manager singleton; no reply is sent to the callback for this
		// action.
		YYIMChatManager.getInstance().logout();
	}
	
	/**
	 * 应用退出
	 */
	private void appExit() {
		// Delegates to the application singleton; like logout, it sends no reply to the callback.
		ISMApplication.getInstance().exit();
	}
	
	/**
	 * 获取UPush推送的设备ID
	 */
	private void getUPushDeviceId() {
		// On Android, getDeviceId requires the READ_PHONE_STATE permission.
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = null;
		if (telephonyManager != null) {
			deviceID = telephonyManager.getDeviceId() ;
			// On API levels above 8, Build.SERIAL is prefixed to the telephony ID, e.g. serial
			// "ABC" and ID "123" yield "ABC123".
			if (Build.VERSION.SDK_INT > 8) {
				deviceID = Build.SERIAL + deviceID;
			}
		}
		// Falls back to the fixed value "EMU" when there is no telephony service or the ID is
		// blank, so the page always receives a non-empty string.
		if(deviceID== null || deviceID.trim().length() == 0){
			deviceID = "EMU"; // 设备默认值
		}
		// 返回结果
		callbackContext.success(deviceID);
	}
	
	/**
	 * 获取版本名称
	 */
	private void getAppVersionName() {
		String versionName = DeviceInfoUtil.getAppVersionName(activity);
		// A null or blank version name is sent as an empty string, so success always carries a
		// string rather than null.
		if(versionName == null || versionName.trim().length() == 0){
			versionName = "";
		}
		// 返回结果
		callbackContext.success(versionName);
	}
	
	/**
	 * 初始化IM配置并登录IM
	 * paramJSON 参数JSON串
	 */
	private void initIMConfig(String paramJSON) {
		// A null or blank argument skips parsing and goes straight to the empty-parameter error in
		// the final else.
		if(paramJSON != null && paramJSON.trim().length() > 0){
			//解析JSON串
			IMConfigParamEntity imConfigEntity = JSON.parseObject(paramJSON, IMConfigParamEntity.class);
			if(imConfigEntity != null){
				// Collects one message per missing required field so that a single error reply
				// lists every problem, e.g. missing appid and account gives "error: appid is
				// null；account is null；".
				String error = "";
				// json参数
				String ism_token = imConfigEntity.getIsm_token();
				String imusertoken_url = imConfigEntity.getImusertoken_url();
				String appid = imConfigEntity.getAppid();
				String etpid = imConfigEntity.getEtpid();
				String account = imConfigEntity.getAccount();
				String im_server = imConfigEntity.getIm_server();
				String im_short_sever = imConfigEntity.getIm_short_server();
				String im_server_port = imConfigEntity.getIm_server_port();
				String im_ssl_server_port = imConfigEntity.getIm_ssl_server_port();
				String upload_file_server = imConfigEntity.getUpload_file_server();
				String download_file_server = imConfigEntity.getDownload_file_server();
				String im_reset_server_https = imConfigEntity.getIm_reset_server_https();
				String im_server_enablessl = imConfigEntity.getIm_server_enablessl();
				
				// 参数项校验
				if(ism_token == null || ism_token.trim().length() == 0){
					error +="ism_token is null；";
				}
				if(imusertoken_url == null || imusertoken_url.trim().length() == 0){
					error +="imusertoken_url is null；";
				}
				if(appid == null || appid.trim().length() == 0){
					error +="appid is null；";
				}
				if(etpid == null || etpid.trim().length() == 0){
					error +="etpid is null；";
				}
				if(account == null || account.trim().length() == 0){
					error +="account is null；";
				}
				if(im_server == null || im_server.trim().length() == 0){
					error +="im_server is null；";
				}
				if(im_short_sever == null || im_short_sever.trim().length() == 0){
					error +="im_short_sever is null；";
				}
				if(im_server_port == null || im_server_port.trim().length() == 0){
					error +="im_server_port is null；";
				}
				if(im_ssl_server_port == null || im_ssl_server_port.trim().length() == 0){
					error +="im_ssl_server_port is null；";
				}
				if(upload_file_server == null || upload_file_server.trim().length() == 0){
					error +="upload_file_server is null；";
				}
				if(download_file_server == null || download_file_server.trim().length() == 0){
					error +="download_file_server is null；";
				}
				// 判断error
				if(error.trim().length() > 0){
					// Any validation message stops here, before any preference or chat setting is
					// written, so this method never stores a partial config.
					callbackContext.error("error: "+error);
				}else{
					// IM交互协议
					String im_short_scheme = "http";
					// Only the exact string "1" selects https; null, blank or any other value
					// keeps http.
					if("1".equals(im_reset_server_https)){
						im_short_scheme = "https";
					}
					// IM是否启动Https链接
					boolean is_sll_connect = false;
					// Same rule for SSL: only "1" enables it, and anything else, including null,
					// leaves it false.
					if("1".equals(im_server_enablessl)){
						is_sll_connect = true;
					}
					
					/*******************IM配置参数缓存************************/
					YYIMPreferenceConfig.getInstance().setString("IM_SERVER", im_server.trim());
					YYIMPreferenceConfig.getInstance().setString("IM_SHORT_SERVER", im_short_sever.trim());
					YYIMPreferenceConfig.getInstance().setString("IM_SERVER_PORT", im_server_port.trim());
					YYIMPreferenceConfig.getInstance().setString("IM_SSL_SERVER_PORT", im_ssl_server_port.trim());
					YYIMPreferenceConfig.getInstance().setString("IM_SHORT_SCHEME", im_short_scheme);
					YYIMPreferenceConfig.getInstance().setString("UPLOAD_FILE_SERVER", upload_file_server.trim());
					YYIMPreferenceConfig.getInstance().setString("DOWNLOAD_FILE_SERVER", download_file_server.trim());
					YYIMPreferenceConfig.getInstance().setBoolean("IS_SLL_CONNECT", Boolean.valueOf(is_sll_connect));
					
					// 初始化ism_token,imusertoken_url
					YYIMPreferenceConfig.getInstance().setString("param_ism_token", ism_token);
					YYIMPreferenceConfig.getInstance().setString("param_imusertoken_url", imusertoken_url);
					
					// 初始化appid,etpid
					YYIMChatManager.getInstance().getYmSettings().setCustomAppkey(appid.trim());
					YYIMChatManager.getInstance().getYmSettings().setCustomEtpkey(etpid.trim());
					// 设置新消息提醒属性
					YYIMChatManager.getInstance().getYmSettings().setNewmsgVibration(false);
					
					// 执行IM登录操作
					YYIMChatManager.getInstance().login(account.trim(), new YYIMCallBack() {
						@Override
						public void onSuccess(Object object) {
							// IM登录成功
							Log.d(TAG, "=====IM登录成功");
						}
						@Override
						public void onProgress(int errno, String errmsg) {
						}
						@Override
						public void onError(int type, String errorMsg) {
							Log.d(TAG, "=====IM登录失败："+errorMsg);
						}
					});
					
					// 返回结果
					callbackContext.success("success");
					
				}
			}else{
				// A null entity is logged together with the raw input and reported to the page as
				// a parse error.
				Log.d(TAG, "=====IM登录失败："+ "JSON参数解析失败，" + paramJSON);
				callbackContext.error("error: JSON参数解析失败");
			}
		}
		else{
			callbackContext.error("error: JSON参数为空");
		}
	}
}
