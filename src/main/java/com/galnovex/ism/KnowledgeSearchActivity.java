/*
 * Shows knowledge search results for the keyword passed in the intent, in a pull-to-refresh list
 * with load-more paging. onCreate reads page sizes from resources and the user and session from
 * UserSession. It fills one KnowledgeQueryParamVO through buildQueryParam, and loadList then
 * requests the first page. OnRefresh and OnLoadMore add a refresh time or the last item's create
 * time to that same parameter object, build their URL from it and send it through the shared
 * requestTask. loadType tells finishLoading which list animation to end, and a finished refresh
 * also stores its time for the user.
 */
package com.galnovex.ism;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.galnovex.ism.SearchKnowledgeResultFragment.KnowledgeItemClickListener;
import com.galnovex.ism.adapter.KnowledgeResultAdapter;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.TimeUtil;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.view.RefreshListView;
import com.galnovex.ism.view.RefreshListView.IOnLoadMoreListener;
import com.galnovex.ism.view.RefreshListView.IOnRefreshListener;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.vo.KnowledgeQueryParamVO;
import com.galnovex.ism.vo.KnowledgeResultInfo;
import com.galnovex.ism.vo.KnowledgeResultVO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class KnowledgeSearchActivity extends SherlockActivity implements IOnLoadMoreListener, IOnRefreshListener{
    static final String logTag = KnowledgeSearchActivity.class.getName();

    public static int themeResId = R.style.MyTheme;

    RefreshListView listView;
    /**
     * 0 means refresh and 1 means load more. It starts at 0 and loadList does not set it.
     */
    int loadType;
    int resultCount;
    List dataList = new ArrayList();
    /**
     * Sent as the cursor of the next load-more request; it is null until assigned.
     */
    String lastItemCreateTime;
    /**
     * Read by OnRefresh; finishLoading sets it when a refresh (or the first load) ends.
     */
    String refreshTime;
    KnowledgeResultAdapter resultAdapter;

    View loadingView;
    View emptyLayout;
    View noNetworkLayout;
    private View reloadButton;

    /**
     * These defaults are replaced from integer resources at the start of onCreate, before
     * buildQueryParam copies them.
     */
    int loadMoreCount = 10;
    private int initLoadCount = 15;

    private ISMApplication app;
    private String userId;
    private String sessionKey;

    /**
     * One instance is reused by every request. Each call adds its own field, and nothing here
     * clears fields set by earlier calls.
     */
    private KnowledgeQueryParamVO queryParam = new KnowledgeQueryParamVO();

    /**
     * Shared by all requests. url is assigned right before each execute, so the two must stay
     * together.
     */
    private RequestTask requestTask = new RequestTask(0);

    // 刷新数据请求
    private RequestTask2 refreshRequest = new RequestTask2(this, new KnowledgeSearchRefreshCallback(this), ServerConfig.getInstance());

    // 加载更多数据请求
    private RequestTask2 loadMoreRequest = new RequestTask2(this, new KnowledgeSearchLoadMoreCallback(this), ServerConfig.getInstance());

    private ActionBar actionBar;

    /**
     * Percent-encodes as form data, so a space becomes + and each non-ASCII character becomes its
     * UTF-8 bytes in %XX form. The catch branch returns an empty string, although Java always
     * supports UTF-8.
     */
    private static String encodeUtf8(String src) {
        String result = "";
        try {
            result = URLEncoder.encode(src, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(logTag, "encode2utf8 error:[" + src + "]，" + e.getMessage());
        }

        return result;
    }

    private void buildQueryParam() {
        String keyword = getIntent().getExtras().getString("param_keyword");
        // getExtras is dereferenced, so extras must exist; a missing keyword becomes an empty
        // string.
        keyword = normalizeKeyword(keyword);

        queryParam.setAppversion(String.valueOf(DeviceUtil.getAppVersion(this)));       // 设置应用版本号
        queryParam.setPk_user(userId);                           // 设置用户id
        queryParam.setInitLoadCount(initLoadCount);                                         // 设置初次加载数量
        queryParam.setEachLoadCount(loadMoreCount);                                         // 设置刷新/加载更多加载数量

        // Encoding comes after trimming, so surrounding spaces are dropped rather than encoded: "
        // java web " becomes java+web.
        keyword = encodeUtf8(keyword);
        queryParam.setParam_keyword(keyword);                // 设置检索关键字
    }

    // 加载列表数据
    final void loadList() {
        // The URL is built even when offline; in that case no request is sent.
        String url = UrlBuilder.buildInitUrl(queryParam);
        loadingView.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.GONE);

        boolean isConnected = NetworkUtil.isNetworkAvailable(this);
        if (isConnected) {
            listView.setVisibility(View.VISIBLE);

            requestTask.url = url;
            requestTask.execute(refreshRequest, true, sessionKey);
        } else {
            // 显示无网络联接提示
            ToastUtils.show(this, getString(R.string.common_network_error_hint));
            listView.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /** 刷新Actionbar title */
    final void updateTitle() {
        // Uses resultCount as it stands; it is 0 until assigned.
        String title = String.format(getString(R.string.knowledge_search_result_title_withcount), resultCount);
        actionBar.setTitle(title);
    }

    // 方法说明：完成本次下拉刷新或者加载更多数据
    final void finishLoading() {
        switch (loadType) {
        case 0: {
            refreshTime = TimeUtil.getCurrentTime();
            listView.onRefreshComplete(refreshTime);
            // Only a refresh stores its time, keyed by userId; a load more leaves the stored time
            // alone.
            UserSession.saveRefreshTime(userId, refreshTime);
            break;
        }
        case 1: {
            listView.onLoadMoreComplete(false);
            break;
        }
        }
    }

    @Override
    public void OnLoadMore() {
        // The cursor is set before the URL is built, because buildLoadMoreUrl reads this same
        // object.
        queryParam.setLastItemCreateTime(lastItemCreateTime);
        String url = UrlBuilder.buildLoadMoreUrl(queryParam);

        Log.e(logTag, "onLoadMore: url = " + url);

        // Set before execute so that finishLoading ends the load-more footer.
        loadType = 1;
        requestTask.url = url;
        requestTask.execute(loadMoreRequest, true, sessionKey);
    }

    @Override
    public void OnRefresh() {
        // Uses the refreshTime field, the time of the last refresh.
        queryParam.setRefreshTime(refreshTime);
        String url = UrlBuilder.buildRefreshUrl(queryParam);

        Log.e(logTag, "onRefresh: url = " + url);

        // Set before execute so that finishLoading ends the refresh header and saves the time.
        loadType = 0;
        requestTask.url = url;
        requestTask.execute(loadMoreRequest, true, sessionKey);
    }

    /**
     * Null becomes an empty string and surrounding whitespace is trimmed, so "  crm " gives "crm".
     */
    public String normalizeKeyword(String keyword) {
        if (keyword != null) {
            keyword = keyword.trim();
        } else {
            keyword = "";
        }
        return keyword;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(themeResId);

        // 设置数量
        initLoadCount = getResources().getInteger(R.integer.search_knowledge_initload_count);
        // The resource values override the field defaults and must be read before buildQueryParam
        // copies them.
        loadMoreCount = getResources().getInteger(R.integer.search_knowledge_loadmore_count);

        app = (ISMApplication) getApplication();

        // Both values must be read before buildQueryParam and loadList, which use them.
        userId = UserSession.getUserId();
        sessionKey = UserSession.getToken();

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.search_result_title);

        setContentView(R.layout.search_knowledge_list);

        loadingView = findViewById(R.id.fullscreen_loading);
        listView = (RefreshListView)findViewById(R.id.search_listView_knowlege);

        // 初始化加载数据为空的布局
        emptyLayout = findViewById(R.id.layout_dataempty);
        emptyLayout.setVisibility(View.GONE);

        // 初始化数据加载完成之前的布局
        loadingView = findViewById(R.id.fullscreen_loading);
        loadingView.setVisibility(View.VISIBLE);

        noNetworkLayout = findViewById(R.id.ll_no_network);

        reloadButton = findViewById(R.id.reload_layout_btn);

        // Must run before loadList, which builds its URL from the keyword and counts already in
        // queryParam.
        buildQueryParam();

        // 加载列表数据
        loadList();

        // 设置数据刷新监听
        listView.setOnRefreshListener(this);

        // 设置数据加载监听
        listView.setOnLoadMoreListener(this);

        // 设置点击listitem方法
        listView.setOnItemClickListener(new KnowledgeItemClickListener(this));

        // 设置异常结果的重新加载点击事件
        reloadButton.setOnClickListener(new KnowledgeSearchReloadClickListener(this));

        // Registration happens last, after the first request has been sent and the listeners are
        // set.
        app.registerActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
        case android.R.id.home: {
            this.finish();
            overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
            return true;
        }
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.getSupportActionBar().show();
    }

    /**
     * 第一次加载：标题显示总数，列表换成结果；不足一页时底部显示没有更多
     */
    static class KnowledgeSearchRefreshCallback implements RequestTask2.RequestTaskListener2 {
        private final KnowledgeSearchActivity activity;

        KnowledgeSearchRefreshCallback(KnowledgeSearchActivity activity) {
            this.activity = activity;
        }

        public void onStart() {
        }

        public void onSuccess(String result) {
            KnowledgeResultInfo info = JsonUtil.fromJson(result, KnowledgeResultInfo.class);
            activity.resultCount = info.getTotal();
            activity.updateTitle();
            activity.dataList.clear();
            if (info.getKnowledgeList() != null) {
                activity.dataList.addAll(info.getKnowledgeList());
            }
            activity.resultAdapter = new KnowledgeResultAdapter(activity, activity.dataList);
            activity.listView.setAdapter(activity.resultAdapter);
            activity.loadingView.setVisibility(View.GONE);
            if (activity.dataList.isEmpty()) {
                activity.listView.setVisibility(View.GONE);
                activity.emptyLayout.setVisibility(View.VISIBLE);
            } else {
                activity.lastItemCreateTime = ((KnowledgeResultVO) activity.dataList.get(activity.dataList.size() - 1)).getUpdatetime();
                activity.listView.onLoadMoreComplete(activity.dataList.size() < activity.initLoadCount);
            }
            activity.loadType = 0;
            activity.finishLoading();
        }

        public void onSessionInvalid(String info) {
            ToastUtils.show(activity, activity.getString(R.string.common_session_invalid));
            ActivityUtil.goToLoginActivity(activity);
        }

        public void onFailure(String error) {
            ToastUtils.show(activity, activity.getString(R.string.common_network_error_hint));
            activity.loadingView.setVisibility(View.GONE);
            activity.listView.setVisibility(View.GONE);
            activity.noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 下拉刷新（loadType 0）：比上次刷新新的知识放在最前面；加载更多（1）：接在后面，
     * 不足一次的数量时底部显示没有更多
     */
    static class KnowledgeSearchLoadMoreCallback implements RequestTask2.RequestTaskListener2 {
        private final KnowledgeSearchActivity activity;

        KnowledgeSearchLoadMoreCallback(KnowledgeSearchActivity activity) {
            this.activity = activity;
        }

        public void onStart() {
        }

        public void onSuccess(String result) {
            KnowledgeResultInfo info = JsonUtil.fromJson(result, KnowledgeResultInfo.class);
            List knowledges = info.getKnowledgeList() != null ? info.getKnowledgeList() : new ArrayList();
            if (activity.loadType == 0) {
                activity.dataList.addAll(0, knowledges);
                activity.resultCount = info.getTotal();
                activity.updateTitle();
            } else {
                activity.dataList.addAll(knowledges);
            }
            if (!activity.dataList.isEmpty()) {
                activity.lastItemCreateTime = ((KnowledgeResultVO) activity.dataList.get(activity.dataList.size() - 1)).getUpdatetime();
            }
            activity.resultAdapter.notifyDataSetChanged();
            activity.finishLoading();
            if (activity.loadType == 1 && knowledges.size() < activity.loadMoreCount) {
                activity.listView.onLoadMoreComplete(true);
            }
        }

        public void onSessionInvalid(String info) {
            activity.finishLoading();
            ToastUtils.show(activity, activity.getString(R.string.common_session_invalid));
            ActivityUtil.goToLoginActivity(activity);
        }

        public void onFailure(String error) {
            activity.finishLoading();
            ToastUtils.show(activity, activity.getString(R.string.common_network_error_hint));
        }
    }

    static class KnowledgeSearchReloadClickListener implements View.OnClickListener {
        private final KnowledgeSearchActivity activity;

        KnowledgeSearchReloadClickListener(KnowledgeSearchActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            activity.loadList();
        }
    }
}
