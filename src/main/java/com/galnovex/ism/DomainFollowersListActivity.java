/*
 * Lists the users who follow one domain, named by the domain_id extra, as a paged RefreshListView
 * with loading, empty and no-network views. onCreate reads the session and device ids, builds the
 * domain's followers URLs and calls loadData; pull-to-refresh uses refreshFetcher and load-more
 * uses loadMoreFetcher, both run by one shared RequestTask whose url is set before each execute.
 * Each reply also carries the domain's follower total, which the callback stores in followerCount
 * and shows in the action bar title through updateTitle. The two callback classes differ only in
 * replaces(), which decides whether a page clears or extends the rows and which indicator
 * finishRefresh closes.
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

import com.galnovex.ism.adapter.FollowersAdapter;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestCallback;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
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
import com.galnovex.ism.vo.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class DomainFollowersListActivity extends Activity implements IOnLoadMoreListener, IOnRefreshListener {

    static final String TAG = DomainFollowersListActivity.class.getName();

    public static int theme = R.style.MyTheme;

    String userId;

    private String userKey;

    private String deviceId;

    private String domainId;

    /**
     * Follower total from the latest reply's total field; 0 until a reply arrives, and 0 when the
     * field is missing, since fastjson's getIntValue returns 0 for an absent value.
     */
    int followerCount;

    private ISMApplication app;

    FollowersAdapter adapter;

    /**
     * Rows shown; its size is the index sent for the next load-more page.
     */
    List items = new ArrayList();

    // for refresh
    int refreshSize = 10;

    private String refreshUrl;

    private String loadMoreUrl;

    // for loadmore
    int loadMoreSize = 10;

    /**
     * One task for every request; url is overwritten before each execute, so setting it and
     * executing must stay together.
     */
    private RequestTask loader = new RequestTask(1);

    View loadingView;

    RefreshListView listView;

    // 0: refresh, 1: load more
    int refreshMode;

    /**
     * Image display options from AppInfo, passed to FollowersAdapter when it is built.
     */
    DisplayImageOptions imageLoader;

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
     * Built as field initializers at construction, before onCreate runs; each callback keeps this
     * activity and writes into its fields.
     */
    private RequestTask2 refreshFetcher = new RequestTask2(this, new DomainFollowersFetchCallback(this),
        ServerConfig.getInstance());

    private RequestTask2 loadMoreFetcher = new RequestTask2(this, new DomainFollowersLoadMoreCallback(this),
        ServerConfig.getInstance());

    private void setupActionBar() {
        // Shown until the first successful reply, when updateTitle replaces it with the follower
        // count.
        actionBar.setTitle(R.string.title_domainfollowers);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    private void goHome() {
        this.finish();
        Intent intent = new Intent(DomainFollowersListActivity.this, MainTabActivity.class);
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
     * Fills the follower_count_show_2 format string with followerCount; with a total of 25 the
     * title carries 25. The string's format specifier must accept an int, or String.format throws.
     */
    final void updateTitle() {
        String title = getString(R.string.follower_count_show_2);
        actionBar.setTitle(String.format(title, followerCount));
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

    @Override
    public void OnLoadMore() {
        Log.e(TAG, "onLoadMore: url = " + loadMoreUrl);

        CommonSearchVO searchVO = new CommonSearchVO();

        searchVO.setSize(loadMoreSize);
        // With 10 followers loaded, index is 10 and size asks for 10 more, alongside the last
        // reply's loadtime.
        searchVO.setIndex(items.size());
        searchVO.setLoadtime(this.loadTime);

        // get page with json format by POST method
        String jsonStr = JsonUtil.toJson(searchVO);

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
        // refreshFetcher's callback clears the rows, so the list restarts from the first page and
        // the count in the title is updated.
        loader.execute(refreshFetcher, jsonStr, true, this.userKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView, which inflates the layout with it.
        setTheme(theme);
        setContentView(R.layout.domain_followers_list);

        app = (ISMApplication)getApplication();

        userId = UserSession.getUserId();
        userKey = UserSession.getToken();
        deviceId = DeviceUtil.getDeviceId(DomainFollowersListActivity.this) + "";

        // Read here because the first successful reply passes these options to the adapter it
        // builds.
        imageLoader = AppInfo.getImageOptions();

        actionBar = getActionBar();
        setupActionBar();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Bundle bundle = getIntent().getExtras();
        // Requires extras on the intent carrying domain_id, as getExtras returns null when there
        // are none.
        domainId = bundle.getString("domain_id");

        loadingView = findViewById(R.id.fullscreen_loading);

        // init list view
        listView = (RefreshListView)findViewById(R.id.domain_followers_listview);

        // get empty view
        emptyView = findViewById(R.id.layout_dataempty);
        emptyView.setVisibility(View.GONE);

        TextView emptyTip = (TextView)emptyView.findViewById(R.id.empty_tip);
        emptyTip.setText(R.string.page_hint_no_domainfollowers);

        loadingView = findViewById(R.id.fullscreen_loading);
        // Shown from the start, so the loading state stays visible until the first reply.
        loadingView.setVisibility(View.VISIBLE);

        noNetworkView = findViewById(R.id.ll_no_network);

        reloadButton = findViewById(R.id.reload_layout_btn);

        // 获得请求URL
        refreshUrl = UrlBuilder.getDomainFollowersUrl(deviceId, userId, domainId);
        // Both URLs embed domainId, so they are built only after the extras are read.
        loadMoreUrl = UrlBuilder.getDomainFollowersLoadMoreUrl(deviceId, userId, domainId);

        // loadData needs every view and refreshUrl assigned above, so it stays after them.
        loadData();

        listView.setOnRefreshListener(this);

        listView.setOnLoadMoreListener(this);

        // -----------------------------------------------------------Handle reload-------------------------------------------------------------------

        reloadButton.setOnClickListener(new DomainFollowersReloadClickListener(this));

        // 注册点击响应事件
        listView.setOnItemClickListener(new DomainFollowersItemClickListener(this));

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
     * The first page of followers. A reply is a page: datas (the users), total (the domain's
     * follower count, shown in the title) and loadtime (sent back with the next load-more).
     */
    static class DomainFollowersFetchCallback extends RequestCallback {

        final DomainFollowersListActivity activity;

        DomainFollowersFetchCallback(DomainFollowersListActivity activity) {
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
            // The datas array is converted by fastjson into User objects and added after any rows
            // kept.
            activity.items.addAll(page.getJSONArray("datas").toJavaList(User.class));
            activity.loadTime = page.getString("loadtime");
            // The total comes with every page, so a load-more reply also updates the count in the
            // title.
            activity.followerCount = page.getIntValue("total");
            activity.updateTitle();
            // Created on the first successful reply, with the image options read in onCreate, and
            // reused after that.
            if (activity.adapter == null) {
                activity.adapter = new FollowersAdapter(activity, activity.items, activity.imageLoader);
                activity.listView.setAdapter(activity.adapter);
            }
            activity.adapter.notifyDataSetChanged();
            activity.loadingView.setVisibility(View.GONE);
            activity.emptyView.setVisibility(activity.items.isEmpty() ? View.VISIBLE : View.GONE);
            // replaces() picks the indicator: true, for a first load or refresh, gives 0 and
            // closes the refresh indicator; false gives 1 and closes load-more.
            activity.refreshMode = replaces() ? 0 : 1;
            activity.finishRefresh();
        }

        @Override
        public void onFailure(String message) {
            ToastUtils.show(activity, message);
            // Rows and title stay as they were; only the loading view hides and the indicator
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
    static final class DomainFollowersLoadMoreCallback extends DomainFollowersFetchCallback {

        DomainFollowersLoadMoreCallback(DomainFollowersListActivity activity) {
            super(activity);
        }

        @Override
        boolean replaces() {
            // Load-more pages grow the list: 10 followers plus a reply of 10 gives 20, and the
            // next index sent is 20.
            return false;
        }
    }

    static final class DomainFollowersReloadClickListener implements View.OnClickListener {

        private final DomainFollowersListActivity activity;

        DomainFollowersReloadClickListener(DomainFollowersListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Reload repeats loadData, which checks the network again before sending.
            activity.loadData();
        }
    }

    /** A follower's row opens the person. */
    static final class DomainFollowersItemClickListener implements OnItemClickListener {

        private final DomainFollowersListActivity activity;

        DomainFollowersItemClickListener(DomainFollowersListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Anything at this position that is not a User, including null, is ignored.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof User) {
                // Passes the follower's getPk_user value as person_id.
                activity.startActivity(new Intent(activity, UserInfoActivity.class).putExtra(
                        "person_id", ((User) item).getPk_user()));
            }
        }
    }
}
