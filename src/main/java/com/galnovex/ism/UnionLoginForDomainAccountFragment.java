/*
 * Domain-account login through a web page. A WebView loads the domain login URL. When the page
 * navigates to a URL containing "ticket=", the web client stops that load, URL-decodes the text
 * after it and asks the server to exchange the ticket for a session. DomainLoginCallback saves
 * that session as login type "2" with no account or password, then opens the main screen. The
 * progress dialog is shown while each page loads and during the exchange. A load error or missing
 * network swaps the WebView for a refresh layout whose button loads the login page again.
 */
package com.galnovex.ism;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.view.CustomProgressDialog;
import com.galnovex.ism.vo.IsmCloudVO;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * @description 域账号登录
 */
public class UnionLoginForDomainAccountFragment extends Fragment {
	static final String className = UnionLoginForDomainAccountFragment.class
			.getName();
	public static int theme = R.style.MyTheme;

	WebView webView;
	String loginUrl;
	CustomProgressDialog progressDialog;
	View refreshLayout;
	private View reloadButton;
	private View ismLoginButton;
	private View mobileLoginButton;

	/**
	 * Set true when the page cannot load and reset by a reload.
	 */
	boolean loadFailed;
	RequestTask2 requestHelper;
	RequestTask listLoader = new RequestTask(1);

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		this.progressDialog = new CustomProgressDialog(getActivity(),
				R.style.custom_progress_dialog,
				R.layout.custom_progress_dialog, "正在载入...");
		// No cancel listener is set, so cancelling only hides the dialog and any exchange still
		// completes.
		this.progressDialog.setCancelable(true);
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.requestHelper = new RequestTask2(getActivity(),
				new DomainLoginCallback(this),
				ServerConfig.getInstance());
		// Stored so the reload button can load the same page again.
		this.loginUrl = UrlBuilder.getDomainLoginUrl();
		this.loadFailed = false;

		this.webView = ((WebView) getView().findViewById(R.id.webview));
		this.refreshLayout = getView()
				.findViewById(R.id.webview_refresh_ll);
		this.reloadButton = getView().findViewById(R.id.reload_layout_btn);

		this.reloadButton.setOnClickListener(new DomainReloadClick(this));
		this.ismLoginButton = getView().findViewById(R.id.ismLogin);
		this.ismLoginButton.setOnClickListener(new DomainIsmLoginClick(this));
		this.mobileLoginButton = getView().findViewById(R.id.mobileLogin);
		this.mobileLoginButton
				.setOnClickListener(new DomainMobileLoginClick(this));

		// webView setting
		this.webView.setScrollBarStyle(33554432);
		this.webView.getSettings().setDefaultFontSize(
				getResources().getInteger(R.integer.webview_knowledge_fontsize));
		this.webView.getSettings().setLoadsImagesAutomatically(true);
		this.webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		this.webView.getSettings().setCacheMode(2);
		// enable JS
		this.webView.getSettings().setJavaScriptEnabled(true);
		// set default encoding
		this.webView.getSettings().setDefaultTextEncodingName("utf-8");
		// save WebView DomStorage
		this.webView.getSettings().setDomStorageEnabled(true);
		// do not save WebView password
		this.webView.getSettings().setSavePassword(false);
		// Installed before the first loadUrl so that the ticket interception and the progress
		// handling cover the first page.
		this.webView.setWebViewClient(new DomainWebViewClient(this));

