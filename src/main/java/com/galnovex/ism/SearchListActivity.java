/*
 * Shows the bills that match a search whose criteria arrive as intent extras. onCreate reads the
 * criteria into a BillQueryParamVO, builds a one-line tip from the chosen ones and calls loadList
 * for the first page. Each reply is parsed to a JSONObject and handled by a nested callback: the
 * first page replaces dataList, pull-to-refresh puts newer bills at the front, and load-more
 * appends. refreshTime and lastBillCreateTime, read from the replies, go into the next refresh or
 * load-more URL. loadMode tells onLoadComplete whether to reset the header or the footer of the
 * RefreshListView, and one RequestTask serves every request, with its url set just before each
 * execute.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestCallback;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ParserFactory;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.RefreshListView;
import com.galnovex.ism.vo.Bill;
import com.galnovex.ism.vo.BillQueryParamVO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 快速搜索列表.
 */
public class SearchListActivity extends Activity implements
		RefreshListView.IOnLoadMoreListener, RefreshListView.IOnRefreshListener {
	static final String TAG = SearchListActivity.class.getName();
	/**
	 * Applied by onCreate through setTheme, so a new value here affects only activities created
	 * after the change.
	 */
	public static int theme = R.style.MyTheme;
	private BillQueryParamVO queryParam;
	View loadingView;
	View noNetworkView;
	RefreshListView listView;
	com.galnovex.ism.adapter.BillListAdapter adapter;
	View emptyView;
	/**
	 * The same list is handed to each BillListAdapter built on a first load or a refresh, so
	 * adding to it changes what those adapters show.
	 */
	List dataList = new ArrayList();
	/**
	 * 0 means pull-to-refresh and 1 means load-more; it is set when a request starts and set again
	 * by the reply's callback.
	 */
	int loadMode;
	/**
	 * Both counts are overwritten from integer resources in onCreate before readIntentParams
	 * copies them into queryParam, so these defaults only hold until then.
	 */
	int eachLoadCount = 10;// 每次刷新和加载更多个数. 默认10
	private int initLoadCount = 15;// 首次加载个数.默认15
	/**
	 * Server "time" from the last first load or refresh; OnRefresh sends it so the server can
	 * return only bills changed since then.
	 */
	String refreshTime;
	/**
	 * Update time of the last bill in dataList, sent by both OnRefresh and OnLoadMore as the
	 * position to continue from.
	 */
	String lastBillCreateTime;
	// input tip
	private TextView queryParamTipView;
	String sessionId;
	private String userPk;
	private String token;
	private ISMApplication application;
	private RequestTask requestTask;
	int totalCount;
	private ActionBar actionBar;
	private View reloadButton;

	public SearchListActivity() {
		this.queryParam = new BillQueryParamVO();
		this.requestTask = new RequestTask(0);
	}

	// Callback for the first list load.
	private com.galnovex.ism.net.ResponseHandler refreshCallback = new com.galnovex.ism.net.ResponseHandler(
			this, new SearchListLoadCallback(this), ParserFactory.billListParser());

	// Callbacks of pull-to-refresh and of load-more.
	private com.galnovex.ism.net.ResponseHandler pullRefreshCallback = new com.galnovex.ism.net.ResponseHandler(
			this, new SearchListUpdateCallback(this, 0), ParserFactory.billListParser());
	private com.galnovex.ism.net.ResponseHandler loadMoreCallback = new com.galnovex.ism.net.ResponseHandler(
			this, new SearchListUpdateCallback(this, 1), ParserFactory.billListParser());

	private String queryTip = "";
	/**
	 * On UnsupportedEncodingException it logs and returns "", so that criterion is sent empty; for
	 * example "a b" encodes to "a+b".
	 */
	private static String urlEncode(final String keyword) {
		String word = "";
		try {
			word = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(
					TAG,
					new StringBuilder().append("encode2utf8 error:[").append(keyword)
							.append("]，").append(e.getMessage()).toString());
		}
		return word;
	}

	/**
	 * Expects the intent to carry extras; a missing key becomes "" through trimToEmpty. It needs
	 * userPk and both counts set first, which onCreate does before calling it. Encoded values go
	 * into queryParam, while the tip uses the raw values, and the state is shown by its
	 * param_state_tipshow text rather than its code.
	 */
	private void readIntentParams() {
		Bundle bundle = getIntent().getExtras();
		String identify = trimToEmpty(bundle.getString("identifyno"));
		String company = trimToEmpty(bundle.getString("company"));
		String param_keyword = trimToEmpty(bundle.getString("param_keyword"));
		String param_problemnode = trimToEmpty(bundle.getString("param_problemnode"));
		String param_state = trimToEmpty(bundle.getString("param_state"));
		String param_state_tip = trimToEmpty(bundle.getString("param_state_tipshow"));
		String param_ncversion = trimToEmpty(bundle.getString("param_ncversion"));
		String param_dbversion = trimToEmpty(bundle.getString("param_dbversion"));
		String param_eventtype = trimToEmpty(bundle.getString("param_eventtype"));
		String param_urgency = trimToEmpty(bundle.getString("param_urgency"));
		// params to query
		queryParam.setAppversion(String.valueOf(DeviceUtil.getAppVersion(this)));
		queryParam.setPk_user(userPk);
		queryParam.setInitLoadCount(initLoadCount);
		queryParam.setEachLoadCount(eachLoadCount);
		queryParam.setIdentifyno(urlEncode(identify));
		queryParam.setParam_keyword(urlEncode(param_keyword));
		queryParam.setParam_dbversion(urlEncode(param_dbversion));
		queryParam.setParam_eventtype(urlEncode(param_eventtype));
		queryParam.setParam_ncversion(urlEncode(param_ncversion));
		queryParam.setParam_problemnode(urlEncode(param_problemnode));
		queryParam.setParam_state(urlEncode(param_state));
		queryParam.setParam_urgency(urlEncode(param_urgency));
		// show what search options are selected.
		if (param_keyword.trim().length() > 0) {
			this.queryTip = new StringBuilder(String.valueOf(param_keyword))
					.append("，").toString();
		}
		if (company.trim().length() > 0) {
			this.queryTip = new StringBuilder(String.valueOf(this.queryTip))
					.append(company).append("，").toString();
		}
		if (param_problemnode.trim().length() > 0) {
			this.queryTip = new StringBuilder(String.valueOf(this.queryTip))
					.append(param_problemnode).append("，").toString();
		}
		if (param_state.trim().length() > 0) {
			this.queryTip = new StringBuilder(String.valueOf(this.queryTip))
					.append(param_state_tip).append("，").toString();
		}
		if (param_ncversion.trim().length() > 0) {
			this.queryTip = new StringBuilder(String.valueOf(this.queryTip))
					.append(param_ncversion).append("，").toString();
		}
		if (param_dbversion.trim().length() > 0) {
			this.queryTip = new StringBuilder(String.valueOf(this.queryTip))
					.append(param_dbversion).append("，").toString();
		}
		if (param_eventtype.trim().length() > 0) {
			this.queryTip = new StringBuilder(String.valueOf(this.queryTip))
					.append(param_eventtype).append("，").toString();
		}
		if (param_urgency.trim().length() > 0) {
			this.queryTip = new StringBuilder(String.valueOf(this.queryTip))
					.append(param_urgency).append("，").toString();
		}
		// Cuts the trailing comma and puts the rest into the search_param_showtip format, so
		// "abc，high，" becomes "abc，high"; with no criteria queryTip stays "".
		if ((this.queryTip != null) && (this.queryTip.trim().length() > 0)) {
			this.queryTip = String.format(getString(R.string.search_param_showtip),
					this.queryTip.trim().substring(0, this.queryTip.length() - 1));
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainTabActivity in the task
	 * instead of stacking a new one over them.
	 */
	private void backToHome() {
		finish();
		Intent intent = new Intent(SearchListActivity.this, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 构造查询地址并发送请求.
	 */
	final void loadList() {
		// 拼接请求url.
		String url = UrlBuilder.buildListUrl(this.queryParam);
		// The URL is built from queryParam before the network check, and the reload button calls
		// this method again, so a retry sends the same query.
		this.loadingView.setVisibility(View.VISIBLE);
		this.noNetworkView.setVisibility(View.GONE);
		boolean netIsAvailable = NetworkUtil.isNetworkAvailable(this);
		if(netIsAvailable){
			this.emptyView.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
			this.requestTask.url = url;
			// The first page goes through refreshCallback. Refresh and load-more go through
			// pullRefreshCallback and loadMoreCallback.
			this.requestTask.execute(this.refreshCallback, true, this.token);
		} else {
			// Offline, only the no-network view stays visible; its reload button is the way back
			// into loadList.
			ToastUtils.show(this, getString(R.string.common_network_error_hint));
			this.listView.setVisibility(View.GONE);
			this.noNetworkView.setVisibility(View.VISIBLE);
			this.loadingView.setVisibility(View.GONE);
			this.emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新标题.
	 */
	final void updateTitle() {
		// totalCount comes from the "total" field of the latest first-load or refresh reply.
		String title = String.format(getString(R.string.search_result_title_withcount),
				totalCount);
		actionBar.setTitle(title);
	}

	/**
	 * 加载更多完成后更新UI. When onLoadMore & onRefresh complete.
	 */
	final void onLoadComplete() {
		// loadMode is set by OnRefresh (0) or OnLoadMore (1) before the request starts, and again
		// by its reply's callback, so the matching footer or header is reset.
		switch (this.loadMode) {
		// The header gets the current time as its last-refresh stamp.
		case 0:
			// 下拉刷新. 仅在：首次加载和手动下拉刷新时执行该动作.
			String refreshTime = com.galnovex.ism.util.TimeUtil.getCurrentTime();
			listView.onRefreshComplete(refreshTime);
			break;
		// Load more.
		case 1:
			// Passes false to reset the footer; SearchListUpdateCallback marks the end of the list
			// afterwards when a page comes back short.
			listView.onLoadMoreComplete(false);
			break;
		}
	}

	/**
	 * 实现：上拉加载更多接口.
	 */
	@Override
	public void OnLoadMore() {
		// Only the cursor changes between load-more calls; the criteria set in readIntentParams
		// stay in queryParam.
		this.queryParam.setLastBillCreateTime(this.lastBillCreateTime);
		String url = UrlBuilder.buildLoadMoreUrl(this.queryParam);
		Log.e(TAG, new StringBuilder().append("onLoadMore: url = ").append(url).toString());
		this.loadMode = 1;
		// Start task.
		this.requestTask.url = url;
		this.requestTask.execute(this.loadMoreCallback, true, this.token);
	}

	/**
	 * 实现：下拉刷新接口.
	 */
	@Override
	public void OnRefresh() {
		// Sends both the cursor and the last server time.
		this.queryParam.setLastBillCreateTime(this.lastBillCreateTime);
		this.queryParam.setRefreshTime(this.refreshTime);
		String url = UrlBuilder.buildRefreshUrl(this.queryParam);
		Log.e(TAG, new StringBuilder().append("onRefresh: url = ").append(url).toString());
		this.loadMode = 0;
		// Start task
		this.requestTask.url = url;
		this.requestTask.execute(this.pullRefreshCallback, true, this.token);
	}

	/**
	 * Null becomes "", and other values lose surrounding whitespace, so " a " becomes "a".
	 */
	public String trimToEmpty(final String value) {
		return value == null ? "" : value.trim();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so the layout is inflated with this theme.
		setTheme(theme);
		setContentView(R.layout.search_bill_list);
		this.application = ((ISMApplication) getApplication());
		// userPk, token and both counts must be ready before readIntentParams puts them into
		// queryParam.
		this.userPk = UserSession.getUserId();
		this.token = UserSession.getToken();
		this.sessionId = UserSession.getToken();
		this.initLoadCount = getResources().getInteger(R.integer.home_billlist_initload_count);
		this.eachLoadCount = getResources().getInteger(R.integer.home_billlist_loadmore_count);
		// ActionBar
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setLogo(R.drawable.ic_drawer_search_pressed);
		actionBar.setTitle(R.string.search_result_title);
		this.loadingView = findViewById(R.id.fullscreen_loading);
		this.listView = ((RefreshListView) findViewById(R.id.search_listView));
		this.emptyView = findViewById(R.id.layout_dataempty);
		this.emptyView.setVisibility(View.GONE);
		this.loadingView = findViewById(R.id.fullscreen_loading);
		this.loadingView.setVisibility(View.VISIBLE);
		this.noNetworkView = findViewById(R.id.ll_no_network);
		this.reloadButton = findViewById(R.id.reload_layout_btn);
		this.queryParamTipView = ((TextView) findViewById(R.id.queryParamTip_view));

		// read intent params
		readIntentParams();
		// The tip row is shown only when at least one criterion was given.
		if ((queryTip != null) && (queryTip.trim().length() > 0)) {
			queryParamTipView.setText(queryTip);
			queryParamTipView.setVisibility(View.VISIBLE);
		} else {
			queryParamTipView.setVisibility(View.GONE);
		}
		loadList();
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		// Item.
		listView.setOnItemClickListener(new SearchListItemClickListener(this));
		this.reloadButton.setOnClickListener(new SearchListReloadClickListener(this));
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
	 * 显示ActionBar.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getActionBar().show();
	}

	/**
	 * 回复（billListParser 解析成 JSONObject）里的单据：bills 为单据列表，total 为总数，
	 * time 为服务器这次查询的时间（下次下拉刷新只取这之后更新的单据）
	 */
	static List replyBills(Object result) {
		// Missing "bills" gives an empty list; a result that is not a JSONObject throws
		// ClassCastException.
		JSONArray bills = ((JSONObject) result).getJSONArray("bills");
		return bills == null ? new ArrayList() : bills.toJavaList(Bill.class);
	}

	/**
	 * 首次加载：标题显示总数，列表换成结果；没有结果时显示空页面
	 */
	static class SearchListLoadCallback extends RequestCallback {
		private final SearchListActivity activity;

		SearchListLoadCallback(SearchListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object result) {
			// Each first load, including a retry, clears the rows and binds a new adapter, so no
			// rows are kept from earlier loads.
			activity.dataList.clear();
			activity.dataList.addAll(replyBills(result));
			activity.totalCount = ((JSONObject) result).getIntValue("total");
			activity.refreshTime = ((JSONObject) result).getString("time");
			activity.updateTitle();
			activity.adapter = new com.galnovex.ism.adapter.BillListAdapter(activity, activity.dataList);
			activity.listView.setAdapter(activity.adapter);
			activity.loadingView.setVisibility(View.GONE);
			// No bills shows the empty view in place of the list.
			if (activity.dataList.isEmpty()) {
				activity.listView.setVisibility(View.GONE);
				activity.emptyView.setVisibility(View.VISIBLE);
			} else {
				// The last row's update time becomes the load-more cursor, and the footer is
				// marked as having no more when the page is short: with initLoadCount 15 and 12
				// bills, 12 < 15 passes true.
				activity.lastBillCreateTime = ((Bill) activity.dataList.get(activity.dataList.size() - 1)).getUpdateTime();
				activity.listView.onLoadMoreComplete(activity.dataList.size() < activity.initLoadCount);
			}
			activity.onLoadComplete();
		}

		/**
		 * A network error is handled the same way as any other failure.
		 */
		@Override
		public void onNetworkError() {
			onFailure(null);
		}

		@Override
		public void onFailure(String message) {
			// The list is hidden behind the no-network view, whose reload button calls loadList
			// again.
			ToastUtils.show(activity, activity.getString(R.string.common_network_error_hint));
			activity.loadingView.setVisibility(View.GONE);
			activity.listView.setVisibility(View.GONE);
			activity.noNetworkView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 下拉刷新（loadMode 0）：新的单据放在最前面；加载更多（1）：接在后面，
	 * 不足一次的数量时底部显示没有更多
	 */
	static class SearchListUpdateCallback extends RequestCallback {
		private final SearchListActivity activity;
		private final int mode;

		SearchListUpdateCallback(SearchListActivity activity, int mode) {
			this.activity = activity;
			this.mode = mode;
		}

		@Override
		public void onSuccess(Object result) {
			// Taking the mode from this callback makes onLoadComplete reset the part that belongs
			// to this reply, even when loadMode was changed by another request meanwhile.
			activity.loadMode = mode;
			List bills = replyBills(result);
			// 适配器持有自己的一份列表：刷新时换一个，加载更多时追加
			if (activity.loadMode == 0) {
				// Refresh puts the newer bills in front of the current rows and rebuilds the
				// adapter over dataList, along with the total, server time and title.
				activity.dataList.addAll(0, bills);
				activity.totalCount = ((JSONObject) result).getIntValue("total");
				activity.refreshTime = ((JSONObject) result).getString("time");
				activity.updateTitle();
				activity.adapter = new com.galnovex.ism.adapter.BillListAdapter(activity, activity.dataList);
				activity.listView.setAdapter(activity.adapter);
			} else {
				// Appending to dataList as well as the adapter keeps the cursor below taken from
				// the real last row.
				activity.dataList.addAll(bills);
				activity.adapter.addItem(bills);
			}
			// On an empty list the cursor keeps its previous value.
			if (!activity.dataList.isEmpty()) {
				activity.lastBillCreateTime = ((Bill) activity.dataList.get(activity.dataList.size() - 1)).getUpdateTime();
			}
			activity.onLoadComplete();
			// Runs after onLoadComplete, which passes false, so this true is the value left on the
			// footer: with eachLoadCount 10 and 4 bills returned, 4 < 10 ends loading.
			if (activity.loadMode == 1 && bills.size() < activity.eachLoadCount) {
				activity.listView.onLoadMoreComplete(true);
			}
		}

		@Override
		public void onNetworkError() {
			onFailure(null);
		}

		@Override
		public void onFailure(String message) {
			// On failure the header or footer is still reset and the rows shown stay as they are.
			activity.loadMode = mode;
			activity.onLoadComplete();
			ToastUtils.show(activity, activity.getString(R.string.common_network_error_hint));
		}
	}

	/**
	 * 一行单据：打开单据详情
	 */
	static class SearchListItemClickListener implements AdapterView.OnItemClickListener {
		private final SearchListActivity activity;

		SearchListItemClickListener(SearchListActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 列表的表头、表尾不是单据
			Object item = parent.getItemAtPosition(position);
			if (item instanceof Bill) {
				// The detail screen gets the bill's pk under the "bill_pk" key.
				Intent intent = new Intent(activity, BillDetailWithEvaluateActivity.class);
				intent.putExtra("bill_pk", ((Bill) item).getPk());
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			}
		}
	}

	/**
	 * Retries the first load from the no-network view.
	 */
	static class SearchListReloadClickListener implements View.OnClickListener {
		private final SearchListActivity activity;

		SearchListReloadClickListener(SearchListActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.loadList();
		}
	}
}
