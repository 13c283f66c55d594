/*
 * Shows a paged, pull-to-refresh list of the domains related to one domain, either its parents or
 * its children, chosen by relation_type in the launching intent. onCreate builds a refresh URL and
 * a load-more URL from the device id, session token, domain id and relation type, then loadDomains
 * asks for the first page. A refresh replaces the rows, and a load-more asks for further rows
 * starting at the current row count with the loadtime of the last reply. Both kinds of request go
 * through the single RequestTask, whose url is set before each call. The two callbacks share one
 * implementation that differs only in whether a reply replaces or extends domains, and both end by
 * calling finishLoading to close the list's header or footer indicator.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.adapter.DomainAdapter;
import com.galnovex.ism.net.RequestCallback;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.ResponseHandler;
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
import com.galnovex.ism.view.RefreshListView.IOnLoadMoreListener;
import com.galnovex.ism.view.RefreshListView.IOnRefreshListener;
import com.galnovex.ism.vo.CommonSearchVO;
import com.galnovex.ism.vo.DomainVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class RelativeDomainsActivity extends Activity implements IOnLoadMoreListener,
        IOnRefreshListener {

    static final String className = RelativeDomainsActivity.class
            .getName();
    /**
     * 应用上下文对象
     */
    private ISMApplication app;

    private String domainId;
    private String title;
    private String domainName;
    private String emptyTip;
    private String refreshUrl;
    /**
     * 发现域关联关系，1-父域，2-子域
     */
    private int relationType;
    /**
     * 当前请求类型，0-刷新，1-加载更多
     */
    int loadMode;

    /**
     * Applied in onCreate before setContentView. As a public static field it is shared by every
     * instance of this screen.
     */
    public static int theme = R.style.MyTheme; // 定义主题
    /**
     * 请求参数，加载更多时传递的加载时间
     */
    String loadTime;
    /**
     * 请求参数指针，默认请求10条数据
     */
    int refreshSize = 10;

    /**
     * Rows asked for by each load-more. refreshSize is used for the first load and for every
     * refresh.
     */
    int loadMoreSize = 10;
    /**
     * 下拉列表数据源
     */
    List domains = new ArrayList();
    /**
     * 实现下拉刷新和底部列表分页的列表组件
     */
    RefreshListView domainsList;

    View loadingView;

    private String loadMoreUrl;
    /**
     * 无网络layout
     */
    View noNetworkView;
    /**
     * 当无网络状态时，点击该按钮可以重新加载数据
     */
    private View reloadButton;
    /**
     * 无数据layout
     */
    View emptyView;

    private String userId;
    private String token;
    private String deviceId;

    DomainAdapter domainsAdapter;

    DisplayImageOptions imageLoader;
    int itemCount;

    private ProgressDialog progressDialog;
    private ActionBar actionBar;

    /**
     * The only RequestTask here: refresh and load-more both set its url field and then call
     * execute, so each caller must assign url right before execute.
     */
    private RequestTask refreshTask = new RequestTask(1);
    /**
     * Replies to the first load and to refreshes go to the replacing callback; loadMoreListener's
     * callback appends instead.
     */
    private ResponseHandler refreshListener = new ResponseHandler(this, new RelativeDomainsFirstLoadCallback(this),
            ServerConfig.getInstance());
    private ResponseHandler loadMoreListener = new ResponseHandler(this, new RelativeDomainsPageCallback(this),
            ServerConfig.getInstance());

    /**
     * Relies on title, which onCreate sets from relation_type before calling this. The home button
     * is shown as up and the app icon is hidden.
     */
    private void setupActionBar() {
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    /**
     * Finishes this screen and, with FLAG_ACTIVITY_CLEAR_TOP, brings an existing MainTabActivity
     * in the task forward and drops the screens above it.
     */
    private void goBackHome() {
        this.finish();
        Intent intent = new Intent(RelativeDomainsActivity.this,
                MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 功能：第一次加载全部数据<br>
     */
    final void loadDomains() {
        // The loading view is shown and the no-network view hidden before the network check, so a
        // retry from reloadButton starts from the same state as the first load.
        loadingView.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);

        if (NetworkUtil.isNetworkAvailable(this)) {
            emptyView.setVisibility(View.GONE);
            domainsList.setVisibility(View.VISIBLE);
            CommonSearchVO commonSearchVO = new CommonSearchVO();
            // Only the size is set here. OnLoadMore also sets an index and a loadtime.
            commonSearchVO.setSize(refreshSize);

            String commonSearchJson = JsonUtil.toXml(commonSearchVO);// 封装请求参数
            // The shared task is pointed at the refresh URL before execute, because a preceding
            // load-more may have left the load-more URL in it.
            refreshTask.url = refreshUrl;
            // 发送请求
            refreshTask
                    .execute(refreshListener, commonSearchJson, true, userId);
        } else {
            // With no network, no request is sent: the list and empty views are hidden and the
            // no-network view with its reload button takes their place.
            ToastUtils.show(
                    RelativeDomainsActivity.this,
                    RelativeDomainsActivity.this
                            .getString(R.string.common_network_error_hint));
            domainsList.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 功能：开始刷新<br>
     */
    final void onRefreshStart() {
    }

    /**
     * 功能：finish刷新或更多数据请求<br>
     */
    final void finishLoading() {
        // Mode 0 stamps the refresh header with the current time; mode 1 closes the load-more
        // footer with false. Any other value does nothing.
        switch (loadMode) {
            case 0:
                // refresh finished
                String currentTime = TimeUtil.getCurrentTime();
                domainsList.onRefreshComplete(currentTime);
                break;
            case 1:
                // load finished
                domainsList.onLoadMoreComplete(false);
                break;
        }
    }

    /**
     * 功能：更多数据<br>
     */
    @Override
    public void OnLoadMore() {
        Log.e(className, "onLoadMore: url = " + loadMoreUrl);

        CommonSearchVO commonSearchVO = new CommonSearchVO();
        commonSearchVO.setSize(loadMoreSize);
        // The index is the number of rows already held. With 10 rows loaded, the next request asks
        // for 10 rows from index 10 and sends the loadtime stored from the last reply.
        commonSearchVO.setIndex(domainsAdapter.getCount());// 设置索引
        commonSearchVO.setLoadtime(loadTime);// 设置加载时间

        String commonSearchJson = JsonUtil.toXml(commonSearchVO);// 封装请求参数

        // Set before the request, so the list state reflects a load-more even before the callback
        // sets it again.
        loadMode = 1;
        refreshTask.url = loadMoreUrl;
        // 发送请求
        refreshTask
                .execute(loadMoreListener, commonSearchJson, true, userId);
    }

    /**
     * 功能：刷新<br>
     */
    @Override
    public void OnRefresh() {
        // A refresh asks again for the first refreshSize rows, and its reply replaces domains.
        CommonSearchVO commonSearchVO = new CommonSearchVO();
        commonSearchVO.setSize(refreshSize);
        String commonSearchJson = JsonUtil.toXml(commonSearchVO);// 封装请求参数

        loadMode = 0;
        Log.e(className, "refreshUrl: url = "
                + refreshUrl);
        refreshTask.url = refreshUrl;
        // 发送请求
        refreshTask
                .execute(refreshListener, commonSearchJson, true, userId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so that the inflated layout uses it.
        setTheme(theme);
        setContentView(R.layout.relative_domains_list);
        app = (ISMApplication) this.getApplication();
        token = UserSession.getToken();
        userId = UserSession
                .getUserId();
        deviceId = String.valueOf(DeviceUtil.getDeviceId(this));
        imageLoader = AppInfo.getImageOptions();// 获取一个通用的图片加载器实例

        // The intent must carry domain_id, domain_name and relation_type. Bundle.getInt yields 0
        // when relation_type is absent.
        Bundle bundle = this.getIntent().getExtras();
        domainId = bundle.getString("domain_id");
        domainName = bundle.getString("domain_name");
        relationType = bundle.getInt("relation_type");
        actionBar = this.getActionBar();

        // A value of 1 selects the parent-domain title and empty tip, and 2 the children ones; any
        // other value leaves title and emptyTip null.
        if (relationType == 1) {
            title = String.format(
                    this.getString(R.string.page_actionbar_title_relativedomain_parent), domainName);
            emptyTip = getString(R.string.page_hint_no_parentdomain);
        } else if (relationType == 2) {
            title = String.format(
                    this.getString(R.string.page_actionbar_title_relativedomain_children),
                    domainName);
            emptyTip = getString(R.string.page_hint_no_childrendomain);
        }
        setupActionBar();

        // 实例化进度条提示框
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        loadingView = findViewById(R.id.fullscreen_loading); // 加载进度条
        domainsList = (RefreshListView) findViewById(R.id.domains_list);

        emptyView = findViewById(R.id.layout_dataempty);
        emptyView.setVisibility(View.GONE);
        ((TextView) emptyView.findViewById(R.id.empty_tip)).setText(emptyTip);
        loadingView = findViewById(R.id.fullscreen_loading);// 加载时等待进度
        loadingView.setVisibility(View.VISIBLE);

        noNetworkView = findViewById(R.id.ll_no_network);
        reloadButton = findViewById(R.id.reload_layout_btn);

        // Both URLs are built once from the session values read above and then reused for every
        // refresh and load-more.
        refreshUrl = UrlBuilder.buildRefreshUrl(deviceId, token, domainId, relationType);
        loadMoreUrl = UrlBuilder.buildLoadMoreUrl(deviceId, token, domainId, relationType);

        // 第一次加载
        loadDomains();

        // ----------设置监听---------
        domainsList.setOnRefreshListener(this);// 刷新监听
        domainsList.setOnLoadMoreListener(this);
        // 重新加载网络数据
        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadDomains();
            }
        });
        // item项点击查看软件详情
        domainsList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 点击头布局和底布局
                if (position == 0 || position == (parent.getCount() - 1)) {
                    return;
                }
                DomainVO domainResultVO = (DomainVO) RelativeDomainsActivity.this.domainsAdapter
                        .getItem(position - 1);
                Log.e(className,
                        "domain_id = " + domainResultVO.getPkofdomain());
                Log.e(className,
                        "domain_name = "
                                + domainResultVO.getDomainname());
                Intent intent = new Intent(RelativeDomainsActivity.this,
                        DomainInfoActivity.class);
                // The extras use the same domain_id and domain_name keys this screen reads, so
                // DomainInfoActivity receives them in the same form.
                intent.putExtra("domain_id", domainResultVO.getPkofdomain());
                intent.putExtra("domain_name", domainResultVO.getDomainname());
                startActivity(intent);
                overridePendingTransition(R.animator.base_slide_from_right_in,
                        R.animator.base_slide_left_out);
            }

        });
        app.registerActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.goback_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_goback_home:
                goBackHome();
                result = true;
                break;
            // 返回前一页
            case android.R.id.home:
                // Goes back one screen with the reverse slide animation, unlike the goback_home
                // item, which clears back to the main tabs.
                this.finish();
                overridePendingTransition(R.anim.base_slide_left_in,
                        R.anim.base_slide_right_out);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is shown again every time the screen returns to the foreground.
        getActionBar().show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * The first page of the related domains. A reply is a page: datas (the domains) and loadtime
     * (sent back with the next load-more).
     */
    static class RelativeDomainsFirstLoadCallback extends RequestCallback {

        final RelativeDomainsActivity activity;

        RelativeDomainsFirstLoadCallback(RelativeDomainsActivity activity) {
            this.activity = activity;
        }

        /** Whether the page replaces the rows shown: a first page does, a next page is appended. */
        boolean replaces() {
            return true;
        }

        @Override
        public void onSuccess(Object result) {
            // The reply is cast to a fastjson JSONObject that holds a datas array and a loadtime
            // string.
            JSONObject page = (JSONObject) result;
            // A first page or a refresh clears the old rows; a page from PageCallback keeps them
            // and appends.
            if (replaces()) {
                activity.domains.clear();
            }
            // Each entry in datas is converted to a DomainVO before it is added.
            activity.domains.addAll(page.getJSONArray("datas").toJavaList(DomainVO.class));
            // Kept for the next load-more; a refresh replaces it with the value from its own
            // reply.
            activity.loadTime = page.getString("loadtime");
            // The adapter is created on the first successful reply only; later replies reuse it
            // and just notify it.
            if (activity.domainsAdapter == null) {
                activity.domainsAdapter = new DomainAdapter(activity, activity.domains);
                activity.domainsList.setAdapter(activity.domainsAdapter);
            }
            activity.domainsAdapter.notifyDataSetChanged();
            activity.loadingView.setVisibility(View.GONE);
            // The empty view depends on the total row count after this reply, so an empty next
            // page does not show it while earlier rows remain.
            activity.emptyView.setVisibility(activity.domains.isEmpty() ? View.VISIBLE : View.GONE);
            // loadMode is reset from the kind of callback, so finishLoading closes the matching
            // indicator: the refresh header here and the footer for PageCallback.
            activity.loadMode = replaces() ? 0 : 1;
            activity.finishLoading();
        }

        @Override
        public void onFailure(String message) {
            // A failure toasts the message and leaves the rows already shown untouched.
            ToastUtils.show(activity, message);
            activity.loadingView.setVisibility(View.GONE);
            activity.loadMode = replaces() ? 0 : 1;
            activity.finishLoading();
        }

        @Override
        public void onNetworkError() {
            // A network error is reported as a failure with the common network tip.
            onFailure(activity.getString(R.string.common_network_error_hint));
        }
    }

    /** Replies of load-more, which are appended to the rows shown. */
    static final class RelativeDomainsPageCallback extends RelativeDomainsFirstLoadCallback {

        RelativeDomainsPageCallback(RelativeDomainsActivity activity) {
            super(activity);
        }

        @Override
        boolean replaces() {
            return false;
        }
    }
}
