/*
 * Shows a pull-to-refresh, load-more list of topic domains fetched from a search URL that onCreate
 * builds once from the device id and user id. onCreate loads the first page through loadDomains,
 * and onResume then runs OnRefresh, so a fresh start sends two requests. OnRefresh and OnLoadMore
 * share primaryLoader and post a CommonSearchVO as JSON together with the account id. They also
 * record loadMode, which finishLoading reads to close the matching list indicator. The loading,
 * empty, no-network and list views are switched as a group by loadDomains.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.adapter.DomainAdapter;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestCallback;
import com.galnovex.ism.net.RequestHandler;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.AppInfo;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.TimeUtil;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.RefreshListView;
import com.galnovex.ism.vo.CommonSearchVO;
import com.galnovex.ism.vo.DomainVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class SearchDomainsActivity extends Activity implements RefreshListView.IOnLoadMoreListener,
        RefreshListView.IOnRefreshListener {
    static final String TAG = SearchDomainsActivity.class.getName();
    /**
     * Read in onCreate before setContentView; because it is static, a change applies to every
     * instance created afterwards.
     */
    public static int themeResId = R.style.MyTheme;
    RefreshListView domainsListView;
    View emptyView;
    View loadingView;
    View noNetworkView;
    private View reloadButton;
    private ISMApplication app;
    private ActionBar actionBar;
    ProgressDialog progressDialog;
    private EditText keywordEdit;
    DisplayImageOptions displayOptions;
    DomainAdapter domainAdapter;
    List domains = new ArrayList();
    /**
     * Defaults to 0; OnRefresh writes 0 and OnLoadMore writes 1, while loadDomains leaves it
     * unchanged.
     */
    int loadMode;
    String loadTime;
    /**
     * Page sizes sent as the CommonSearchVO size: refreshPageSize for the first page and for
     * refreshes, loadMorePageSize for each later page.
     */
    int loadMorePageSize = 10;
    private String accountId;
    private RequestTask primaryLoader = new RequestTask(1);
    RequestTask secondaryLoader = new RequestTask(0);
    int refreshPageSize = 10;
    /**
     * Both handlers use the same domains config; initialLoadCallback serves loadDomains and
     * OnRefresh, whose pages replace the rows, while pageLoadCallback serves OnLoadMore, whose
     * pages are appended.
     */
    private RequestHandler initialLoadCallback = new RequestHandler(this, new SearchDomainsLoadCallback(this), ServerConfig.getInstance());
    private RequestHandler pageLoadCallback = new RequestHandler(this, new SearchDomainsPageCallback(this), ServerConfig.getInstance());
    private String tenantId;
    private String url;
    private String deviceId;

    private void setupActionBar() {
        this.actionBar.setTitle("关注话题分类");
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setDisplayShowTitleEnabled(true);
        this.actionBar.setDisplayShowHomeEnabled(false);
    }

    private void goBackHome() {
        finish();
        // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP: if MainTabActivity is already in the task,
        // the activities above it are cleared instead of a new copy being stacked on top; this
        // activity is finished first so it is not left behind.
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.addFlags(67108864);
        startActivity(intent);
    }

    final void loadDomains() {
        // Visibility 0 is VISIBLE and 8 is GONE; the loading view is shown before the network
        // check, and only the offline branch hides it again.
        this.loadingView.setVisibility(0);
        this.noNetworkView.setVisibility(8);
        if (NetworkUtil.isNetworkAvailable(this)) {
            this.emptyView.setVisibility(8);
            this.domainsListView.setVisibility(0);
            // The first page starts at index 0 with refreshPageSize items and carries no keyword
            // or load time, unlike OnRefresh, which also sends the current keyword.
            CommonSearchVO commonSearchVO = new CommonSearchVO();
            commonSearchVO.setSize(this.refreshPageSize);
            commonSearchVO.setIndex(0);
            String json = JsonUtil.toJson(commonSearchVO);
            // primaryLoader is shared by every request in this class, so its url is reassigned
            // before each call.
            this.primaryLoader.url = this.url;
            this.primaryLoader.execute(this.initialLoadCallback, json, true, this.accountId);
            return;
        }
        // Offline: a toast is shown, the list is hidden and only the no-network view stays
        // visible.
        ToastUtils.show(this, getString(R.string.common_network_error_hint));
        this.domainsListView.setVisibility(8);
        this.noNetworkView.setVisibility(0);
        this.loadingView.setVisibility(8);
        this.emptyView.setVisibility(8);
    }

    // loadMode 0 marks a refresh, 1 a load of the next page
    final void finishLoading() {
        // A refresh (0) passes the current time to the list as its completion label, a load-more
        // (1) passes false to onLoadMoreComplete, and any other value does nothing.
        switch (this.loadMode) {
            case 0:
                String refreshTime = TimeUtil.getCurrentTime();
                this.domainsListView.onRefreshComplete(refreshTime);
                return;
            case 1:
                this.domainsListView.onLoadMoreComplete(false);
                return;
            default:
                return;
        }
    }

    @Override
    public void OnLoadMore() {
        Log.e(TAG, "onLoadMore: url = " + this.url);
        CommonSearchVO commonSearchVO = new CommonSearchVO();
        commonSearchVO.setSize(this.loadMorePageSize);
        // The start index is the number of rows the adapter already holds, so with 20 rows shown
        // the request asks for 10 items starting at 20; domainAdapter must be set by then, and
        // loadTime is sent only on load-more, never on refresh.
        commonSearchVO.setIndex(this.domainAdapter.getCount());
        commonSearchVO.setKeyword(this.keywordEdit.getText().toString());
        commonSearchVO.setLoadtime(this.loadTime);
        String json = JsonUtil.toJson(commonSearchVO);
        // Set before the request goes out; this load's own reply closes the load-more footer, even
        // when a refresh has set loadMode back to 0 meanwhile.
        this.loadMode = 1;
        this.primaryLoader.url = this.url;
        this.primaryLoader.execute(this.pageLoadCallback, json, true, this.accountId);
    }

    @Override
    public void OnRefresh() {
        CommonSearchVO commonSearchVO = new CommonSearchVO();
        commonSearchVO.setSize(this.refreshPageSize);
        commonSearchVO.setKeyword(this.keywordEdit.getText().toString());
        // A refresh always restarts paging at index 0 with the current keyword.
        commonSearchVO.setIndex(0);
        String json = JsonUtil.toJson(commonSearchVO);
        this.loadMode = 0;
        Log.e(TAG, "refreshUrl: url = " + this.url);
        this.primaryLoader.url = this.url;
        this.primaryLoader.execute(this.initialLoadCallback, json, true, this.accountId);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // setTheme must come before setContentView so that the layout is inflated with this theme.
        setTheme(themeResId);
        setContentView(R.layout.search_domains);
        this.app = (ISMApplication) getApplication();
        this.tenantId = UserSession.getUserId();
        this.accountId = UserSession.getUserId();
        this.deviceId = String.valueOf(DeviceUtil.getDeviceId(this));
        this.displayOptions = AppInfo.getImageOptions();
        this.actionBar = getActionBar();
        setupActionBar();
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getString(R.string.processing));
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.loadingView = findViewById(R.id.fullscreen_loading);
        this.domainsListView = (RefreshListView) findViewById(R.id.domains_list);
        this.emptyView = findViewById(R.id.layout_dataempty);
        this.emptyView.setVisibility(8);
        ((TextView) this.emptyView.findViewById(R.id.empty_tip)).setText("无数据");
        this.loadingView = findViewById(R.id.fullscreen_loading);
        this.loadingView.setVisibility(0);
        this.noNetworkView = findViewById(R.id.ll_no_network);
        this.reloadButton = findViewById(R.id.reload_layout_btn);
        this.keywordEdit = (EditText) findViewById(R.id.domain_keyword);
        // Built once here and reused by loadDomains, OnRefresh and OnLoadMore.
        this.url = UrlBuilder.getSearchDomainsUrl(this.deviceId, this.tenantId);
        // The first load starts before the refresh and load-more listeners are attached, and
        // before onResume triggers OnRefresh.
        loadDomains();
        this.domainsListView.setOnRefreshListener(this);
        this.domainsListView.setOnLoadMoreListener(this);
        this.reloadButton.setOnClickListener(new SearchDomainsReloadClickListener(this));
        this.domainsListView.setOnItemClickListener(new SearchDomainsItemClickListener(this));
        this.keywordEdit.addTextChangedListener(new SearchDomainsKeywordWatcher(this));
        this.app.registerActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.goback_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean z = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                // Up finishes with a slide-left-in, slide-right-out transition; the goback_home
                // item goes through goBackHome; any other item goes to the superclass.
                overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
                break;
            case R.id.action_goback_home:
                goBackHome();
                break;
            default:
                z = super.onOptionsItemSelected(menuItem);
                break;
        }
        return z;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActionBar().show();
        // Every return to the foreground, including the first one right after onCreate, refreshes
        // the list using the current keyword.
        OnRefresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    /**
     * The first page of the domains whose name holds the keyword. A reply is a page: datas (the
     * domains) and loadtime (sent back with the next load-more).
     */
    static class SearchDomainsLoadCallback extends RequestCallback {

        final SearchDomainsActivity activity;

        SearchDomainsLoadCallback(SearchDomainsActivity activity) {
            this.activity = activity;
        }

        /** Whether the page replaces the rows shown: a first page does, a next page is appended. */
        boolean replaces() {
            return true;
        }

        /** Closes the list's indicator of this request. */
        void finish() {
            activity.finishLoading();
        }

        @Override
        public void onSuccess(Object result) {
            JSONObject page = (JSONObject) result;
            if (replaces()) {
                activity.domains.clear();
            }
            activity.domains.addAll(page.getJSONArray("datas").toJavaList(DomainVO.class));
            activity.loadTime = page.getString("loadtime");
            if (activity.domainAdapter == null) {
                activity.domainAdapter = new DomainAdapter(activity, activity.domains);
                activity.domainsListView.setAdapter(activity.domainAdapter);
            }
            activity.domainAdapter.notifyDataSetChanged();
            activity.loadingView.setVisibility(View.GONE);
            activity.emptyView.setVisibility(activity.domains.isEmpty() ? View.VISIBLE : View.GONE);
            finish();
        }

        @Override
        public void onFailure(String message) {
            ToastUtils.show(activity, message);
            activity.loadingView.setVisibility(View.GONE);
            finish();
        }

        @Override
        public void onNetworkError() {
            onFailure(activity.getString(R.string.common_network_error_hint));
        }
    }

    /** Replies of load-more, whose pages are appended to the rows. */
    static final class SearchDomainsPageCallback extends SearchDomainsLoadCallback {

        SearchDomainsPageCallback(SearchDomainsActivity activity) {
            super(activity);
        }

        @Override
        boolean replaces() {
            return false;
        }

        @Override
        void finish() {
            activity.domainsListView.onLoadMoreComplete(false);
        }
    }

    static final class SearchDomainsReloadClickListener implements View.OnClickListener {

        private final SearchDomainsActivity activity;

        SearchDomainsReloadClickListener(SearchDomainsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.loadDomains();
        }
    }

    /** A domain's row opens the domain. */
    static final class SearchDomainsItemClickListener implements OnItemClickListener {

        private final SearchDomainsActivity activity;

        SearchDomainsItemClickListener(SearchDomainsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof DomainVO) {
                DomainVO domain = (DomainVO) item;
                activity.startActivity(new Intent(activity, DomainInfoActivity.class)
                        .putExtra("domain_id", domain.getPkofdomain())
                        .putExtra("domain_name", domain.getDomainname()));
            }
        }
    }

    /** Each change of the keyword searches again from the first page. */
    static final class SearchDomainsKeywordWatcher implements TextWatcher {

        private final SearchDomainsActivity activity;

        SearchDomainsKeywordWatcher(SearchDomainsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            activity.OnRefresh();
        }
    }
}
