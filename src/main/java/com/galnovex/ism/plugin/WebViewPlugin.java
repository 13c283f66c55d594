/*
 * Opens a separate in-app web view screen for a page: the "open" action reads a title and a URL
 * from the arguments and starts WebViewActivity with them as intent extras.
 */
package com.galnovex.ism.plugin;

import android.content.Intent;

import com.galnovex.ism.R;
import com.galnovex.ism.WebViewActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * cordova 插件：内置WebView浏览器，目的用于显示WebApp
 * 
 * class desc: 内置WebView浏览器
 */
public class WebViewPlugin extends CordovaPlugin {
	CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean isValidAction = false;
		// 设置新变量
		this.callbackContext = callbackContext;

		if (action != null && action.trim().length() != 0) {
			// Only "open" sets true; any other non-empty action also returns false.
			if (action.equals("open")) {
				// Title and URL must be the first two arguments; a missing one makes org.json
				// throw JSONException before any screen opens.
				String title = args.getString(0);
				String url = args.getString(1);
				showWebView(title, url);
				isValidAction = true;
			}
		} else {
			isValidAction = false;
		}
		return isValidAction;
	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}
	
	/**
	 * 显示WebView
	 * title 标题
	 * url 地址
	 */
	private void showWebView(String title, String url) {
		Intent intent = new Intent(cordova.getActivity(), WebViewActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		cordova.getActivity().startActivity(intent);
		// Called right after startActivity so the zoom_enter and fade_exit animations replace the
		// default transition; no reply is sent to the callback.
		cordova.getActivity().overridePendingTransition(R.anim.zoom_enter, R.anim.fade_exit);
	}
}
