/*
 * Shows the message list inside a fragment, with the same refresh, load-more, clear and delete
 * flow as the activity version. The request tasks, URLs and views are created in
 * onActivityCreated, because they need the host activity and the fragment's inflated view; they
 * stay null until then. The token is read from UserSession on every request rather than kept in a
 * field. Clearing is started from a button found in the host activity's layout, not in the
 * fragment's own view.
 */
package com.galnovex.ism;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.adapter.FragmentMessageAdapter;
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

public class MessageFragment extends Fragment implements IOnLoadMoreListener,
		IOnRefreshListener {
	final static String TAG = MessageFragment.class.getName();
	/**
	 * 通知数据列表
	 */
	List messages = new ArrayList();
	FragmentMessageAdapter adapter;
	RefreshListView listView;
	/**
	 * 刷新时历史记录显示条数
	 */
	int refreshSize = 10;
	/**
	 * 每次加载更多时历史记录显示条数
	 */
	int loadMoreSize = 10;
	/**
	 * 刷新加载显示layout
	 */
	View loadingView;
	/**
	 * 无网络layout
	 */
	View noNetworkView;
	/**
	 * 加载时间
	 */
	String loadTime;
	/**
	 * 当前加载方式，0 为刷新，1 为加载更多
	 */
	int loadMode;
	/**
	 * 刷新地址
	 */
	private String refreshUrl;
	/**
	 * 加载更多地址
	 */
	private String loadMoreUrl;
	/**
	 * 清空通知地址
	 */
	private String clearUrl;
	/**
	 * 重新加载按钮
	 */
	private View reloadView;
	/**
	 * 顶部清空按钮
	 */
	private View cleanButton;

	String appKey;
	private String userId;
	/**
	 * All five request tasks stay null until onActivityCreated assigns them, so no load may run
	 * earlier.
	 */
	private RequestTask2 loadRequest ;
	private RequestTask2 refreshRequest;
	private RequestTask2 loadMoreRequest;
	private RequestTask2 clearRequest;
	private RequestTask2 deleteRequest;
	/**
	 * Shared by load, refresh, load-more and clear; each caller sets url just before executing.
	 */
	private RequestTask loader = new RequestTask(1);
	/**
	 * Kept apart from loader so a delete does not overwrite its url.
	 */
	private RequestTask deleteLoader = new RequestTask(0);
	
	ProgressDialog progressDialog;
	
	public static int themeResId = R.style.MyTheme;

	/**
	 * Hides the list while loading; nothing in this method makes it visible again.
	 */
	final void loadMessages() {
		
		loadingView.setVisibility(View.VISIBLE);
		noNetworkView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			CommonSearchVO vo = new CommonSearchVO();
			vo.setSize(refreshSize);
			String json = JsonUtil.toJson(vo);
			// 异步加载数据
			loader.url = refreshUrl;
			// The token is read fresh from the session on every request.
			loader.execute(loadRequest, json, true, UserSession.getToken());

		} else {
			ToastUtils.show(getActivity(), getString(R.string.common_network_error_hint));
			// 视图
			listView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);

		}

	}

	/**
	 * Mode 0 stamps the refresh header with the current time, mode 1 ends load-more with false,
	 * and other values close nothing.
	 */
	final void finishLoading() {
		switch (loadMode) {
		case 0:
			String time = TimeUtil.getCurrentTime();
			listView.onRefreshComplete(time);
			break;
		case 1:
			listView.onLoadMoreComplete(false);
			break;
		default:
			break;
		}
	}

	/**
	 * 加载更多
	 */
	@Override
	public void OnLoadMore() {
		Log.e(TAG, "onLoadMore: url = " + loadMoreUrl);
		CommonSearchVO vo = new CommonSearchVO();
		vo.setSize(loadMoreSize);
		// With 10 messages held, the request asks for index 10 and size 10.
		vo.setIndex(messages.size());
		vo.setLoadtime(loadTime);
		String json = JsonUtil.toJson(vo);
		// Set before the request starts so the callback and finishLoading see the right mode.
		loadMode = 1;
		loader.url = loadMoreUrl;
		loader.execute(loadMoreRequest, json, true, UserSession.getToken());
	}

	/**
	 * 刷新
	 */
	@Override
	public void OnRefresh() {
		// Asks for the first page again, sending only the size.
		CommonSearchVO vo = new CommonSearchVO();
		vo.setSize(refreshSize);
		String json = JsonUtil.toJson(vo);
		loadMode = 0;
		Log.e(TAG, "refreshUrl: url = " + refreshUrl);
		loader.url = refreshUrl;
		loader.execute(refreshRequest, json, true, UserSession.getToken());
	}

	/**
	 * 清空所有通知
	 */
	public void clearAllMessages() {
		// No adapter or no rows means a hint and no request.
		if (adapter == null || adapter.getCount() == 0) {
			ToastUtils.show(getActivity(), getString(R.string.error_hint_no_data));
			return;
		}
		Log.e(TAG, "clearAllMessages: url = " + clearUrl);
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			List<DynamicVO> msgs = adapter.items;
			// Joins the message keys with commas and no trailing comma: keys a, b, c give "a,b,c".
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < msgs.size(); i++) {
				sb.append(msgs.get(i).getPkofmessage());
				if (i < msgs.size() - 1)
					sb.append(",");
			}
			if (sb.toString() == null || "".equals(sb.toString().trim()))
				return;
			// The dialog cannot be cancelled by the user, so it stays up until other code
			// dismisses it.
			progressDialog.show();
			loader.url = clearUrl;
			loader.params.put("pkofmessages", sb.toString());
			// The keys travel as the pkofmessages parameter rather than a JSON body.
			loader.execute(clearRequest, true, UserSession.getToken());
		} else {
			ToastUtils.show(getActivity(), getString(R.string.common_network_error_hint));
		}
	}

	public void deleteMessage(String tag) {
		// The user id is read again here instead of using the userId field.
		String url = UrlBuilder.deleteMessageUrl(
				String.valueOf(DeviceUtil.getUserId(getActivity())), appKey, tag);
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			deleteLoader.url = url;
			deleteLoader.execute(deleteRequest, true, UserSession.getToken());
		} else {
			ToastUtils.show(getActivity(), getString(R.string.common_network_error_hint));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		// Only inflates; view lookups wait for onActivityCreated, where getView is available.
		View view = inflater.inflate(R.layout.tab_message, container, false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//init request
		loadRequest = new RequestTask2(getActivity(), new MessageFragmentLoadCallback(this),ServerConfig.getInstance());
		refreshRequest = new RequestTask2(getActivity(), new MessageFragmentUpdateCallback(this, 0),ServerConfig.getInstance());
		loadMoreRequest = new RequestTask2(getActivity(), new MessageFragmentUpdateCallback(this, 1),ServerConfig.getInstance());
		clearRequest = new RequestTask2(getActivity(), new MessageFragmentActionCallback(this, 1),ServerConfig.getInstance());
		deleteRequest = new RequestTask2(getActivity(), new MessageFragmentActionCallback(this, 2),ServerConfig.getInstance());
		appKey = UserSession.getToken();
		userId = String.valueOf(DeviceUtil.getUserId(getActivity()));
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.waiting));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		
		listView = (RefreshListView) getView().findViewById(R.id.message_listview);
		loadingView = getView().findViewById(R.id.layout_data_loading);
		loadingView.setVisibility(View.VISIBLE);
		noNetworkView = getView().findViewById(R.id.ll_no_network);
		reloadView = getView().findViewById(R.id.reload_layout_btn);
		// Looked up in the host activity's view tree, so that layout must contain clean_btn or the
		// listener call below fails.
		cleanButton = getActivity().findViewById(R.id.clean_btn);

		// init urls
		refreshUrl = UrlBuilder.messageListUrl(userId, appKey);
		loadMoreUrl = UrlBuilder.messageLoadMoreUrl(userId, appKey);
		clearUrl = UrlBuilder.clearMessagesUrl(userId, appKey);

		// Views and URLs are all assigned above, which this call needs.
		loadMessages();

		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);

		reloadView.setOnClickListener(new MessageFragmentReloadClickListener(this));
		
		cleanButton.setOnClickListener(new MessageFragmentCleanClickListener(this));
	}
	@Override
	public void onResume() {
		super.onResume();
		// 重新加载数据
		loadMessages();
	}


	/**
	 * 第一页：换上新的列表
	 */
	static class MessageFragmentLoadCallback implements RequestTask2.RequestTaskListener2 {
		private final MessageFragment fragment;

		MessageFragmentLoadCallback(MessageFragment fragment) {
			this.fragment = fragment;
		}

		public void onStart() {
		}

		public void onSuccess(String result) {
			if (!fragment.isAdded()) {
				return;
			}
			JSONObject reply = JSON.parseObject(result);
			fragment.messages = reply.getJSONArray("datas").toJavaList(DynamicVO.class);
			fragment.adapter = new FragmentMessageAdapter(fragment.getActivity(), fragment.messages,
					new MessageDeleteClickListener(fragment));
			fragment.listView.setAdapter(fragment.adapter);
			fragment.loadTime = reply.getString("loadtime");
			fragment.loadingView.setVisibility(View.GONE);
			fragment.listView.setVisibility(View.VISIBLE);
		}

		public void onSessionInvalid(String info) {
			onFailure(fragment.getString(R.string.common_session_invalid));
		}

		public void onFailure(String error) {
			if (!fragment.isAdded()) {
				return;
			}
			fragment.loadingView.setVisibility(View.GONE);
			fragment.noNetworkView.setVisibility(View.VISIBLE);
			if (fragment.getActivity() != null) {
				ToastUtils.show(fragment.getActivity(), error);
			}
		}
	}

	/**
	 * 刷新（loadMode 0）换掉列表，加载更多（loadMode 1）接在后面
	 */
	static class MessageFragmentUpdateCallback implements RequestTask2.RequestTaskListener2 {
		private final MessageFragment fragment;
		private final int mode;

		MessageFragmentUpdateCallback(MessageFragment fragment, int mode) {
			this.fragment = fragment;
			this.mode = mode;
		}

		public void onStart() {
		}

		public void onSuccess(String result) {
			if (!fragment.isAdded()) {
				return;
			}
			fragment.loadMode = mode;
			JSONObject reply = JSON.parseObject(result);
			List<DynamicVO> page = reply.getJSONArray("datas").toJavaList(DynamicVO.class);
			if (fragment.loadMode == 0) {
				fragment.messages.clear();
				fragment.loadTime = reply.getString("loadtime");
			}
			fragment.messages.addAll(page);
			fragment.adapter.notifyDataSetChanged();
			fragment.finishLoading();
		}

		public void onSessionInvalid(String info) {
			onFailure(fragment.getString(R.string.common_session_invalid));
		}

		public void onFailure(String error) {
			if (!fragment.isAdded()) {
				return;
			}
			fragment.loadMode = mode;
			fragment.finishLoading();
			if (fragment.getActivity() != null) {
				ToastUtils.show(fragment.getActivity(), error);
			}
		}
	}

	/**
	 * 清空（action 1）或删除一条（action 2）之后：清空的列表变空，删除后重新加载
	 */
	static class MessageFragmentActionCallback implements RequestTask2.RequestTaskListener2 {
		private final MessageFragment fragment;
		private final int action;

		MessageFragmentActionCallback(MessageFragment fragment, int action) {
			this.fragment = fragment;
			this.action = action;
		}

		public void onStart() {
		}

		public void onSuccess(String result) {
			if (!fragment.isAdded()) {
				return;
			}
			fragment.progressDialog.dismiss();
			if (action == 1) {
				fragment.messages.clear();
				fragment.adapter.notifyDataSetChanged();
			} else {
				ToastUtils.show(fragment.getActivity(), fragment.getString(R.string.message_deleted));
				fragment.loadMessages();
			}
		}

		public void onSessionInvalid(String info) {
			onFailure(fragment.getString(R.string.common_session_invalid));
		}

		public void onFailure(String error) {
			if (!fragment.isAdded()) {
				return;
			}
			fragment.progressDialog.dismiss();
			if (fragment.getActivity() != null) {
				ToastUtils.show(fragment.getActivity(), error);
			}
		}
	}

	/**
	 * 删除一行消息（按钮的 tag 是消息主键）
	 */
	static class MessageDeleteClickListener implements View.OnClickListener {
		private final MessageFragment fragment;

		MessageDeleteClickListener(MessageFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.deleteMessage((String) v.getTag());
		}
	}

	static class MessageFragmentReloadClickListener implements View.OnClickListener {
		private final MessageFragment fragment;

		MessageFragmentReloadClickListener(MessageFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.loadMessages();
		}
	}

	static class MessageFragmentCleanClickListener implements View.OnClickListener {
		private final MessageFragment fragment;

		MessageFragmentCleanClickListener(MessageFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.clearAllMessages();
		}
	}
}
