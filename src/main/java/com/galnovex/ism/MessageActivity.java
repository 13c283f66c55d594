/*
 * Shows the signed-in user's message list in an action-bar activity backed by a pull-to-refresh
 * list. onCreate reads the app key, token and user id from the session, builds the list, load-more
 * and clear URLs from them, then calls loadMessages; onResume calls loadMessages again each time
 * the activity returns. Refresh and load-more both run through the shared loader with
 * refreshRequest, and loadMode records which one ran so finishLoading can close the matching list
 * indicator. Clearing sends every shown message key in one request, while a single delete builds
 * its own URL and runs on a separate loader.
 */
package com.galnovex.ism;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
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

public class MessageActivity extends SherlockActivity implements RefreshListView.IOnLoadMoreListener,RefreshListView.IOnRefreshListener {

	static final String TAG = MessageActivity.class.getName();

	/**
	 * Applied in onCreate before the layout is set; being public and static, a change here affects
	 * every later instance.
	 */
	public static int themeResId = R.style.MyTheme;
	
	private ISMApplication app;
	
	private MenuItem clearMenuItem;
	
	/**
	 * Only its size is read here: it becomes the index of the next load-more request.
	 */
	List messages = new ArrayList();
	
	MessageAdapter adapter;
	
	RefreshListView listView;
	
	int refreshSize = 10;

	int loadMoreSize = 10;

	View emptyView;

	View loadingView;

	View noNetworkView;

	/**
	 * Sent unchanged as the load time of every load-more request.
	 */
	String loadTime;
	
	/**
	 * Set to 0 by OnRefresh and to 1 by OnLoadMore before the request starts, and by each reply's
	 * callback to its own kind; finishLoading reads it to pick which list indicator to close.
	 */
	int loadMode ;
	
	private View reloadView ;
	
	private String refreshUrl;

	private String loadMoreUrl;
	
	private String clearUrl;

	String appKey;
	
	private String token;
	
	private String userId;
	
	private View gotoAllView;
	
	ActionBar actionBar;
	
	ProgressDialog progressDialog;

	/**
	 * Used only by loadMessages, the full-screen first load.
	 */
	private RequestTask2 loadRequest = new RequestTask2(this, new MessageLoadCallback(this),
			ServerConfig.getInstance());
	
	/**
	 * One task serves load, refresh, load-more and clear, and holds a single url, so every caller
	 * sets url just before executing.
	 */
	private RequestTask loader = new RequestTask(1);
	
	/**
	 * Shows the loading view first, then either starts the request with the list visible or,
	 * offline, leaves only the no-network view showing.
	 */
	final void loadMessages() {
		loadingView.setVisibility(View.VISIBLE);
		noNetworkView.setVisibility(View.GONE);
		if(NetworkUtil.isNetworkAvailable(this)){
			
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			
			// Only the size is set, so the request carries no index or load time and asks for the
			// first refreshSize messages.
			CommonSearchVO vo = new CommonSearchVO();
			vo.setSize(refreshSize);
			
			String json = JsonUtil.toJson(vo);
			// 异步加载数据
			loader.url=refreshUrl;
			loader.execute(loadRequest, json,true,token);
			
		}else{
			ToastUtils.show(this,getString(R.string.common_network_error_hint));
			
			//视图
			listView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			
		}
	
	}
	
