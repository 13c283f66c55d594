/*
 * Shows the evaluation report in a WebView. onCreate reads the action bar title from the intent
 * extras and sets the web view to skip caches and to allow script, DOM storage and zoom. Only when
 * the network is available does it show the progress dialog and start a request for an address
 * built from the device id and current user id, passing the user's token; otherwise it shows a
 * toast and sends no request. The back key walks the page history before leaving the activity, and
 * onDestroy releases the web view.
 */
package com.galnovex.ism;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.TaskConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.CustomProgressDialog;

@SuppressLint("JavascriptInterface")
public class EvaluteReportViewBakActivity extends SherlockActivity{

	/** 本类类名 */
	static final String TAG = EvaluteReportViewBakActivity.class.getName();

	/**
	 * Static, so every instance uses whatever theme id was last assigned here; onCreate applies it
	 * before super.onCreate.
	 */
	public static int themeResId = R.style.MyTheme;

	/** 应用application，用于注册Activity */
	private ISMApplication app;
	/** 操作栏 */
	private ActionBar actionBar;
	/** 在XML中声明方式加载webview控件 */
	WebView webView;
	String url;

	CustomProgressDialog progressDialog;
	private String actionBarTitle;

	private RequestTask request = new RequestTask(0);

	/**
	 * The network task binds this activity, the report callback and the default task settings;
	 * request is later given the address and runs this task.
	 */
	private RequestTask2 networkTask = new RequestTask2(this, new EvaluteReportRequestCallback(this),
			TaskConfig.defaultSetting());

	private String currentUserId;
	private String userToken;
	private String deviceId;

	/**
	 * 设置操作栏，包括标题和返回键
	 */
	private void setupActionBar() {
		actionBar.setTitle(actionBarTitle);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	/**
	 * The called when activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme runs before super.onCreate and setContentView, so the layout is inflated with
		// this theme rather than the manifest one.
		setTheme(themeResId);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_report_view);

		app = (ISMApplication) getApplication();
		actionBar = getSupportActionBar();

	
		// The launching intent must carry extras holding "actionbar_title"; with no extras bundle
		// at all, getString throws a NullPointerException.
		Bundle recommendBundle = this.getIntent().getExtras();
		url = recommendBundle.getString("url");
		actionBarTitle = recommendBundle.getString("actionbar_title");

		setupActionBar();

		// 获取当前用户id（供服务器权限使用）
		currentUserId = UserSession.getUserId();
		// 获取用户登陆令牌（供服务器验证身份使用）
		userToken = UserSession.getToken();
		deviceId = String.valueOf(DeviceUtil.getDeviceId(EvaluteReportViewBakActivity.this));
		progressDialog = new CustomProgressDialog(EvaluteReportViewBakActivity.this,
				R.style.custom_progress_dialog, R.layout.custom_progress_dialog, getString(R.string.common_html_loading));
		// 不可以按后退键取消
		progressDialog.setCancelable(false);
		// 不可以点击外部取消
		progressDialog.setCanceledOnTouchOutside(false);

		webView = (WebView) findViewById(R.id.webview);
		
		// Cache and history are cleared on every creation, and together with LOAD_NO_CACHE below,
		// each page load goes to the server.
		webView.clearCache(true);
		webView.clearHistory();
		// 启用JavaScript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.getSettings().setDefaultFontSize(
				getResources().getInteger(R.integer.webview_knowledge_fontsize));
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// 开启DOM存储
		webView.getSettings().setDomStorageEnabled(true);
		// 允许页面缩放
		webView.getSettings().setSupportZoom(true);
		// 显示放大缩小控件
		webView.getSettings().setBuiltInZoomControls(true);
		// 不使用缓存，直接从服务器取
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		/** 设置滚动条在WebView内侧显示 */
		webView.setHorizontalScrollbarOverlay(true);
		webView.setVerticalScrollbarOverlay(true);

		/** 调整内容至webview大小自适应 */
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		/** 无论文件宽窄都至屏幕大小居中显示 */
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.setWebChromeClient(new EvaluteReportChromeClient(this));

		webView.setWebChromeClient(new WebChromeClient());
		// The report address depends only on the device id and the current user id; the user token
		// is passed separately to execute.
		String lurl = UrlBuilder.buildEvaluateReportUrl(deviceId, currentUserId);
		// Without network, the dialog is never shown and no request starts, so only the toast
		// appears over an empty web view.
		if (NetworkUtil.isNetworkAvailable(this)) {
			progressDialog.show();
			request.url = lurl;
			request.execute(networkTask, true, userToken);
		} else {
			ToastUtils.show(this, getString(R.string.common_network_error_hint));
		}

		webView.setWebViewClient(new EvaluteReportWebViewClient(this));
		// 注册应用中使用的Activity
		app.registerActivity(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through pages opened inside the web view; only when there is no page
		// history does the activity handle the key and close.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 响应actionbar上的返回键 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			// The transition is set right after finish() so that these slide animations replace
			// the default closing animation.
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	@Override
	protected void onResume() {
		super.onResume();
		CookieSyncManager cookieSyncManager = CookieSyncManager
				.getInstance();
		// CookieSyncManager.getInstance throws IllegalStateException unless createInstance was
		// called earlier in the process; stopSync halts its periodic cookie syncing while this
		// screen is shown.
		cookieSyncManager.stopSync();
	}

	@Override
	protected void onDestroy() {
		// Destroying the WebView frees its native resources; after this the view must not be used
		// again.
		webView.destroy();
		super.onDestroy();
	}

}
