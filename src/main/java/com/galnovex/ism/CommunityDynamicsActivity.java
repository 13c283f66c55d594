/*
 * Lists community activity items in a pull-to-refresh list with an optional keyword filter, plus a
 * popup menu whose entries lead to follow-user and follow-domain actions. onCreate builds the
 * refresh and load-more URLs from the device uid and user pk, calls loadData for the first page,
 * then attaches listener classes for reload, item clicks, back, follow, keyword edits, reset and
 * the popup entries. OnRefresh and OnLoadMore reuse requestSender, set its url before each send,
 * and record refreshMode so completeRefresh ends the matching list indicator. onResume reloads
 * whenever the list is still empty.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galnovex.ism.adapter.DynamicsAdapter;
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
import com.galnovex.ism.view.PopMenu;
import com.galnovex.ism.view.RefreshListView;
import com.galnovex.ism.view.RefreshListView.IOnLoadMoreListener;
import com.galnovex.ism.view.RefreshListView.IOnRefreshListener;
import com.galnovex.ism.vo.CommonSearchVO;
import com.galnovex.ism.vo.DynamicVO;

import java.util.ArrayList;
import java.util.List;

public class CommunityDynamicsActivity extends Activity
		implements IOnLoadMoreListener, IOnRefreshListener {

	static final String TAG = CommunityDynamicsActivity.class.getName();

	/**
	 * Applied in onCreate before the layout is inflated; public and static, so it affects every
	 * later instance.
	 */
	public static int theme = R.style.MyTheme;

	// 动态列表
	List items = new ArrayList();
	// 每页显示数量
	int pageSize = 10;
	// 每页加载更多数量
	int loadMorePageSize = 10;

	DisplayImageOptions imageLoader;

	private ISMApplication app;

	// 请求用户PK
	String userPk;

	// 加载中
	View loadingView;

	RefreshListView listView;
	DynamicsAdapter adapter;

	// 无动态信息提示页
	View emptyView;

	// 无网络信息提示页
	View noNetworkView;

	private View reloadView;

	private View backButton;

	private View goFollowButton;

	//关键字输入框
	EditText keywordEdit;

	View resetButton;

	// 弹出菜单
	PopMenu popMenu;

	// 弹出菜单视图
	private View popContentView;

	// 关注人员菜单按钮
	private View addFollowUsersView;

	// 关注领域菜单按钮
	private View addFollowDomainsView;

	String loadTime;

	// 刷新操作页面显示模式，0-刷新，1-加载更多
	int refreshMode;

	private String sessionToken;

	// 请求对象
	private RequestTask requestSender = new RequestTask(1);

	// 刷新处理handler
	private RequestTask2 refreshHandler = new RequestTask2(this, new DynamicsRefreshCallback(this),
			ServerConfig.getInstance());
	// 加载更多handler
	private RequestTask2 loadMoreHandler = new RequestTask2(this, new DynamicsLoadMoreCallback(this),
			ServerConfig.getInstance());

	// 访问刷新服务URL
	private String refreshUrl;
	/**
	 * Separate from refreshUrl because paging uses a different endpoint; both are built once in
	 * onCreate.
	 */
	private String loadMoreUrl;

	private String userId;

	private ProgressDialog progressDialog;

	// 完成刷新
	final void completeRefresh() {
		// Mode 0 ends the pull-down header with the current time, mode 1 ends the load-more
		// footer, and other values are ignored.
		switch (this.refreshMode) {
			case 0:
				String finishTime = TimeUtil.getCurrentTime();
				listView.onRefreshComplete(finishTime);
				break;
			case 1:
				this.listView.onLoadMoreComplete(false);
				break;
			default:
				break;
		}
	}

	// 加载动态信息
	final void loadData() {
		// Every state view is reset before the network check, so the reload button can call this
		// again from either the offline or the empty state.
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		noNetworkView.setVisibility(View.GONE);

		// Offline, only the no-network page stays visible and no request is sent.
		if (!NetworkUtil.isNetworkAvailable(CommunityDynamicsActivity.this)) {
			ToastUtils.show(CommunityDynamicsActivity.this,
					getString(R.string.common_network_error_hint));
			listView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// The first page sends only the size, without the keyword, even if one is typed in
			// keywordEdit.
			CommonSearchVO vo = new CommonSearchVO();
			vo.setSize(pageSize);
			String reqData = JsonUtil.toXml(vo);

			requestSender.url = refreshUrl;
			requestSender.execute(refreshHandler, reqData, true, sessionToken);
		}
	}

	// ListView下拉到底时加载相关信息。
	@Override
	public void OnLoadMore() {
		Log.e(TAG, "onLoadMore: url = " + loadMoreUrl);
		// 向服务器请求新数据，加在原有数据之后
		CommonSearchVO vo = new CommonSearchVO();
		vo.setSize(loadMorePageSize);
		// The offset equals the items already held; with 20 loaded, the next page starts at index
		// 20.
		vo.setIndex(items.size());
		String keyword = keywordEdit.getText().toString();
		// The keyword is added only when it is not blank, and it is sent untrimmed.
		if(keyword!=null && keyword.trim().length()>0){
			vo.setKeyword(keyword);
		}
		vo.setLoadtime(loadTime);

		String data = JsonUtil.toXml(vo);
		// The mode is recorded before sending so completeRefresh ends the footer for this request.
		this.refreshMode = 1;
		requestSender.url = loadMoreUrl;
		requestSender.execute(loadMoreHandler, data, true, sessionToken);
	}

	// ListView下拉刷新时加载相关信息
	@Override
	public void OnRefresh() {
		// 向服务器请求新数据
		CommonSearchVO vo = new CommonSearchVO();
		vo.setSize(pageSize);
		// Unlike loadData, a pull-down refresh includes the current keyword, so the list reflects
		// the filter.
		String keyword = keywordEdit.getText().toString();
		if(keyword!=null && keyword.trim().length()>0){
			vo.setKeyword(keyword);
		}
		String data = JsonUtil.toXml(vo);
		this.refreshMode = 0;
		Log.e(TAG, "refreshUrl: url = " + refreshUrl);
		requestSender.url = refreshUrl;
		requestSender.execute(refreshHandler, data, true, sessionToken);
	}

	public void hideSystemKeyBoard(View view) {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(theme);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.community_dynamics_list);
		app = (ISMApplication) getApplication();

		imageLoader = AppInfo.getImageOptions();

		userPk = UserSession.getUserId();
		sessionToken = UserSession.getToken();
		userId = String.valueOf(DeviceUtil.getDeviceId(CommunityDynamicsActivity.this));

		progressDialog = new ProgressDialog(CommunityDynamicsActivity.this);
		progressDialog.setMessage(getString(R.string.waiting));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		listView = (RefreshListView) findViewById(R.id.community_dynamics_listview);
		// 设置无动态信息页
		emptyView = findViewById(R.id.layout_dataempty);
		TextView emptyTip = (TextView) emptyView.findViewById(R.id.empty_tip);
		emptyTip.setText(R.string.page_hint_no_dynamics);

		loadingView = this.findViewById(R.id.layout_data_loading);
		loadingView.setVisibility(View.VISIBLE);

		noNetworkView = findViewById(R.id.ll_no_network);
		reloadView = findViewById(R.id.reload_layout_btn);

		// Both URLs must exist before loadData runs, because it reads refreshUrl.
		refreshUrl = UrlBuilder.getDynamicsUrl(userId, userPk);
		loadMoreUrl = UrlBuilder.getMoreDynamicsUrl(userId, userPk);

		// 加载动态信息
		loadData();

		// Listeners are attached after the first request has already been sent.
		this.listView.setOnRefreshListener(this);
		this.listView.setOnLoadMoreListener(this);

		reloadView.setOnClickListener(new DynamicsReloadListener(this));

		listView.setOnItemClickListener(new DynamicsItemClickListener(this));

		backButton = this.findViewById(R.id.back_btn);
		this.backButton.setOnClickListener(new DynamicsBackListener(this));
		// 去关注页面
		goFollowButton = this.findViewById(R.id.gofollow_btn);
		goFollowButton
				.setOnClickListener(new DynamicsFollowListener(this));
		keywordEdit = (EditText) findViewById(R.id.input_keyword_et);
		resetButton = findViewById(R.id.reset_input_btn);
		keywordEdit.addTextChangedListener(new DynamicsKeywordWatcher(this));
		resetButton.setOnClickListener(new DynamicsResetListener(this));

		// The popup's entries are looked up in its content view so their clicks can be wired
		// before the menu is ever shown.
		this.popMenu = new PopMenu(this);
		this.popContentView = this.popMenu.getContentView();
		this.addFollowUsersView = this.popContentView.findViewById(R.id.add_follow_users);
		this.addFollowUsersView.setOnClickListener(new AddFollowUsersListener(this));
		this.addFollowDomainsView = this.popContentView.findViewById(R.id.add_follow_domains);
		this.addFollowDomainsView.setOnClickListener(new AddFollowDomainsListener(this));

		// Clearing focus and hiding the keyboard keeps the keyword field from opening the soft
		// keyboard on launch.
		this.keywordEdit.clearFocus();
		//设置初始输入框不弹出键盘
		hideSystemKeyBoard(this.keywordEdit);
		app.registerActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any resume while items is null or empty calls loadData again, which also retries after
		// an offline start.
		if(items==null || items.size()==0){
			this.loadData();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only delegates to the superclass.
		return super.onTouchEvent(event);
	}

	/**
	 * The first page of the feed: dynamics of the persons and domains the user follows. A reply
	 * is a page: datas (the dynamics) and loadtime (sent back with the next load-more).
	 */
	static class DynamicsRefreshCallback extends RequestCallback {

		final CommunityDynamicsActivity activity;

		DynamicsRefreshCallback(CommunityDynamicsActivity activity) {
			this.activity = activity;
		}

		/** Whether the page replaces the rows shown: a first page does, a next page is appended. */
		boolean replaces() {
			return true;
		}

		@Override
		public void onSuccess(Object result) {
			JSONObject page = (JSONObject) result;
			if (replaces()) {
				activity.items.clear();
			}
			activity.items.addAll(page.getJSONArray("datas").toJavaList(DynamicVO.class));
			activity.loadTime = page.getString("loadtime");
			if (activity.adapter == null) {
				activity.adapter = new DynamicsAdapter(activity, activity.items);
				activity.listView.setAdapter(activity.adapter);
			}
			activity.adapter.notifyDataSetChanged();
			activity.loadingView.setVisibility(View.GONE);
			activity.emptyView.setVisibility(activity.items.isEmpty() ? View.VISIBLE : View.GONE);
			activity.refreshMode = replaces() ? 0 : 1;
			activity.completeRefresh();
		}

		@Override
		public void onFailure(String message) {
			ToastUtils.show(activity, message);
			activity.loadingView.setVisibility(View.GONE);
			activity.refreshMode = replaces() ? 0 : 1;
			activity.completeRefresh();
		}

		@Override
		public void onNetworkError() {
			onFailure(activity.getString(R.string.common_network_error_hint));
		}
	}

	/** Replies of load-more, which are appended to the rows shown. */
	static final class DynamicsLoadMoreCallback extends DynamicsRefreshCallback {

		DynamicsLoadMoreCallback(CommunityDynamicsActivity activity) {
			super(activity);
		}

		@Override
		boolean replaces() {
			return false;
		}
	}

	static final class DynamicsReloadListener implements View.OnClickListener {

		private final CommunityDynamicsActivity activity;

		DynamicsReloadListener(CommunityDynamicsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.loadData();
		}
	}

	/** A dynamic's row opens the question it is about. */
	static final class DynamicsItemClickListener implements OnItemClickListener {

		private final CommunityDynamicsActivity activity;

		DynamicsItemClickListener(CommunityDynamicsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			if (item instanceof DynamicVO) {
				DynamicVO dynamic = (DynamicVO) item;
				activity.startActivity(new Intent(activity, QuestionViewActivity.class)
						.putExtra("ask_pk", dynamic.getAsk().getPkofask())
						.putExtra("ask_title", dynamic.getAsk().getAsktitle()));
			}
		}
	}

	static final class DynamicsBackListener implements View.OnClickListener {

		private final CommunityDynamicsActivity activity;

		DynamicsBackListener(CommunityDynamicsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** The go-follow button drops the menu of what to follow below itself. */
	static final class DynamicsFollowListener implements View.OnClickListener {

		private final CommunityDynamicsActivity activity;

		DynamicsFollowListener(CommunityDynamicsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.popMenu.showAsDropDown(v);
		}
	}

	/** Each change of the keyword filters the feed again from the first page. */
	static final class DynamicsKeywordWatcher implements TextWatcher {

		private final CommunityDynamicsActivity activity;

		DynamicsKeywordWatcher(CommunityDynamicsActivity activity) {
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
			activity.OnRefresh();
		}
	}

	/** Clears the keyword; the watcher then shows the whole feed again. */
	static final class DynamicsResetListener implements View.OnClickListener {

		private final CommunityDynamicsActivity activity;

		DynamicsResetListener(CommunityDynamicsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.keywordEdit.setText("");
		}
	}

	static final class AddFollowUsersListener implements View.OnClickListener {

		private final CommunityDynamicsActivity activity;

		AddFollowUsersListener(CommunityDynamicsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.popMenu.dismiss();
			activity.startActivity(new Intent(activity, SearchUsersActivity.class));
		}
	}

	static final class AddFollowDomainsListener implements View.OnClickListener {

		private final CommunityDynamicsActivity activity;

		AddFollowDomainsListener(CommunityDynamicsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.popMenu.dismiss();
			activity.startActivity(new Intent(activity, SearchDomainsActivity.class));
		}
	}
}
