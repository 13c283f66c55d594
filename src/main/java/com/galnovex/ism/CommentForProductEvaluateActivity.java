/*
 * Screen where the user writes a comment on a product module and posts it. onCreate reads the
 * module id, module name and product version from the intent extras and builds the post URL from
 * the device id. The save menu item calls submitComment, which puts the text and the session user
 * id into a ProductCommentVO, converts it with JsonUtil.toXml and sends it through serviceRequest.
 * CommentCallback receives the outcome, dismisses the progress dialog opened for the request, and
 * on success closes the screen.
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
import com.galnovex.ism.vo.ProductCommentVO;

/**
 * 评论  页面
 *
 */
public class CommentForProductEvaluateActivity extends Activity {

	static final String TAG = CommentForProductEvaluateActivity.class
			.getName();
	public static int themeRes = R.style.MyTheme;
	private ISMApplication app;

	private ActionBar actionBar;

	private String userPk;
	private String accessToken;

	private String productVersion;// 产品版本号 
	private String moduleName;// 模块名称 
	private String moduleId;// 模块id
	private EditText contentEdit;// 评论内容

	/**
	 * One request object is used by every submit; submitComment sets its url before each execute.
	 */
	private RequestTask serviceRequest = new RequestTask(1);
	private RequestTask2 serviceResponseHandler = new RequestTask2(this,
			new CommentCallback(this), ServerConfig.getInstance());

	/**
	 * Holds the URL from UrlBuilder.getProductCommentUrl, set once in onCreate and used as the
	 * request url in submitComment.
	 */
	private String sessionKey;

	ProgressDialog progressDialog;// 进度框（遮罩加载的效果图）

	private Intent intent;



	/**
	 * 将评论实体转为xml
	 * 
	 * @param productCommentVO
	 * @return
	 */
	private String toXml(ProductCommentVO productCommentVO) {
		// Returns null when conversion throws, after logging and a toast; submitComment then only
		// dismisses the dialog.
		String result = null;
		try {
			result = JsonUtil.toXml(productCommentVO);
		} catch (Exception e) {
			Log.e(TAG, "AnswerVO to xml error:" + e.getMessage());
			ToastUtils.show(this,
					getString(R.string.requestparam_null_tip));
		}
		return result;
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param v
	 */
	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 提交评论
	 */
	private void submitComment() {
		progressDialog.setMessage(getString(R.string.submitting));

		String commentContent = contentEdit.getText().toString();

		// 如果写好的评论（去除回车、空格之后）内容不为空，则提交
		if (!commentContent.trim().equals("")) {

			// The dialog cannot be cancelled, so it stays up until a CommentCallback method or one
			// of the failure branches below dismisses it.
			progressDialog.show();

			ProductCommentVO productCommentVO = new ProductCommentVO();

			productCommentVO.setContent(commentContent);// 评论内容
			productCommentVO.setPkofuser(userPk);// 评论人pk
			productCommentVO.setProdversion(productVersion);
			productCommentVO.setModulename(moduleName);
			productCommentVO.setPkmodule(moduleId);

			String xmlVO = toXml(productCommentVO);

			if (xmlVO != null && xmlVO.trim().length() > 0) {
				if (NetworkUtil.isNetworkAvailable(this)) {// 有网络
					// The url must be set on the shared request object before execute.
					serviceRequest.url = sessionKey;
					serviceRequest.execute(serviceResponseHandler, xmlVO, true,
							accessToken);
				} else {// 无网络连接
					progressDialog.dismiss();
					String noNetworkHint = getString(R.string.common_network_error_hint);
					ToastUtils.show(this, noNetworkHint);
				}
			} else {
				progressDialog.dismiss();
			}
		} else {
			contentEdit.setText("");
			ToastUtils.show(this, "评论内容不能为空");
		}
	}

	/**
	 * 初始化 actionbar
	 */
	private void setupActionBar() {
		actionBar.setTitle("添加评论");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(themeRes);
		setContentView(R.layout.comment_for_evaluate);

		this.app = (ISMApplication) getApplication();
		userPk = UserSession.getUserId();// 获取用户pk
		accessToken = UserSession.getAccessToken();// 获取accessToken

		actionBar = getActionBar();
		setupActionBar();

		intent = getIntent();
		// The launching intent must carry extras; getExtras() returns null otherwise and the next
		// line throws NullPointerException.
		Bundle bundle = intent.getExtras();
		moduleId = bundle.getString("product_moduleId");
		moduleName = bundle.getString("product_moduleName");
		productVersion = bundle.getString("product_version");

		progressDialog = new ProgressDialog(this);
		// With the back key and outside touches disabled, the user cannot leave the dialog while a
		// request is running.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		contentEdit = (EditText) findViewById(R.id.content_et);

		sessionKey = UrlBuilder.getProductCommentUrl(String.valueOf(DeviceUtil.getDeviceId(this)));

		app.registerActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.comment_for_evaluate, menu);
		return true;
	}

	/**
	 * 选项菜单选择后的回调函数
	 * 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// 返回上一个界面
		case android.R.id.home:
			hideKeyboard(contentEdit);
			finish();
			overridePendingTransition(R.anim.fade_enter,R.anim.zoom_exit);
			break;

		// 提交评论
		case R.id.action_save_comment:
			// The keyboard is hidden before submitting so that the toasts and progress dialog are
			// not covered.
			hideKeyboard(contentEdit);
			submitComment();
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

		getActionBar().show();// 显示actionbar

	}

	/**
	 * 提交评论的回复：成功时提示并关掉页面，失败时提示，令牌失效时回到登录页
	 */
	static final class CommentCallback implements RequestCallback2 {
		private final CommentForProductEvaluateActivity activity;

		CommentCallback(CommentForProductEvaluateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void doSuccess(String responseContent) {
			activity.progressDialog.dismiss();
			ToastUtils.show(activity, R.string.evaluate_comment_success);
			// Only a successful post closes the screen; on failure the text stays in place for
			// another try.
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
			// An invalid token hands control to LoginResult.doWhenLoginFailed after the dialog is
			// dismissed.
			LoginResult.doWhenLoginFailed(activity);
		}
	}
}