	/**
	 * Refresh and load-more each have their own task, whose callback knows its kind.
	 */
	private RequestTask2 refreshRequest = new RequestTask2(this, new MessageUpdateCallback(
			this, 0), ServerConfig.getInstance());
	private RequestTask2 loadMoreRequest = new RequestTask2(this, new MessageUpdateCallback(
			this, 1), ServerConfig.getInstance());
		/**
		 * Requests the next page after what is already held.
		 */
		@Override
		public void OnLoadMore() {
			Log.e(TAG, "onLoadMore: url = " + loadMoreUrl);
			CommonSearchVO vo = new CommonSearchVO();
			vo.setSize(loadMoreSize);
			// With 10 messages held, the body carries index 10 and size 10.
			vo.setIndex(messages.size());
			vo.setLoadtime(loadTime);
			String json = JsonUtil.toJson(vo);
			loadMode = 1;
			loader.url = loadMoreUrl;
			loader.execute(loadMoreRequest, json,true, token);
		}
		
		
		/**
		 * Mode 0 stamps the refresh header with the current time, mode 1 ends load-more with
		 * false, and any other value closes nothing.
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
		 * Needs actionBar assigned first, which onCreate does just before calling this.
		 */
		private void setupActionBar() {
			actionBar.setTitle(R.string.page_actionbar_title_message_1);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
		}

		/**
		 * Asks for the first page again, with no index or load time.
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
		 * 清空所有通知
		 */
		public void clearAllMessages(){
			// An empty or missing adapter ends here with a hint and no request.
			if(adapter == null || adapter.getCount() == 0){
				ToastUtils.show(this,getString(R.string.error_hint_no_data));
				return;
			}
            Log.e(TAG, "clearAllMessages: url = " + clearUrl);
			if (NetworkUtil.isNetworkAvailable(this)) {
				// Keys are joined with commas and no trailing comma: three messages with keys a,
				// b, c give "a,b,c".
				List<DynamicVO> msgs = adapter.items;
				StringBuilder sb  = new StringBuilder();
				for (int i = 0; i < msgs.size(); i++) {
					sb.append(msgs.get(i).getPkofmessage());
					if(i < msgs.size()-1)
					sb.append(",");
				}
				
				if(sb.toString() == null || "".equals(sb.toString().trim()))
					 return;
				// The dialog cannot be cancelled, so it stays up until other code dismisses it.
				progressDialog.show();  
				loader.url=clearUrl;
				loader.params.put("pkofmessages", sb.toString());
				// Sent with execute rather than executeWithBody: the keys travel as the
				// pkofmessages parameter, not as a JSON body.
				loader.execute(clearRequest, true, token);
			} else {
				ToastUtils.show(this,getString(R.string.common_network_error_hint));
			}
		}
		
		/**
		 * Both tasks share one callback class and differ only in its second argument.
		 */
		private RequestTask2 clearRequest = new RequestTask2(this, new MessageActionCallback(this, 1), ServerConfig.getInstance());
		private RequestTask2 deleteRequest = new RequestTask2(this, new MessageActionCallback(this, 2), ServerConfig.getInstance());
		/**
		 * A separate task, so a delete does not overwrite the url held by loader.
		 */
		private RequestTask deleteLoader = new RequestTask(0);
		
		/**
		 * The URL is built on each call from the user id, app key and the given tag.
		 */
		public void deleteMessage(String tag){
			String url = UrlBuilder.deleteMessageUrl(String.valueOf(DeviceUtil.getUserId(this)), appKey, tag);
			if (NetworkUtil.isNetworkAvailable(this)) {
				deleteLoader.url=url;
				deleteLoader.execute(deleteRequest, true, token);
			} else {
				ToastUtils.show(this,getString(R.string.common_network_error_hint));
			}
		}
		
