/*
 * Paged list of the people who follow a given person, whose id and name arrive in the intent
 * extras. onCreate builds refresh and load-more URLs from the device id, the current user id and
 * the person id, then loadFollowers fetches the first page. Pull-to-refresh fetches the first page
 * again. Load-more asks for the next page, starting at the adapter's row count and sending the
 * loadtime from the last reply. Both kinds of request share one listLoader and the items list.
 * FollowersRefreshCallback replaces the rows, while FollowersLoadCallback appends to them.
 * requestType tells finishLoading which list state to complete, and the title shows the total
 * count after each reply.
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

/**
 * @description 用户关注者列表页面
 */
public class UserFollowersListActivity extends Activity implements
		IOnLoadMoreListener, IOnRefreshListener {
	static final String className = UserFollowersListActivity.class
			.getName();
	public static int theme = R.style.MyTheme;

	String currentUserId;
	private String accessToken;
	private String deviceId;

	/**
	 * 0 means a refresh is in progress and 1 a load-more; finishLoading uses it to pick the list
	 * completion.
	 */
	int requestType;
	View loadingView;
	private ISMApplication app;
	DisplayImageOptions imageOptions;

	private ActionBar actionBar;
	private String personId;
	private String personName;
	private String title;
	/**
	 * Taken from the last reply's "total" and shown in the title.
	 */
	int totalCount;
	FollowersAdapter followersAdapter;
	RefreshListView listView;
	View emptyView;
	View noNetworkView;

	/**
	 * The same list object is handed to the adapter, so later replies change it in place and only
	 * need notifyDataSetChanged.
	 */
	List items = new ArrayList();
	/**
	 * Both kinds of request ask for 10 rows.
	 */
	int refreshPageSizeValue = 10;
	int loadMorePageSizeValue = 10;
	/**
	 * The "loadtime" of the last reply, sent back with the next load-more.
	 */
	String loadTime;
	private ProgressDialog progressDialog;

	private String refreshUrl;
	private String loadMoreUrl;
	private View reloadButton;
	/**
	 * One task object for all requests; its url is overwritten before each execute.
	 */
	private RequestTask listLoader = new RequestTask(1);
	/**
	 * Both request helpers are created when the activity object is constructed, before onCreate
	 * runs.
	 */
	private RequestTask2 refreshRequest = new RequestTask2(this,
			new FollowersRefreshCallback(this),
			ServerConfig.getInstance());
	private RequestTask2 loadMoreRequest = new RequestTask2(this,
			new FollowersLoadCallback(this),
			ServerConfig.getInstance());

	private void setupActionBar() {
		actionBar.setTitle(title);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	private void goBackHome() {
		finish();
		Intent intent = new Intent(this, MainTabActivity.class);
		// CLEAR_TOP brings an existing MainTabActivity forward and removes the activities above
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Used for the first load and by the reload button. It does not set requestType, because the
	 * reply's callback sets that itself.
	 */
	final void loadFollowers() {
		loadingView.setVisibility(View.VISIBLE);
		noNetworkView.setVisibility(View.GONE);
		if (NetworkUtil.isNetworkAvailable(this)) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			CommonSearchVO searchVO = new CommonSearchVO();
			searchVO.setSize(refreshPageSizeValue);
			String request = JsonUtil.toJson(searchVO);
			listLoader.url = refreshUrl;
			// The request carries the access token of the saved session.
			listLoader.execute(refreshRequest, request, true, accessToken);
		} else {
			ToastUtils.show(this,
					getString(R.string.common_network_error_hint));
			listView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新Title
	 */
	final void updateTitleCount() {
		String template = getString(R.string.persons_count_show);
		// The template receives totalCount as its only argument.
		actionBar.setTitle(String.format(template, totalCount));
	}

	/**
	 * 刷新、加载后的执行后续工作
	 */
	final void finishLoading() {
		// A refresh completes with the current time; a load-more completes with false. Any other
		// value does nothing.
		switch (requestType) {
		case 0:
			String currentTime = TimeUtil.getCurrentTime();
			listView.onRefreshComplete(currentTime);
			break;
		case 1:
			listView.onLoadMoreComplete(false);
			break;
		}
	}

	@Override
	public void OnLoadMore() {
		Log.e(className, "onLoadMore: url = " + loadMoreUrl);
		CommonSearchVO searchVO = new CommonSearchVO();
		searchVO.setSize(loadMorePageSizeValue);
		// The next page starts where the shown rows end. For example, with 10 rows shown, index 10
		// and size 10 ask for rows 10 to 19.
		searchVO.setIndex(followersAdapter.getCount());
		searchVO.setLoadtime(loadTime);
		String request = JsonUtil.toJson(searchVO);
		// The callback sets requestType again from its own kind when the reply arrives.
		requestType = 1;
		listLoader.url = loadMoreUrl;
		listLoader.execute(loadMoreRequest, request, true, accessToken);
	}

	@Override
	public void OnRefresh() {
		CommonSearchVO searchVO = new CommonSearchVO();
		searchVO.setSize(refreshPageSizeValue);
		String request = JsonUtil.toJson(searchVO);
		requestType = 0;
		Log.e(className, "refreshUrl: url = " + refreshUrl);
		listLoader.url = refreshUrl;
		listLoader.execute(refreshRequest, request, true, accessToken);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(theme);

		setContentView(R.layout.user_followers_list);

		this.app = (ISMApplication) getApplication();
		this.currentUserId = UserSession.getUserId();
		this.accessToken = UserSession.getAccessToken();
		this.deviceId = String.valueOf(DeviceUtil.getDeviceId(this));
		this.imageOptions = AppInfo.getImageOptions();
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras with "person_id" and "person_name". personId is later
		// compared with equals, so it must not be null.
		this.personId = bundle.getString("person_id");
		this.personName = bundle.getString("person_name");

		this.progressDialog = new ProgressDialog(this);
		this.progressDialog
				.setMessage(getString(R.string.waiting));
		this.progressDialog.setCancelable(false);
		this.progressDialog.setCanceledOnTouchOutside(false);

		this.actionBar = getActionBar();

		// The user's own followers get a fixed title; anyone else's get a title formatted with
		// their name.
		if (this.personId.equals(this.currentUserId))
			this.title = getString(R.string.page_actionbar_title_userfollowers_2);
		else {
			this.title = String.format(
					getString(R.string.page_actionbar_title_userfollowers_1),
					new Object[] { this.personName });
		}

		setupActionBar();

		this.loadingView = findViewById(R.id.fullscreen_loading);
		this.listView = ((RefreshListView) findViewById(R.id.user_followers_listview));
		this.emptyView = findViewById(R.id.layout_dataempty);
		this.emptyView.setVisibility(8);
		((TextView) emptyView.findViewById(R.id.empty_tip))
				.setText(R.string.page_hint_no_userfollowers);

		this.loadingView = findViewById(R.id.fullscreen_loading);
		this.loadingView.setVisibility(View.VISIBLE);
		
		this.noNetworkView = findViewById(R.id.ll_no_network);
		this.reloadButton = findViewById(R.id.reload_layout_btn);

		// Both URLs are fixed for the life of the activity; only the request body changes between
		// pages.
		this.refreshUrl = UrlBuilder.getFollowersRefreshUrl(this.deviceId,
				this.currentUserId, this.personId);
		this.loadMoreUrl = UrlBuilder.getFollowersLoadMoreUrl(this.deviceId,
				this.currentUserId, this.personId);

		// The first load starts before the list listeners are attached.
		loadFollowers();

		this.listView.setOnRefreshListener(this);
		this.listView.setOnLoadMoreListener(this);
		this.reloadButton.setOnClickListener(new FollowersReloadClick(this));
		this.listView.setOnItemClickListener(new FollowerItemClick(this));

		this.app.registerActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.goback_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Back through the home arrow plays a slide-out animation.
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			break;
		case R.id.action_goback_home:
			goBackHome();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		getActionBar().show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * The first page of the person's followers. A reply is a page: datas (the followers), total (their count,
	 * shown in the title) and loadtime (sent back with the next load-more).
	 */
	static class FollowersRefreshCallback extends RequestCallback {

		final UserFollowersListActivity activity;

		FollowersRefreshCallback(UserFollowersListActivity activity) {
			this.activity = activity;
		}

		/** Whether the page replaces the rows shown: a first page does, a next page is appended. */
		boolean replaces() {
			return true;
		}

		@Override
		public void onSuccess(Object result) {
			// The reply must be a JSON object with "datas" (the follower rows), "loadtime" and
			// "total".
			JSONObject page = (JSONObject) result;
			if (replaces()) {
				activity.items.clear();
			}
			activity.items.addAll(page.getJSONArray("datas").toJavaList(User.class));
			activity.loadTime = page.getString("loadtime");
			// fastjson's getIntValue gives 0 when "total" is missing.
			activity.totalCount = page.getIntValue("total");
			activity.updateTitleCount();
			// The adapter is created on the first successful reply and then reused.
			if (activity.followersAdapter == null) {
				activity.followersAdapter = new FollowersAdapter(activity, activity.items, activity.imageOptions);
				activity.listView.setAdapter(activity.followersAdapter);
			}
			activity.followersAdapter.notifyDataSetChanged();
			activity.loadingView.setVisibility(View.GONE);
			// The empty view shows only when no rows remain after this reply.
			activity.emptyView.setVisibility(activity.items.isEmpty() ? View.VISIBLE : View.GONE);
			// requestType is derived from the callback's kind, so the list completes the state
			// that matches this reply even if another request changed the field in between.
			activity.requestType = replaces() ? 0 : 1;
			activity.finishLoading();
		}

		@Override
		public void onFailure(String message) {
			// A failure leaves the rows as they were but still ends the list's refresh or
			// load-more state.
			ToastUtils.show(activity, message);
			activity.loadingView.setVisibility(View.GONE);
			activity.requestType = replaces() ? 0 : 1;
			activity.finishLoading();
		}

		@Override
		public void onNetworkError() {
			// A network error is shown with the common network hint and otherwise handled as a
			// failure.
			onFailure(activity.getString(R.string.common_network_error_hint));
		}
	}

	/** Replies of load-more, which are appended to the rows shown. */
	static final class FollowersLoadCallback extends FollowersRefreshCallback {

		FollowersLoadCallback(UserFollowersListActivity activity) {
			super(activity);
		}

		@Override
		boolean replaces() {
			// Keeps the rows already shown, so each page is added after them.
			return false;
		}
	}

	static final class FollowersReloadClick implements View.OnClickListener {

		private final UserFollowersListActivity activity;

		FollowersReloadClick(UserFollowersListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Runs the same first-page load as onCreate, which also switches back from the
			// no-network view.
			activity.loadFollowers();
		}
	}

	/** A person's row opens the person. */
	static final class FollowerItemClick implements OnItemClickListener {

		private final UserFollowersListActivity activity;

		FollowerItemClick(UserFollowersListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row is looked up through the list itself, and anything that is not a User is
			// ignored. The person's id is passed to UserInfoActivity as "person_id".
			Object item = parent.getItemAtPosition(position);
			if (item instanceof User) {
				activity.startActivity(new Intent(activity, UserInfoActivity.class).putExtra(
						"person_id", ((User) item).getPk_user()));
			}
		}
	}
}
