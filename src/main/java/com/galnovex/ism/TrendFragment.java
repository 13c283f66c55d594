/*
 * Fragment that loads the user's trend list from the server, shows it in a list view, and opens a
 * trend's web page in TrendViewActivity when a row is tapped. onActivityCreated builds the request
 * callback and helper, looks up the views and starts loadTrends; the reload button runs loadTrends
 * again. A 200 response swaps in a new TrendAdapter over the parsed list, and image loading pauses
 * while the list flings.
 */
package com.galnovex.ism;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.galnovex.ism.adapter.TrendAdapter;
import com.galnovex.ism.net.RequestCallback;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.AppInfo;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.vo.ResponseVO;

import java.util.List;

public class TrendFragment extends Fragment {
	static final String TAG = TrendFragment.class.getName();
	View loadingView;
	View noNetworkView;
	private View reloadButton;
	ListView listView;
	TrendAdapter trendAdapter;
	private String userId;
	private String serverId;
	View contentView;

	/**
	 * Last parsed trend list; the item click handler reads each row's pageurl from it.
	 */
	List trends;

	private RequestTask2 requestHelper;
	private RequestTask requestManager = new RequestTask(0);

	/**
	 * Display options from AppInfo, handed to each TrendAdapter.
	 */
	DisplayImageOptions imageLoader;

	/**
	 * Passed to PauseOnScrollListener: image loading keeps running during a normal scroll and
	 * pauses during a fling.
	 */
	private boolean pauseOnScroll = false;
	private boolean pauseOnFling = true;

	/**
	 * onActivityCreated must have set requestHelper and the views first. A blank user id shows a
	 * toast and stops. With no network it hides the list and shows the no-network view. Otherwise
	 * the request runs without the helper's progress dialog, and the loading view stays up until a
	 * 200 response brings a list.
	 */
	final void loadTrends() {
		if (userId == null || "".equals(userId.trim())) {
			ToastUtils.show(getActivity(), "user_id is null");
			Log.d(TAG, this.getString(R.string.common_network_error_hint));
			contentView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			return;
		}
		// The URL carries the device id, the user id and the server id; the session token is
		// passed with the request.
		String url = UrlBuilder.getTrendListUrl(String.valueOf(DeviceUtil
				.getDeviceId(this.getActivity())), userId, serverId);
		loadingView.setVisibility(View.VISIBLE);
		noNetworkView.setVisibility(View.GONE);

		boolean networkOk = NetworkUtil.isNetworkAvailable(this.getActivity());
		if (networkOk) {
			contentView.setVisibility(View.VISIBLE);
			requestHelper.setShowProgress(false);
			requestManager.url = url;

			requestManager.execute(requestHelper, true, UserSession.getToken());
		} else {
			ToastUtils.show(this.getActivity(), this
					.getString(R.string.common_network_error_hint));
			contentView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
	}

	private void setupScrollListener() {
		PauseOnScrollListener listener = new PauseOnScrollListener(
				ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
		listView.setOnScrollListener(listener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Handles only 200, 500 and -1. On 200, a null list leaves the views as they are. The
		// error codes show a toast with the server message, skipped when the fragment is no longer
		// attached to an activity.
		RequestCallback requestCallback = new RequestCallback() {
			@Override
			public void callback(ResponseVO responseVO) {
				int stateCode = responseVO.getStateCode();
				Log.d(TAG, "Get Trend Result");
				switch (stateCode) {
				case 200:
					List trendList = JsonUtil.parseTrendList(responseVO
							.getResultValue());
					if (trendList != null) {
						trends = trendList;
						trendAdapter = new TrendAdapter(
								TrendFragment.this, trendList,
								imageLoader, userId, serverId);
						listView.setAdapter(trendAdapter);
						contentView.setVisibility(View.VISIBLE);
						noNetworkView.setVisibility(View.GONE);
						loadingView.setVisibility(View.GONE);
					}
					break;
				case 500:
					if (getActivity() == null) break;
					Toast.makeText(getActivity().getBaseContext(),
							responseVO.getStateMessage(), Toast.LENGTH_SHORT)
							.show();
					break;
				case -1:
					if (getActivity() == null) break;
					Toast.makeText(getActivity().getBaseContext(),
							responseVO.getStateMessage(), Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		};
		// Built here instead of as a field because it needs the host activity, which getActivity()
		// returns only after the fragment is attached.
		requestHelper = new RequestTask2(this.getActivity(),
				requestCallback, ServerConfig.getInstance());

		this.userId = UserSession.getUserId();
		serverId = UserSession.getServerId();
		imageLoader = AppInfo.getImageOptions();
		loadingView = getView().findViewById(R.id.layout_data_loading);
		loadingView.setVisibility(View.VISIBLE);
		listView = (ListView) getView().findViewById(R.id.home_trends_listView);
		noNetworkView = getView().findViewById(R.id.ll_no_network);
		// contentView and listView are the same view, found by the same id.
		contentView = getView().findViewById(R.id.home_trends_listView);
		reloadButton = getView().findViewById(R.id.reload_layout_btn);
		loadTrends();
		setupScrollListener();
		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View view, int paramAnonymousInt, long paramAnonymousLong)
			{
				// 打开动态的页面
				Intent intent = new Intent(getActivity(), TrendViewActivity.class);
				// Each trend is read as a fastjson JSONObject, and its pageurl is passed under
				// html_page_url, the key TrendViewActivity reads. The row position indexes trends
				// directly.
				intent.putExtra("html_page_url", ((com.alibaba.fastjson.JSONObject) trends.get(paramAnonymousInt)).getString("pageurl"));
				startActivity(intent);
			}
		});
		reloadButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadTrends();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab_trend, container, false);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
