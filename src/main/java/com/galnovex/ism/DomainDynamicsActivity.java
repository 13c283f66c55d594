/*
 * Shows the dynamics of one domain, named by the domain_id extra, as a paged RefreshListView with
 * loading, empty and no-network views. onCreate reads the session and device ids, builds the
 * domain's first-page and load-more URLs and calls loadData; pull-to-refresh posts through
 * refreshFetcher and load-more through loadMoreFetcher, both run by one shared RequestTask whose
 * url is set before each execute. The two callback classes differ only in replaces(): a first-page
 * reply clears the rows, a load-more reply is appended. Each callback sets refreshMode from that
 * choice before finishRefresh, so the indicator that closes follows the kind of reply.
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
import com.galnovex.ism.adapter.DynamicsAdapter;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestCallback;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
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
import com.galnovex.ism.vo.DynamicVO;

import java.util.ArrayList;
import java.util.List;

public class DomainDynamicsActivity extends Activity implements IOnLoadMoreListener, IOnRefreshListener {

    static final String TAG = DomainDynamicsActivity.class.getName();

    public static int theme = R.style.MyTheme;

    private String userId;

    private String userKey;

    private String deviceId;

    private String domainId;

    String domainName;

    private ISMApplication app;

    DynamicsAdapter adapter;

    /**
     * Rows shown, in reply order; OnLoadMore sends its size as the next page's index, and it is
     * handed to the adapter when that is first built.
     */
    List items = new ArrayList();

    // for refresh
    int refreshSize = 10;

    private String refreshUrl;

    private String loadMoreUrl;

    // for loadmore
    int loadMoreSize = 10;

    /**
     * Shared by every request; url is overwritten before each execute, so the two steps must stay
     * together.
     */
    private RequestTask loader = new RequestTask(1);

    View loadingView;

    RefreshListView listView;

    // 0: refresh, 1: load more
    int refreshMode;

    /**
     * The loadtime of the latest page reply, sent with the next load-more; null before the first
     * reply.
     */
    String loadTime;

    View emptyView;

    View noNetworkView;

    private View reloadButton;

    private ProgressDialog progressDialog;

    private ActionBar actionBar;

    /**
     * Built as field initializers, so both fetchers exist from construction, before onCreate runs;
     * each callback keeps this activity and writes into its fields.
     */
    private RequestTask2 refreshFetcher = new RequestTask2(this, new DomainDynamicsFetchCallback(this),
        ServerConfig.getInstance());

    private RequestTask2 loadMoreFetcher = new RequestTask2(this, new DomainDynamicsLoadMoreCallback(this),
        ServerConfig.getInstance());

    private void goHome() {
        this.finish();
        Intent intent = new Intent(DomainDynamicsActivity.this, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * With a network, hides the empty view and posts a first page of refreshSize rows with no
     * index or loadtime, leaving the loading view up until a reply; without one, shows a toast and
     * only the no-network view. The reload button calls it again.
     */
    final void loadData() {
        // show loading
        loadingView.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);

        // load data only when the network is available
        if (NetworkUtil.isNetworkAvailable(this)) {
            emptyView.setVisibility(View.GONE);
            // The list is made visible before any reply, and onFailure here does not touch the
            // no-network view, so a failed first page leaves the list with whatever rows it had.
            listView.setVisibility(View.VISIBLE);

            CommonSearchVO searchVO = new CommonSearchVO();
            searchVO.setSize(refreshSize);

            // get page with json format by POST method
            String jsonStr = JsonUtil.toJson(searchVO);
            loader.url = refreshUrl;
            loader.execute(refreshFetcher, jsonStr, true, this.userKey);
        } else {
            ToastUtils.show(this, getString(R.string.common_network_error_hint));

            listView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

        }
    }

    /**
     * Closes the indicator matching refreshMode: 0 calls onRefreshComplete with TimeUtil's current
     * time, 1 calls onLoadMoreComplete(false), and any other value closes nothing.
     */
    final void finishRefresh() {
        switch (refreshMode) {
        case 0: {
            String curTime = TimeUtil.getCurrentTime();
            listView.onRefreshComplete(curTime);
            break;
        }
        case 1:
            listView.onLoadMoreComplete(false);
            break;
        }
    }

    private void setupActionBar() {
        actionBar.setTitle(R.string.title_domaindynamics);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    @Override
    public void OnLoadMore() {
        Log.e(TAG, "onLoadMore: url = " + loadMoreUrl);

        CommonSearchVO searchVO = new CommonSearchVO();

        searchVO.setSize(loadMoreSize);
        // With 20 rows loaded, index is 20 and size asks for 10 more, alongside the last reply's
        // loadtime.
        searchVO.setIndex(items.size());
        searchVO.setLoadtime(this.loadTime);

        // get page with json format by POST method
        String jsonStr = JsonUtil.toJson(searchVO);

        // The reply's callback sets it again before finishRefresh, so a refresh sent meanwhile
        // does not change which indicator closes.
        refreshMode = 1;

        loader.url = loadMoreUrl;
        loader.execute(loadMoreFetcher, jsonStr, true, this.userKey);
    }

    @Override
    public void OnRefresh() {
        CommonSearchVO searchVO = new CommonSearchVO();

        searchVO.setSize(refreshSize);

        // get page with json format by POST method
        String jsonStr = JsonUtil.toJson(searchVO);

        // The callback sets it again from replaces() before finishRefresh, so this value matters
        // only until the reply comes.
        refreshMode = 0;

        Log.e(TAG, "refreshUrl: url = " + refreshUrl);

        loader.url = refreshUrl;
        // Goes through refreshFetcher, whose callback clears the rows, so a refresh of 10 rows
        // leaves exactly those 10.
        loader.execute(refreshFetcher, jsonStr, true, this.userKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView, which inflates the layout with it.
        setTheme(theme);
        setContentView(R.layout.domain_dynamics_list);

        app = (ISMApplication)getApplication();

        userId = UserSession.getUserId();
        userKey = UserSession.getToken();
        deviceId = DeviceUtil.getDeviceId(DomainDynamicsActivity.this) + "";
        actionBar = getActionBar();
        // Needs actionBar from the line above; the title is a fixed string resource, not the
        // domain name.
        setupActionBar();

        Bundle bundle = getIntent().getExtras();
        // Requires extras on the intent, as getExtras returns null when there are none.
        domainId = bundle.getString("domain_id");
        domainName = bundle.getString("domain_name");

        // Configured so that neither Back nor a touch outside dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // init list view
        listView = (RefreshListView)findViewById(R.id.domain_dynamics_listview);

        // get empty view
        emptyView = findViewById(R.id.layout_dataempty);
        emptyView.setVisibility(View.GONE);

        TextView emptyTip = (TextView)emptyView.findViewById(R.id.empty_tip);
        emptyTip.setText(R.string.page_hint_no_dynamics);

        loadingView = findViewById(R.id.fullscreen_loading);
        // Shown from the start, so the loading state is visible while the first page is fetched.
        loadingView.setVisibility(View.VISIBLE);

        noNetworkView = findViewById(R.id.ll_no_network);

        reloadButton = findViewById(R.id.reload_layout_btn);

        // 获得请求URL
        refreshUrl = UrlBuilder.getDomainDynamicsUrl(deviceId, userId, domainId);
        // Both URLs embed domainId, so they are built only after the extras are read.
        loadMoreUrl = UrlBuilder.getDomainDynamicsLoadMoreUrl(deviceId, userId, domainId);

        // loadData needs every view and refreshUrl assigned above, so it stays after them.
        loadData();

        listView.setOnRefreshListener(this);

        listView.setOnLoadMoreListener(this);

        // -----------------------------------------------------------Handle reload-------------------------------------------------------------------

        reloadButton.setOnClickListener(new DomainDynamicsReloadClickListener(this));

        // 注册点击响应事件
        listView.setOnItemClickListener(new DomainDynamicsItemClickListener(this));

        app.registerActivity(this);
    }

    // ---------------------------------------------------------初始化Menu------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.goback_home, menu);
        return true;
    }

    // ----------------------------------------------------------点击任务栏按钮的事件-------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            // overridePendingTransition right after finish sets the slide animation used for
            // leaving this screen.
            overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
            return true;
        case R.id.action_goback_home:
            goHome();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the action bar again each time the activity comes back to the front.
        ActionBar bar = getActionBar();
        bar.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    /**
     * The first page of the domain's dynamics. A reply is a page: datas (the dynamics) and
     * loadtime (sent back with the next load-more).
     */
    static class DomainDynamicsFetchCallback extends RequestCallback {

        final DomainDynamicsActivity activity;

        DomainDynamicsFetchCallback(DomainDynamicsActivity activity) {
            this.activity = activity;
        }

        /** Whether the page replaces the rows shown: a first page does, a next page is appended. */
        boolean replaces() {
            return true;
        }

        @Override
        public void onSuccess(Object result) {
            JSONObject page = (JSONObject) result;
            if (replaces()) {
                activity.items.clear();
            }
            // The datas array is converted by fastjson into DynamicVO objects and added after any
            // rows kept.
            activity.items.addAll(page.getJSONArray("datas").toJavaList(DynamicVO.class));
            activity.loadTime = page.getString("loadtime");
            // The adapter is created on the first successful reply and reused after that.
            if (activity.adapter == null) {
                activity.adapter = new DynamicsAdapter(activity, activity.items);
                activity.listView.setAdapter(activity.adapter);
            }
            activity.adapter.notifyDataSetChanged();
            activity.loadingView.setVisibility(View.GONE);
            // The empty view shows only when no rows remain, such as an empty first page.
            activity.emptyView.setVisibility(activity.items.isEmpty() ? View.VISIBLE : View.GONE);
            // replaces() picks the indicator: true, for a first load or refresh, gives 0 and
            // closes the refresh indicator; false gives 1 and closes load-more.
            activity.refreshMode = replaces() ? 0 : 1;
            activity.finishRefresh();
        }

        @Override
        public void onFailure(String message) {
            ToastUtils.show(activity, message);
            // Rows already shown stay as they were; only the loading view hides and the indicator
            // closes.
            activity.loadingView.setVisibility(View.GONE);
            activity.refreshMode = replaces() ? 0 : 1;
            activity.finishRefresh();
        }

        @Override
        public void onNetworkError() {
            // Network errors take the failure path with the common network error text.
            onFailure(activity.getString(R.string.common_network_error_hint));
        }
    }

    /** Replies of load-more, which are appended to the rows shown. */
    static final class DomainDynamicsLoadMoreCallback extends DomainDynamicsFetchCallback {

        DomainDynamicsLoadMoreCallback(DomainDynamicsActivity activity) {
            super(activity);
        }

        @Override
        boolean replaces() {
            // Load-more pages grow the list: 10 rows plus a reply of 10 gives 20, and the next
            // index sent is 20.
            return false;
        }
    }

    static final class DomainDynamicsReloadClickListener implements View.OnClickListener {

        private final DomainDynamicsActivity activity;

        DomainDynamicsReloadClickListener(DomainDynamicsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Reload repeats loadData, which checks the network again before sending.
            activity.loadData();
        }
    }

    /** A dynamic's row opens the question it is about. */
    static final class DomainDynamicsItemClickListener implements OnItemClickListener {

        private final DomainDynamicsActivity activity;

        DomainDynamicsItemClickListener(DomainDynamicsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Anything at this position that is not a DynamicVO, including null, is ignored.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof DynamicVO) {
                DynamicVO dynamic = (DynamicVO) item;
                // Passes the question key as ask_pk and the question title as ask_title.
                activity.startActivity(new Intent(activity, QuestionViewActivity.class)
                        .putExtra("ask_pk", dynamic.getAsk().getPkofask())
                        .putExtra("ask_title", dynamic.getAsk().getAsktitle()));
            }
        }
    }
}
