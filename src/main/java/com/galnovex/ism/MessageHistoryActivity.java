/*
 * Shows the user's message history with a pull-to-refresh list, loading pages the same way as the
 * live message list but from the history URLs. onCreate caches the app key, token and user id,
 * builds the history list and load-more URLs, and starts the first load; unlike the live list,
 * onResume does not reload. Refresh and load-more share one loader, each with its own request
 * task, with loadMode telling finishLoading which list indicator to close. Rows are clickable, and the menu
 * offers only the home button.
 */
package com.galnovex.ism;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galnovex.ism.adapter.MessageAdapter;
import com.galnovex.ism.app.ISMApplication;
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
import com.galnovex.ism.vo.CommonSearchVO;
import com.galnovex.ism.vo.DynamicVO;

import java.util.ArrayList;
import java.util.List;

public class MessageHistoryActivity extends SherlockActivity implements RefreshListView.IOnLoadMoreListener, RefreshListView.IOnRefreshListener {

	final static String TAG = MessageHistoryActivity.class.getName();
	
	public static int themeResId = R.style.MyTheme;
	
	private ISMApplication app;
	
	List messages = new ArrayList();
	
	MessageAdapter adapter;
	
	RefreshListView listView;
	
	int refreshSize = 10;

	int loadMoreSize = 10;

	View emptyView;

	View loadingView;

	View noNetworkView;

	String loadTime;
	
	int loadMode ;
	
	private View reloadButton ;
	
	private String refreshUrl;

	private String loadMoreUrl;
	
	String appKey;

	/**
	 * Read once in onCreate and reused for every request, so a token changed later in the session
	 * is not picked up here.
	 */
	private String token;
	private String userId;

	ActionBar actionBar;
	
	private ProgressDialog progressDialog;

	/**
	 * Used only by loadMessages, the first full-screen load.
	 */
	private RequestTask2 loadRequest = new RequestTask2(this, new MessageHistoryLoadCallback(this),
			ServerConfig.getInstance());
	/**
	 * Shared by the first load, refresh and load-more; each sets url just before executing.
	 */
	private RequestTask loader = new RequestTask(1);
	/**
	 * Shows the loading view, then either starts the request with the list visible or, offline,
	 * leaves only the no-network view showing.
	 */
	final void loadMessages() {
		
		loadingView.setVisibility(View.VISIBLE);
		noNetworkView.setVisibility(View.GONE);
		if(NetworkUtil.isNetworkAvailable(this)){
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			CommonSearchVO vo = new CommonSearchVO();
			// Only the size is sent, so the first refreshSize history entries are requested.
			vo.setSize(refreshSize);
			
			String json = JsonUtil.toJson(vo);
			// 异步加载数据
			loader.url=refreshUrl;
			loader.execute(loadRequest, json,true,token);
			
		}else{
			ToastUtils.show(this,getString(R.string.common_network_error_hint));
			listView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			
		}
	
	}
	
	/**
	 * Refresh and load-more each have their own task, whose callback sets loadMode to its kind.
	 */
	private RequestTask2 refreshRequest = new RequestTask2(this, new MessageHistoryUpdateCallback(
			this, 0), ServerConfig.getInstance());
	private RequestTask2 loadMoreRequest = new RequestTask2(this, new MessageHistoryUpdateCallback(
			this, 1), ServerConfig.getInstance());
	private RequestTask deleteLoader = new RequestTask(0);
	private RequestTask2 deleteRequest = new RequestTask2(this, new MessageHistoryActionCallback(this),
			ServerConfig.getInstance());
	
		/**
		 * Requests the page after what is already held.
		 */
		@Override
		public void OnLoadMore() {
			Log.e(TAG, "onLoadMore: url = " + loadMoreUrl);
			CommonSearchVO vo = new CommonSearchVO();
			vo.setSize(loadMoreSize);
			// With 10 entries held, the request carries index 10 and size 10, plus the stored load
			// time.
			vo.setIndex(messages.size());
			vo.setLoadtime(loadTime);
			String json = JsonUtil.toJson(vo);
			// Set before the request starts so finishLoading closes the load-more footer.
			loadMode = 1;
			loader.url = this.loadMoreUrl;
			loader.execute(loadMoreRequest, json,true, token);
		}
		
		
		/**
		 * Mode 0 stamps the refresh header with the current time, mode 1 ends load-more with
		 * false, and any other value does nothing.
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
		 * Needs actionBar assigned first; onCreate sets it just before this call.
		 */
		private void setupActionBar() {
			actionBar.setTitle(R.string.page_actionbar_title_history_message_1);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
		}