	/**
	 * setTheme must run before setContentView, and every view and URL must be assigned before
	 * loadMessages touches them.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setTheme(themeResId);
		this.setContentView(R.layout.message_list);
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
		listView = (RefreshListView) this.findViewById(R.id.message_listview);
		emptyView = this.findViewById(R.id.layout_dataempty);
		emptyView.setVisibility(View.GONE);
		((TextView)emptyView.findViewById(R.id.empty_tip)).setText(R.string.page_hint_no_message);
		loadingView = this.findViewById(R.id.fullscreen_loading);
		loadingView.setVisibility(View.VISIBLE);
		noNetworkView = this.findViewById(R.id.ll_no_network);
		reloadView = this.findViewById(R.id.reload_layout_btn);
		gotoAllView = this.findViewById(R.id.goto_allmessage_rl);
		
		gotoAllView.setOnClickListener(new GotoAllMessageClickListener(this));
		
		//init urls
		refreshUrl = UrlBuilder.messageListUrl(userId, appKey);
		loadMoreUrl = UrlBuilder.messageLoadMoreUrl(userId, appKey);
		clearUrl = UrlBuilder.clearMessagesUrl(userId, appKey); 
		
		// The list listeners are attached only after this first load has started.
		loadMessages();
		
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		
		reloadView.setOnClickListener(new MessageReloadClickListener(this));
		app.addActivity(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 4 is the id onOptionsItemSelected matches to clear all messages.
		clearMenuItem = menu.add(0, 4, 1, R.string.btn_clear_all);
		clearMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the items handled here; other ids take the superclass answer.
		boolean flag = true;

		switch (item.getItemId()) {
		case 4:
			this.clearAllMessages();
			break;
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
	
	@Override
	public void onResume() {
		// Reloads the first page each time the activity comes to the foreground.
		super.onResume();
		getSupportActionBar().show();
		//重新加载数据
		loadMessages();
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	

	/**
	 * 第一页：换上新的列表，没有消息时显示空页面
	 */
	static class MessageLoadCallback implements RequestTask2.RequestTaskListener2 {
		final MessageActivity activity;

		MessageLoadCallback(MessageActivity activity) {
			this.activity = activity;
		}

		public void onStart() {
		}

		public void onSuccess(String result) {
			JSONObject reply = JSON.parseObject(result);
			activity.messages = reply.getJSONArray("datas").toJavaList(DynamicVO.class);
			activity.adapter = new MessageAdapter(activity, activity.messages, new MessageDeleteClickListener(activity));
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
	static class MessageUpdateCallback implements RequestTask2.RequestTaskListener2 {
		private final MessageActivity activity;
		private final int mode;

		MessageUpdateCallback(MessageActivity activity, int mode) {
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
				activity.adapter = new MessageAdapter(activity, activity.messages, new MessageDeleteClickListener(activity));
				activity.listView.setAdapter(activity.adapter);
			}
			activity.adapter.notifyDataSetChanged();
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
	 * 清空（action 1）或删除一条（action 2）之后：清空的列表变空，删除后重新加载
	 */
	static class MessageActionCallback implements RequestTask2.RequestTaskListener2 {
		private final MessageActivity activity;
		private final int action;

		MessageActionCallback(MessageActivity activity, int action) {
			this.activity = activity;
			this.action = action;
		}

		public void onStart() {
		}

		public void onSuccess(String result) {
			activity.progressDialog.dismiss();
			if (action == 1) {
				activity.messages.clear();
				activity.adapter.notifyDataSetChanged();
				activity.emptyView.setVisibility(View.VISIBLE);
			} else {
				ToastUtils.show(activity, activity.getString(R.string.message_deleted));
				activity.loadMessages();
			}
		}

		public void onSessionInvalid(String info) {
			onFailure(activity.getString(R.string.common_session_invalid));
		}

		public void onFailure(String error) {
			activity.progressDialog.dismiss();
			ToastUtils.show(activity, error);
		}
	}

	/**
	 * 删除一行消息（按钮的 tag 是消息主键）
	 */
	static class MessageDeleteClickListener implements View.OnClickListener {
		private final MessageActivity activity;

		MessageDeleteClickListener(MessageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.deleteMessage((String) v.getTag());
		}
	}

	/**
	 * 全部消息：消息历史页
	 */
	static class GotoAllMessageClickListener implements View.OnClickListener {
		private final MessageActivity activity;

		GotoAllMessageClickListener(MessageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, MessageHistoryActivity.class));
			activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
		}
	}

	static class MessageReloadClickListener implements View.OnClickListener {
		private final MessageActivity activity;

		MessageReloadClickListener(MessageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.loadMessages();
		}
	}
}
