/*
 * Shows a web page in a WebView under an action bar whose title comes from the intent; the url and
 * actionbar_title extras are required, as onCreate reads them from getExtras without a null check.
 * With a network, a progress dialog is shown and the load is posted half a second later on the
 * main thread, while the WebViewClient keeps navigation inside the view and dismisses the dialog
 * when a page finishes. Back and the up button step through the WebView's history before the
 * screen is left.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.CustomProgressDialog;

public class CustomerServiceViewActivity extends Activity {
	
	static final String TAG = CustomerServiceViewActivity.class.getName();
	
	public static int theme = R.style.MyTheme;
	
	private String userId;

	private String userKey;
	
	private String deviceId;
	
	private ISMApplication app;
	
	private ActionBar actionBar;
	
	WebView webView;
	
	String url;
	
	private String actionBarTitle;
	
	CustomProgressDialog progressDialog;
	
	private void setupActionBar() {
		actionBar.setTitle(actionBarTitle);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);	
		actionBar.setDisplayShowHomeEnabled(false);
	}
	
	/**
	 * Finishes this screen and starts MainTabActivity; FLAG_ACTIVITY_CLEAR_TOP closes the
	 * activities stacked above an existing MainTabActivity in the task.
	 */
	private void goHome() {
		this.finish();
		Intent intent = new Intent(CustomerServiceViewActivity.this, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before setContentView inflates the layout, or the layout is not
		// built with it.
		setTheme(theme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_service_view);

		app = (ISMApplication)getApplication();
		actionBar = getActionBar();
		
		userId = UserSession.getUserId();
		userKey = UserSession.getToken();
		deviceId = DeviceUtil.getDeviceId(CustomerServiceViewActivity.this) + "";

		Bundle bundle = getIntent().getExtras();
		url = bundle.getString("url");
		actionBarTitle = bundle.getString("actionbar_title");
		
		setupActionBar();
		
		progressDialog = new CustomProgressDialog(this, R.style.custom_progress_dialog,
				R.layout.custom_progress_dialog, getString(R.string.common_html_loading));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		
		webView = (WebView) findViewById(R.id.webview);
		// Dropping the cache, files on disk included, and the history makes each visit fetch the
		// page anew and leaves Back no earlier page to return to.
		webView.clearCache(true);
		webView.clearHistory();
		
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDefaultFontSize(getResources().getInteger(R.integer.webview_knowledge_fontsize));
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setDomStorageEnabled(true);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        
        if (NetworkUtil.isNetworkAvailable(this)) {
			progressDialog.show();
			// A Handler created here is bound to the main thread's looper, since onCreate runs
			// there, so the delayed loadUrl runs on the thread WebView requires.
			Handler mHandler = new Handler();
			mHandler.postDelayed(new CustomerServiceLoadRunnable(this), 500);
		} else {
			// Without a network nothing is loaded and no dialog is shown; the page stays blank
			// until the activity is opened again.
			ToastUtils.show(this, getString(R.string.common_network_error_hint));
		}
		
		// Set after the delayed load is posted but before it runs, so this client also handles the
		// first page and closes the dialog when it finishes.
		webView.setWebViewClient(new CustomerServiceWebViewClient(this));

		app.registerActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.goback_home, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		if (null != webView) {
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while the WebView has history, so it leaves the activity only from the
		// first page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up behaves like Back: it walks the history first, and only on the first page
			// destroys the WebView and finishes with the fade and zoom transition.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				webView.destroy();
				finish();
				overridePendingTransition(R.anim.fade_enter, R.anim.zoom_exit);
				return true;
			}
		case R.id.action_goback_home:
			goHome();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Loads the page once the progress dialog is showing.
	 */
	static final class CustomerServiceLoadRunnable implements Runnable {
		private final CustomerServiceViewActivity activity;

		CustomerServiceLoadRunnable(CustomerServiceViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.webView.loadUrl(activity.url);
		}
	}

	/**
	 * Keeps links inside the WebView, so Back walks the history, and closes the progress dialog
	 * when a page has loaded.
	 */
	static final class CustomerServiceWebViewClient extends WebViewClient {
		private final CustomerServiceViewActivity activity;

		CustomerServiceWebViewClient(CustomerServiceViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Called for every finished page, links followed inside the view included, not only
			// the first one.
			activity.progressDialog.dismiss();
		}
	}

}
