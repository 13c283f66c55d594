package com.galnovex.ism;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.view.CustomProgressDialog;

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

	boolean loadFailed;
	RequestTask2 requestHelper;
	RequestTask listLoader = new RequestTask(1);

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		this.progressDialog = new CustomProgressDialog(getActivity(),
				R.style.custom_progress_dialog,
				R.layout.custom_progress_dialog, "正在载入...");
		this.progressDialog.setCancelable(true);
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.requestHelper = new RequestTask2(getActivity(),
				new DomainLoginCallback(this),
				ServerConfig.getInstance());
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
		// save WebView password
		this.webView.getSettings().setSavePassword(true);
		this.webView.setWebViewClient(new DomainWebViewClient(this));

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
}