		/**
		 * Requests the first page again with no index or load time, and sets mode 0.
		 */
		@Override
		public void OnRefresh() {
			CommonSearchVO vo = new CommonSearchVO();
			vo.setSize(refreshSize);
			String json = JsonUtil.toJson(vo);
			loadMode = 0;
			Log.e(TAG, "refreshUrl: url = " + refreshUrl);
			loader.url=refreshUrl;
			loader.execute(refreshRequest, json,true, token);
		}
		
		
	/**
	 * setTheme must come before setContentView, and views and URLs must be set before loadMessages
	 * runs.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setTheme(themeResId);
		this.setContentView(R.layout.message_history_list);
		app = (ISMApplication) this.getApplication();
		appKey = UserSession.getToken();
		token = UserSession.getToken();
		userId = String.valueOf(DeviceUtil.getUserId(this));
		actionBar = getSupportActionBar();
		setupActionBar();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.waiting));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		listView = (RefreshListView) this.findViewById(R.id.message_history_listview);
		emptyView = this.findViewById(R.id.layout_dataempty);
		emptyView.setVisibility(View.GONE);
		((TextView)emptyView.findViewById(R.id.empty_tip)).setText(R.string.page_hint_no_message);
		loadingView = this.findViewById(R.id.fullscreen_loading);
		loadingView.setVisibility(View.VISIBLE);
		noNetworkView = this.findViewById(R.id.ll_no_network);
		reloadButton = this.findViewById(R.id.reload_layout_btn);
		
		//init urls
		refreshUrl = UrlBuilder.historyListUrl(userId, appKey);
		loadMoreUrl = UrlBuilder.historyLoadMoreUrl(userId, appKey);
		loadMessages();
		
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		reloadButton.setOnClickListener(new MessageHistoryReloadClickListener(this));
		listView.setOnItemClickListener(new MessageHistoryItemClickListener(this));
		app.addActivity(this);
	}
	
	/**
	 * Adds no items, so only the home button reaches onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the home button; any other id takes the superclass answer.
		boolean flag = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			this.overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}

		return flag;
	}
	
	/**
	 * Only re-shows the action bar; data is reloaded here only by pull-to-refresh or the reload
	 * button.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getSupportActionBar().show();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * 第一页：换上新的列表，没有消息时显示空页面
	 */
	static class MessageHistoryLoadCallback implements RequestTask2.RequestTaskListener2 {
		final MessageHistoryActivity activity;

		MessageHistoryLoadCallback(MessageHistoryActivity activity) {
			this.activity = activity;
		}

		public void onStart() {
		}

		public void onSuccess(String result) {
			JSONObject reply = JSON.parseObject(result);
			activity.messages = reply.getJSONArray("datas").toJavaList(DynamicVO.class);
			activity.adapter = new MessageAdapter(activity, activity.messages, null);
			activity.listView.setAdapter(activity.adapter);
			activity.loadTime = reply.getString("loadtime");
			activity.loadingView.setVisibility(View.GONE);
			if (activity.messages.isEmpty()) {
				activity.listView.setVisibility(View.GONE);
				activity.emptyView.setVisibility(View.VISIBLE);
			}
		}

		public void onSessionInvalid(String info) {
			onFailure(activity.getString(R.string.common_session_invalid));
		}

		public void onFailure(String error) {
			activity.loadingView.setVisibility(View.GONE);
			ToastUtils.show(activity, error);
		}
	}

	/**
	 * 刷新（loadMode 0）换掉列表，加载更多（loadMode 1）接在后面
	 */
	static class MessageHistoryUpdateCallback implements RequestTask2.RequestTaskListener2 {
		private final MessageHistoryActivity activity;
		private final int mode;

		MessageHistoryUpdateCallback(MessageHistoryActivity activity, int mode) {
			this.activity = activity;
			this.mode = mode;
		}

		public void onStart() {
		}

		public void onSuccess(String result) {
			activity.loadMode = mode;
			JSONObject reply = JSON.parseObject(result);
			List<DynamicVO> page = reply.getJSONArray("datas").toJavaList(DynamicVO.class);
			if (activity.loadMode == 0) {
				activity.messages.clear();
				activity.loadTime = reply.getString("loadtime");
			}
			activity.messages.addAll(page);
			if (activity.adapter == null) {
				activity.adapter = new MessageAdapter(activity, activity.messages, null);
				activity.listView.setAdapter(activity.adapter);
			} else {
				activity.adapter.notifyDataSetChanged();
			}
			activity.finishLoading();
		}

		public void onSessionInvalid(String info) {
			onFailure(activity.getString(R.string.common_session_invalid));
		}

		public void onFailure(String error) {
			activity.loadMode = mode;
			activity.finishLoading();
			ToastUtils.show(activity, error);
		}
	}

	/**
	 * 删除一条消息之后重新加载
	 */
	static class MessageHistoryActionCallback implements RequestTask2.RequestTaskListener2 {
		private final MessageHistoryActivity activity;

		MessageHistoryActionCallback(MessageHistoryActivity activity) {
			this.activity = activity;
		}

		public void onStart() {
		}

		public void onSuccess(String result) {
			activity.loadMessages();
		}

		public void onSessionInvalid(String info) {
			onFailure(activity.getString(R.string.common_session_invalid));
		}

		public void onFailure(String error) {
			ToastUtils.show(activity, error);
		}
	}

	static class MessageHistoryReloadClickListener implements View.OnClickListener {
		private final MessageHistoryActivity activity;

		MessageHistoryReloadClickListener(MessageHistoryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.loadMessages();
		}
	}

	/**
	 * 点开一条消息：有回答的打开回答，否则打开问题
	 */
	static class MessageHistoryItemClickListener implements AdapterView.OnItemClickListener {
		private final MessageHistoryActivity activity;

		MessageHistoryItemClickListener(MessageHistoryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			if (!(item instanceof DynamicVO)) {
				return;
			}
			DynamicVO message = (DynamicVO) item;
			Intent intent;
			if (message.getAnswer() != null) {
				intent = new Intent(activity, AnswerDetailActivity.class);
				intent.putExtra("answer_pk", message.getAnswer().getPkofanswer());
			} else {
				intent = new Intent(activity, QuestionViewActivity.class);
				intent.putExtra("ask_pk", message.getAsk().getPkofask());
				intent.putExtra("ask_title", message.getAsk().getAsktitle());
			}
			activity.startActivity(intent);
		}
	}
}