		// Without a network, the page is emptied and hidden behind the refresh layout instead of
		// being loaded.
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			this.webView.loadUrl(this.loginUrl);
		} else {
			ToastUtils.show(getActivity(),
					getString(R.string.common_network_error_hint));
			// 清空页面，显示刷新按钮
			this.loadFailed = true;
			this.webView.loadUrl("javascript:document.body.innerHTML=\"\"");
			this.refreshLayout.setVisibility(View.VISIBLE);
			this.webView.setVisibility(View.GONE);
		}
	}

	/**
	 * 解码
	 * 
	 * @param unEncodeUrl
	 * @return 解码后的字符串，失败时为空串
	 */
	static String decodeUtf8(String unEncodeUrl) {
		// Returns "" only when UTF-8 is reported unsupported. URLDecoder also turns '+' into a
		// space. For example, "ST-1%2D2" decodes to "ST-1-2" and "a+b" to "a b".
		String url = "";
		try {
			url = URLDecoder.decode(unEncodeUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(className, "encode2utf8 error:[" + unEncodeUrl + "]，"
					+ e.getMessage());
		}
		return url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.unionlogin_for_domainaccount, container, false);
		return rootView;
	}

	/**
	 * 域账号登录页：载入时显示进度，载入失败显示重新载入；登录页跳到票据地址时，
	 * 取下票据换回会话
	 */
	static class DomainWebViewClient extends WebViewClient {
		private final UnionLoginForDomainAccountFragment fragment;

		DomainWebViewClient(UnionLoginForDomainAccountFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Everything after the first "ticket=" is taken, including any later text. For
			// example, ".../cb?ticket=ST-1%2D2" yields "ST-1-2".
			int index = url.indexOf("ticket=");
			if (index < 0) {
				// Returning false lets the WebView load any URL without a ticket as usual.
				return false;
			}
			String ticket = decodeUtf8(url.substring(index + "ticket=".length()));
			fragment.progressDialog.show();
			fragment.listLoader.url = UrlBuilder.getDomainTicketUrl(ticket);
			// This call passes no request body, unlike the login posts in the other fragments.
			fragment.listLoader.execute(fragment.requestHelper, false, null);
			// Returning true keeps the WebView from loading the ticket URL itself.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shown at the start of each page load and dismissed when that page finishes.
			fragment.progressDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			fragment.progressDialog.dismiss();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Hides the page and shows the refresh layout; only the reload button brings the page
			// back.
			fragment.loadFailed = true;
			fragment.refreshLayout.setVisibility(View.VISIBLE);
			fragment.webView.setVisibility(View.GONE);
		}
	}

	/**
	 * 票据换回的会话：保存后进入主页，否则显示错误信息
	 */
	static class DomainLoginCallback implements RequestTask2.RequestTaskListener2 {
		private final UnionLoginForDomainAccountFragment fragment;

		DomainLoginCallback(UnionLoginForDomainAccountFragment fragment) {
			this.fragment = fragment;
		}

		public void onStart() {
		}

		public void onSuccess(String result) {
			// There is no cancel flag here, so every reply is handled.
			fragment.progressDialog.dismiss();
			try {
				IsmCloudVO ticket = JsonUtil.fromJson(result, IsmCloudVO.class);
				if ("0".equals(ticket.getHeader().getCode())) {
					// Login type "2" is saved with null account and password and the configured
					// server address.
					UnionLoginForClientFragment.openMainTab(fragment.getActivity(), "2",
							null, null, ServerConfig.getServerAddress(), ticket);
				} else {
					ToastUtils.show(fragment.getActivity(), ticket.getHeader().getMsg());
				}
			} catch (Exception e) {
				Log.e(className, "domain login result error: " + e.getMessage());
				ToastUtils.show(fragment.getActivity(), R.string.common_error_hint);
			}
		}

		public void onSessionInvalid(String info) {
			fragment.progressDialog.dismiss();
			// Unlike the other login fragments, the server's info text is shown directly.
			ToastUtils.show(fragment.getActivity(), info);
		}

		public void onFailure(String error) {
			fragment.progressDialog.dismiss();
			ToastUtils.show(fragment.getActivity(), R.string.common_network_error_hint);
		}
	}

	/**
	 * 重新载入登录页
	 */
	static class DomainReloadClick implements View.OnClickListener {
		private final UnionLoginForDomainAccountFragment fragment;

		DomainReloadClick(UnionLoginForDomainAccountFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			// Reloading needs a network. Without one, the refresh layout stays and only a toast is
			// shown.
			if (NetworkUtil.isNetworkAvailable(fragment.getActivity())) {
				fragment.loadFailed = false;
				fragment.refreshLayout.setVisibility(View.GONE);
				fragment.webView.setVisibility(View.VISIBLE);
				fragment.webView.loadUrl(fragment.loginUrl);
			} else {
				ToastUtils.show(fragment.getActivity(), R.string.common_network_error_hint);
			}
		}
	}

	static class DomainIsmLoginClick implements View.OnClickListener {
		private final UnionLoginForDomainAccountFragment fragment;

		DomainIsmLoginClick(UnionLoginForDomainAccountFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			// The ISM button's id makes the host show the ISM fragment.
			UnionLoginForClientFragment.switchLoginTab(fragment.getActivity(), v);
		}
	}

	static class DomainMobileLoginClick implements View.OnClickListener {
		private final UnionLoginForDomainAccountFragment fragment;

		DomainMobileLoginClick(UnionLoginForDomainAccountFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			// The mobile button's id makes the host show the mobile fragment.
			UnionLoginForClientFragment.switchLoginTab(fragment.getActivity(), v);
		}
	}
}
