/*
 * Lists the persons a given user follows, loading pages from the server into a RefreshListView
 * that supports pull-to-refresh and load-more at the bottom. loadData and OnRefresh request a
 * first page of refreshPageSize rows from refreshUrl. OnLoadMore requests loadMorePageSize further
 * rows from loadMoreUrl, passing the number of rows shown and the loadtime from the last reply.
 * Both share one RequestTask whose url is switched before each execute. Their replies go to
 * callbacks that replace or append to items, put the total count in the title and end the list's
 * refresh or load-more state. Without network, loadData hides the list behind a no-network view
 * whose reload button calls it again.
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
import com.galnovex.ism.util.TaskConfig;
import com.galnovex.ism.util.TimeUtil;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.RefreshListView;
import com.galnovex.ism.vo.CommonSearchVO;
import com.galnovex.ism.vo.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的好友列表页面，支持下拉刷新和滚动到底部加载更多。
 * 
 * @see RefreshListView
 * 
 * 
 */
public class FollowingPersonsListActivity extends Activity implements RefreshListView.IOnLoadMoreListener,
		RefreshListView.IOnRefreshListener {

	/** 在实现类内定义自身类名(TAG)常量，为后面log中打印类名用 */
	static final String TAG = FollowingPersonsListActivity.class.getName();

	public static int themeResId = R.style.MyTheme;

	RefreshListView listView;

	/**
	 * Holds the image display options from AppInfo, which are handed to FollowersAdapter when it
	 * is built.
	 */
	DisplayImageOptions imageLoader;

	/** 数据适配器 */
	FollowersAdapter adapter;

	/** 列表数据 */
	List items = new ArrayList();
	/** 总记录数 */
	int personsCount;
	/** 指定刷新时载入的记录条数 */
	int refreshPageSize = 10;
	/** 刷新模式：0为下拉刷新，1为加载更多 */
	int loadMode;
	/** 指定滚动到最低时载入的记录条数 */
	int loadMorePageSize = 10;

	/**
	 * The empty view is shown only after a successful reply leaves items empty.
	 */
	View emptyView;
	View loadingView;
	/** 无网络时显示的页面 */
	View noNetworkView;
	/** 无网络时页面中刷新按钮 */
	private View reloadButton;

	String currentUserId;

	/** 页面主人id */
	private String personId;
	/** 页面主人名称，用于Actionbar标题 */
	private String personName;
	/** Actionbar显示标题 */
	private String title;

	/** 用户登录令牌 */
	private String token;

	/** 此次交互请求的设备id */
	private String deviceId;

	/** 加载数据截止时间 */
	String loadTime;

	/**
	 * refreshUrl and loadMoreUrl are built once in onCreate from the device id, the current user
	 * id and the page owner's id.
	 */
	private String refreshUrl;

	private String loadMoreUrl;

	/** 应用application，用于注册Activity */
	private ISMApplication app;

	/** 操作栏 */
	private ActionBar actionBar;
	private ProgressDialog progressDialog;

	/** 设置操作栏，包括标题和返回键 */
	private void setupActionBar() {
		actionBar.setTitle(title);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}
	
	/**
	 * The follow menu opens user search only when the network is up; otherwise it shows a toast
	 * and logs the same hint.
	 */
	private void openSearch(){
		if (!NetworkUtil.isNetworkAvailable(this)) {
			ToastUtils.show(this, getString(R.string.common_network_error_hint));
			Log.d(TAG, getString(R.string.common_network_error_hint));
		} else {
			Intent intent = new Intent(this, SearchUsersActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_enter, R.anim.fade_exit);
		}
	}
	
	/** 点击返回首页时执行跳转 */
	private void goBackHome() {
		finish();
		Intent intent = new Intent(FollowingPersonsListActivity.this, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * Called at first load, by the reload button and on every onResume. It always shows the
	 * loading view and hides the no-network view first; it does not set loadMode, because the
	 * callback sets it from its own kind.
	 */
	final void loadData() {
		loadingView.setVisibility(View.VISIBLE);
		noNetworkView.setVisibility(View.GONE);
		if (NetworkUtil.isNetworkAvailable(this)) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			CommonSearchVO cSearch = new CommonSearchVO();
			cSearch.setSize(refreshPageSize);
			// A search with only the size set (10) asks for the first page; OnLoadMore adds an
			// index and a loadtime to continue from there.
			String searchXml = JsonUtil.toJson(cSearch);
			request.url = refreshUrl;
			request.execute(refreshTask, searchXml, true, token);
		} else {
			ToastUtils.show(FollowingPersonsListActivity.this, getString(R.string.common_network_error_hint));
			listView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}
	}

	final void updatePersonsCount() {
		String personsTitle = getString(R.string.persons_count_show);
		// The string resource is a format pattern; personsCount fills its placeholder, and the
		// result replaces the title set in setupActionBar.
		actionBar.setTitle(String.format(personsTitle, personsCount));
	}

	/** 加载完成后结束列表的刷新或加载更多状态 */
	final void onLoadComplete() {
		// A loadMode of 0 ends a pull-to-refresh and stamps it with the current time, 1 ends a
		// load-more, and any other value does nothing.
		switch (loadMode) {
		case 0: {
			// This local variable shadows the field: it is only the time shown by the list, while
			// the field keeps the server's loadtime for the next load-more.
			String loadTime = TimeUtil.getCurrentTime();
			listView.onRefreshComplete(loadTime);
			break;
		}

		case 1:
			listView.onLoadMoreComplete(false);
			break;
		}
	}

	/**
	 * One RequestTask serves both refresh and load-more; its url is set right before each execute,
	 * so the url and the task passed must always be chosen together.
	 */
	private RequestTask request = new RequestTask(1);

	/**
	 * Both tasks use the same settings; only the callback type decides whether a reply replaces or
	 * appends the rows.
	 */
	private RequestTask2 refreshTask = new RequestTask2(this, new FollowingPersonsRefreshCallback(this),
			TaskConfig.followingPersonsSetting());

	private RequestTask2 loadMoreTask = new RequestTask2(this, new FollowingPersonsLoadMoreCallback(this),
			TaskConfig.followingPersonsSetting());

	/** 滚动到底端事件处理,加载更多 */
	@Override
	public void OnLoadMore() {
		Log.e(TAG, "onLoadMore: url = " + loadMoreUrl);
		CommonSearchVO cSearch = new CommonSearchVO();
		cSearch.setSize(loadMorePageSize);
		// The index is the number of rows already shown. After a first page of 10 rows the request
		// starts at index 10 and asks for 10 more, with loadtime repeating the value from the last
		// reply.
		cSearch.setIndex(adapter.getCount());
		cSearch.setLoadtime(loadTime);
		String searchXml = JsonUtil.toJson(cSearch);
		loadMode = 1;
		request.url = loadMoreUrl;
		request.execute(loadMoreTask, searchXml, true, token);
	}

	/** 下拉事件处理 ,刷新数据 */
	@Override
	public void OnRefresh() {
		// A refresh asks again for the first page, without index or loadtime; its reply clears
		// items before adding the new rows.
		CommonSearchVO cSearch = new CommonSearchVO();
		cSearch.setSize(refreshPageSize);
		String searchXml = JsonUtil.toJson(cSearch);
		loadMode = 0;
		Log.e(TAG, "refreshUrl: url = " + refreshUrl);
		request.url = refreshUrl;
		request.execute(refreshTask, searchXml, true, token);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(themeResId);

		setContentView(R.layout.following_persons_list);

		imageLoader = AppInfo.getImageOptions();

		app = (ISMApplication) getApplication();
		// 获取当前用户id（供服务器权限使用）
		currentUserId = UserSession.getUserId();

		// 获取用户登陆令牌（供服务器验证身份使用）
		token = UserSession.getToken();

		// 此次交互请求设备标识
		deviceId = String.valueOf(DeviceUtil.getDeviceId(this));

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.waiting));
		// 设置为不可以按后退键取消
		progressDialog.setCancelable(false);
		// 设置为不可以点击外部取消
		progressDialog.setCanceledOnTouchOutside(false);

		// The intent must carry extras with "person_id"; a null id makes the equals call below
		// throw.
		Bundle bundle = this.getIntent().getExtras();
		// 获得页面主人id和名称
		personId = bundle.getString("person_id");
		personName = bundle.getString("person_name");

		actionBar = getActionBar();
		// Comparing with the logged-in user picks the "my followings" title; for anyone else the
		// person's name is formatted into the title.
		if (personId.equals(currentUserId)) {
			// 页面主人是当前登录用户时的标题
			title = getString(R.string.page_actionbar_title_followingpersons_2);
		} else {
			// 页面主人是其他用户时，标题中带上其名称
			title = String.format(getString(R.string.page_actionbar_title_followingpersons_1), personName);
		}
		setupActionBar();

		// 首次加载,显示进度
		loadingView = findViewById(R.id.fullscreen_loading);

		listView = (RefreshListView) findViewById(R.id.following_persons_listview);
		emptyView = findViewById(R.id.layout_dataempty);
		emptyView.setVisibility(View.GONE);
		TextView emptyTip = (TextView) emptyView.findViewById(R.id.empty_tip);
		emptyTip.setText(R.string.page_hint_no_followingpersons);
		loadingView = findViewById(R.id.fullscreen_loading);
		loadingView.setVisibility(View.VISIBLE);

		noNetworkView = findViewById(R.id.ll_no_network);
		reloadButton = findViewById(R.id.reload_layout_btn);

		// Both addresses embed the page owner's id, so the whole list is tied to the person given
		// in the intent.
		refreshUrl = UrlBuilder.buildFollowingPersonsRefreshUrl(deviceId, currentUserId, personId);
		loadMoreUrl = UrlBuilder.buildFollowingPersonsLoadMoreUrl(deviceId, currentUserId, personId);

		loadData();

		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		reloadButton.setOnClickListener(new FollowingPersonsReloadClickListener(this));
		// Listeners are static nested classes holding an explicit activity reference.
		listView.setOnItemClickListener(new FollowingPersonsItemClickListener(this));
		app.registerActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 加载返回首页和关注菜单
		getMenuInflater().inflate(R.menu.gobackhome_follow, menu);
		return true;
	}

	/** 响应actionbar上的返回键、返回首页和关注菜单 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
		case R.id.action_goback_home:
			goBackHome();
			break;
		case R.id.action_follow:
			openSearch();
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	@Override
	public void onResume() {
		super.onResume();
		getActionBar().show();
		// 返回页面时重新加载数据
		loadData();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * The first page of the persons followed. A reply is a page: datas (the persons), total (their count,
	 * shown in the title) and loadtime (sent back with the next load-more).
	 */
	static class FollowingPersonsRefreshCallback extends RequestCallback {

		final FollowingPersonsListActivity activity;

		FollowingPersonsRefreshCallback(FollowingPersonsListActivity activity) {
			this.activity = activity;
		}

		/** Whether the page replaces the rows shown: a first page does, a next page is appended. */
		boolean replaces() {
			return true;
		}

		@Override
		public void onSuccess(Object result) {
			// The result must be a fastjson JSONObject. For example, a first page with 10 datas
			// and a total of 25 gives 10 rows with 25 in the title, and a load-more of 10 then
			// grows items to 20.
			JSONObject page = (JSONObject) result;
			if (replaces()) {
				activity.items.clear();
			}
			activity.items.addAll(page.getJSONArray("datas").toJavaList(User.class));
			activity.loadTime = page.getString("loadtime");
			// fastjson's getIntValue gives 0 when "total" is absent.
			activity.personsCount = page.getIntValue("total");
			activity.updatePersonsCount();
			// The adapter is created on the first successful reply and given the items list; later
			// replies only notify it of changes.
			if (activity.adapter == null) {
				activity.adapter = new FollowersAdapter(activity, activity.items, activity.imageLoader);
				activity.listView.setAdapter(activity.adapter);
			}
			activity.adapter.notifyDataSetChanged();
			activity.loadingView.setVisibility(View.GONE);
			// The empty tip depends on the rows held after this reply: a refresh returning no
			// datas clears the old rows and shows the tip.
			activity.emptyView.setVisibility(activity.items.isEmpty() ? View.VISIBLE : View.GONE);
			// Setting loadMode from the callback kind means the list state that is ended matches
			// this reply, not whichever request last changed loadMode.
			activity.loadMode = replaces() ? 0 : 1;
			activity.onLoadComplete();
		}

		@Override
		public void onFailure(String message) {
			// On failure, items and the empty view stay as they were; only the loading view is
			// hidden and the list's pending state ended.
			ToastUtils.show(activity, message);
			activity.loadingView.setVisibility(View.GONE);
			activity.loadMode = replaces() ? 0 : 1;
			activity.onLoadComplete();
		}

		@Override
		public void onNetworkError() {
			// Network errors reuse the failure path, with the standard network hint as the
			// message.
			onFailure(activity.getString(R.string.common_network_error_hint));
		}
	}

	/** Replies of load-more, which are appended to the rows shown. */
	static final class FollowingPersonsLoadMoreCallback extends FollowingPersonsRefreshCallback {

		FollowingPersonsLoadMoreCallback(FollowingPersonsListActivity activity) {
			super(activity);
		}

		@Override
		boolean replaces() {
			// Returning false makes onSuccess keep the earlier rows and append the new ones.
			return false;
		}
	}

	static final class FollowingPersonsReloadClickListener implements View.OnClickListener {

		private final FollowingPersonsListActivity activity;

		FollowingPersonsReloadClickListener(FollowingPersonsListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Reload simply reruns loadData, which checks the network again.
			activity.loadData();
		}
	}

	/** A person's row opens the person. */
	static final class FollowingPersonsItemClickListener implements OnItemClickListener {

		private final FollowingPersonsListActivity activity;

		FollowingPersonsItemClickListener(FollowingPersonsListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only a User item opens UserInfoActivity, with its pk_user as "person_id"; any
			// position whose item is not a User is ignored.
			Object item = parent.getItemAtPosition(position);
			if (item instanceof User) {
				activity.startActivity(new Intent(activity, UserInfoActivity.class).putExtra(
						"person_id", ((User) item).getPk_user()));
			}
		}
	}
}
