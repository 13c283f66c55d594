/*
 * Lists the questions of one domain page by page in a RefreshListView. onCreate builds a
 * first-page URL and a next-page URL from the device id, the signed-in user id and domain_id, then
 * loadQuestions sends the first page. A pull-to-refresh calls OnRefresh, and reaching the list's
 * end calls OnLoadMore. Both go through one RequestTask whose url is set before each call. Replies
 * reach QuestionsRefreshCallback, which replaces the shared questions list, or its subclass
 * QuestionsLoadMoreCallback, which appends to it; both then store loadtime and the total, update
 * the title and end the list's indicator through completeLoad.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import com.galnovex.ism.adapter.QuestionAdapter;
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
import com.galnovex.ism.vo.CommonSearchVO;
import com.galnovex.ism.vo.DomainAskVO;

import java.util.ArrayList;
import java.util.List;

public class DomainQuestionsListActivity extends Activity implements
		IOnLoadMoreListener, IOnRefreshListener {

	static final String TAG = DomainQuestionsListActivity.class.getName();
	public static int theme = R.style.MyTheme;

	View noNetworkLayout;
	View loadingView;
	View emptyLayout;
	RefreshListView listView;

	private String refreshUrl;
	private String loadMoreUrl;
	private String currentUserId;
	private String userId;
	private String sessionToken;
	private String domainId;

	private ISMApplication app;
	private ActionBar actionBar;
	private View reloadButton;

	private ProgressDialog progressDialog;

	/**
	 * loadtime from the latest successful reply, sent back with the next load-more request.
	 */
	String loadTime;
	/**
	 * Both kinds of request ask for 10 rows.
	 */
	int refreshSize = 10;
	int loadMoreSize = 10;
	/**
	 * 0 for a refresh and 1 for a load-more. The callbacks set it just before completeLoad, so the
	 * indicator that ends matches the reply.
	 */
	int loadMode;
	/**
	 * total from the latest reply; updateTitle shows it in the action bar.
	 */
	int questionsCount;

	private RequestTask requestHelper = new RequestTask(1);
	private RequestTask2 refreshHelper = new RequestTask2(this,
			new QuestionsRefreshCallback(this), ServerConfig.getInstance());
	private RequestTask2 loadMoreHelper = new RequestTask2(this,
			new QuestionsLoadMoreCallback(this), ServerConfig.getInstance());

	/**
	 * The rows shown. The adapter is built over this same list, so the callbacks change it in
	 * place and then notify the adapter.
	 */
	List questions = new ArrayList();

	QuestionAdapter questionsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(theme);
		setContentView(R.layout.domain_questions_list);

		app = ((ISMApplication) this.getApplication());
		currentUserId = UserSession.getUserId();
		sessionToken = UserSession.getToken();
		userId = String.valueOf(DeviceUtil.getDeviceId(this));

		actionBar = this.getActionBar();

		setupActionBar();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(this.getString(R.string.waiting));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras with domain_id, which keys both URLs.
		domainId = extras.getString("domain_id");

		loadingView = this.findViewById(R.id.fullscreen_loading);
		listView = (RefreshListView) this
				.findViewById(R.id.domain_questions_listview);
		emptyLayout = this.findViewById(R.id.layout_dataempty);

		// The empty layout stays hidden until a reply leaves the list with no rows.
		emptyLayout.setVisibility(View.GONE);
		TextView emptyTip = (TextView) emptyLayout.findViewById(R.id.empty_tip);
		emptyTip.setText(R.string.page_hint_no_questions);

		loadingView = this.findViewById(R.id.fullscreen_loading);
		loadingView.setVisibility(View.VISIBLE);
		noNetworkLayout = this.findViewById(R.id.ll_no_network);
		reloadButton = this.findViewById(R.id.reload_layout_btn);

		refreshUrl = UrlBuilder.buildDomainQuestionsUrl(userId, currentUserId, domainId);
		loadMoreUrl = UrlBuilder
				.buildDomainQuestionsMoreUrl(userId, currentUserId, domainId);
		loadQuestions();

		// The refresh and load-more triggers come from RefreshListView through these two
		// listeners.
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);

		reloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries the first page, checking the network again.
				loadQuestions();
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The cast assumes every row the adapter returns is a DomainAskVO.
				DomainAskVO question = (DomainAskVO) parent
						.getItemAtPosition(position);
				String qId = question.getPkofask();
				String qTitle = question.getAsktitle();
				// Opens the question by its pkofask and passes its title along.
				startActivity(new Intent(DomainQuestionsListActivity.this,
						QuestionViewActivity.class).putExtra("ask_pk",
						qId).putExtra("ask_title", qTitle));
			}
		});

		app.registerActivity(this);
	}

	private void setupActionBar() {
		actionBar.setTitle(R.string.title_domain_questions);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	private void goHome() {
		finish();
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.goback_home, menu);
		return true;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		ActionBar bar = getActionBar();
		bar.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked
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

	/**
	 * Sends the first page. With a network, the list shows behind the loading view and the request
	 * carries only the page size; the reply replaces the rows. Without a network, a toast appears
	 * and only the no-network layout with its reload button stays visible.
	 */
	final void loadQuestions() {
		loadingView.setVisibility(View.VISIBLE);
		noNetworkLayout.setVisibility(View.GONE);
		if (NetworkUtil.isNetworkAvailable(this)) {
			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			String params = null;
			CommonSearchVO config = new CommonSearchVO();
			config.setSize(refreshSize);
			params = JsonUtil.toJson(config);

			requestHelper.url = refreshUrl;
			requestHelper.execute(refreshHelper, params, true, sessionToken);
		} else {
			ToastUtils
					.show(this,
							this.getString(R.string.common_network_error_hint));
			listView.setVisibility(View.GONE);
			noNetworkLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the title template with the stored total; for example, a reply with total 42 puts 42
	 * into the template.
	 */
	final void updateTitle() {
		String template = this.getString(R.string.questions_count_show);
		actionBar.setTitle(String.format(template, questionsCount));
	}

	/**
	 * Tells the list which operation ended. Mode 0 stamps the refresh header with the current
	 * time, mode 1 calls onLoadMoreComplete with false, and any other value does nothing.
	 */
	final void completeLoad() {
		// loadMode 0: refresh, 1: load more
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

	@Override
	public void OnLoadMore() {
		Log.e(TAG, "onLoadMore: url = " + this.loadMoreUrl);

		String params = null;
		CommonSearchVO config = new CommonSearchVO();
		config.setSize(loadMoreSize);
		config.setIndex(questions.size());
		config.setLoadtime(loadTime);
		params = JsonUtil.toJson(config);

		loadMode = 1;
		requestHelper.url = loadMoreUrl;
		requestHelper.execute(loadMoreHelper, params, true, sessionToken);
	}

	@Override
	public void OnRefresh() {
		String params = null;
		CommonSearchVO config = new CommonSearchVO();
		config.setSize(refreshSize);
		params = JsonUtil.toJson(config);
		loadMode = 0;
		Log.e(TAG, "refreshUrl: url = " + this.refreshUrl);
		requestHelper.url = refreshUrl;
		requestHelper.execute(refreshHelper, params, true, sessionToken);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * The first page of the domain's questions. A reply is a page: datas (the questions), total
	 * (the domain's question count, shown in the title) and loadtime (sent back with the next
	 * load-more).
	 */
	static class QuestionsRefreshCallback extends RequestCallback {

		final DomainQuestionsListActivity activity;

		QuestionsRefreshCallback(DomainQuestionsListActivity activity) {
			this.activity = activity;
		}

		/** Whether the page replaces the rows shown: a first page does, a next page is appended. */
		boolean replaces() {
			return true;
		}

		@Override
		public void onSuccess(Object result) {
			JSONObject page = (JSONObject) result;
			// Clearing is skipped for a load-more, so new rows follow the old ones.
			if (replaces()) {
				activity.questions.clear();
			}
			activity.questions.addAll(page.getJSONArray("datas").toJavaList(DomainAskVO.class));
			activity.loadTime = page.getString("loadtime");
			activity.questionsCount = page.getIntValue("total");
			activity.updateTitle();
			// The adapter is created once, on the first successful reply, and bound to the shared
			// list; later replies only notify it.
			if (activity.questionsAdapter == null) {
				activity.questionsAdapter = new QuestionAdapter(activity, activity.questions);
				activity.listView.setAdapter(activity.questionsAdapter);
			}
			activity.questionsAdapter.notifyDataSetChanged();
			activity.loadingView.setVisibility(View.GONE);
			// The empty layout shows only when the list holds no rows after this reply.
			activity.emptyLayout.setVisibility(activity.questions.isEmpty() ? View.VISIBLE : View.GONE);
			// loadQuestions never sets loadMode, so setting it here from the answering callback is
			// what makes the first load end the refresh indicator.
			activity.loadMode = replaces() ? 0 : 1;
			activity.completeLoad();
		}

		@Override
		public void onFailure(String message) {
			ToastUtils.show(activity, message);
			// A failure keeps the rows already shown; it only hides the loading view and ends the
			// indicator.
			activity.loadingView.setVisibility(View.GONE);
			activity.loadMode = replaces() ? 0 : 1;
			activity.completeLoad();
		}

		@Override
		public void onNetworkError() {
			onFailure(activity.getString(R.string.common_network_error_hint));
		}
	}

	/** Replies of load-more, which are appended to the rows shown. */
	static final class QuestionsLoadMoreCallback extends QuestionsRefreshCallback {

		QuestionsLoadMoreCallback(DomainQuestionsListActivity activity) {
			super(activity);
		}

		@Override
		boolean replaces() {
			return false;
		}
	}
}
