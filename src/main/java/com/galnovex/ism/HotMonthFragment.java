/*
 * Shows a paged list of monthly hot items in a pull-to-refresh list view. loadFirstPage posts a
 * page-size request to refreshUrl through refreshRequest, and HotMonthFirstPageCallback replaces
 * items and the adapter and keeps the returned loadtime. Pull-to-refresh and load-more both send
 * through loadMoreRequest to HotMonthMoreCallback, which branches on loadMode, so each gesture
 * sets loadMode before sending. One dataLoader serves every request by having its url field
 * reassigned.
 */
package com.galnovex.ism;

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
import com.galnovex.ism.net.RequestHandler;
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

/**
 * 每月热点
 */
public class HotMonthFragment extends Fragment implements IOnLoadMoreListener, IOnRefreshListener {
	static final String TAG = HotMonthFragment.class.getName();
	
	public static int THEME = R.style.MyTheme;
	private String deviceId;
	private String userCode;
	
	/**
	 * Built once in onActivityCreated from the device and user ids.
	 */
	private String refreshUrl;
	private String loadMoreUrl;
	
	private RequestTask dataLoader = new RequestTask(1);
	private RequestHandler refreshRequest;
	private RequestHandler loadMoreRequest;
	
	RefreshListView listView;
	ListAdapter listAdapter;
	List items = new ArrayList();
	View emptyView;
	View loadingView;
	View noNetworkView;
	
	/**
	 * 当前模式
	 */
	int loadMode;
	/**
	 * Loadtime from the first page or the latest refresh, echoed back in every load-more request.
	 */
	String loadTime;
	
	/**
	 * 列表页数据
	 */
	int pageSize = 10;
	/**
	 * 加载更多的数量数目
	 */
	int loadMoreSize = 10;
	
