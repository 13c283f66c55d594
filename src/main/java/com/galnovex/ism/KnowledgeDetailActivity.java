/*
 * Displays one knowledge article in a WebView, loading a URL built from the knowledgeId extra.
 * onCreate applies the theme, sets up the action bar and builds the URL, then hands it to
 * setupWebView, which configures the view and starts loading. The refresh action item in the menu
 * shows a progress indicator and starts a background thread. Back first walks the WebView history
 * before leaving the activity.
 */
package com.galnovex.ism;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.view.refreshactionitem.ProgressIndicatorType;
import com.galnovex.ism.view.refreshactionitem.RefreshActionItem;
import com.galnovex.ism.view.refreshactionitem.RefreshActionItem.RefreshActionListener;

public class KnowledgeDetailActivity extends SherlockActivity implements RefreshActionListener{

    private static final String logTag = KnowledgeDetailActivity.class.getName();

    public static int themeResId = R.style.MyTheme;

    RefreshActionItem refreshItem;
    WebView webView;

    View loadingView;

    private ActionBar actionBar;

    private String knowledgeId;
    private String url;

    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);       // 使用javascript

        webView.getSettings().setSupportZoom(true);             // 支持缩放
        webView.getSettings().setBuiltInZoomControls(true);     // 显示缩放控件

        // The font size comes from an integer resource, so it can differ by device configuration.
        webView.getSettings().setDefaultFontSize(getResources().getInteger(R.integer.webview_knowledge_fontsize));
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Lays content out in a single column sized to the screen width.
        webView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);

        // 加载url
        webView.loadUrl(url);

        // 监听网页加载事件
        webView.setWebViewClient(new KnowledgeWebViewClient(this));
    }

    private void refreshContent() {
        // refreshItem is only assigned in onCreateOptionsMenu, so this relies on the menu already
        // existing; the click that calls this comes from that same item.
        refreshItem.showProgress(true);
        new Thread(new KnowledgeLoadRunnable(this)).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place when the window and action bar
        // are created.
        setTheme(themeResId);

        super.onCreate(savedInstanceState);
        Log.i(logTag, "Knowledge Detail UI create");

        // 设置actionBar返回按钮
        actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(this.getString(R.string.knowledge_actionbar_title));
        setContentView(R.layout.knowledge_detail);

        webView = (WebView)findViewById(R.id.knowledge_detail_webview);
        loadingView = findViewById(R.id.fullscreen_loading);

        // 获取知识ID,并生成对应的访问URL
        knowledgeId = this.getIntent().getExtras().getString("knowledgeId");
        // getExtras is dereferenced directly, so the activity must be started with extras; a
        // missing knowledgeId key gives null here.
        url = UrlBuilder.buildKnowledgeUrl(knowledgeId);

        // 设定webview的一些参数和属性
        setupWebView();

        // 注册Activity
        ISMApplication.getInstance().registerActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_refresh, menu);
        MenuItem refreshItemMenuItem = menu.findItem(R.id.refresh_button);
        // The action view is cast to RefreshActionItem, so the menu resource must declare that
        // view class for this item.
        refreshItem = (RefreshActionItem) refreshItemMenuItem.getActionView();
        refreshItem.setMenuItem(refreshItemMenuItem);
        refreshItem.setProgressIndicatorType(ProgressIndicatorType.INDETERMINATE);
        refreshItem.setRefreshActionListener(this);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes one page back in the WebView while history exists; only when there is none
        // does the key reach the default handling.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode,event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
        case android.R.id.home: {
            // finish runs first, and then the slide animations replace the default exit
            // transition.
            this.finish();
            overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
            return true;
        }
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRefreshButtonClick(RefreshActionItem sender) {
        refreshContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the action bar again each time the activity returns to the foreground.
        this.getSupportActionBar().show();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    /**
     * 网页载入完成：去掉载入中的提示和刷新按钮的进度
     */
    static class KnowledgeWebViewClient extends WebViewClient {
        private final KnowledgeDetailActivity activity;

        KnowledgeWebViewClient(KnowledgeDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            activity.loadingView.setVisibility(View.GONE);
            if (activity.refreshItem != null) {
                activity.refreshItem.showProgress(false);
            }
        }
    }

    /**
     * 刷新：在后台线程里启动，重新载入交给主线程（WebView 只能在主线程里操作）
     */
    static class KnowledgeLoadRunnable implements Runnable {
        private final KnowledgeDetailActivity activity;

        KnowledgeLoadRunnable(KnowledgeDetailActivity activity) {
            this.activity = activity;
        }

        public void run() {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.webView.reload();
                }
            });
        }
    }
}
