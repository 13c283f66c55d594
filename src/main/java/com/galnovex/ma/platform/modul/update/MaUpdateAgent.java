/*
 * Asks an update server for the newest version of the app identified by AppKey and reports the
 * outcome to one static listener. The host comes from the ma_config preferences key update_host,
 * with a built-in default. The body is a JSON object holding the appkey and is posted through
 * UtilHttp. The reply is Base64-decoded and parsed by checkVersionResp, and App.isNeedUpdate then
 * decides between onSuccess and onFailure. setAppKey, and normally setListener, must be called
 * before a check, and both values are shared by every caller.
 */
package com.galnovex.ma.platform.modul.update;

import android.content.Context;

import com.galnovex.ma.platform.model.AppVersion;
import com.galnovex.ma.platform.server.BaseResp;
import com.galnovex.ma.platform.server.UtilHttp;

import net.deepos.android.common.Base64;
import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.RequestParams;
import net.deepos.android.http.StringHttpResponseListener;
import net.deepos.android.model.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * <ul>
 * <li>升级代理</li>
 * </ul>
 * 
 */
public class MaUpdateAgent {
	
	static boolean DebugMode;

	/** 更新服务器的地址：设置文件 ma_config 的 update_host */
	public static final String PREFS_NAME = "ma_config";
	public static final String KEY_UPDATE_HOST = "update_host";

	static MaUpdateAgentListener Listener;
	
	static String AppKey;

	/*************************************************
	 * 对外
	 ************************************************/

	/**
	 * 检查升级
	 * 
	 * @param context
	 */
	@Deprecated
	public static void checkVersion(Context context) {
		// Passes 4, which is not 3, so it queries the checkversion path.
		getVersion(context, 4);
	}
	
	/**
	 * 检查升级
	 * 
	 * @param context
	 */
	public static void updateVersion(Context context) {
		// Passes 3, which selects the appversion path.
		getVersion(context, 3);
	}

	/**
	 * 注册监听
	 * 
	 * @param listener
	 */
	public static void setListener(MaUpdateAgentListener listener) {
		Listener = listener;
	}
	
	/**
	 * 设置AppKey
	 * 
	 * @param appkey AppKey
	 */
	public static void setAppKey(String appkey) {
		AppKey = appkey;
	}

	private static void log(String msg) {
		System.out.println("-MaUpdateAgent-" + msg);
	}

	/*************************************************
	 * network
	 ************************************************/
	
	private static void getVersion(final Context mContext, int count) {

		String url; 
		
		String host = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(KEY_UPDATE_HOST, "http://update-server.example:10001");
		if (count == 3) {
			url = host + "/uf_vmgr_itf/vmgr/appversion";
		} else {
			url = host + "/uf_vmgr_itf/vmgr/checkversion";
		}

		// Without an AppKey the listener gets code 999 and no request is sent.
		if(AppKey == null || AppKey.length() == 0) {
			
			if (Listener != null) {
				Listener.onFailure(999,"AppKey为空，请先设置AppKey", null);
			}
			return;
		}
		
		/* 
		 * 转成json字符串
		 * { 
		 * 		"appkey": appkey, 
		 * } */
		JSONObject jsonRoot = new JSONObject();
		try {
			jsonRoot.put("appkey", AppKey);
		} catch (JSONException e) {
		}
		final String json = jsonRoot.toString();
		if (json == null) {
			return;
		}

		log(url);
		log(json);

		RequestParams params = new RequestParams();
		params.setDesGZip(false, false, true);
		params.setEntityString(json);

		HttpResponseListener responseListener = new StringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				log("suc:" + statusCode + "\n" + content);

				/* 网络回传的字符串并用base64解码 */
				String resp = Base64.decode(content, "UTF-8");
				
				/* 检查是否有新版本 */
				BaseResp baseResp = checkVersionResp(resp);
				// checkVersionResp builds a BaseResp on every path, including parse errors, so
				// baseResp is not null here.
				if (baseResp.isSuc()) {
					
					// data is set only in the E000 branch, the same branch that calls setSuc.
					AppVersion appVersion = (AppVersion) baseResp.data;
					
					/* 可以升级版本信息 */
					if (App.isNeedUpdate(mContext, appVersion.versionName)) {
						
						if (Listener != null) {
							Listener.onSuccess(appVersion.versionName, appVersion.showInfo, appVersion.url);
						}
					} 
					/* 无可升级版本信息 */
					else {
						if (Listener != null) {
							// Code 200 reports that the installed version is already the newest.
							Listener.onFailure(200, "已是最新版本", null);
						}
					}
				} else {
					if (Listener != null) {
						// For example, a parse error yields the code "" and an exception text, so
						// the message starts with a space.
						Listener.onFailure(-200, baseResp.code +" "+ baseResp.desc, null);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				log("error:" + statusCode + "\n" + content);

				if (Listener != null) {
					// Transport failures are passed through with the HTTP status, body and error
					// unchanged.
					Listener.onFailure(statusCode, content, error);
				}
			}

		};

		/* 网络连接 */
		UtilHttp.post(mContext, url, params, responseListener);
	}

	private static BaseResp checkVersionResp(String resp) {

		BaseResp baseResp = null;

		try {

			JSONTokener jsonParser = new JSONTokener(resp);
			// A reply whose top level is not a JSON object throws here and falls into the catch
			// below.
			JSONObject jsonRoot = (JSONObject) jsonParser.nextValue();

			JSONArray result = jsonRoot.optJSONArray("result");
			// Expects a result array of [code, description], and optString gives "" for a missing
			// index. If "result" is absent, this throws and the catch returns a BaseResp built
			// from the exception.
			baseResp = new BaseResp(result.optString(0), result.optString(1));

			if ("E000".equals(baseResp.code)) {

				baseResp.setSuc();

				JSONArray info = jsonRoot.optJSONArray("info");
				AppVersion appVersion = new AppVersion();
				// The info array holds the version name, show info, content and download url in
				// that order; onSuccess receives everything except content.
				appVersion.versionName = info.optString(0);
				appVersion.showInfo = info.optString(1);
				appVersion.content = info.optString(2);
				appVersion.url = info.optString(3);

				baseResp.data = appVersion;
			}

		} catch (Exception e) {
			e.printStackTrace();
			baseResp = new BaseResp("", String.valueOf(e));
		}

		return baseResp;
	}


}
