/*
 * Shows a trend's web page. onCreate takes the html_page_url extra and asks the server, with the
 * device id and the user id, for a page address, and the request callback loads that address into
 * the WebView. A custom progress dialog stays open from the request until the page finishes, the
 * response has no address, or an error code arrives. The up button steps back through the WebView
 * history before it closes the screen.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestCallback;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.CustomProgressDialog;
import com.galnovex.ism.vo.ResponseVO;

/**
 * This class is used for displaying the detail of a trend in a web view. If no
 * network is available, a hint is shown instead.
 */
public class TrendViewActivity extends Activity {
	final static String TAG = TrendViewActivity.class.getName();

	public static int theme = R.style.MyTheme;

	private ISMApplication app;

	private ActionBar actionBar;

	WebView webView;
	CustomProgressDialog progressDialog;
	String pageUrl;
	private String userId;
	/**
	 * Holds the device id as a string, not a user id; it is the first argument of the page URL.
	 */
	private String userIdText;
	private String sessionKey;

	private RequestTask requestManager = new RequestTask(0);

	/**
	 * On 200 the parsed address is loaded, and an empty address only closes the dialog. 500 and
	 * any other code close the dialog and show the server message in a toast. The local pageUrl
	 * here is the response value and hides the field of the same name.
	 */
	private RequestTask2 requestHelper = new RequestTask2(this,
			new RequestCallback() {
				@Override
				public void callback(ResponseVO responseVO) {
					int stateCode = responseVO.getStateCode();
					switch (stateCode) {
					case 200:
						String pageUrl = JsonUtil
								.parsePageUrl(responseVO.getResultValue());
						if (!"".equals(pageUrl)) {
							/*
							 * Load the page into the webview.
							 */
							webView.loadUrl(pageUrl);
						} else {
							progressDialog.outtimeCancel();
						}
						break;
					case 500:
						progressDialog.outtimeCancel();
						Toast.makeText(getBaseContext(),
								responseVO.getStateMessage(),
								Toast.LENGTH_SHORT).show();
						break;
					default:
						progressDialog.outtimeCancel();
						Toast.makeText(getBaseContext(),
								responseVO.getStateMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}, ServerConfig.getInstance());

	/**
	 * Setup the ActionBar.
	 */
	private void setupActionBar() {
		actionBar.setTitle(R.string.trend_actionbar_title);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	/**
	 * Finishes this screen, then starts MainTabActivity with FLAG_ACTIVITY_CLEAR_TOP, so an
	 * existing instance is brought forward and the activities above it are removed.
	 */
	private void goHome() {
		this.finish();
		Intent intent = new Intent(TrendViewActivity.this,
				MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Load the html page and display it.
	 * 
	 * @param savedInstanceState
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		this.setTheme(theme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trend_detail);

		app = (ISMApplication) this.getApplication();

		actionBar = getActionBar();
		setupActionBar();

		/* Get user id, session key and device id */
		userId = UserSession.getUserId();
		sessionKey = UserSession.getToken();
		userIdText = String.valueOf(DeviceUtil.getDeviceId(this));

		progressDialog = new CustomProgressDialog(this,
				R.style.custom_progress_dialog, R.layout.custom_progress_dialog,
				getString(R.string.common_html_loading));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		// The starting intent must carry extras; getExtras() returns null without them, and this
		// line then throws.
		pageUrl = this.getIntent().getExtras()
				.getString("html_page_url");

		webView = (WebView) this.findViewById(R.id.mark_webview);
		// Cache and history are cleared so each opened trend starts without earlier pages.
		// JavaScript, script-opened windows and DOM storage are enabled for the page's own
		// scripts, and the default font size comes from an integer resource.
		webView.clearCache(true);
		webView.clearHistory();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDefaultFontSize(
				this.getResources().getInteger(
						R.integer.webview_knowledge_fontsize));
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setCacheMode(2);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setWebChromeClient(new WebChromeClient());

		// The request URL combines the device id, the user id and the page path taken from the
		// intent.
		String url = UrlBuilder.getTrendPageUrl(userIdText, userId, pageUrl);
		boolean networkOk = NetworkUtil.isNetworkAvailable(this);

		// Without network only a toast is shown; the dialog is not opened and the WebView stays
		// empty.
		if (networkOk) {
			progressDialog.show();
			requestManager.url = url;
			requestManager.execute(requestHelper, true, sessionKey);
		} else
			ToastUtils.show(this, this
					.getString(R.string.common_network_error_hint));

		// Returning false keeps link navigation inside this WebView, and onPageFinished closes the
		// progress dialog once the loaded page is done.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			public void onPageFinished(final WebView view, String url) {
				progressDialog.outtimeCancel();
			}

		});
		app.registerActivity(this);
		
	}

	/**
	 * Load menu contents.
	 * 
	 * @param menu
	 * @return true
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.goback_home, menu);
		return true;
	}

	/**
	 * Releases the WebView when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Set up for each menu item.
	 * 
	 * @param item
	 * @return true or false
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Up first walks back through the WebView history, one page per tap. Only when no history
		// is left does it destroy the WebView and close the screen with a fade and zoom animation.
		switch (item.getItemId()) {
		case android.R.id.home:// Respond to the action bar's Up/Home button
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				webView.destroy();
				finish();
				overridePendingTransition(R.anim.fade_enter, R.anim.zoom_exit);
			}
			break;
		case R.id.action_goback_home:
			goHome();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
