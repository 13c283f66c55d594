/*
 * Shows the market page in an embedded WebView. On activity creation it configures the WebView,
 * asks the server for the page address through apiClient with MarketDataCallback, and loads the
 * address the reply names. Without a network it only shows a toast. A loading dialog covers the
 * wait and is closed when the page finishes or on any failure, which also shows the reload layout.
 * The reload button reloads the current page or, if none has loaded, asks for the address again,
 * while the back button walks the WebView history before finishing the activity.
 */
package com.galnovex.ism;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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

/**
 * 市场标签页 Fragment
 */
public class MarketFragment extends Fragment {
    
    /**
     * 日志标记
     */
    static final String logTag = MarketFragment.class.getName();
    
    /**
     * 内嵌 Webview 控件
     */
    WebView webView;
    private RequestTask apiClient = new RequestTask(0);
    /**
     * Reply bridge for apiClient, created in onActivityCreated because it needs the activity.
     */
    private com.galnovex.ism.net.RequestTask2 dataLoader = null;
    /**
     * Filled from the session user name and sent with deviceId to build the market URL.
     */
    private String tenantCode;
    private String token;
    private String deviceId;
    private View backButton;
    /**
     * Webview 首页URL 地址
     */
    String homeUrl;
    /**
     * 加载动画
     */
    CustomProgressDialog loadingDialog;
    /**
     * 刷新界面
     */
    View refreshLayout;
    /**
     * 重新加载 按钮
     */
    private View reloadButton;    
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates the layout; views are looked up in onActivityCreated, once getView()
		// returns them.
		return inflater.inflate(R.layout.tab_market, container, false);
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dataLoader = new com.galnovex.ism.net.RequestTask2(getActivity(),
				new MarketDataCallback(this), ServerConfig.getInstance());
        tenantCode = UserSession.getUserName();
        token = UserSession.getToken();
        deviceId = String.valueOf(DeviceUtil.getDeviceId(this.getActivity()));
        // 初始化 加载控件
		loadingDialog = new CustomProgressDialog(
				getActivity(),
				R.style.custom_progress_dialog,
				R.layout.custom_progress_dialog,
				MarketFragment.this
						.getString(R.string.common_html_loading));
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);        
		
        webView = (WebView)getView().findViewById(R.id.mark_webview);
        // 获取首页 URL 地址
        homeUrl = UrlBuilder.getHomeUrl();
        refreshLayout = getView().findViewById(R.id.webview_refresh_ll);
        
        // 刷新按钮功能
        reloadButton = getView().findViewById(R.id.reload_layout_btn);
        reloadButton.setOnClickListener(new MarketReloadClickListener(this));
        
        // 清楚历史和缓存
        webView.clearCache(true);
        webView.clearHistory();
        // Webview 配置初始化
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDefaultFontSize(this.getResources().getInteger(R.integer.webview_knowledge_fontsize));
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient());
        String url = UrlBuilder.getMarketUrl(this.deviceId, this.tenantCode);
		// When offline, no request goes out and only a toast is shown.
		if(NetworkUtil.isNetworkAvailable(this.getActivity())){
			this.loadingDialog.show();
			apiClient.url = url;
			apiClient.execute(dataLoader, true, token);    
		}else{
			ToastUtils.show(this.getActivity(), getString(R.string.common_network_error_hint));
		}
        // Links and page events go through MarketWebViewClient.
        webView.setWebViewClient(new MarketWebViewClient(this));
        
		// The back button is found in the activity's layout, not in the fragment's.
		this.backButton = this.getActivity().findViewById(R.id.btn_back_v);
		this.backButton.setOnClickListener(new MarketBackClickListener(this));
	}	
	
	/**
	 * 返回 事件
	 */
	class MarketBackClickListener implements OnClickListener{
		private MarketFragment view;
		
		public MarketBackClickListener(MarketFragment view) {
			super();
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			if(webView.canGoBack()){
				// 0 is View.VISIBLE, so a shown reload layout is hidden before going back a page.
				if(MarketFragment.this.refreshLayout.getVisibility() == 0){
					MarketFragment.this.refreshLayout.setVisibility(View.GONE);
				}
				webView.goBack();
			}else{
				MarketFragment.this.getActivity().finish();
			}			
		}
		
	}


	/**
	 * 商城地址（{"url":..}）在 WebView 里打开；失败时关闭加载框，显示重新加载
	 */
	static class MarketDataCallback implements RequestTask2.RequestTaskListener2 {
		private final MarketFragment fragment;

		MarketDataCallback(MarketFragment fragment) {
			this.fragment = fragment;
		}

		public void onStart() {
		}

		public void onSuccess(String result) {
			// The reply can arrive after the fragment is detached, and getString and view access
			// need it attached.
			if (!fragment.isAdded()) {
				return;
			}
			String url = JsonUtil.parsePageUrl(result);
			// An empty address counts as a failure, which shows the reload layout.
			if (url.length() > 0) {
				fragment.webView.loadUrl(url);
			} else {
				onFailure(fragment.getString(R.string.common_error_hint));
			}
		}

		public void onSessionInvalid(String info) {
			// An expired session is handled like any other failure here.
			onFailure(info);
		}

		public void onFailure(String error) {
			if (!fragment.isAdded()) {
				return;
			}
			fragment.loadingDialog.dismiss();
			fragment.refreshLayout.setVisibility(View.VISIBLE);
			if (fragment.getActivity() != null) {
				ToastUtils.show(fragment.getActivity(), error);
			}
		}
	}

	/**
	 * 重新加载：已打开过页面时重新载入它，否则再取一次商城地址
	 */
	static class MarketReloadClickListener implements OnClickListener {
		private final MarketFragment fragment;

		MarketReloadClickListener(MarketFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.refreshLayout.setVisibility(View.GONE);
			fragment.loadingDialog.show();
			// getUrl stays null until a page has started loading, so when the first address fetch
			// failed, the address is requested again.
			if (fragment.webView.getUrl() != null) {
				fragment.webView.reload();
			} else {
				fragment.apiClient.url = UrlBuilder.getMarketUrl(fragment.deviceId, fragment.tenantCode);
				fragment.apiClient.execute(fragment.dataLoader, true, fragment.token);
			}
		}
	}

	/**
	 * 链接在本 WebView 里打开；页面载完关闭加载框，出错时显示重新加载
	 */
	static class MarketWebViewClient extends WebViewClient {
		private final MarketFragment fragment;

		MarketWebViewClient(MarketFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this WebView load the link itself.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			fragment.loadingDialog.dismiss();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// An error closes the dialog and shows the reload layout so the user can try again.
			fragment.loadingDialog.dismiss();
			fragment.refreshLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
}
