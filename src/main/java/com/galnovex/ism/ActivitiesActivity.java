/*
 * Shows a web page whose address comes from the server rather than from the app. onCreate sets up
 * the WebView and, when online, shows a blocking dialog and requests the page info. MyResHandler
 * loads the returned URL, and the WebViewClient cancels the dialog once the page finishes. Links
 * stay inside the WebView, and back steps through its history before leaving the screen.
 */
package com.galnovex.ism;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.CustomProgressDialog;

public class ActivitiesActivity extends SherlockActivity {
	static final String TAG = ActivitiesActivity.class.getName();
	public static int theme = R.style.MyTheme;

	// action bar
	private ActionBar actionBar;
	private ISMApplication app;
	private String userId;
	private String token;
	private String deviceId;
	CustomProgressDialog progressDialog;
	WebView webView;

	// data loading
	private RequestTask loader = new RequestTask(0);
	private RequestTask2 handler = new RequestTask2(this,
			new MyResHandler(), ServerConfig.getInstance());

	private class MyResHandler extends ResHandler {

		@Override
		public void handleResponse(String response, int statusCode) {
			// The page URL comes from the response data; on any failure nothing is loaded and the
			// progress dialog is closed.
			String url = null;
			if (response != null) {
				try {
					ActivitiesResult result = JsonUtil
							.fromJson(response, ActivitiesResult.class);
					// Example: a success status with data.url set loads that page and leaves the
					// dialog for onPageFinished to close. Any error path, including missing data,
					// leaves url null so the dialog is dismissed below.
					if (GlobalConstant.STATUS_SUCCESS == result.getStatus()) {
						url = result.getData().getUrl();
						webView.loadUrl(url);
					} else {
						// The failure text reuses the help-page strings.
						Log.e(TAG,
								getString(R.string.result_get_help_fail) + ":"
										+ result.getErr());
						ToastUtils.show(ActivitiesActivity.this,
								getString(R.string.result_get_help_fail));
					}
				} catch (Exception ex) {
					// Log.e rejects a null message, which an exception may carry.
					Log.e(TAG, String.valueOf(ex.getMessage()));
					ToastUtils.show(ActivitiesActivity.this,
							getString(R.string.result_get_help_fail));
				}
			} else {
				Log.e(TAG, getString(R.string.result_get_help_fail));
				ToastUtils.show(ActivitiesActivity.this,
						getString(R.string.result_get_help_fail));
			}
			if (url == null) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * 活动页面的回复：status（0 成功）、data（页面地址）、err（失败原因）
	 */
	public static class ActivitiesResult {
		private int status;
		private ActivitiesData data;
		private String err;

		public int getStatus() { return status; }
		public void setStatus(int status) { this.status = status; }
		public ActivitiesData getData() { return data; }
		public void setData(ActivitiesData data) { this.data = data; }
		public String getErr() { return err; }
		public void setErr(String err) { this.err = err; }
	}

	/**
	 * Holds the page address from the reply's data; MyResHandler loads it unchanged.
	 */
	public static class ActivitiesData {
		private String url;

		public String getUrl() { return url; }
		public void setUrl(String url) { this.url = url; }
	}

	private void setupActionBar() {
		actionBar.setTitle(R.string.menu_activities);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(theme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities);

		app = (ISMApplication) getApplication();

		// find the action bar
		actionBar = getSupportActionBar();

		setupActionBar();

		userId = UserSession.getUserId();
		token = UserSession.getToken();
		// Converted to a string once and used in the page-info URL.
		deviceId = String.valueOf(DeviceUtil.getDeviceId(this));

		progressDialog = new CustomProgressDialog(this,
				R.style.custom_progress_dialog, R.layout.custom_progress_dialog,
				getString(R.string.common_html_loading));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		webView = (WebView) findViewById(R.id.webview);

		// Cache and history are cleared before the first load, so the content is fetched fresh and
		// the back history starts empty.
		webView.clearCache(true);
		webView.clearHistory();

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDefaultFontSize(
				getResources().getInteger(R.integer.webview_knowledge_fontsize));
		webView.getSettings().setDefaultTextEncodingName("utf-8");

		// Enable DOM storage
		webView.getSettings().setDomStorageEnabled(true);

		// Support zoom in/out
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setVerticalScrollbarOverlay(true);

		// A single-column layout with overview mode fits the page to the screen width.
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);

		String url = UrlBuilder
				.activitiesUrl(deviceId, userId);

		boolean haveNetwork = NetworkUtil.isNetworkAvailable(this);
		// When offline the dialog is never shown and nothing is loaded, so the page stays blank.
		if (haveNetwork) {
			progressDialog.show();

			loader.url = url;
			loader.execute(handler, true, token);
		} else {
			ToastUtils.show(this,
					getString(R.string.common_network_error_hint));
		}

		// Force links and redirects to open in the WebView instead of in a
		// browser
		webView.setWebViewClient(new WebViewClient() {

			// Closes the dialog whenever any page finishes, including links followed later;
			// cancelling a dialog that is not showing has no visible effect.
			@Override
			public void onPageFinished(WebView view, String url) {
				progressDialog.cancel();
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// Loading the URL here and returning true keeps every link that is followed inside
			// this WebView.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				return true;
			}
		});
		// register for exit all
		app.registerActivity(this);
	}

	/**
	 * Back walks the WebView history first; only when there is none left does it reach the default
	 * handling, which closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		// The up arrow finishes at once and ignores any WebView history, unlike the back key.
		case android.R.id.home:
			finish();

			// Animation
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * The WebView is destroyed before super.onDestroy so it releases its resources while the
	 * activity is still being torn down.
	 */
	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}

}
