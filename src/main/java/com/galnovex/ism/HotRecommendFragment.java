/*
 * Shows a paged list of hot recommendations in a pull-to-refresh list. On activity creation it
 * builds the refresh and load-more URLs, wraps each response callback in a RequestTask2, and sends
 * the first request through loadData; after that the list view drives OnRefresh and OnLoadMore.
 * All requests go through the single requestTask, whose url field is set just before each execute.
 * loadType records which kind of request is in flight, so finishLoading can end the matching list
 * animation.
 */
package com.galnovex.ism;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.adapter.ListAdapter;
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
import com.galnovex.ism.vo.HotAskInfoVO;

import java.util.ArrayList;
import java.util.List;

public class HotRecommendFragment extends Fragment implements IOnLoadMoreListener, IOnRefreshListener{

    static final String logTag = HotRecommendFragment.class.getName();

    /** 热点推荐页面每次加载的数量 */
    private static final int HOT_RECOMMEND_LOAD_COUNT = 10;

    private String userId;
    private String loadMoreUrl;
    private String refreshUrl;
    private String appVersion;

    RefreshListView listView;
    /**
     * 0 means refresh and 1 means load more. It starts at 0 and loadData never sets it, so
     * finishing the very first load takes the refresh branch of finishLoading.
     */
    int loadType;
    /**
     * Its size is sent as the index of the next page, so it must hold exactly the rows already
     * shown.
     */
    List dataList = new ArrayList();
    String loadTime;
    ListAdapter hotRecommendAdapter;

    View loadingLayout;
    View emptyLayout;
    View noNetworkLayout;
    private View reloadLayout;
    /**
     * Both start at the class constant: initLoadCount sizes the first page and every refresh, and
     * loadMoreCount sizes each extra page.
     */
    int initLoadCount = HOT_RECOMMEND_LOAD_COUNT;
    int loadMoreCount = HOT_RECOMMEND_LOAD_COUNT;

    /** 加载新数据请求 */
    private RequestTask2 refreshRequest;

    /** 加载更多数据请求 */
    private RequestTask2 loadMoreRequest;

