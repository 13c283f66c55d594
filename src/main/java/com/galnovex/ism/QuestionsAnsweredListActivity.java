/*
 * Lists the questions one person has answered, page by page. onCreate reads the person_id and
 * person_name extras, picks the title, builds the first-page and load-more urls and calls
 * loadAnswers. Every request goes through the one requestHelper, with its url set just before
 * execute; first pages reach AnsweredListLoadCallback and further pages AnsweredListPageCallback,
 * its subclass. requestMode tells finishRefreshing whether to close the refresh or the load-more
 * indicator, and the loadtime from the first page goes back with each further page. A tapped row
 * opens QuestionViewActivity with the question's ask_pk and ask_title.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.adapter.AnsweredQuestionAdapter;
import com.galnovex.ism.app.ISMApplication;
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
import com.galnovex.ism.vo.UserExpAnsweredVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 已回答问题
 */
public class QuestionsAnsweredListActivity extends Activity implements
		IOnLoadMoreListener, IOnRefreshListener {
	/**
	 * Log tag for the url traces in OnLoadMore and OnRefresh.
	 */
	static final String tag = QuestionsAnsweredListActivity.class.getName();

	public static int theme = R.style.MyTheme;

	private String title;
	private ActionBar actionBar;
	private ISMApplication app;

	private String token;

	private String userId;

	/**
	 * Rows asked for by each first page; loadMoreSize is the count per further page.
	 */
	int pageSize = 10;
	/**
	 * requestMode records which kind of request is in flight: 0 is refresh and 1 is load more.
	 * Each reply's callback sets it to its own kind; finishRefreshing reads it.
	 */
	int requestMode;
	int spareCount;
	int loadMoreSize = 10;
	/**
	 * Both urls carry the device id, the token and personId, and are built once in onCreate.
	 */
	private String answeredUrl;
	private String loadMoreUrl;
	private ProgressDialog progressDialog;
	/**
	 * Shared by every request here; each caller assigns its url right before execute.
	 */
	private RequestTask requestHelper = new RequestTask(1);

	com.nostra13.universalimageloader.core.DisplayImageOptions imageLoader;
	/**
	 * Replaced with a new adapter on every first page; load-more only notifies the current one.
	 */
	com.galnovex.ism.adapter.AnsweredQuestionAdapter adapter;
	private String sessionId;
	View emptyView;
	View loadingView;

	/**
	 * Compared with the signed-in user's id to choose the title, and put into both urls.
	 */
	String personId;
	String personName;
	/**
	 * The list handed to the current adapter; load-more appends to it.
	 */
	List answers = new ArrayList();

	RefreshListView listView;
	View emptyNetworkView;

	private View reloadButton;
	/**
	 * From the first page's "loadtime"; OnLoadMore sends it back along with the next index.
	 */
	String loadTime;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setTheme(theme);
		setContentView(R.layout.questions_answered_list);

		app = (ISMApplication) getApplication();
		token = UserSession.getToken();
		sessionId = UserSession.getToken();

		userId = String.valueOf(DeviceUtil.getDeviceId(this));
		imageLoader = AppInfo.getImageOptions();

		// The intent must carry extras with person_id, which equals() is then called on.
		Bundle extras = getIntent().getExtras();
		personId = extras.getString("person_id");
		personName = extras.getString("person_name");

		actionBar = getActionBar();

		// A person id that differs from the signed-in user's gets the title naming that person;
		// otherwise the own-answers title is used.
		if (!personId.equals(UserSession.getUserId())) {
			title = String.format(
					getString(R.string.page_actionbar_title_questionsanswered_1),
					personName);
		} else {
			title = getString(R.string.page_actionbar_title_questionsanswered_2);
		}

		setupActionBar();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.waiting));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		loadingView = findViewById(R.id.fullscreen_loading);
		listView = (RefreshListView) findViewById(R.id.questions_answered_list);

		emptyView = findViewById(R.id.layout_dataempty);
		// Hidden until a first page comes back with no rows.
		emptyView.setVisibility(View.GONE);
		TextView emptytxt = (TextView) emptyView.findViewById(R.id.empty_tip);
		emptytxt.setText(R.string.page_hint_no_questionsanswered);

		loadingView = findViewById(R.id.fullscreen_loading);
		loadingView.setVisibility(View.VISIBLE);

		emptyNetworkView = findViewById(R.id.ll_no_network);
		reloadButton = findViewById(R.id.reload_layout_btn);

		answeredUrl = UrlBuilder.getAnsweredQuestionsUrl(userId, token, personId);
		loadMoreUrl = UrlBuilder.getAnsweredQuestionsMoreUrl(userId, token, personId);
		// Replies arrive later through the callbacks, so the list listeners set below are in place
		// before any reply is handled.
		loadAnswers();
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);

		reloadButton.setOnClickListener(new AnsweredReloadClickListener(this));
		listView.setOnItemClickListener(new AnsweredItemClickListener(this));
		app.registerActivity(this);
	}

	/**
	 * Used on opening and by the reload button; when offline only the no-network view stays
	 * visible.
	 */
	final void loadAnswers() {
		loadingView.setVisibility(View.VISIBLE);
		emptyNetworkView.setVisibility(View.GONE);
		if (NetworkUtil.isNetworkAvailable(this)) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			CommonSearchVO vo = new CommonSearchVO();
			vo.setSize(pageSize);
			String jsonString = JsonUtil.toJson(vo);
			// The url must be set before execute, as OnLoadMore points the same helper at the
			// load-more url.
			requestHelper.url = answeredUrl;
			requestHelper.execute(refreshCallback, jsonString, true,
					sessionId);
		} else {
			ToastUtils.show(this, getString(R.string.common_network_error_hint));
			listView.setVisibility(View.GONE);
			emptyNetworkView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);

		}
	}

	final void noop() {
	}

	/**
	 * Mode 0 closes the refresh indicator with the current time as its label; mode 1 closes
	 * load-more with false, so more can still be loaded; any other value does nothing.
	 */
	final void finishRefreshing() {
		switch (requestMode) {
		case 0:
			String now = TimeUtil.getCurrentTime();
			listView.onRefreshComplete(now);
			break;
		case 1:
			listView.onLoadMoreComplete(false);
			break;

		default:
			break;
		}
	}

	/**
	 * Used for opening, the reload button and pull-to-refresh; its callback's mode is 0, so even
	 * the first load closes the refresh indicator.
	 */
	private RequestTask2 refreshCallback = new RequestTask2(this,
			new AnsweredListLoadCallback(this), ServerConfig.getInstance());

	/**
	 * Its callback's mode is 1, so errors close the load-more indicator instead.
	 */
	private RequestTask2 loadMoreCallback = new RequestTask2(this,
			new AnsweredListPageCallback(this), ServerConfig.getInstance());

	private void setupActionBar() {
		actionBar.setTitle(title);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.goback_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			return true;
		case R.id.action_goback_home:
			goHome();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void goHome() {
		finish();
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void OnLoadMore() {
		Log.e(tag, "onLoadMore: url = " + loadMoreUrl);
		CommonSearchVO vo = new CommonSearchVO();
		vo.setSize(loadMoreSize);
		// The next page starts at the rows shown: with 10 rows the request asks for 10 more from
		// index 10.
		vo.setIndex(adapter.getCount());
		vo.setLoadtime(loadTime);
		String jsonString = JsonUtil.toJson(vo);
		// The reply's callback sets the mode again to its own kind before finishRefreshing reads
		// it, so a refresh sent meanwhile does not change which indicator closes.
		requestMode = 1;
		requestHelper.url = loadMoreUrl;
		requestHelper.execute(loadMoreCallback, jsonString, true,
				sessionId);
	}

	@Override
	public void OnRefresh() {
		CommonSearchVO vo = new CommonSearchVO();
		vo.setSize(pageSize);
		String jsonString = JsonUtil.toJson(vo);
		// Sends the same request as opening; the reply rebuilds the adapter from scratch.
		requestMode = 0;
		Log.e(tag, "refreshUrl: url = " + answeredUrl);
		requestHelper.url = answeredUrl;
		requestHelper.execute(refreshCallback, jsonString, true,
				sessionId);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActionBar actionBar = getActionBar();
		actionBar.show();
	}

	/**
	 * The first page ({"loadtime", "datas": [vo.UserExpAnsweredVO]}), on opening, reload and
	 * pull-to-refresh: it replaces the list; none shows the empty tip.
	 */
	static class AnsweredListLoadCallback implements RequestTask2.RequestTaskListener2 {
		final QuestionsAnsweredListActivity activity;
		/**
		 * 0 in this class and 1 in the load-more subclass; copied into requestMode before each
		 * finishRefreshing call.
		 */
		int mode;

		AnsweredListLoadCallback(QuestionsAnsweredListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String result) {
			activity.requestMode = mode;
			JSONObject page = JSON.parseObject(result);
			activity.loadTime = page.getString("loadtime");
			// A missing or empty "datas" gives no rows; each first page produces a new list, which
			// becomes the activity's list.
			activity.answers = page.getJSONArray("datas").toJavaList(UserExpAnsweredVO.class);
			// A new adapter drops the old rows, so a refresh never keeps rows from earlier pages.
			activity.adapter = new AnsweredQuestionAdapter(activity, activity.answers);
			activity.listView.setAdapter(activity.adapter);
			activity.loadingView.setVisibility(View.GONE);
			// The empty tip shows only when the first page has no rows.
			activity.emptyView.setVisibility(activity.answers.isEmpty() ? View.VISIBLE
					: View.GONE);
			activity.finishRefreshing();
		}

		/** An expired session goes to sign-in. */
		@Override
		public void onSessionInvalid(String info) {
			ToastUtils.show(activity, activity.getString(R.string.common_timeout_hint));
			activity.loadingView.setVisibility(View.GONE);
			activity.requestMode = mode;
			activity.finishRefreshing();
			// The loading view and the indicator are dealt with before the sign-in screen opens.
			activity.startActivity(new Intent(activity, UnionAppLoginActivity.class));
		}

		@Override
		public void onFailure(String error) {
			ToastUtils.show(activity, error);
			activity.loadingView.setVisibility(View.GONE);
			activity.requestMode = mode;
			activity.finishRefreshing();
		}
	}

	/**
	 * Load more: the next page is added below; an empty page ends loading.
	 */
	static class AnsweredListPageCallback extends AnsweredListLoadCallback {
		AnsweredListPageCallback(QuestionsAnsweredListActivity activity) {
			super(activity);
			// With mode 1, the inherited failure and session handlers close the load-more
			// indicator rather than the refresh one.
			mode = 1;
		}

		@Override
		public void onSuccess(String result) {
			// The rows are appended to the list the current adapter was built with: 10 rows plus a
			// page of 4 gives 14 and onLoadMoreComplete(false).
			List page = JSON.parseObject(result).getJSONArray("datas")
					.toJavaList(UserExpAnsweredVO.class);
			activity.answers.addAll(page);
			activity.adapter.notifyDataSetChanged();
			// An empty page passes true, which ends further loading.
			activity.listView.onLoadMoreComplete(page.isEmpty());
		}
	}

	static class AnsweredReloadClickListener implements View.OnClickListener {
		private final QuestionsAnsweredListActivity activity;

		AnsweredReloadClickListener(QuestionsAnsweredListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Shows the loading view again and repeats the first-page request.
			activity.loadAnswers();
		}
	}

	/**
	 * A row opens its question.
	 */
	static class AnsweredItemClickListener implements AdapterView.OnItemClickListener {
		private final QuestionsAnsweredListActivity activity;

		AnsweredItemClickListener(QuestionsAnsweredListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			// Header or footer rows of the list are not a UserExpAnsweredVO and are ignored.
			if (item instanceof UserExpAnsweredVO) {
				Intent intent = new Intent(activity, QuestionViewActivity.class);
				// These are the ask_pk and ask_title extras that QuestionViewActivity reads in its
				// onCreate.
				intent.putExtra("ask_pk", ((UserExpAnsweredVO) item).getPkofask());
				intent.putExtra("ask_title", ((UserExpAnsweredVO) item).getAsktitle());
				activity.startActivity(intent);
			}
		}
	}
}
