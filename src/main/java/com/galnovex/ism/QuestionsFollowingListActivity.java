/*
 * Lists the questions a person follows in a pull-to-refresh list, titled with that person's name
 * unless it is the signed-in user. loadData and OnRefresh send a first page of pageSize rows
 * through the shared requestLoader with refreshRequest, which builds a fresh adapter. OnLoadMore
 * sends the next page with the current row count as its index through loadMoreRequest, which
 * appends to that adapter. finishRefresh reads refreshMode to end either the pull-down header or
 * the load-more footer, and every failure shows the reload button and lets refreshEmpty decide the
 * empty tip. Tapping a row opens QuestionViewActivity.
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

import com.galnovex.ism.adapter.QuestionsFollowingAdapter;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestCallback;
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
import com.galnovex.ism.vo.CommonItemVO;
import com.galnovex.ism.vo.CommonSearchVO;

import java.util.ArrayList;
import java.util.List;

public class QuestionsFollowingListActivity extends Activity implements
		IOnLoadMoreListener, IOnRefreshListener {
	static final String TAG = QuestionsFollowingListActivity.class.getName();

	/**
	 * Static, so it applies to every later instance; it is applied in onCreate before the layout
	 * is set.
	 */
	public static int theme = R.style.MyTheme;

	private ISMApplication app;
	private String userId;
	private String deviceId;

	RefreshListView listView;
	QuestionsFollowingAdapter adapter;
	List items = new ArrayList();
	int pageNo;

	private View reloadButton;
	View emptyView;
	View loadingView;
	View noNetworkView;

	/**
	 * Written only by OnRefresh and OnLoadMore; its initial value 0 equals TASK_REFRESH, which is
	 * what finishRefresh finds after the first load started from onCreate.
	 */
	int refreshMode;
	private ActionBar actionBar;

	final static int TASK_REFRESH = 0;
	final static int TASK_LOADMORE = 1;

	private String refreshUrl;
	private String loadMoreUrl;

	/**
	 * Page sizes for the first page and for each further page; a further page starts at the number
	 * of rows already in the adapter.
	 */
	int pageSize = 10;
	int loadMorePageSize = 10;

	String loadTime;

	private String title;
	private String token;
	private String personId;
	private String personName;

	private ProgressDialog progressDialog;

	/**
	 * Shared by first-page and load-more requests, so its url must be assigned immediately before
	 * each execute.
	 */
	private RequestTask requestLoader = new RequestTask(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(theme);
		setContentView(R.layout.questions_following_list);

		app = (ISMApplication) getApplication();
		userId = UserSession.getUserId();
		token = UserSession.getToken();
		deviceId = String.valueOf(DeviceUtil.getDeviceId(this));
		Bundle extras = getIntent().getExtras();
		// The starting intent must carry extras with person_id; without extras this line throws,
		// and without person_id the comparison below throws.
		personId = extras.getString("person_id");
		personName = extras.getString("person_name");

		actionBar = getActionBar();

		// Another person's list fills their name into the title format; one's own list uses the
		// fixed own-list title.
		if (!personId.equals(userId)) {
			title = String.format(getString(R.string.page_actionbar_title_questionsfollowing_1), 
					personName);
		} else {
			title = getString(R.string.page_actionbar_title_questionsfollowing_2);
		}
		// Needs title, so it runs after the branch above.
		initActionBar();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.waiting));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		loadingView = findViewById(R.id.fullscreen_loading);

		listView = (RefreshListView) findViewById(R.id.questions_following_list);

		emptyView = findViewById(R.id.layout_dataempty);
		// The empty tip stays hidden until a response or a failure calls refreshEmpty.
		emptyView.setVisibility(View.GONE);
		TextView emptyTip = (TextView) emptyView.findViewById(R.id.empty_tip);
		emptyTip.setText(R.string.page_hint_no_questionsfollowing);

		loadingView = findViewById(R.id.fullscreen_loading);
		loadingView.setVisibility(View.VISIBLE);

		noNetworkView = findViewById(R.id.ll_no_network);
		reloadButton = findViewById(R.id.reload_layout_btn);

		// Built once from the device id, the signed-in user and the viewed person, and reused by
		// every request.
		refreshUrl = UrlBuilder.getQuestionsFollowingUrl(deviceId, userId, personId);

		loadMoreUrl = UrlBuilder.getQuestionsFollowingMoreUrl(deviceId, userId, personId);

		// Sends the first-page request as soon as the views and URLs are ready.
		loadData();

		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);

		/** 重新加载问题列表 */
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reload button restarts through loadData, so the network is checked again
				// before any request.
				loadData();
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CommonItemVO item = (CommonItemVO) view.getTag();
				// The row's tag must be the CommonItemVO behind it; its id and title go to the
				// detail screen under ask_pk and ask_title.
				Intent intent = new Intent(
						QuestionsFollowingListActivity.this,
						QuestionViewActivity.class);
				intent.putExtra("ask_pk", item.getQuestionid());
				intent.putExtra("ask_title", item.getAsktitle());
				startActivity(intent);
			}
		});

		app.registerActivity(this);
	}
	
	/**
	 * The title shows with an up arrow and no home icon; the arrow comes back as android.R.id.home
	 * in onOptionsItemSelected.
	 */
	private void initActionBar() {
		actionBar.setTitle(title);

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	/**
	 * With a network it sends a first-page request of pageSize rows while the loading view shows.
	 * Without one it shows a toast and the no-network view and hides the list, the loading view
	 * and the empty tip.
	 */
	final void loadData() {
		loadingView.setVisibility(View.VISIBLE);
		noNetworkView.setVisibility(View.GONE);
		boolean netWork = NetworkUtil.isNetworkAvailable(this);
		if (netWork) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			CommonSearchVO searchVO = new CommonSearchVO();
			searchVO.setSize(pageSize);
			String xml = JsonUtil.toXml(searchVO);
			// url is assigned just before execute because the same loader also carries load-more
			// requests.
			requestLoader.url = refreshUrl;
			requestLoader.execute(refreshRequest, xml, true, token);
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
	 * Ends the loading view; the empty tip shows while no question is held.
	 */
	final void refreshEmpty() {
		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(adapter == null || adapter.getCount() == 0 ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * A refresh is completed with the current time text and a load-more with false; any other
	 * refreshMode value leaves both indicators alone.
	 */
	final void finishRefresh() {
		switch (refreshMode) {
		case TASK_REFRESH:
			String text = TimeUtil.getCurrentTime();
			listView.onRefreshComplete(text);
			break;
		case TASK_LOADMORE:
			listView.onLoadMoreComplete(false);
			break;
		}
	}

	/**
	 * The next page starts at the adapter's row count, so the adapter must exist before this runs.
	 * For example, 20 rows held gives index 20 and size 10.
	 */
	@Override
	public void OnLoadMore() {
		Log.e(TAG, "onLoadMore: url = " + loadMoreUrl);
		CommonSearchVO searchVO = new CommonSearchVO();
		searchVO.setSize(loadMorePageSize);
		searchVO.setIndex(adapter.getCount());
		searchVO.setLoadtime(this.loadTime);
		String xml = JsonUtil.toXml(searchVO);
		refreshMode = TASK_LOADMORE;
		requestLoader.url = loadMoreUrl;
		requestLoader.execute(loadMoreRequest, xml, true, token);
	}

	/**
	 * Same first-page request as loadData, sent directly from the pull-down without the network
	 * check.
	 */
	@Override
	public void OnRefresh() {
		CommonSearchVO searchVO = new CommonSearchVO();
		searchVO.setSize(pageSize);
		String xml = JsonUtil.toXml(searchVO);
		refreshMode = TASK_REFRESH;
		Log.e(TAG, "refreshUrl: url = " + refreshUrl);
		requestLoader.url = refreshUrl;
		requestLoader.execute(refreshRequest, xml, true, token);
	}

	/**
	 * First-page callbacks: a success builds a new adapter, which drops all rows loaded before.
	 */
	private RequestTask2 refreshRequest = new RequestTask2(this,
			new RequestCallback() {
				@Override
				public void onNetworkError() {
					// Ends the pull-down indicator, hides the loading view and shows the reload
					// button; the empty tip then follows the adapter's row count.
					listView.onRefreshComplete();
					loadingView.setVisibility(View.GONE);
					reloadButton.setVisibility(View.VISIBLE);
					refreshEmpty();
				}

				@Override
				public void onSuccess(Object result) {
					// Each element is cast to CommonItemVO while copying, so a result of another
					// type throws here.
					List _items = (List) result;
					List items = new ArrayList();
					for (int i = 0; i < _items.size(); i++) {
						CommonItemVO item = (CommonItemVO) _items.get(i);
						items.add(item);
					}

					/** 设置分页 */
					String url = UrlBuilder.getQuestionsFollowingUrl(deviceId, userId, personId);
					// The pagination starts from the number of rows in this page, for example 10
					// for a full page.
					int index = items.size();

					Pagination refreshPagination = new Pagination(url, index);
					// The new adapter replaces the old one on the list, and pull-load is turned
					// back on for the fresh paging.
					adapter = new QuestionsFollowingAdapter (
							QuestionsFollowingListActivity.this, items,
							R.layout.questions_following_list_item, refreshPagination, 
							listView.getListView(), personId);
					listView.setAdapter(adapter);
					listView.setIsPullLoadEnable(true);
					refreshEmpty();

					// Reads the session expiry; any exception while reading or parsing it counts
					// as expired.
					boolean isTimeout;
					try {
						String exp = UserSession.getExpireTime();
						isTimeout = TimeUtil.isExpired(exp);
					} catch (Exception e) {
						isTimeout = true;
					}
					// Both branches end the current indicator; an expired session then also shows
					// a toast and opens the login screen without finishing this one.
					if (isTimeout) {
						ToastUtils.show(QuestionsFollowingListActivity.this,
								getString(R.string.common_timeout_hint));
						finishRefresh();
						Intent intent = new Intent (QuestionsFollowingListActivity.this,
								UnionAppLoginActivity.class);
						startActivity(intent);
					} else {
						finishRefresh();
					}
				}

				@Override
				public void onFailure(String message) {
					// Hides the list even if it held rows and shows the server message; the
					// pull-down header is still ended, and refreshEmpty sets the empty tip from
					// what the adapter holds.
					noNetworkView.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					Log.e(TAG, "加载出错:" + message);
					ToastUtils.show(QuestionsFollowingListActivity.this, message);
					reloadButton.setVisibility(View.VISIBLE);

					listView.onRefreshComplete();
					refreshEmpty();
					loadingView.setVisibility(View.GONE);
				}
			}, ServerConfig.getInstance());

	/**
	 * Next-page callbacks; new rows are appended to the adapter from the last first-page success.
	 */
	private RequestTask2 loadMoreRequest = new RequestTask2(this,
			new RequestCallback() {
				@Override
				public void onNetworkError() {
					listView.onLoadMoreComplete(false);
					loadingView.setVisibility(View.GONE);
					reloadButton.setVisibility(View.VISIBLE);
					refreshEmpty();
				}

				@Override
				public void onSuccess(Object result) {
					List items = (List) result;
					// An empty page switches pull-load off. Otherwise the rows are appended: 4
					// rows after 20 leave 24, and the next request starts at 24.
					if (items.size() == 0) {
						listView.setIsPullLoadEnable(false);
					} else {
						listView.setIsPullLoadEnable(true);
						adapter.append(items);
						adapter.notifyDataSetChanged();
					}

					boolean isTimeout;
					try {
						String exp = UserSession.getExpireTime();
						isTimeout = TimeUtil.isExpired(exp);
					} catch (Exception e) {
						isTimeout = true;
					}
					if (isTimeout) {
						ToastUtils.show(QuestionsFollowingListActivity.this,
								getString(R.string.common_timeout_hint));
						finishRefresh();
						Intent intent = new Intent(
								QuestionsFollowingListActivity.this,
								UnionAppLoginActivity.class);
						startActivity(intent);
					} else {
						finishRefresh();
					}
				}

				@Override
				public void onFailure(String message) {
					noNetworkView.setVisibility(View.GONE);
					// Keeps the list showing only while it holds rows: with no adapter or 0 rows
					// it is hidden, with 12 rows it stays visible.
					listView.setVisibility(adapter == null || adapter.getCount() == 0 ? View.GONE
							: View.VISIBLE);
					Log.e(TAG, "加载出错:" + message);
					ToastUtils.show(QuestionsFollowingListActivity.this, message);
					reloadButton.setVisibility(View.VISIBLE);

					// The footer is ended after the views are set, and refreshEmpty then decides
					// the empty tip.
					listView.onLoadMoreComplete(false);
					refreshEmpty();
					loadingView.setVisibility(View.GONE);
				}
			}, ServerConfig.getInstance());

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.goback_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean result = true;
		switch (id) {
		// The up arrow closes this screen with a slide-back animation.
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			break;
		case R.id.action_goback_home:
			goHome();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);

	}

	/**
	 * Finishes this screen and starts MainTabActivity with FLAG_ACTIVITY_CLEAR_TOP, so an instance
	 * already in the task comes forward and the activities above it close.
	 */
	private void goHome() {
		this.finish();

		Intent intent = new Intent(this, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * The action bar is shown again each time the screen resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();

		ActionBar actionBar = getActionBar();
		actionBar.show();
	}
}
