/*
 * Shows the community's dynamics as a paged list in a RefreshListView, with separate views for the
 * loading, empty and no-network states. onActivityCreated reads the session's user id and token
 * and the device id, builds the first-page and load-more URLs and two RequestTask2 fetchers, then
 * calls loadData for the first page. Every request goes through the one shared RequestTask, so its
 * url is set just before each execute. Replies land in the static callback classes, which fill
 * items, create the adapter on first use and switch the views; finishRefresh then closes the
 * list's indicator according to refreshMode.
 */
package com.galnovex.ism;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.adapter.DynamicsAdapter;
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
import com.galnovex.ism.vo.DynamicVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class CommunityDynamicsFragment extends SherlockFragment implements IOnLoadMoreListener, IOnRefreshListener {

    static final String TAG = CommunityDynamicsFragment.class.getName();

    public static int theme = R.style.MyTheme;

    String userId;

    private String userKey;

    private String deviceId;

    DynamicsAdapter adapter;

    /**
     * Rows shown, in reply order; the callbacks clear it or append to it, and OnLoadMore sends its
     * size as the next page's index. It is handed to the adapter when that is first built, and
     * notifyDataSetChanged follows every change.
     */
    List items = new ArrayList();
    
    // for refresh
    int refreshSize = 10;
    
    /**
     * Built once in onActivityCreated from the device id and user id; it serves both the first
     * load and pull-to-refresh.
     */
    private String refreshUrl;
    
    private String loadMoreUrl;

    /**
     * Its callback always replaces the rows, and only loadData sends through it; pull-to-refresh
     * goes through loadMoreFetcher, whose callback replaces the rows when refreshMode is 0.
     */
    private RequestTask2 refreshFetcher;

    // for loadmore
    int loadMoreSize = 10;

    private RequestTask2 loadMoreFetcher;

    /**
     * One task for all three kinds of request: its url field is overwritten before every execute,
     * so setting url and calling execute must stay together.
     */
    private RequestTask loader = new RequestTask(1);

    View loadingView;

    RefreshListView listView;

    // 0: refresh, 1: load more
    int refreshMode;

    DisplayImageOptions imageLoader;

    /**
     * The loadtime of the latest page reply, sent back with the next load-more; null until the
     * first reply arrives.
     */
    String loadTime;

    View emptyView;

    View noNetworkView;

    private View reloadButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.community_dynamics_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        userId = UserSession.getUserId();
        userKey = UserSession.getToken();
        // Concatenation with an empty string turns the returned device id into a String, a null
        // becoming the text null.
        deviceId = DeviceUtil.getDeviceId(getActivity()) + "";

        imageLoader = AppInfo.getImageOptions();

        loadingView = getView().findViewById(R.id.fullscreen_loading);

        // init list view
        listView = (RefreshListView)getView().findViewById(R.id.community_dynamics_listview);

        // get empty view
        emptyView = getView().findViewById(R.id.layout_dataempty);
        emptyView.setVisibility(View.GONE);

        TextView emptyTip = (TextView)emptyView.findViewById(R.id.empty_tip);
        emptyTip.setText(R.string.page_hint_no_dynamics);

        // This assignment replaces the fullscreen_loading view found above, so layout_data_loading
        // is the view that loadData and the callbacks show and hide.
        loadingView = getView().findViewById(R.id.layout_data_loading);
        noNetworkView = getView().findViewById(R.id.ll_no_network);

        reloadButton = getView().findViewById(R.id.reload_layout_btn);

        // 获得请求URL
        refreshUrl = UrlBuilder.getCommunityDynamicsUrl(deviceId, userId);
        loadMoreUrl = UrlBuilder.getCommunityDynamicsLoadMoreUrl(deviceId, userId);

        // init fetcher
        refreshFetcher = new RequestTask2(getActivity(), new CommunityDynamicsFetchCallback(this), ServerConfig.getInstance());
        // Each fetcher reaches the fragment through its callback, which writes straight into the
        // fragment's fields.
        loadMoreFetcher = new RequestTask2(getActivity(), new CommunityDynamicsLoadMoreCallback(this), ServerConfig.getInstance());

        // loadData uses loadingView, noNetworkView, emptyView, listView and refreshUrl, all
        // assigned above, so this call must stay after them.
        loadData();

        listView.setOnRefreshListener(this);

        listView.setOnLoadMoreListener(this);

        // -----------------------------------------------------------Handle reload-------------------------------------------------------------------

        reloadButton.setOnClickListener(new CommunityReloadClickListener(this));

        // 注册点击响应事件
        listView.setOnItemClickListener(new CommunityItemClickListener(this));
    }
    
    /**
     * With a network, hides the list and the empty view behind the loading view and posts a search
     * of refreshSize rows with no index or loadtime; without one, shows a toast and leaves only
     * the no-network view visible. The reload button calls it again after a failure.
     */
    final void loadData() {
        // show loading
        loadingView.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);

        // load data only when the network is available
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            emptyView.setVisibility(View.GONE);
            // The list stays hidden until a reply arrives: onSuccess shows it, and onFailure takes
            // a hidden list as the sign that this first page failed.
            listView.setVisibility(View.GONE);

            CommonSearchVO searchVO = new CommonSearchVO();
            searchVO.setSize(refreshSize);
            // get page with json format by POST method
            String jsonStr = JsonUtil.toJson(searchVO);
            loader.url = refreshUrl;
            loader.execute(refreshFetcher, jsonStr, true, this.userKey);           
        } else {
            ToastUtils.show(getActivity(), getString(R.string.common_network_error_hint));
                
            listView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

        }
    }
    
    /**
     * Closes the indicator matching refreshMode: 0 calls onRefreshComplete with TimeUtil's current
     * time, 1 calls onLoadMoreComplete(false), and any other value closes nothing. refreshMode
     * starts at 0, so the reply to the first loadData also goes through onRefreshComplete.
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
        // The next page starts after the rows already shown: with 10 rows loaded, index is 10 and
        // size asks for 10 more, alongside the loadtime of the last reply.
        searchVO.setIndex(items.size());
        searchVO.setLoadtime(this.loadTime);

        // get page with json format by POST method
        String jsonStr = JsonUtil.toJson(searchVO);

        // Set before execute because the reply's callback reads it: replaces() appends when it is
        // 1, and finishRefresh then closes the load-more indicator.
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

        // Must be set before execute: this request is answered by the load-more callback, whose
        // replaces() clears the rows only when refreshMode is 0 at the time the reply arrives.
        refreshMode = 0;

        Log.e(TAG, "refreshUrl: url = " + refreshUrl);

        loader.url = refreshUrl;
        // Sent through loadMoreFetcher, so CommunityDynamicsLoadMoreCallback handles the reply;
        // with refreshMode 0 it clears the rows, and a refresh of 10 rows leaves exactly those 10.
        loader.execute(loadMoreFetcher, jsonStr, true, this.userKey);
    }

    /**
     * The first page of the community's dynamics. A reply is a page: datas (the dynamics) and
     * loadtime (sent back with the next load-more). loadData hides the list; a reply shows it.
     */
    static class CommunityDynamicsFetchCallback extends RequestCallback {

        final CommunityDynamicsFragment fragment;

        CommunityDynamicsFetchCallback(CommunityDynamicsFragment fragment) {
            this.fragment = fragment;
        }

        /** Whether the page replaces the rows shown: a first page does, a next page is appended. */
        boolean replaces() {
            return true;
        }

        @Override
        public void onSuccess(Object result) {
            // The cast holds only when the request layer hands the reply over as a fastjson
            // JSONObject; any other type throws ClassCastException here.
            JSONObject page = (JSONObject) result;
            if (replaces()) {
                // Clearing before adding makes a first page or refresh replace what was shown,
                // while a load-more reply skips this and grows the list, for example from 10 rows
                // to 20.
                fragment.items.clear();
            }
            fragment.items.addAll(page.getJSONArray("datas").toJavaList(DynamicVO.class));
            fragment.loadTime = page.getString("loadtime");
            // The adapter is built once, on the first successful reply; later replies only notify
            // it.
            if (fragment.adapter == null) {
                fragment.adapter = new DynamicsAdapter(fragment.getActivity(), fragment.items);
                fragment.listView.setAdapter(fragment.adapter);
            }
            fragment.adapter.notifyDataSetChanged();
            fragment.listView.setVisibility(View.VISIBLE);
            fragment.loadingView.setVisibility(View.GONE);
            // The empty view appears only when no rows remain, such as a first page whose datas
            // array is empty.
            fragment.emptyView.setVisibility(fragment.items.isEmpty() ? View.VISIBLE : View.GONE);
            // Runs last, after the rows and views are updated, so the indicator closes over the
            // new content.
            fragment.finishRefresh();
        }

        @Override
        public void onFailure(String message) {
            ToastUtils.show(fragment.getActivity(), message);
            fragment.loadingView.setVisibility(View.GONE);
            // A hidden list means the first page from loadData failed, since loadData hides it;
            // the no-network view with its reload button then takes its place. A failed refresh or
            // load-more leaves the rows shown as they were.
            if (fragment.listView.getVisibility() != View.VISIBLE) {
                fragment.noNetworkView.setVisibility(View.VISIBLE);
            }
            fragment.finishRefresh();
        }

        @Override
        public void onNetworkError() {
            // Network errors take the failure path with the common network error text.
            onFailure(fragment.getString(R.string.common_network_error_hint));
        }
    }

    /** Replies of load-more and of pull-to-refresh, which replaces the rows (refreshMode 0). */
    static final class CommunityDynamicsLoadMoreCallback extends CommunityDynamicsFetchCallback {

        CommunityDynamicsLoadMoreCallback(CommunityDynamicsFragment fragment) {
            super(fragment);
        }

        @Override
        boolean replaces() {
            return fragment.refreshMode == 0;
        }
    }

    static final class CommunityReloadClickListener implements View.OnClickListener {

        private final CommunityDynamicsFragment fragment;

        CommunityReloadClickListener(CommunityDynamicsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Reload repeats loadData, which checks the network again before sending.
            fragment.loadData();
        }
    }

    /** A dynamic's row opens the question it is about. */
    static final class CommunityItemClickListener implements OnItemClickListener {

        private final CommunityDynamicsFragment fragment;

        CommunityItemClickListener(CommunityDynamicsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item comes from the list's adapter for that position; anything that is not a
            // DynamicVO, including null, is skipped by the check below.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof DynamicVO) {
                DynamicVO dynamic = (DynamicVO) item;
                // Passes the dynamic's question key as ask_pk and its title as ask_title.
                fragment.startActivity(new Intent(fragment.getActivity(), QuestionViewActivity.class)
                        .putExtra("ask_pk", dynamic.getAsk().getPkofask())
                        .putExtra("ask_title", dynamic.getAsk().getAsktitle()));
            }
        }
    }
}