	private View reloadButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.f_hot_month, container, false);
		return v;
	};
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		userCode = UserSession.getUserId();
		deviceId = String.valueOf(DeviceUtil.getDeviceId(getActivity()));
		
		listView = (RefreshListView) getView().findViewById(R.id.hot_month_listview);
		
		emptyView = getView().findViewById(R.id.layout_dataempty);
		emptyView.setVisibility(View.GONE);
		TextView emptyTip = (TextView) emptyView.findViewById(R.id.empty_tip);
		emptyTip.setText(R.string.page_hint_no_data);
		
		loadingView = getView().findViewById(R.id.layout_data_loading);
		// Visible until the first-page callback succeeds or fails.
		loadingView.setVisibility(View.VISIBLE);
		noNetworkView = getView().findViewById(R.id.ll_no_network);
		reloadButton = getView().findViewById(R.id.reload_layout_btn);

		refreshUrl = UrlBuilder.buildHotMonthRefreshUrl(deviceId, userCode);
		loadMoreUrl = UrlBuilder.buildHotMonthLoadMoreUrl(deviceId, userCode);
		
		refreshRequest = new RequestHandler(getActivity(), new HotMonthFirstPageCallback(this), ServerConfig.getInstance());
		loadMoreRequest = new RequestHandler(getActivity(), new HotMonthMoreCallback(this), ServerConfig.getInstance());
		
		loadFirstPage();
		
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		
		reloadButton.setOnClickListener(new HotMonthReloadClick(this));
	}
	
	/**
	 * 首页加载数据
	 */
	final void loadFirstPage() {
		loadingView.setVisibility(View.VISIBLE);
		noNetworkView.setVisibility(View.GONE);
		
		// With no network the list is hidden behind the no-network view; the reload button reruns
		// loadFirstPage, which hides that view again.
		if(NetworkUtil.isNetworkAvailable(getActivity())) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			CommonSearchVO searchRequest = new CommonSearchVO();
			searchRequest.setSize(pageSize);
			String params = JsonUtil.toJson(searchRequest);
			
			dataLoader.url = refreshUrl;
			dataLoader.execute(refreshRequest, params, false, null);
		} else {
			ToastUtils.show(getActivity(), getString(R.string.common_network_error_hint));
			listView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.VISIBLE);
			
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}
	}
	
	final void finishRefreshing() {
		// 0 closes a refresh with the current time as its label, 1 closes a load-more with false,
		// other values are ignored.
		switch (loadMode) {
		case 0:
			String now = TimeUtil.getCurrentTime();
	        listView.onRefreshComplete(now);
			break;
		case 1:
			listView.onLoadMoreComplete(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void OnLoadMore() {
		Log.e(TAG, "onLoadMore: url = " + loadMoreUrl);
		//查询请求
		CommonSearchVO searchRequest = new CommonSearchVO();
		searchRequest.setSize(loadMoreSize);
		// Paging offset equals the items already shown, e.g. 20 items loaded gives index 20 and
		// size 10.
		int index = items.size();
		searchRequest.setIndex(index);
		searchRequest.setLoadtime(loadTime);
		String params = JsonUtil.toJson(searchRequest);
		
		loadMode = 1;
		dataLoader.url = loadMoreUrl;
		dataLoader.execute(loadMoreRequest, params, false, null);
	}

	@Override
	public void OnRefresh() {
		//查询请求
		CommonSearchVO searchRequest = new CommonSearchVO();
		searchRequest.setSize(pageSize);
		String params = JsonUtil.toJson(searchRequest);
		
		loadMode = 0;
		Log.e(TAG, "refreshUrl: url = " + refreshUrl);
		dataLoader.url = refreshUrl;
		// Refresh replies also arrive at HotMonthMoreCallback via loadMoreRequest; loadMode 0
		// makes it clear items first.
		dataLoader.execute(loadMoreRequest, params, false, null);
	}

	/**
	 * 第一页：换上新的列表，没有数据时显示空页面
	 */
	static class HotMonthFirstPageCallback implements RequestTask2.RequestTaskListener2 {
		final HotMonthFragment fragment;

		HotMonthFirstPageCallback(HotMonthFragment fragment) {
			this.fragment = fragment;
		}

		public void onStart() {
		}

		public void onSuccess(String result) {
			show(JSON.parseObject(result));
		}

		void show(JSONObject reply) {
			// The parsed "datas" list becomes the fragment's items and is handed to a new adapter,
			// discarding any earlier list and adapter.
			List<HotAskInfoVO> page = reply.getJSONArray("datas").toJavaList(HotAskInfoVO.class);
			fragment.items = page;
			fragment.listAdapter = new ListAdapter(fragment.getActivity(), page);
			fragment.listView.setAdapter(fragment.listAdapter);
			fragment.loadTime = reply.getString("loadtime");
			fragment.loadingView.setVisibility(View.GONE);
			// With no rows the empty view replaces the list; otherwise the list stays as
			// loadFirstPage left it.
			if (page.isEmpty()) {
				fragment.listView.setVisibility(View.GONE);
				fragment.emptyView.setVisibility(View.VISIBLE);
			}
		}

		public void onSessionInvalid(String info) {
			// For HotMonthMoreCallback this reaches the overriding onFailure, which also calls
			// finishRefreshing.
			onFailure(info);
		}

		public void onFailure(String error) {
			fragment.loadingView.setVisibility(View.GONE);
			// No toast once the fragment is detached and getActivity returns null.
			if (fragment.getActivity() != null) {
				ToastUtils.show(fragment.getActivity(), error);
			}
		}
	}

	/**
	 * 刷新（loadMode 0）换掉列表，加载更多（loadMode 1）接在后面
	 */
	static class HotMonthMoreCallback extends HotMonthFirstPageCallback {

		HotMonthMoreCallback(HotMonthFragment fragment) {
			super(fragment);
		}

		@Override
		void show(JSONObject reply) {
			List<HotAskInfoVO> page = reply.getJSONArray("datas").toJavaList(HotAskInfoVO.class);
			// A refresh clears items and adopts the new loadtime; load-more appends and keeps the
			// loadtime from the last refresh.
			if (fragment.loadMode == 0) {
				fragment.items.clear();
				fragment.loadTime = reply.getString("loadtime");
			}
			fragment.items.addAll(page);
			// Builds the adapter only when none exists, e.g. after a failed first page followed by
			// a successful refresh.
			if (fragment.listAdapter == null) {
				fragment.listAdapter = new ListAdapter(fragment.getActivity(), fragment.items);
				fragment.listView.setAdapter(fragment.listAdapter);
			}
			fragment.listAdapter.notifyDataSetChanged();
			// The refresh or load-more state ends after the adapter is told the data changed.
			fragment.finishRefreshing();
		}

		@Override
		public void onFailure(String error) {
			// Called on errors as well, so the list view leaves its refresh or load-more state
			// even without new data.
			fragment.finishRefreshing();
			if (fragment.getActivity() != null) {
				ToastUtils.show(fragment.getActivity(), error);
			}
		}
	}

	static class HotMonthReloadClick implements View.OnClickListener {
		private final HotMonthFragment fragment;

		HotMonthReloadClick(HotMonthFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.loadFirstPage();
		}
	}
}
