/*
 * Lets the signed-in user write a free-text comment about another user, tied to a service bill,
 * and posts it to the server. onCreate reads the current user's pk and session token from
 * UserSession, takes the target user id and bill pk from the launching intent's extras, and builds
 * the submit URL once from the device uid. The save menu item hides the keyboard and calls
 * submitComment. submitComment checks the text, packs it into a UserCommentVO, serializes it and
 * hands it to the shared RequestTask, which routes the reply to CommentEvaluateCallback through
 * resultHandler.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestCallback2;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.vo.UserCommentVO;

public class CommentForUserEvaluateActivity extends Activity {

	static final String TAG = CommentForUserEvaluateActivity.class.getName();
	/**
	 * Applied in onCreate before the layout is inflated; because it is public and static, a change
	 * affects every instance created afterwards.
	 */
	public static int theme = R.style.MyTheme;

	// 回答内容
	private EditText contentEdit;

	private ActionBar actionBar;

	ProgressDialog progressDialog;

	private ISMApplication app;

	private String fromUserPk;
	private String targetUserId;
	private String serviceBillPk;
	private String sessionToken;
	// 请求地址
	private String requestUrl;

	Intent intent;
	// 请求handler
	private RequestTask sender = new RequestTask(1);
	/**
	 * Built during field initialization with this activity as context, so the callback and handler
	 * exist before onCreate runs; ServerConfig.getInstance supplies its settings.
	 */
	private RequestTask2 resultHandler = new RequestTask2(this,
			new CommentEvaluateCallback(this), ServerConfig.getInstance());

	// 把UserCommentVO对象转换成请求字符串
	private String toXml(UserCommentVO vo) {
		// The payload is whatever JsonUtil.toXml produces; on any exception it logs, shows a
		// toast and returns null, and submitComment then sends nothing.
		String data = null;
		try {
			data = JsonUtil.toXml(vo);
		} catch (Exception e) {
			Log.e(TAG, "AnswerVO to xml error:" + e.getMessage());
			ToastUtils.show(CommentForUserEvaluateActivity.this,
					getString(R.string.requestparam_null_tip));
		}
		return data;
	}

	//隐藏键盘
	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	// 添加评论
	private void submitComment() {
		// The message is reset on every call because the same dialog instance is reused for each
		// submission.
		progressDialog.setMessage(getString(R.string.submitting));
		String content = contentEdit.getText().toString();
		// Whitespace-only input counts as empty: the field is cleared so stray spaces disappear, a
		// toast asks for content, and no request is built.
		if (content.trim().equals("")) {
			contentEdit.setText("");
			ToastUtils.show(CommentForUserEvaluateActivity.this,
					getString(R.string.verify_answercontent_null_tip));
		} else {
			// The dialog appears before serialization; this method dismisses it itself when there
			// is no payload or no network.
			progressDialog.show();
			UserCommentVO vo = new UserCommentVO();
			// The untrimmed text is sent; trimming is used only for the emptiness test, so "  good
			// " goes out with its spaces.
			vo.setContent(content);
			vo.setFrompkofuser(fromUserPk);
			vo.setTopkofuser(targetUserId);
			vo.setPkofbill(serviceBillPk);
			String reqData = toXml(vo);
			if (reqData != null && reqData.trim().length() > 0) {
				if (NetworkUtil.isNetworkAvailable(CommentForUserEvaluateActivity.this)) {
					// RequestTask keeps the target in a field, so the URL must be assigned
					// immediately before each send.
					sender.url = requestUrl;
					sender.execute(resultHandler, reqData, true, sessionToken);
				} else {
					progressDialog.dismiss();
					ToastUtils.show(CommentForUserEvaluateActivity.this,
							getString(R.string.common_network_error_hint));
				}
			} else {
				progressDialog.dismiss();
			}
		}

	}

	private void setupActionBar() {
		actionBar.setTitle("添加评论");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		// The home icon is hidden but the up affordance stays, and tapping it arrives as
		// android.R.id.home in onOptionsItemSelected.
		actionBar.setDisplayShowHomeEnabled(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(theme);
		setContentView(R.layout.comment_for_evaluate);
		app = (ISMApplication) getApplication();

		// Read once per instance; a later change to the session is not seen until the activity is
		// recreated.
		fromUserPk = UserSession.getUserId();
		sessionToken = UserSession.getToken();
		actionBar = getActionBar();
		setupActionBar();
		intent = getIntent();
		// Intent.getExtras returns null when no extras were supplied, so callers must pass both
		// "target_userid" and "pk_servicebill".
		Bundle bundle = intent.getExtras();
		targetUserId = bundle.getString("target_userid");
		serviceBillPk = bundle.getString("pk_servicebill");

		progressDialog = new ProgressDialog(this);
		// The back key and outside touches cannot dismiss the dialog while a submission is in
		// progress.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		contentEdit = (EditText) findViewById(R.id.content_et);
		// 设置提交服务地址
		requestUrl = UrlBuilder.getUserCommentUrl(String.valueOf(DeviceUtil.getDeviceId(this)));
		app.registerActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.comment_for_evaluate, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			hideKeyboard(contentEdit);
			finish();
			// The custom transition is requested right after finish so the closing animation uses
			// fade and zoom.
			overridePendingTransition(R.anim.fade_enter,R.anim.zoom_exit);
			break;
		case R.id.action_save_comment:
			hideKeyboard(contentEdit);
			submitComment();
			break;
		default:
			// Unhandled items fall through to the framework, which returns its own result.
			processed = super.onOptionsItemSelected(item);
			break;
		}
		return processed;
	}

	@Override
	public void onResume() {
		super.onResume();
		ActionBar actionbar = getActionBar();
		// Re-shows the action bar on every resume.
		actionbar.show();
	}

	/**
	 * 提交评论的回复：成功时提示并关掉页面，失败时提示，令牌失效时回到登录页
	 */
	static final class CommentEvaluateCallback implements RequestCallback2 {
		private final CommentForUserEvaluateActivity activity;

		CommentEvaluateCallback(CommentForUserEvaluateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void doSuccess(String responseContent) {
			activity.progressDialog.dismiss();
			ToastUtils.show(activity, R.string.evaluate_comment_success);
			activity.finish();
		}

		@Override
		public void doFail(String errormsg) {
			activity.progressDialog.dismiss();
			ToastUtils.show(activity, errormsg);
		}

		@Override
		public void doTokenInvalidFailed(String tip) {
			activity.progressDialog.dismiss();
			LoginResult.doWhenLoginFailed(activity);
		}
	}
}
