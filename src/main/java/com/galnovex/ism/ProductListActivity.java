/*
 * Shows a product list in a RefreshListView that supports pull-to-refresh and load-more, backed by
 * ProductListAdapter. onCreate builds the refresh and load-more URLs from the device id and
 * session token, then calls loadFirstPage, which either requests the first page or shows the
 * no-network view with a reload button. All three requests go through one RequestTask whose url
 * field is set just before each execute, and each request has its own callback.
 * ProductRefreshCallback replaces the list with a new adapter. ProductLoadMoreCallback replaces
 * the rows on pull-to-refresh or appends them on load-more, then closes the matching indicator
 * through completeRefresh, which reads refreshMode.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.adapter.ProductListAdapter;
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
import com.galnovex.ism.vo.ProductVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品列表页面
 */
public class ProductListActivity extends Activity implements
		RefreshListView.IOnLoadMoreListener,
		RefreshListView.IOnRefreshListener {
	static final String TAG = ProductListActivity.class.getName();
	public static int themeId = R.style.MyTheme;
	RefreshListView listView;
	ProductListAdapter adapter;
	private ActionBar actionBar;
	private ProgressDialog progressDialog;
	
	private View reloadButton;
	private ISMApplication app;
	View emptyView;
	
	View noNetworkView;
	View loadingView;
	/**
	 * 当前刷新模式：0 下拉刷新，1 加载更多
	 */
	int refreshMode;
	/**
	 * ProductRefreshCallback assigns the same list object to this field and to the adapter;
	 * ProductLoadMoreCallback then changes this list in place before calling notifyDataSetChanged.
	 */
	List items = new ArrayList();
	/**
	 * 下拉刷新时请求的页面数量
	 */
	int refreshPageSize = 10;
	/**
	 * 上拉加载更多时每页数量
	 */
	int loadMorePageSize = 10;
	private String userId;
	private String deviceId;
	private String sessionKey;
	/**
	 * 刷新数据时的请求地址
	 */
	private String refreshUrl;
	/**
	 * 加载更多数据的请求地址
	 */
	private String loadMoreUrl;
	/**
	 * The loadtime from the last first-page or pull-to-refresh reply; OnLoadMore sends it back
	 * unchanged with each later page request.
	 */
	String loadTime;
	/**
	 * One task is shared by every request; its url field decides the endpoint for the next
	 * execute.
	 */
	private RequestTask requestTask = new RequestTask(1);
	/**
	 * All requests are created as field initializers, so they are built before onCreate runs.
	 */
	private RequestTask2 refreshRequest = new RequestTask2(this,
			new ProductRefreshCallback(this), ServerConfig.getInstance());
	/**
	 * Mode 0 makes the callback clear and replace the rows; loadMoreRequest below uses mode 1,
	 * which appends.
	 */
	private RequestTask2 pullRefreshRequest = new RequestTask2(this,
			new ProductLoadMoreCallback(this, 0), ServerConfig.getInstance());
	private RequestTask2 loadMoreRequest = new RequestTask2(this,
			new ProductLoadMoreCallback(this, 1), ServerConfig.getInstance());

	private void setupActionBar() {
		actionBar.setTitle("产品列表");
		actionBar.setDisplayHomeAsUpEnabled(true); // 左上角返回键可用
		actionBar.setDisplayShowTitleEnabled(true); // 设置标题可见
		actionBar.setDisplayShowHomeEnabled(false); // 不显示home键图标
	}

	/**
	 * Finishes this screen, then starts MainTabActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears
	 * any activities above an existing MainTabActivity in the task.
	 */
	private void goBackHome() {
		this.finish();
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(themeId);
		setContentView(R.layout.product_list);
		app = (ISMApplication) getApplication();
		sessionKey = UserSession.getToken();
		// userId holds the account name, and every request passes it along.
		userId = UserSession.getAccount();
		deviceId = String.valueOf(DeviceUtil.getDeviceId(this));
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.waiting));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		actionBar = getActionBar();

		setupActionBar();
		/** 加载页面 */
		loadingView = findViewById(R.id.fullscreen_loading);
		listView = (RefreshListView) findViewById(R.id.product_listview);
		emptyView = findViewById(R.id.layout_dataempty);
		emptyView.setVisibility(View.GONE);
		TextView tv = (TextView) emptyView.findViewById(R.id.empty_tip);
		tv.setText("没有数据");

		loadingView = findViewById(R.id.fullscreen_loading);
		loadingView.setVisibility(android.view.View.VISIBLE);

		noNetworkView = findViewById(R.id.ll_no_network);
		reloadButton = findViewById(R.id.reload_layout_btn);

		// 获取将要请求数据的url
		refreshUrl = UrlBuilder.buildRefreshUrl(deviceId, sessionKey);
		loadMoreUrl = UrlBuilder.buildLoadMoreUrl(deviceId, sessionKey);
		// The first request is sent before the list's refresh and load-more listeners are
		// attached.
		loadFirstPage();
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);

		reloadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadFirstPage();
			}

		});
		/** listview点击事件 */
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		app.registerActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.goback_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both handled items return true; anything else returns the superclass result.
		switch (item.getItemId()) {
		case android.R.id.home: // 返回键
			finish();
			overridePendingTransition(R.anim.fade_enter, R.anim.zoom_exit);
			break;

		case R.id.action_goback_home:
			goBackHome();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		getActionBar().show();
	}
	
	/**
	 * 下拉刷新
	 */

	@Override
	public void OnRefresh() {
		// Asks for refreshPageSize items with no index or loadtime, starting again from the top of
		// the list.
		CommonSearchVO vo = new CommonSearchVO();
		vo.setSize(refreshPageSize);
		String requestData = JsonUtil.toJson(vo);
		refreshMode = 0;
		Log.e(TAG, "refreshUrl: url = " + refreshUrl);
		requestTask.url = refreshUrl;
		// Pull-to-refresh sets the refresh URL and refreshMode 0 and hands the request to
		// pullRefreshRequest. Its callback is ProductLoadMoreCallback in mode 0, not
		// ProductRefreshCallback.
		requestTask.execute(pullRefreshRequest, requestData, true,
				userId);
	}

	/**
	 * 刷新完毕
	 */
	final void completeRefresh() {
		// The caller sets refreshMode before this runs: 0 passes the current time to
		// onRefreshComplete, 1 ends load-more with false, and any other value does nothing.
		String updateTime = "";
		switch (refreshMode) {
		case 0:
			updateTime = TimeUtil.getCurrentTime();
			listView.onRefreshComplete(updateTime);
			break;
		case 1:
			listView.onLoadMoreComplete(false);
			break;
		}
	}
	final void loadFirstPage(){
		// Resets the views to the loading state first, so a retry from the reload button hides the
		// no-network view.
		loadingView.setVisibility(View.VISIBLE);
		noNetworkView.setVisibility(View.GONE);
		// 检测网络状态，请求数据，如果网络有问题显示网络不可用并提示，toast没网
		boolean networkAvailable = NetworkUtil
				.isNetworkAvailable(this);
		// The list is made visible before data arrives; ProductRefreshCallback later hides the
		// loading view and swaps in the empty view if the page has no items.
		if (networkAvailable) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			
			CommonSearchVO vo = new CommonSearchVO();
			vo.setSize(refreshPageSize);
			String requestData = JsonUtil.toJson(vo);
			requestTask.url = refreshUrl;
			requestTask.execute(refreshRequest, requestData, true,
					userId);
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
	 * 上拉加载更多
	 */

	@Override
	public void OnLoadMore() {
		Log.e(TAG, "onLoadMore: url = " + loadMoreUrl);

		CommonSearchVO vo = new CommonSearchVO();
		vo.setSize(loadMorePageSize);
		// The index is the number of rows already shown: after two pages of 10 it is 20, with size
		// 10. This relies on a first-page reply having set adapter.
		vo.setIndex(adapter.getCount());
		vo.setLoadtime(loadTime);
		String requestData = JsonUtil.toJson(vo);
		this.refreshMode = 1;
		requestTask.url = loadMoreUrl;
		requestTask.execute(loadMoreRequest, requestData, true,
				userId);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

	/**
	 * 第一页：换上新的列表，没有数据时显示空页面
	 */
	static class ProductRefreshCallback implements RequestTask2.RequestTaskListener2 {
		final ProductListActivity activity;

		ProductRefreshCallback(ProductListActivity activity) {
			this.activity = activity;
		}

		public void onStart() {
		}

		/**
		 * The reply must hold a datas array and a loadtime string; it is parsed once and handed to
		 * show, which the subclass overrides.
		 */
		public void onSuccess(String result) {
			show(JSON.parseObject(result));
		}

		void show(JSONObject reply) {
			List<ProductVO> page = reply.getJSONArray("datas").toJavaList(ProductVO.class);
			activity.items = page;
			activity.adapter = new ProductListAdapter(activity, page);
			activity.listView.setAdapter(activity.adapter);
			activity.loadTime = reply.getString("loadtime");
			activity.loadingView.setVisibility(View.GONE);
			// An empty page replaces the list with the empty view; a non-empty page leaves the
			// list visible, as loadFirstPage set it.
			if (page.isEmpty()) {
				activity.listView.setVisibility(View.GONE);
				activity.emptyView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Goes through onFailure, so in ProductLoadMoreCallback the overriding onFailure also
		 * closes the list's indicator.
		 */
		public void onSessionInvalid(String info) {
			onFailure(activity.getString(R.string.common_session_invalid));
		}

		/**
		 * Only the loading view is hidden; the list and the no-network view stay as they were.
		 */
		public void onFailure(String error) {
			activity.loadingView.setVisibility(View.GONE);
			ToastUtils.show(activity, error);
		}
	}

	/**
	 * 下拉刷新（refreshMode 0）换掉列表，加载更多（refreshMode 1）接在后面
	 */
	static class ProductLoadMoreCallback extends ProductRefreshCallback {
		/**
		 * Fixed at construction, 0 for pullRefreshRequest and 1 for loadMoreRequest; it is written
		 * into refreshMode on every reply so completeRefresh closes the matching indicator.
		 */
		private final int mode;

		ProductLoadMoreCallback(ProductListActivity activity, int mode) {
			super(activity);
			this.mode = mode;
		}

		@Override
		void show(JSONObject reply) {
			activity.refreshMode = mode;
			List<ProductVO> page = reply.getJSONArray("datas").toJavaList(ProductVO.class);
			// When no first page has built an adapter yet, the reply is handled as a first load,
			// and the indicator is still closed.
			if (activity.adapter == null) {
				super.show(reply);
				activity.completeRefresh();
				return;
			}
			// Pull-to-refresh clears the old rows and takes the new loadtime, while load-more
			// keeps the loadtime and appends: with 10 rows shown, a load-more of 10 gives 20, and
			// a refresh then leaves only its own 10.
			if (activity.refreshMode == 0) {
				activity.items.clear();
				activity.loadTime = reply.getString("loadtime");
			}
			activity.items.addAll(page);
			activity.adapter.notifyDataSetChanged();
			activity.completeRefresh();
		}

		@Override
		public void onFailure(String error) {
			// The mode is set and the indicator closed on failure too, so the list does not stay
			// in its refreshing or loading state.
			activity.refreshMode = mode;
			activity.completeRefresh();
			ToastUtils.show(activity, error);
		}
	}
}
