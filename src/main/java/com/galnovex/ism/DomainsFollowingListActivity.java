/*
 * Lists the domains a person follows, page by page: either the signed-in user's own list or
 * another person's, chosen by person_id from the intent. loadDomains sends the first page, while
 * OnRefresh and OnLoadMore answer the RefreshListView's pull and end-of-list triggers. One
 * RequestTask carries every request after its url is set. DomainsRefreshCallback replaces the
 * shared domains list and DomainsLoadMoreCallback appends to it, and both then end the list's
 * indicator through completeLoad. A tapped row opens DomainInfoActivity for that domain, and a
 * menu action opens domain search when a network is available.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galnovex.ism.adapter.DomainAdapter;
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
import com.galnovex.ism.vo.DomainVO;

import java.util.ArrayList;
import java.util.List;

public class DomainsFollowingListActivity extends Activity implements
		IOnLoadMoreListener, IOnRefreshListener {

	static final String TAG = DomainsFollowingListActivity.class.getName();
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
	private String personId;
	private String personName;
	private String title;

	private ISMApplication app;
	private ActionBar actionBar;
	private View reloadButton;

	private ProgressDialog progressDialog;

	/**
	 * loadtime from the latest successful reply, sent back with the next load-more request.
	 */
	String loadTime;
	int refreshSize = 10;
	int loadMoreSize = 10;
	/**
	 * 0 for a refresh and 1 for a load-more. The callbacks set it just before completeLoad, so the
	 * indicator that ends matches the reply.
	 */
	int loadMode;

	private RequestTask requestHelper = new RequestTask(1);
	private RequestTask2 refreshHelper = new RequestTask2(this,
			new DomainsRefreshCallback(this), ServerConfig.getInstance());
	private RequestTask2 loadMoreHelper = new RequestTask2(this,
			new DomainsLoadMoreCallback(this), ServerConfig.getInstance());

	/**
	 * The rows shown. The adapter wraps this same list, so the callbacks change it in place and
	 * then notify the adapter.
	 */
	List domains = new ArrayList();

	DomainAdapter domainsAdapter;

	DisplayImageOptions displayOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(theme);
		setContentView(R.layout.domain_list);

		app = ((ISMApplication) this.getApplication());
		currentUserId = UserSession.getUserId();
		sessionToken = UserSession.getToken();
		userId = String.valueOf(DeviceUtil.getDeviceId(this));

		displayOptions = AppInfo.getImageOptions();

		Bundle extras = getIntent().getExtras();
		// The intent must carry extras. person_id must be non-null because equals is called on it,
		// and person_name is used only in the title for another person's list.
		personId = extras.getString("person_id");
		personName = extras.getString("person_name");

		actionBar = this.getActionBar();

		// Another person's list gets a title formatted with their name; the signed-in user's own
		// list gets a fixed title.
		if (!personId.equals(currentUserId)) {
			String template = this
					.getString(R.string.page_actionbar_title_domainsfollowing_1);
			title = String.format(template, personName);
		} else {
			title = this
					.getString(R.string.page_actionbar_title_domainsfollowing_2);
		}

		setupActionBar();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(this.getString(R.string.waiting));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		loadingView = this.findViewById(R.id.fullscreen_loading);
		listView = (RefreshListView) this.findViewById(R.id.domains_list);
		emptyLayout = this.findViewById(R.id.layout_dataempty);

		emptyLayout.setVisibility(View.GONE);
		TextView emptyTip = (TextView) emptyLayout.findViewById(R.id.empty_tip);
		emptyTip.setText(R.string.page_hint_no_domainsfollowing);

		loadingView = this.findViewById(R.id.fullscreen_loading);
		loadingView.setVisibility(View.VISIBLE);
		noNetworkLayout = this.findViewById(R.id.ll_no_network);
		reloadButton = this.findViewById(R.id.reload_layout_btn);

		// Both URLs carry the device id, the signed-in user id, and the person whose followed
		// domains are listed.
		refreshUrl = UrlBuilder.buildFollowedDomainsUrl(userId, currentUserId, personId);
		loadMoreUrl = UrlBuilder
				.buildFollowedDomainsMoreUrl(userId, currentUserId, personId);
		// onResume also calls loadDomains, so a newly created screen sends the first-page request
		// twice; each reply replaces the rows.
		loadDomains();

		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);

		reloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadDomains();
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Each row is a DomainVO, and its pkofdomain and name open the domain's detail
				// screen.
				com.galnovex.ism.vo.DomainVO domain = (com.galnovex.ism.vo.DomainVO) parent
						.getItemAtPosition(position);

				String dId = domain.getPkofdomain();
				String dName = domain.getDomainname();
				startActivity(new Intent(DomainsFollowingListActivity.this,
						DomainInfoActivity.class).putExtra("domain_id", dId)
						.putExtra("domain_name", dName)
						);
			}
		});

		app.registerActivity(this);
	}

	private void setupActionBar() {
		actionBar.setTitle(title);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	/**
	 * Opens domain search only when a network is available; otherwise it shows a toast and logs
	 * the hint at debug level.
	 */
	private void openSearch() {
	 if (!NetworkUtil.isNetworkAvailable(this)) {
	 ToastUtils.show(this, this.getString(R.string.common_network_error_hint));
	 Log.d(TAG, this.getString(R.string.common_network_error_hint));
	 } else {
	 startActivity(new Intent(this, SearchDomainsActivity.class));
	 overridePendingTransition(R.anim.zoom_enter, R.anim.fade_exit);
	 }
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
		// This menu adds action_follow, which opens domain search.
		inflater.inflate(R.menu.gobackhome_follow, menu);
		return true;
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
		case R.id.action_follow:
			openSearch();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Sends the first page. Without a network, only the no-network layout and its reload button
	 * stay visible. Because onResume calls this too, returning from a domain's screen or from
	 * search reloads the list from the first page.
	 */
	final void loadDomains() {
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
		config.setIndex(domainsAdapter.getCount());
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
	public void onResume() {
		super.onResume();
		ActionBar bar = getActionBar();
		bar.show();
		loadDomains();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * The first page of the followed domains. A reply is a page: datas (the domains) and loadtime
	 * (sent back with the next load-more).
	 */
	static class DomainsRefreshCallback extends RequestCallback {

		final DomainsFollowingListActivity activity;

		DomainsRefreshCallback(DomainsFollowingListActivity activity) {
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
				activity.domains.clear();
			}
			activity.domains.addAll(page.getJSONArray("datas").toJavaList(DomainVO.class));
			activity.loadTime = page.getString("loadtime");
			// The adapter is created once, on the first successful reply, and bound to the shared
			// list; later replies only notify it.
			if (activity.domainsAdapter == null) {
				activity.domainsAdapter = new DomainAdapter(activity, activity.domains);
				activity.listView.setAdapter(activity.domainsAdapter);
			}
			activity.domainsAdapter.notifyDataSetChanged();
			activity.loadingView.setVisibility(View.GONE);
			// The empty layout shows only when the list holds no rows after this reply.
			activity.emptyLayout.setVisibility(activity.domains.isEmpty() ? View.VISIBLE : View.GONE);
			// loadDomains never sets loadMode, so setting it here from the answering callback is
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
	static final class DomainsLoadMoreCallback extends DomainsRefreshCallback {

		DomainsLoadMoreCallback(DomainsFollowingListActivity activity) {
			super(activity);
		}

		@Override
		boolean replaces() {
			return false;
		}
	}
}
