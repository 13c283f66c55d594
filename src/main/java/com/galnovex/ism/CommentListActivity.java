/*
 * Shows the comments on one answer in a pull-to-refresh list and lets the user post a new comment
 * or a reply to an existing one. onCreate wires the views and listener classes, then loadComments
 * sends the first page request. OnRefresh and OnLoadMore fetch later pages and record refreshMode
 * so finishRefresh knows which list indicator to end. List and comment requests share
 * requestSender, and approval and helpful toggles use actionSender; each sender's url field is set
 * just before it sends, and replies go to a RequestTask2 that wraps a separate callback class.
 * itemView must hold the chosen row before onActivityResult or a reply submission reads its hidden
 * fields.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galnovex.ism.adapter.CommentAdapter2;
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
import com.galnovex.ism.vo.CommentVO;
import com.galnovex.ism.vo.CommonSearchVO;

import java.util.ArrayList;
import java.util.List;

public class CommentListActivity extends SherlockActivity implements IOnLoadMoreListener, IOnRefreshListener {

	static final String TAG = CommentListActivity.class.getName();
	/**
	 * Applied in onCreate before setContentView; being public and static, it affects every later
	 * instance.
	 */
	public static int theme = R.style.MyTheme;

	RefreshListView listView;
	CommentAdapter2 adapter;
	// 评论列表
	List comments = new ArrayList();
	// 每页显示数量
	int refreshPageSize = 10;
	// 每页加载更多数量
	int loadMorePageSize = 10;
	// 评论总数量
	int totalCount;
	// 刷新操作页面显示模式，0-刷新，1-加载更多
	int refreshMode;

	DisplayImageOptions imageLoader;

	private ISMApplication app;

	private ActionBar actionBar;

	// 回复状态标志
	private boolean replying= false;
	//是否回复别人,
	boolean isReply = false;
	// 加载中
	View loadingView;
	// 无评论信息提示页
	View emptyView;
	// 无网络信息提示页
	View noNetworkView;

	private View reloadView;

	EditText inputEdit;
	Button sendButton;
	
	//取消回复菜单对象
	private MenuItem cancelReplyItem;

	//ListView item的视图对象
	View itemView;
	
	/**
	 * Passed unchanged as the loadtime of every load-more query; none of the methods in this class
	 * write it.
	 */
	String loadTime;
	// 请求用户PK
	private String userPk;
	// 回答PK
	private String answerPk;
	// 访问刷新服务URL
	private String refreshUrl;
	private String sessionToken;
	ProgressDialog progressDialog;

	/**
	 * Shared by the first load, refresh, load-more and comment posting. The url field belongs to
	 * the sender, so each caller sets it right before sendRequest.
	 */
	private RequestTask requestSender = new RequestTask(1);
	// 刷新处理handler
	private RequestTask2 refreshHandler = new RequestTask2(this, new CommentRefreshCallback(this),
			ServerConfig.getInstance());
	// 加载更多handler
	private RequestTask2 loadMoreHandler = new RequestTask2(this, new CommentLoadMoreCallback(this),
			ServerConfig.getInstance());
	// 添加评论处理
	private RequestTask2 commentHandler = new RequestTask2(this, new CommentPostCallback(this),
			ServerConfig.getInstance());

	/**
	 * Kept separate from requestSender so that an approval or helpful toggle does not overwrite
	 * the URL of a list or post request; it always sends with sendEmptyRequest.
	 */
	private RequestTask actionSender = new RequestTask(0);
	// 访问好评、取消好评purl请求handler
	private RequestTask2 actionHandler = new RequestTask2(this, new CommentActionCallback(this),
			ServerConfig.getInstance());

	/**
	 * Returns the JsonUtil serialization, or null after logging and a toast; submitComment sends
	 * nothing when it gets null or a blank string.
	 */
	private String toXml(CommentVO vo) {
		String data = null;
		try {
			data = JsonUtil.toXml(vo);
		} catch (Exception e) {
			Log.e(TAG, "User toxml error:" + e.getMessage());
			ToastUtils.show(CommentListActivity.this,
					getString(R.string.requestparam_null_tip));
		}
		return data;
	}

	// 显示键盘
	private void showKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, 2);
	}

	// 提交评论操作请求
	private void sendActionRequest(String url) {
		// Offline, only a toast appears. onActivityResult has already changed the row's display by
		// the time this returns, whether or not a request was sent.
		if (NetworkUtil.isNetworkAvailable(CommentListActivity.this)) {
			actionSender.url = url;
			actionSender.execute(actionHandler, true, sessionToken);
		} else {
			ToastUtils.show(CommentListActivity.this,
					getString(R.string.common_network_error_hint));
		}
	}

	private void setupActionBar() {
		actionBar.setTitle(R.string.answer_comment_title);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	//隐藏键盘
	final void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	// 加载评论列表
	final void loadComments() {
		// 组织评论列表请求URL
		refreshUrl = UrlBuilder.getCommentListUrl(
				String.valueOf(DeviceUtil.getDeviceId(CommentListActivity.this)), userPk,
				answerPk);
		// The loading view is shown and the no-network page hidden before the check, so calling
		// this again from the reload button starts from a clean state.
		loadingView.setVisibility(View.VISIBLE);
		noNetworkView.setVisibility(View.GONE);
		// Offline, the no-network page is the only visible state view, and the list, loading and
		// empty views are hidden.
		if (!NetworkUtil.isNetworkAvailable(CommentListActivity.this)) {
			ToastUtils.show(CommentListActivity.this,
					getString(R.string.common_network_error_hint));
			listView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			// Only the page size is set here; index and loadtime keep whatever defaults
			// CommonSearchVO has.
			CommonSearchVO vo = new CommonSearchVO();
			vo.setSize(refreshPageSize);
			String data = JsonUtil.toXml(vo);
			// 请求评论列表
			requestSender.url = refreshUrl;
			requestSender.execute(refreshHandler, data, true, sessionToken);
		}
	}

	final void updateTitle() {
		// Inserts totalCount into the titled resource pattern; a count of 12 fills the pattern's
		// placeholder with "12".
		String title = String.format(
				getString(R.string.answer_comment_result_title_withcount),
				new Object[] { totalCount });
		actionBar.setTitle(title);
	}

	// 下拉刷新/加载更多完成
	final void finishRefresh() {
		// Mode 0 (pull-down refresh) stamps the current time on the refresh header, mode 1 ends
		// the load-more footer with false, and any other value does nothing.
		switch (refreshMode) {
		case 0:
			String finishTime = TimeUtil.getCurrentTime();
			this.listView.onRefreshComplete(finishTime);
			break;
		case 1:
			this.listView.onLoadMoreComplete(false);
			break;
		default:
			break;
		}
	}
	
	// 添加评论
	final void submitComment() {
		// The text is trimmed before sending, and this method does not reject an empty value.
		String value = inputEdit.getText().toString().trim();
		progressDialog.show();
		// Sending is disabled while the post is in flight; this method re-enables it only when
		// offline or when there is nothing to send.
		sendButton.setEnabled(false);
		CommentVO vo = new CommentVO();
		vo.setContent(value);
		vo.setPkanswer(answerPk);
		vo.setPkuser(userPk);
		// In reply mode the parent comment pk and the replied-to user pk come from hidden
		// TextViews in itemView, so itemView must be the selected row here.
		if(this.isReply){
			TextView commentPkTV = (TextView) itemView
					.findViewById(R.id.comment_pk_tv);
			TextView userPkTV = (TextView) itemView
					.findViewById(R.id.user_pk_tv);
			String commentPk = commentPkTV.getText().toString();
			String userPkString = userPkTV.getText().toString();
			//回复评论
			vo.setPid(commentPk);
			//回复人
			vo.setPkreplyuser(userPkString);
		}
		String reqData = toXml(vo);
		
		
		// 组装请求URL地址
		String url = UrlBuilder.getAddCommentUrl(
				String.valueOf(DeviceUtil.getDeviceId(CommentListActivity.this)),
				userPk);
		// A request goes out only when the payload is non-null and not blank.
		if (reqData != null && reqData.trim().length() > 0) {
			if (NetworkUtil.isNetworkAvailable(CommentListActivity.this)) {
				requestSender.url = url;
				requestSender.execute(commentHandler, reqData, true, sessionToken);
			} else {
				// Offline: the dialog and send button are restored immediately, because no request
				// will be sent.
				progressDialog.dismiss();
				ToastUtils.show(CommentListActivity.this,
						getString(R.string.common_network_error_hint));
				sendButton.setEnabled(true);
			}
		} else {
			progressDialog.dismiss();
			sendButton.setEnabled(true);
		}
	}
	
	/**
	 * Returns the input to plain-comment mode. invalidateOptionsMenu makes onCreateOptionsMenu run
	 * again, which hides the cancel-reply item now that replying is false.
	 */
	final void resetReplyState(){
		inputEdit.setHint(R.string.input_comment_et_hint);
		this.replying = false;
		this.isReply = false;
		invalidateOptionsMenu();
	}
	
	// ListView下拉到底时加载相关信息。
	@Override
	public void OnLoadMore() {
		String url = UrlBuilder.getMoreCommentsUrl(
				String.valueOf(DeviceUtil.getDeviceId(CommentListActivity.this)),
				this.userPk, answerPk);
		Log.e(TAG, "onLoadMore: url = " + url);
		// 向服务器请求新数据，加在原有数据之后
		CommonSearchVO vo = new CommonSearchVO();
		vo.setSize(loadMorePageSize);
		// The offset is the number of comments already held; with 10 loaded, the next request asks
		// for 10 more starting at index 10.
		vo.setIndex(comments.size());
		vo.setLoadtime(loadTime);

		String data = JsonUtil.toXml(vo);
		// The mode is set before sending so that finishRefresh ends the footer rather than the
		// header when the reply arrives.
		refreshMode = 1;
		requestSender.url = url;
		requestSender.execute(loadMoreHandler, data, true, sessionToken);
	}

	// ListView上滑时刷新资源
	@Override
	public void OnRefresh() {
		// A pull-down asks for the first page again, using only the page size, and mode 0 makes
		// finishRefresh stamp the refresh time.
		CommonSearchVO vo = new CommonSearchVO();
		vo.setSize(refreshPageSize);
		String data = JsonUtil.toXml(vo);
		refreshMode = 0;
		Log.e(TAG, "refreshUrl: url = " + refreshUrl);
		// Uses the refreshUrl that was rebuilt in onCreate and in loadComments.
		requestSender.url = refreshUrl;
		requestSender.execute(refreshHandler, data, true, sessionToken);
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only requestCode 1 with RESULT_OK. The "selected_action_item" extra picks the
		// action: 1 toggles approval, 2 starts a reply and 3 toggles helpful.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			// 根据所选操作处理评论项
			TextView commentPkTV = (TextView) itemView
					.findViewById(R.id.comment_pk_tv);
			TextView userNameTV = (TextView) itemView
					.findViewById(R.id.user_name_tv);
			TextView isApprovalTV = (TextView) itemView
					.findViewById(R.id.isapproval_tv);
			TextView isHelpfulTV = (TextView) itemView
					.findViewById(R.id.ishelpful_tv);
			TextView helpfulTV = (TextView) itemView
					.findViewById(R.id.helpful_tv);
			View favourLayoutView = itemView.findViewById(R.id.favour_ll);
			ImageView favourImageView = (ImageView) itemView
					.findViewById(R.id.favour_imageview);
			TextView favourCountTV = (TextView) itemView
					.findViewById(R.id.favour_count_tv);

			String commentPk = commentPkTV.getText().toString();
			String userName = userNameTV.getText().toString();
			String favourCount = favourCountTV.getText().toString();
			int currentFavourCount = 0;
			// The current count is parsed from the displayed text rather than from the adapter
			// data.
			if (favourCount != null) {
				currentFavourCount = Integer.valueOf(favourCount);
			}

			String isApproval = isApprovalTV.getText().toString();
			String isHelpful = isHelpfulTV.getText().toString();
			int itemType = data.getIntExtra("selected_action_item", 0);
			// 点赞/取消点赞
			if (itemType == 1) {
				// 请求服务器
				String approvalURL= UrlBuilder.getApprovalUrl(
						String.valueOf(DeviceUtil.getDeviceId(CommentListActivity.this)),
						this.userPk, commentPk);

				// The server request is sent first, and the row is then updated optimistically
				// without waiting for the reply.
				sendActionRequest(approvalURL);
				// 处理前端逻辑
				if ("1".equals(isApproval)) {
					// isApproval "1" means already approved, so this removes the approval. With a
					// count of 1 the new count is 0 and the whole favour layout is hidden; with 3
					// it drops to 2, shown with the plain icon and gray text.
					if (currentFavourCount - 1 == 0) {
						// 如果点赞数为0，则隐藏点赞控件
						favourLayoutView.setVisibility(View.GONE);
						favourCountTV.setText("0");
					} else if (currentFavourCount - 1 > 0) {
						// 更新点赞数及点赞图标
						currentFavourCount--;
						favourCountTV.setText(String.valueOf(currentFavourCount));
						Drawable favourDrawable = getResources().getDrawable(
								R.drawable.icon_favour);
						favourImageView.setImageDrawable(favourDrawable);
						favourCountTV.setTextColor(getResources().getColor(
								R.color.text_color_gray_s));
					}
					// 更新点赞状态
					isApprovalTV.setText("0");
				} else {
					// 更新点赞数及点赞图标
					currentFavourCount++;
					// Adding an approval raises, say, 2 to 3, switches to the pressed icon and
					// deep text color, and reveals the layout if it was hidden at zero.
					favourCountTV.setText(String.valueOf(currentFavourCount));
					Drawable favourDrawable = getResources().getDrawable(
							R.drawable.icon_favour_press);
					favourImageView.setImageDrawable(favourDrawable);
					favourCountTV.setTextColor(getResources().getColor(
							R.color.text_color_gray_deep));
					if (favourLayoutView.getVisibility() == View.GONE) {
						favourLayoutView.setVisibility(View.VISIBLE);
					}
					isApprovalTV.setText("1");
				}
			} 
			// 标记有用/取消有用
			else if (itemType == 3) {
				// 请求服务器
				String helpfulURL = UrlBuilder.getHelpfulUrl(
						String.valueOf(DeviceUtil.getDeviceId(CommentListActivity.this)),
						this.userPk, commentPk);
				// Toggles the helpful badge's visibility and the hidden "1"/"0" flag together, so
				// the next selection reverses it.
				sendActionRequest(helpfulURL);
				// 处理前端逻辑
				if ("1".equals(isHelpful)) {
					helpfulTV.setVisibility(View.GONE);
					isHelpfulTV.setText("0");
				} else {
					helpfulTV.setVisibility(View.VISIBLE);
					isHelpfulTV.setText("1");
				}
			} 
			else if(itemType == 2){
				// Starts reply mode: the hint names the comment's author, both flags are set, and
				// the menu is rebuilt so the cancel-reply item appears.
				String hint = String.format(
						getString(R.string.input_comment_reply_et_hint),
						new Object[] { userName });
				inputEdit.setHint(hint);
				replying = true;
				isReply = true;
				this.invalidateOptionsMenu();
			}
		}
		// The superclass is always called, whatever the request or result code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(theme);
		setContentView(R.layout.comment_list);
		app = (ISMApplication) getApplication();

		userPk = UserSession.getUserId();
		sessionToken = UserSession.getToken();
		imageLoader = AppInfo.getImageOptions();

		actionBar = getSupportActionBar();
		setupActionBar();
		progressDialog = new ProgressDialog(CommentListActivity.this);
		progressDialog.setMessage(getString(R.string.waiting));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		// The launching intent must carry "answer_pk" in its extras; it identifies which answer's
		// comments are loaded and posted.
		answerPk = getIntent().getExtras().getString("answer_pk");

		loadingView = findViewById(R.id.fullscreen_loading);
		listView = (RefreshListView) findViewById(R.id.comment_list);

		emptyView = findViewById(R.id.layout_dataempty);
		emptyView.setVisibility(View.GONE);
		TextView emptyTip = (TextView) emptyView.findViewById(R.id.empty_tip);
		emptyTip.setText(getString(R.string.no_comment_tip));

		loadingView = findViewById(R.id.fullscreen_loading);
		loadingView.setVisibility(View.VISIBLE);

		noNetworkView = findViewById(R.id.ll_no_network);
		reloadView = findViewById(R.id.reload_layout_btn);

		// The first load is sent before the refresh and load-more listeners are attached;
		// loadComments builds refreshUrl itself.
		loadComments();

		this.listView.setOnRefreshListener(this);
		this.listView.setOnLoadMoreListener(this);
		// 设置刷新服务地址
		refreshUrl = UrlBuilder.getCommentListUrl(String.valueOf(DeviceUtil.getDeviceId(this)), userPk, answerPk);

		reloadView.setOnClickListener(new CommentReloadListener(this));

		inputEdit = (EditText) findViewById(R.id.input_comment_et);
		// Dropping focus keeps the input from claiming focus when the screen opens.
		inputEdit.clearFocus();
		sendButton = (Button) findViewById(R.id.btn_send);

		sendButton.setOnClickListener(new CommentSendListener(this));

		inputEdit.addTextChangedListener(new CommentInputWatcher(this));

		// 实现点击列表项
		listView.setOnItemClickListener(new CommentItemClickListener2(this));

		app.registerActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Item id 2, order 1; it is visible only while replying, and onOptionsItemSelected handles
		// it under case 2.
		this.cancelReplyItem = menu.add(Menu.NONE, 2, 1,
				getString(R.string.btn_cancel_reply));
		this.cancelReplyItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		if(this.replying){
			this.cancelReplyItem.setVisible(true);
		}else{
			this.cancelReplyItem.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean processed = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			break;
		case 2:
			Handler handler = new Handler();
			// Cancelling is posted to a main-thread Handler, so the reply state is reset after the
			// current menu dispatch finishes.
			handler.post(new CancelReplyRunnable(this));
			break;
		default:
			processed = super.onOptionsItemSelected(item);
			break;
		}
		return processed;
	}

	@Override
	public void onResume() {
		super.onResume();
		com.actionbarsherlock.app.ActionBar actionbar = getSupportActionBar();
		actionbar.show();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only delegates to the superclass.
		return super.onTouchEvent(event);
	}

	

	/**
	 * The first page of comments ({"total", "loadtime", "datas": [vo.CommentVO]}), on opening, on
	 * reload and on pull-to-refresh: it replaces the list.
	 */
	static class CommentRefreshCallback implements RequestTask2.RequestTaskListener2 {
		private final CommentListActivity activity;

		CommentRefreshCallback(CommentListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String result) {
			JSONObject page = JSON.parseObject(result);
			activity.totalCount = page.getIntValue("total");
			activity.loadTime = page.getString("loadtime");
			activity.comments = page.getJSONArray("datas").toJavaList(CommentVO.class);
			activity.adapter = new CommentAdapter2(activity, activity.comments,
					activity.imageLoader, new ReplyThreadClickListener(activity));
			activity.listView.setAdapter(activity.adapter);
			activity.loadingView.setVisibility(View.GONE);
			activity.emptyView.setVisibility(activity.comments.isEmpty() ? View.VISIBLE
					: View.GONE);
			activity.updateTitle();
			activity.refreshMode = 0;
			activity.finishRefresh();
		}

		@Override
		public void onSessionInvalid(String info) {
			onFailure(activity.getString(R.string.common_session_invalid));
		}

		@Override
		public void onFailure(String error) {
			ToastUtils.show(activity, error);
			activity.loadingView.setVisibility(View.GONE);
			activity.refreshMode = 0;
			activity.finishRefresh();
		}
	}

	/**
	 * The next page of comments is added below; an empty page ends loading.
	 */
	static class CommentLoadMoreCallback implements RequestTask2.RequestTaskListener2 {
		private final CommentListActivity activity;

		CommentLoadMoreCallback(CommentListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String result) {
			List page = JSON.parseObject(result).getJSONArray("datas").toJavaList(CommentVO.class);
			activity.comments.addAll(page);
			if (activity.adapter == null) {
				activity.adapter = new CommentAdapter2(activity, activity.comments,
						activity.imageLoader, new ReplyThreadClickListener(activity));
				activity.listView.setAdapter(activity.adapter);
			}
			activity.adapter.notifyDataSetChanged();
			activity.listView.onLoadMoreComplete(page.isEmpty());
		}

		@Override
		public void onSessionInvalid(String info) {
			onFailure(activity.getString(R.string.common_session_invalid));
		}

		@Override
		public void onFailure(String error) {
			ToastUtils.show(activity, error);
			activity.refreshMode = 1;
			activity.finishRefresh();
		}
	}

	/**
	 * A posted comment or reply: the input is emptied, reply mode ends and the list is loaded
	 * again, where the comment now shows.
	 */
	static class CommentPostCallback implements RequestTask2.RequestTaskListener2 {
		private final CommentListActivity activity;

		CommentPostCallback(CommentListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String result) {
			activity.progressDialog.dismiss();
			activity.inputEdit.setText("");
			activity.resetReplyState();
			activity.loadComments();
		}

		@Override
		public void onSessionInvalid(String info) {
			onFailure(activity.getString(R.string.common_session_invalid));
		}

		@Override
		public void onFailure(String error) {
			activity.progressDialog.dismiss();
			activity.sendButton.setEnabled(true);
			ToastUtils.show(activity, error);
		}
	}

	/**
	 * The reply to an approval or helpful mark: the row already shows it; a refusal is shown.
	 */
	static class CommentActionCallback implements RequestTask2.RequestTaskListener2 {
		private final CommentListActivity activity;

		CommentActionCallback(CommentListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String result) {
		}

		@Override
		public void onSessionInvalid(String info) {
			onFailure(activity.getString(R.string.common_session_invalid));
		}

		@Override
		public void onFailure(String error) {
			ToastUtils.show(activity, error);
		}
	}

	static class CommentReloadListener implements View.OnClickListener {
		private final CommentListActivity activity;

		CommentReloadListener(CommentListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.loadComments();
		}
	}

	static class CommentSendListener implements View.OnClickListener {
		private final CommentListActivity activity;

		CommentSendListener(CommentListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.hideKeyboard(v);
			activity.submitComment();
		}
	}

	/**
	 * Sending is possible only with some text.
	 */
	static class CommentInputWatcher implements TextWatcher {
		private final CommentListActivity activity;

		CommentInputWatcher(CommentListActivity activity) {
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
			activity.sendButton.setEnabled(s.toString().trim().length() > 0);
		}
	}

	/**
	 * A picked comment row becomes itemView and opens the action popup with the row's approval and
	 * helpful states; its choice comes back to onActivityResult (request 1).
	 */
	static class CommentItemClickListener2 implements AdapterView.OnItemClickListener {
		private final CommentListActivity activity;

		CommentItemClickListener2(CommentListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (parent.getItemAtPosition(position) instanceof CommentVO) {
				activity.itemView = view;
				Intent intent = new Intent(activity, AnswerCommentActionSelectActivity.class);
				intent.putExtra("isapproval", ((TextView) view.findViewById(R.id.isapproval_tv))
						.getText().toString());
				intent.putExtra("ishelpful", ((TextView) view.findViewById(R.id.ishelpful_tv))
						.getText().toString());
				activity.startActivityForResult(intent, 1);
			}
		}
	}

	/**
	 * The "reply to" of a reply opens its thread: the comment it answers, replying to the reply's
	 * author, as the list's own reply answers the picked row's author.
	 */
	static class ReplyThreadClickListener implements View.OnClickListener {
		private final CommentListActivity activity;

		ReplyThreadClickListener(CommentListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			CommentVO reply = (CommentVO) v.getTag();
			Intent intent = new Intent(activity, AnswerCommentReplyActivity.class);
			intent.putExtra("answer_pk", activity.answerPk);
			intent.putExtra("comment_pk", reply.getPid());
			intent.putExtra("comment_userid", reply.getPkuser());
			intent.putExtra("comment_username", reply.getUsername());
			activity.startActivity(intent);
		}
	}

	static class CancelReplyRunnable implements Runnable {
		private final CommentListActivity activity;

		CancelReplyRunnable(CommentListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.resetReplyState();
		}
	}
}
