/*
 * Binds an identity number to the logged-in user. The user types the number and the login
 * password, which are serialized to XML as an IdentifyNo. That body is posted with the session
 * token to a bind URL built once in onCreate from the app version and user id. The submit listener
 * shows a blocking progress dialog, sets the shared RequestTask's url and executes it with the
 * RequestTask2 whose callback dismisses the dialog and then either reopens the identity-number
 * management screen or shows a toast. The listeners and the callback are static nested classes
 * that hold the activity and read its package-private fields.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestCallback;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.CustomProgressDialog;
import com.galnovex.ism.vo.IdentifyNo;

/**
 * @description 身份证绑定界面
 * 
 */
public class AccountBindIdentifynoActivity extends Activity {

	static final String TAG = AccountBindIdentifynoActivity.class.getName();
	public static int themeResId = R.style.MyTheme; // 要应用的样式Id

	private ActionBar actionBar;
	// 身份证号文本输入框
	EditText identifyNoInput;
	// 登录密码文本输入框
	EditText passwordInput;
	/*********************
	 * 绑定身份证相关参数
	 ********************/
	// 提交按钮
	View submitBtn;
	// 取消按钮
	View cancelBtn;
	// 客户编号
	private String userId;
	// session id
	String sessionId;
	// 绑定身份证的地址
	String bindUrl;
	// progress dialog
	CustomProgressDialog progressDialog;
	/**
	 * One task is shared by every submit. Its url field is assigned just before each execute, and
	 * the result reaches the bind request's callback declared below.
	 */
	RequestTask requestTask = new RequestTask(1);
	// 绑定身份证requesttask
	RequestTask2 bindRequest = new RequestTask2(this, new BindIdentifyNoCallback(this), ServerConfig.getInstance());
	// application
	private ISMApplication app;

	/**
	 * 收起键盘.
	 */
	final void hideKeyboard(View v) {
		((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(),
				0);
	}

	/**
	 * Initializes the action bar.
	 */
	private void initActionBar() {
		actionBar.setTitle(R.string.setting_account_category_bindidno);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	/**
	 * goback to main page.
	 */
	private void backToMainTab() {
		this.finish();
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置样式
		setTheme(themeResId);

		// 初始化actionbar
		actionBar = getActionBar();
		// initActionBar reads the actionBar field assigned on the line above, so these two steps
		// must stay in this order.
		initActionBar();

		setContentView(R.layout.account_bindidentifyno);
		// The cast requires ISMApplication to be the application class; otherwise it throws
		// ClassCastException.
		app = (ISMApplication) getApplication();
		// 获取session id.
		sessionId = UserSession.getToken();

		// 输入框
		// identityNo输入框
		identifyNoInput = (EditText) findViewById(R.id.et_identifyno);
		// identityNo登录密码输入框
		passwordInput = (EditText) findViewById(R.id.et_identifyno_passwd);

		// 进度条对话框
		progressDialog = new CustomProgressDialog(this, R.style.custom_progress_dialog, R.layout.custom_progress_dialog,
				this.getString(R.string.waiting_2));
		// With both flags off, back and outside touches cannot close the dialog, so it stays up
		// until one of the callback methods dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// 获取客户编号
		userId = UserSession.getUserId();
		// 绑定身份证url
		bindUrl = UrlBuilder.bindIdentifyNoUrl(String.valueOf(DeviceUtil.getAppVersion(this)), userId);
		// 提交按钮监听
		submitBtn = findViewById(R.id.submit_btn);
		// The listeners reach identifyNoInput, passwordInput, progressDialog and bindUrl through
		// the activity reference, so all of these are assigned above before any click can arrive.
		submitBtn.setOnClickListener(new BindIdentifyNoSubmitListener(this));
		// 取消按钮监听
		cancelBtn = findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new BindIdentifyNoCancelListener(this));
		app.registerActivity(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.goback_home, menu);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				this.overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
			case R.id.action_goback_home:
				backToMainTab();
			break;
			default:
				success = super.onOptionsItemSelected(item);
			break;
		}
		return success;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		getActionBar().show();
	}

	/**
	 * 提交：身份证号和密码都要填，以 xml 提交
	 */
	static class BindIdentifyNoSubmitListener implements View.OnClickListener {
		private final AccountBindIdentifynoActivity activity;

		BindIdentifyNoSubmitListener(AccountBindIdentifynoActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.hideKeyboard(v);
			String identifyNo = activity.identifyNoInput.getText().toString().trim();
			String password = activity.passwordInput.getText().toString();
			// The password is tested trimmed but sent untrimmed. An all-space password is
			// rejected, while a real password keeps its leading and trailing spaces. The identity
			// number is sent trimmed.
			if (identifyNo.length() == 0 || password.trim().length() == 0) {
				ToastUtils.show(activity, activity.getString(R.string.identifyno_empty_tip));
				return;
			}
			IdentifyNo idNo = new IdentifyNo();
			idNo.setIdentifyno(identifyNo);
			idNo.setPassword(password);
			// The dialog stays up until the callback dismisses it, which covers the screen while
			// the request runs.
			activity.progressDialog.show();
			activity.requestTask.url = activity.bindUrl;
			// The XML body and the session token go with the bind handler, and the outcome arrives
			// in BindIdentifyNoCallback.
			activity.requestTask.execute(activity.bindRequest, JsonUtil.toXml(idNo), activity.sessionId);
		}
	}

	/**
	 * 取消：回到身份证管理界面
	 */
	static class BindIdentifyNoCancelListener implements View.OnClickListener {
		private final AccountBindIdentifynoActivity activity;

		BindIdentifyNoCancelListener(AccountBindIdentifynoActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// Cancel sends nothing and closes with the same back slide as the up arrow.
			activity.finish();
			activity.overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
		}
	}

	/**
	 * 绑定的结果：成功后重新打开身份证管理界面（列表重新加载）
	 */
	static class BindIdentifyNoCallback extends RequestCallback {
		private final AccountBindIdentifynoActivity activity;

		BindIdentifyNoCallback(AccountBindIdentifynoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object result) {
			activity.progressDialog.dismiss();
			ToastUtils.show(activity, activity.getString(R.string.bind_identifyno_success));
			// FLAG_ACTIVITY_CLEAR_TOP returns to an existing management screen below this one and
			// removes what is above it. With the standard launch mode that instance is recreated,
			// so its onCreate loads the list again. This screen then finishes.
			Intent intent = new Intent(activity, AccountIdentifynoManageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			activity.finish();
		}

		@Override
		public void onFailure(String message) {
			activity.progressDialog.dismiss();
			// The server message is formatted into the failure string resource.
			ToastUtils.show(activity, activity.getString(R.string.identifyno_operate_fail, message));
		}

		@Override
		public void onNetworkError() {
			activity.progressDialog.dismiss();
			ToastUtils.show(activity, activity.getString(R.string.common_network_error_hint));
		}
	}
}