    /**
     * Shared by every request in this class. Each caller assigns url right before execute, so the
     * assignment and the call must stay together.
     */
    private RequestTask requestTask = new RequestTask(1);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_hot_recommend, container, false);
    }

    /** HotRecommendFragment样式 */
    public static int themeResId = R.style.MyTheme;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        userId = UserSession.getUserId();
        appVersion = String.valueOf(DeviceUtil.getAppVersion(this.getActivity()));

        // getView is non-null here because onCreateView has already returned the inflated layout.
        listView = (RefreshListView) getView().findViewById(R.id.hot_recommend_listview);

        emptyLayout = getView().findViewById(R.id.layout_dataempty);
        emptyLayout.setVisibility(View.GONE);

        TextView tipText = (TextView) emptyLayout.findViewById(R.id.empty_tip);
        tipText.setText(R.string.page_hint_no_data);

        loadingLayout = getView().findViewById(R.id.layout_data_loading);
        loadingLayout.setVisibility(View.VISIBLE);
        noNetworkLayout = getView().findViewById(R.id.ll_no_network);

        reloadLayout = getView().findViewById(R.id.reload_layout_btn);

        // 构建热点推荐请求地址
        refreshUrl = UrlBuilder.buildHotRecommendRefreshUrl(appVersion, userId);
        // Both URLs and both request objects must exist before loadData runs, since loadData reads
        // refreshUrl and passes refreshRequest.
        loadMoreUrl = UrlBuilder.buildHotRecommendLoadMoreUrl(appVersion, userId);

        // 初始化数据刷新异步请求
        refreshRequest = new RequestTask2(getActivity(), new HotRecommendRefreshCallback(HotRecommendFragment.this), ServerConfig.getInstance());

        // 初始化加载更多异步请求
        loadMoreRequest = new RequestTask2(getActivity(), new HotRecommendLoadMoreCallback(HotRecommendFragment.this), ServerConfig.getInstance());

        // 加载初始化数据
        loadData();

        // 设置数据刷新监听
        listView.setOnRefreshListener(this);

        // 设置数据加载监听
        listView.setOnLoadMoreListener(this);

        // 设置异常结果的重新加载点击事件
        reloadLayout.setOnClickListener(new HotRecommendReloadClickListener(HotRecommendFragment.this));
    }

    // 方法说明：加载列表数据
    final void loadData() {
        // Every call starts from the loading state with the offline panel hidden, so a retry after
        // a network failure clears the old panel.
        loadingLayout.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.GONE);

        // When this check fails no request is sent; the list is hidden and only the offline panel
        // stays visible.
        boolean isConnected = NetworkUtil.isNetworkAvailable(getActivity());
        if (isConnected) {
            // 显示列表，加载数据
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            CommonSearchVO vo = new CommonSearchVO();
            // Only a size is set, with no index or load time, unlike OnLoadMore.
            vo.setSize(initLoadCount);
            String jsonParam = JsonUtil.toJson(vo);
            requestTask.url = refreshUrl;
            requestTask.execute(refreshRequest, jsonParam, false, null);
        } else {
            // 显示无网络联接提示
            Context context = getActivity();
            ToastUtils.show(context, getString(R.string.common_network_error_hint));
            listView.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }


    // 方法说明：完成本次下拉刷新或者加载更多数据
    final void finishLoading() {
        // Any loadType other than 0 or 1 falls through without ending either animation.
        switch (loadType) {
        case 0: {
            // The refresh header is stamped with the current time string.
            String refreshTime = TimeUtil.getCurrentTime();
            listView.onRefreshComplete(refreshTime);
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
        Log.e(logTag, "onLoadMore: url = " + loadMoreUrl);

        CommonSearchVO vo = new CommonSearchVO();
        vo.setSize(loadMoreCount);
        // The offset is the number of rows already held. With 20 rows loaded and loadMoreCount 10,
        // the request has index 20 and size 10.
        vo.setIndex(dataList.size());
        // loadTime is sent as it stands; it is null if it has never been assigned.
        vo.setLoadtime(loadTime);

        String jsonParam = JsonUtil.toJson(vo);
        // Set before execute so that finishLoading ends the load-more footer.
        loadType = 1;
        requestTask.url = loadMoreUrl;
        requestTask.execute(loadMoreRequest, jsonParam, false, null);
    }

    @Override
    public void OnRefresh() {
        // No index or load time is sent, so a refresh asks for a first page of initLoadCount rows.
        CommonSearchVO vo = new CommonSearchVO();
        vo.setSize(initLoadCount);
        String jsonParam = JsonUtil.toJson(vo);
        // Set before execute so that finishLoading ends the refresh header and stamps its time.
        loadType = 0;
        Log.e(logTag, "refreshUrl: url = " + refreshUrl);
        requestTask.url = refreshUrl;
        requestTask.execute(loadMoreRequest, jsonParam, false, null);
    }

    /**
     * 第一页：换上新的列表，没有数据时显示空页面
     */
    static class HotRecommendRefreshCallback implements RequestTask2.RequestTaskListener2 {
        final HotRecommendFragment fragment;

        HotRecommendRefreshCallback(HotRecommendFragment fragment) {
            this.fragment = fragment;
        }

        public void onStart() {
        }

        public void onSuccess(String result) {
            show(JSON.parseObject(result));
        }

        void show(JSONObject reply) {
            List<HotAskInfoVO> page = reply.getJSONArray("datas").toJavaList(HotAskInfoVO.class);
            fragment.dataList = page;
            fragment.hotRecommendAdapter = new ListAdapter(fragment.getActivity(), page);
            fragment.listView.setAdapter(fragment.hotRecommendAdapter);
            fragment.loadTime = reply.getString("loadtime");
            fragment.loadingLayout.setVisibility(View.GONE);
            if (page.isEmpty()) {
                fragment.listView.setVisibility(View.GONE);
                fragment.emptyLayout.setVisibility(View.VISIBLE);
            }
        }

        public void onSessionInvalid(String info) {
            onFailure(info);
        }

        public void onFailure(String error) {
            fragment.loadingLayout.setVisibility(View.GONE);
            if (fragment.getActivity() != null) {
                ToastUtils.show(fragment.getActivity(), error);
            }
        }
    }

    /**
     * 刷新（loadType 0）换掉列表，加载更多（loadType 1）接在后面
     */
    static class HotRecommendLoadMoreCallback extends HotRecommendRefreshCallback {

        HotRecommendLoadMoreCallback(HotRecommendFragment fragment) {
            super(fragment);
        }

        @Override
        void show(JSONObject reply) {
            List<HotAskInfoVO> page = reply.getJSONArray("datas").toJavaList(HotAskInfoVO.class);
            if (fragment.loadType == 0) {
                fragment.dataList.clear();
                fragment.loadTime = reply.getString("loadtime");
            }
            fragment.dataList.addAll(page);
            if (fragment.hotRecommendAdapter == null) {
                fragment.hotRecommendAdapter = new ListAdapter(fragment.getActivity(), fragment.dataList);
                fragment.listView.setAdapter(fragment.hotRecommendAdapter);
            }
            fragment.hotRecommendAdapter.notifyDataSetChanged();
            fragment.finishLoading();
        }

        @Override
        public void onFailure(String error) {
            fragment.finishLoading();
            if (fragment.getActivity() != null) {
                ToastUtils.show(fragment.getActivity(), error);
            }
        }
    }

    static class HotRecommendReloadClickListener implements View.OnClickListener {
        private final HotRecommendFragment fragment;

        HotRecommendReloadClickListener(HotRecommendFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.loadData();
        }
    }
}
