/*
 * Lets the user find community users by name. onCreate builds one users URL from the app version
 * and user pk, and loadList sends a JSON CommonSearchVO for index 0 to it. Later requests use the
 * same URL with the keyword typed in keywordInput: pull-to-refresh, every text change and every
 * onResume ask for index 0 again, while load-more asks from index userAdapter.getCount().
 * SearchUsersLoadCallback replaces userList and its subclass SearchUsersUpdateCallback appends to
 * it; both keep one FollowersAdapter over userList and set loadMode so onLoadComplete resets the
 * header or the footer. The loadTime of each reply is sent with the next load-more.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.adapter.FollowersAdapter;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestCallback;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.AppInfo;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ParserFactory;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.RefreshListView;
import com.galnovex.ism.vo.CommonSearchVO;
import com.galnovex.ism.vo.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注用户搜索界面.
 */
public class SearchUsersActivity extends Activity implements RefreshListView.IOnLoadMoreListener,
		RefreshListView.IOnRefreshListener {
	static final String TAG = SearchUsersActivity.class.getName();
	// Theme
	public static int theme = R.style.MyTheme;
	private ISMApplication application;
	/** 当前用户PK */
	String userPk;
	/**
	 * Image loader returned by AppInfo.getImageOptions in onCreate.
	 */
	DisplayImageOptions imageLoader;
	private String token;
	private String appVersion;
	/** 网络请求地址 */
	private String url;
	// View
	FollowersAdapter userAdapter;
	// View
	View loadingView;
	View noNetworkView;
	RefreshListView listView;
	View emptyView;
	private EditText keywordInput;
	private View reloadButton;
	// ActionBar
	private ActionBar actionBar;
	ProgressDialog progressDialog;
	/**
	 * The adapter is built once over this list, so callbacks change it in place and then call
	 * notifyDataSetChanged.
	 */
	List userList = new ArrayList();
	/**
	 * Page size for a first load or a refresh; load-more uses loadMoreSizeCount.
	 */
	int refreshSizeCount = 10;
	int loadMoreSizeCount = 10;
	/** 下拉刷新载入的时间. */
	String loadTime;

	/**
	 * 0 means refresh and 1 means load-more; the reply's callback sets it before calling
	 * onLoadComplete.
	 */
	int loadMode;
	private RequestTask listTask;
	RequestTask defaultTask = new RequestTask(0);

	public SearchUsersActivity() {
		// listTask carries every list request; its url is set again before each execute.
		this.listTask = new RequestTask(1);
	}
	// Callback for the first list load and for pull-to-refresh.
	private com.galnovex.ism.net.ResponseHandler refreshCallback = new com.galnovex.ism.net.ResponseHandler(this,
			new SearchUsersLoadCallback(this), ParserFactory.userListParser());

	// Callback for load-more.
	private com.galnovex.ism.net.ResponseHandler loadMoreCallback = new com.galnovex.ism.net.ResponseHandler(this,
			new SearchUsersUpdateCallback(this), ParserFactory.userListParser());

	/**
	 * Needs actionBar assigned first, which onCreate does just before calling it; the home icon is
	 * hidden and the up arrow shown.
	 */
	private void initActionBar() {
		actionBar.setTitle("关注社区用户");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	private void backToHome() {
		finish();
		Intent intent = new Intent(SearchUsersActivity.this, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 构造查询地址并发送请求.
	 */
	final void loadList() {
		// The first load sets only size and index 0, with no keyword or loadtime in the JSON
		// passed to the task.
		this.loadingView.setVisibility(View.VISIBLE);
		this.noNetworkView.setVisibility(View.GONE);
		boolean netIsAvailable = NetworkUtil.isNetworkAvailable(this);
		if (netIsAvailable) {
			this.emptyView.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
			CommonSearchVO condition = new CommonSearchVO();
			condition.setSize(this.refreshSizeCount);
			condition.setIndex(0);
			String conditionJson = JsonUtil.toJson(condition);
			listTask.url = this.url;
			this.listTask.execute(refreshCallback, conditionJson, true, token);
		} else {
			// Offline, only the no-network view stays visible, and its reload button calls this
			// method again.
			ToastUtils.show(this, getString(R.string.common_network_error_hint));
			this.listView.setVisibility(View.GONE);
			this.noNetworkView.setVisibility(View.VISIBLE);
			this.loadingView.setVisibility(View.GONE);
			this.emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载更多完成后更新UI. When onLoadMore & onRefresh complete.
	 */
	final void onLoadComplete() {
		// Refresh stamps the header with the current time; load-more resets the footer.
		switch (this.loadMode) {
		case 0:
			// 下拉刷新. 仅在：首次加载和手动下拉刷新时执行该动作.
			String refreshTime = com.galnovex.ism.util.TimeUtil.getCurrentTime();
			listView.onRefreshComplete(refreshTime);
			break;
		// Load more.
		case 1:
			listView.onLoadMoreComplete(false);
			break;
		}
	}

	/**
	 * 实现：上拉加载更多接口.
	 */
	@Override
	public void OnLoadMore() {
		// Relies on userAdapter, which exists once a first page has arrived. The index is the
		// number of rows already shown, so with 20 rows it asks for 10 users from index 20,
		// together with the loadTime of the last reply.
		Log.e(TAG, new StringBuilder().append("onLoadMore: url = ").append(url).toString());
		CommonSearchVO condition = new CommonSearchVO();
		condition.setSize(this.loadMoreSizeCount);
		condition.setIndex(userAdapter.getCount());
		condition.setKeyword(this.keywordInput.getText().toString());
		condition.setLoadtime(loadTime);
		String conditionJson = JsonUtil.toJson(condition);
		this.loadMode = 1;
		// Start task.
		this.listTask.url = this.url;
		this.listTask.execute(loadMoreCallback, conditionJson, true, token);
	}

	/**
	 * 实现：下拉刷新接口.
	 */
	@Override
	public void OnRefresh() {
		// Starts again from index 0 with the current keyword and no loadtime.
		CommonSearchVO condition = new CommonSearchVO();
		condition.setSize(this.refreshSizeCount);
		condition.setKeyword(this.keywordInput.getText().toString());
		condition.setIndex(0);
		String conditionJson = JsonUtil.toJson(condition);
		this.loadMode = 0;
		Log.e(TAG, new StringBuilder().append("refreshUrl: url = ").append(url).toString());
		// Start task
		this.listTask.url = url;
		this.listTask.execute(refreshCallback, conditionJson, true, token);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The URL must be built before loadList runs, and the keyword watcher is added after it.
		super.onCreate(savedInstanceState);
		setTheme(theme);
		setContentView(R.layout.search_users);
		this.application = ((ISMApplication) getApplication());
		this.userPk = UserSession.getUserId();
		this.token = UserSession.getToken();
		this.appVersion = String.valueOf(DeviceUtil.getAppVersion(this));
		this.imageLoader = AppInfo.getImageOptions();
		// ActionBar
		this.actionBar = getActionBar();
		initActionBar();
		// The dialog cannot be dismissed by back or by touching outside it.
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage(getString(R.string.processing));
		this.progressDialog.setCancelable(false);
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.loadingView = findViewById(R.id.fullscreen_loading);
		this.listView = ((RefreshListView) findViewById(R.id.users_list));
		this.emptyView = findViewById(R.id.layout_dataempty);
		this.emptyView.setVisibility(View.GONE);
		TextView emptyTip = (TextView) this.emptyView.findViewById(R.id.empty_tip);
		// Empty-view text set here in place of the layout's own.
		emptyTip.setText("无数据");

		this.loadingView = findViewById(R.id.fullscreen_loading);
		this.loadingView.setVisibility(View.VISIBLE);
		this.noNetworkView = findViewById(R.id.ll_no_network);
		this.reloadButton = findViewById(R.id.reload_layout_btn);
		this.keywordInput = ((EditText) findViewById(R.id.user_keyword));
		// Built once; the keyword and paging travel in the JSON condition rather than in the URL.
		this.url = UrlBuilder.buildUsersUrl(this.appVersion, this.userPk);// url
		this.loadList();
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		this.reloadButton.setOnClickListener(new SearchUsersReloadClickListener(this));
		// Item click.
		listView.setOnItemClickListener(new SearchUsersItemClickListener(this));
		// 用户姓名输入框监听.
		this.keywordInput.addTextChangedListener(new SearchUsersKeywordWatcher(this));
		application.registerActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.goback_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = true;
		switch (item.getItemId()) {
		// The up button closes this screen with a slide-back animation.
		case android.R.id.home:
			this.finish();
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
		case R.id.action_goback_home:
			backToHome();
			break;
		default:
			isHandled = super.onOptionsItemSelected(item);
			break;
		}
		return isHandled;
	}

	/**
	 * 显示ActionBar并刷新列表.
	 */
	@Override
	public void onResume() {
		// Runs after onCreate and on every return to this screen, each time asking for the list
		// again from index 0.
		super.onResume();
		getActionBar().show();
		OnRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * The first page of the users whose name holds the keyword. A reply is a page: datas (the
	 * users) and loadtime (sent back with the next load-more).
	 */
	static class SearchUsersLoadCallback extends RequestCallback {

		final SearchUsersActivity activity;

		SearchUsersLoadCallback(SearchUsersActivity activity) {
			this.activity = activity;
		}

		/** Whether the page replaces the rows shown: a first page does, a next page is appended. */
		boolean replaces() {
			return true;
		}

		@Override
		public void onSuccess(Object result) {
			// A replacing reply clears userList first; a loadtime that is missing is stored as
			// null.
			JSONObject page = (JSONObject) result;
			if (replaces()) {
				activity.userList.clear();
			}
			activity.userList.addAll(page.getJSONArray("datas").toJavaList(User.class));
			activity.loadTime = page.getString("loadtime");
			// The adapter is created only on the first reply that arrives; later replies just
			// notify it.
			if (activity.userAdapter == null) {
				activity.userAdapter = new FollowersAdapter(activity, activity.userList, activity.imageLoader);
				activity.listView.setAdapter(activity.userAdapter);
			}
			activity.userAdapter.notifyDataSetChanged();
			activity.loadingView.setVisibility(View.GONE);
			// The empty view follows the combined list, so an empty load-more page does not show
			// it while rows remain.
			activity.emptyView.setVisibility(activity.userList.isEmpty() ? View.VISIBLE : View.GONE);
			// loadMode follows the callback type, so onLoadComplete resets the part that matches
			// this reply.
			activity.loadMode = replaces() ? 0 : 1;
			activity.onLoadComplete();
		}

		@Override
		public void onFailure(String message) {
			// A failure keeps the rows shown, shows the message and still resets the header or
			// footer.
			ToastUtils.show(activity, message);
			activity.loadingView.setVisibility(View.GONE);
			activity.loadMode = replaces() ? 0 : 1;
			activity.onLoadComplete();
		}

		@Override
		public void onNetworkError() {
			// Reports a network error with the common hint text instead of a server message.
			onFailure(activity.getString(R.string.common_network_error_hint));
		}
	}

	/** Replies of load-more, which are appended to the rows shown. */
	static final class SearchUsersUpdateCallback extends SearchUsersLoadCallback {

		SearchUsersUpdateCallback(SearchUsersActivity activity) {
			super(activity);
		}

		@Override
		boolean replaces() {
			return false;
		}
	}

	static final class SearchUsersReloadClickListener implements View.OnClickListener {

		private final SearchUsersActivity activity;

		SearchUsersReloadClickListener(SearchUsersActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Retries the first load from the no-network view.
			activity.loadList();
		}
	}

	/** A user's row opens the person. */
	static final class SearchUsersItemClickListener implements OnItemClickListener {

		private final SearchUsersActivity activity;

		SearchUsersItemClickListener(SearchUsersActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Header and footer rows are not User objects and are ignored; a user opens
			// UserInfoActivity with its pk_user under "person_id".
			Object item = parent.getItemAtPosition(position);
			if (item instanceof User) {
				activity.startActivity(new Intent(activity, UserInfoActivity.class).putExtra(
						"person_id", ((User) item).getPk_user()));
			}
		}
	}

	/** Each change of the name searches again from the first page. */
	static final class SearchUsersKeywordWatcher implements TextWatcher {

		private final SearchUsersActivity activity;

		SearchUsersKeywordWatcher(SearchUsersActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Typing "abc" fires three refreshes, one for "a", "ab" and "abc".
			activity.OnRefresh();
		}
	}
}
