/*
 * Shows one web page in a WebView with its own title bar, back and close buttons, and a load
 * progress bar. onCreate reads the url and title extras, configures the WebView to skip the cache,
 * keeps link navigation inside the view, and loads the page. The back button walks the WebView
 * history and finishes the activity once no history is left. The close button finishes at once,
 * and both buttons play the same exit animation. The activity registers itself with the
 * application object.
 */
package com.galnovex.ism;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnovex.ism.application.ISMApplication;

public class WebViewActivity extends Activity {
	private static final String TAG=WebViewActivity.class.getName();
	private String htmlUrl,title;
	private View backBtn,closeBtn;
	private WebView webview;
	private TextView titleTV;
	private ISMApplication application;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.webview);
		Intent intent=this.getIntent();
		Bundle  bundle=intent.getExtras();
		// The intent must carry extras, because bundle is dereferenced directly; url is passed to
		// loadUrl, and title may be absent.
		htmlUrl=bundle.getString("url");
		title=bundle.getString("title");
		final ProgressBar bar=(ProgressBar)findViewById(R.id.loadprogressbar);
		this.backBtn =this.findViewById(R.id.btn_back_v);
		this.closeBtn =this.findViewById(R.id.btn_close_v);
		this.titleTV =(TextView)this.findViewById(R.id.title_tv);
		// A title that is null, blank or the literal text "null" falls back to a fixed default
		// heading.
		if(title!=null && title.trim().length()>0 && !title.equals("null")){
			this.titleTV.setText(title);
		}else{
			this.titleTV.setText("新闻动态");
		}
		this.webview =(WebView) this.findViewById(R.id.webview);
		// Clearing cache and history together with LOAD_NO_CACHE makes each page load fetch fresh
		// content, and back navigation starts from this page.
		this.webview.clearCache(true);
		this.webview.clearHistory();
		this.webview.getSettings().setJavaScriptEnabled(true);
		this.webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.webview.getSettings().setDefaultFontSize(this.getResources().getInteger(R.integer.webview_knowledge_fontsize));
		this.webview.getSettings().setDefaultTextEncodingName("utf-8");
		this.webview.getSettings().setDomStorageEnabled(true);
		this.webview.getSettings().setSupportZoom(true);
		this.webview.getSettings().setBuiltInZoomControls(false);
		this.webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.webview.setHorizontalScrollbarOverlay(true);
		this.webview.setVerticalScrollbarOverlay(true);
		// Single-column layout with overview mode fits the content to the screen width.
		this.webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		this.webview.getSettings().setLoadWithOverviewMode(true);
		this.webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL in this same view keeps every link inside
				// this activity.
				view.loadUrl(url);
				return true;
			}
		});
		this.webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides. Any lower value makes it visible again and updates its
				// progress, so a later navigation shows the bar once more.
				if(newProgress == 100){
					bar.setVisibility(View.INVISIBLE);
				}else{
					if(View.INVISIBLE== bar.getVisibility()){
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
				}
				
				super.onProgressChanged(view, newProgress);
			}
		});
		this.webview.loadUrl(htmlUrl);
		this.backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(webview.canGoBack()){
					webview.goBack();
				}else{
					// With no history left, the WebView is destroyed before the activity finishes.
					webview.destroy();
					WebViewActivity.this.finish();
					overridePendingTransition(R.anim.fade_enter, R.anim.zoom_exit);
				}
			}
		});
		this.closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				webview.destroy();
				WebViewActivity.this.finish();
				overridePendingTransition(R.anim.fade_enter, R.anim.zoom_exit);
			}
		});
		application = (ISMApplication)this.getApplication();
   		application.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// onDestroy destroys the WebView again whenever the field is set, including after the
		// buttons have already destroyed it.
		if(this.webview!=null){
			this.webview.destroy();
		}
		super.onDestroy();
	}
	
	
}
