/*
 * Shows one evaluation report in a WebView. The page URL and title come from the intent extras put
 * by EvaluateReportListActivity. onCreate sets up the WebView with JavaScript, DOM storage, zoom
 * and no cache. If the network is up, it shows the progress dialog and sends a request to the
 * report URL built from device code and token. Only when that request succeeds does
 * EvaluteReportViewCallback load the page URL into the WebView; onPageFinished then closes the
 * dialog. The back key and the up button move back through the WebView's history before leaving
 * the screen.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestCallback2;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.CustomProgressDialog;

/**
 * 评价报表页面，使用WebView展示
 *
 */
public class EvaluteReportViewActivity extends Activity {
	static final String tag = EvaluteReportViewActivity.class.getName();
	
	/**
	 * Public and static, so a change here affects every later instance.
	 */
	public static int themeId = R.style.MyTheme;
	
	/** 建立双向联系第四步：在Acitity中定义一个ISMApplication类型的变量 **/
	private ISMApplication app;

	// url of page
	String pageUrl;
	// actionbar title
	private String actionBarTitle;
	private ActionBar actionBar;
	// Loading process
	CustomProgressDialog progressDialog;
	WebView webView;

	// UserSession token
	private String token;
	// 服务器地址
	private String serverUrl;
	private String deviceCode;

	
	/**
	 * The request pair whose success starts the page load, through EvaluteReportViewCallback.
	 */
	private RequestTask dataLoader = new RequestTask(0);
	private RequestTask2 loadHandler = new RequestTask2(this, new EvaluteReportViewCallback(), ServerConfig.getInstance());
	
	private void initActionBar() {
		// The title text was resolved by the list screen and passed as an extra.
		actionBar.setTitle(actionBarTitle);
		
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		//显示ActionBar的Title
		actionBar.setDisplayShowTitleEnabled(true);
		//不在ActionBar上显示Home图标
		actionBar.setDisplayShowHomeEnabled(false);
	}
	
	/**
	 * go到首页
	 */
	private void goBackHome() {
		finish();
		
		// CLEAR_TOP brings an existing MainTabActivity to the front and closes the activities
		// above it.
		Intent i = new Intent(this, MainTabActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This screen sets the theme before super.onCreate.
		setTheme(themeId);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.evaluate_report_view);
		
		app = (ISMApplication)getApplication();
		
		actionBar = this.getActionBar();

		Bundle bundle = getIntent().getExtras();  // 获取传递来的Bundle对象
		// Both extras come from EvaluateReportListActivity.openReport; getExtras returning null
		// would throw here.
		this.pageUrl = bundle.getString("url");
		this.actionBarTitle = bundle.getString("actionbar_title");
	    
	    //设置ActionBar
	    initActionBar();
		
		this.token = UserSession.getToken();
		this.serverUrl = UserSession.getServerUrl();
		this.deviceCode = String.valueOf(DeviceUtil.getDeviceId(this));
		
		// The back key may cancel this dialog, while touches outside it cannot.
		progressDialog = new CustomProgressDialog(this, R.style.custom_progress_dialog, R.layout.custom_progress_dialog, getString(R.string.common_html_loading));
		// allow the back button to cancel
		progressDialog.setCancelable(true);
		// disable cancel when touch outside
		progressDialog.setCanceledOnTouchOutside(false);

		webView = (WebView)this.findViewById(R.id.webview);
		
		// clear the cache and history
		webView.clearCache(true);
		// Clearing history makes canGoBack start false, so the first back press leaves the screen.
		webView.clearHistory();

		// enable js
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// default font size
		webView.getSettings().setDefaultFontSize(this.getResources().getInteger(R.integer.webview_knowledge_fontsize));
		// Pages that do not declare a charset are decoded as UTF-8.
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// enable localStorage
		webView.getSettings().setDomStorageEnabled(true);
		// support zoom
		webView.getSettings().setSupportZoom(true);
		// built-in zoom controls
		webView.getSettings().setBuiltInZoomControls(true);
		// no used cache
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// set scroll modal
		webView.setHorizontalScrollbarOverlay(true);
		webView.setVerticalScrollbarOverlay(true);
		
		// single column layout
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Single-column layout with overview mode fits wide report pages to the screen width.
		webView.getSettings().setLoadWithOverviewMode(true);
		
		webView.setWebChromeClient(new WebChromeClient());
		
		// common url without params
		String url = UrlBuilder.buildEvaluateReportUrl(this.deviceCode, this.token);
		// first load, check network status
		boolean isNetworkOpen = NetworkUtil.isNetworkAvailable(EvaluteReportViewActivity.this);
		// Without a network, only a toast is shown. No request is sent and the page is never
		// loaded.
		if(!isNetworkOpen) {
        	ToastUtils.show(EvaluteReportViewActivity.this, getString(R.string.common_network_error_hint));
		} else {
			// show process
			progressDialog.show();
			
			// The report URL built above goes on the loader, and its reply goes to
			// EvaluteReportViewCallback.
			dataLoader.url = url;
			// EvaluteReportViewCallback logs the response and then loads the report page.
			dataLoader.execute(loadHandler, true, serverUrl);
		}
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, final String url) {
				// This runs after every page finishes, including later navigation inside the
				// WebView.
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
		
		// 建立双向联系第五步：调用ISMApplication的注册方法进行注册
	    app.registerActivity(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.goback_home, menu);
		
		return true;
	}
	
	@Override
	protected void onDestroy() {
		if(this.webView != null) {
			// Releases the WebView when the activity is destroyed.
			this.webView.destroy();
		}
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first and only leaves the screen once there is
        // none.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {  
        	webView.goBack();
        	
            return true;
        } else {
        	return super.onKeyDown(keyCode, event);
        }
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
        switch(item.getItemId()) {
        case android.R.id.home:
        	// The up button behaves like the back key: go back in the page history first,
        	// otherwise destroy the WebView and leave.
        	if(webView.canGoBack()) {
        		webView.goBack();
        	} else {
        		this.webView.destroy();
                finish();  // 返回父界面
                // Fade and zoom animation for leaving this screen.
                this.overridePendingTransition(R.anim.fade_enter, R.anim.zoom_exit);
        	}
            
            break;
    
        case R.id.action_goback_home:  // "返回首页"按钮Id
        	this.goBackHome();
            
            break;
        
        default:
        	result = super.onOptionsItemSelected(item);
            
            break;
        }
        
        return result;
	}
	
	/**
	 * 这个是评价报表接口的CallBack
	 */
	private final class EvaluteReportViewCallback implements RequestCallback2 {
		public EvaluteReportViewCallback() {
		}

		@Override
		public void doSuccess(String responseContent) {
			// The response body is only logged. A successful call is what starts loading the page
			// URL from the extras.
			Log.v(tag, "knowledge list json:" + responseContent);
			webView.loadUrl(pageUrl);
		}

		@Override
		public void doFail(String errormsg) {
			// Closes the dialog, because no page load will follow to close it.
			progressDialog.dismiss();
			ToastUtils.show(EvaluteReportViewActivity.this, errormsg);
		}

		@Override
		public void doTokenInvalidFailed(String tip) {
			progressDialog.dismiss();
			// The session failure is handed to LoginResult.
			LoginResult.doWhenLoginFailed(EvaluteReportViewActivity.this);
		}
	}

}
