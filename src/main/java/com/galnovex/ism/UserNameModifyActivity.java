/*
 * Lets the signed-in user change their own nickname. onCreate fills the edit box from the
 * old_username extra and adds a watcher that enables submit only for a changed name. submit
 * validates the input, shows a blocking dialog and sends the trimmed name with the session token.
 * UsernameModifyCallback then either stores the new name in UserSession and closes the screen, or
 * re-enables the button so the user can try again.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestCallback;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.CustomProgressDialog;

/**
 * ISM 用户昵称修改类
 *
 */
public class UserNameModifyActivity extends Activity {


	static final String TAG = UserNameModifyActivity.class.getName();

	public static int theme = R.style.MyTheme;

	private ISMApplication application;
	private String userId;//用户id
	private String sessionId;//用户session号

	private ActionBar actionBar;

	private String modifyUrl;//昵称修改请求URL
	View submitBtn;

	private EditText usernameEt;
	String newUsername;//新昵称
	CustomProgressDialog progressDialog;//修改提交动画
	Intent requestIntent;//获取请求意图

	/**
	 * submit puts the name into its params before each attempt; the same instance is reused, so
	 * the username entry is overwritten each time.
	 */
	private RequestTask requestTask = new RequestTask(1);//用户昵称修改请求task

	private RequestTask2 modifyTask = new RequestTask2(UserNameModifyActivity.this, new UsernameModifyCallback(UserNameModifyActivity.this),ServerConfig.getInstance());


	private String oldUsername;//原昵称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(theme);
		actionBar = getActionBar();
		initActionBar();
		setContentView(R.layout.account_username_modify);

		application = (ISMApplication) getApplication();
		userId = UserSession.getUserId();
		sessionId = UserSession.getToken();

		modifyUrl = UrlBuilder.getModifyUsernameUrl(
				String.valueOf(DeviceUtil.getDeviceId(UserNameModifyActivity.this)), userId);
		
		progressDialog = new CustomProgressDialog(UserNameModifyActivity.this,R.style.custom_progress_dialog, R.layout.custom_progress_dialog,getString(R.string.waiting_2));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		requestIntent = getIntent();
		// The old_username extra must be present; its length is used below to place the cursor at
		// the end of the text.
		oldUsername = requestIntent.getExtras().getString("old_username");

		submitBtn = findViewById(R.id.submit);
		usernameEt = (EditText) findViewById(R.id.username_et);
		usernameEt.setText(oldUsername);
		usernameEt.setSelection(oldUsername.length());
		// The watcher is added after setText, so the initial text does not trigger it and the
		// button starts in whatever state the layout gives it.
		usernameEt.addTextChangedListener(new UsernameTextWatcher(UserNameModifyActivity.this));
		submitBtn.setOnClickListener(new SubmitClickListener(UserNameModifyActivity.this));


		application.addActivity(UserNameModifyActivity.this);
	}

	// 客户端初始化
	private void initActionBar( ) {
		actionBar.setTitle(R.string.page_actionbar_title_modifyusername);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	private void goHome() {
		finish();
		Intent intent = new Intent(UserNameModifyActivity.this, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	//昵称修改提交
	final void submit() {
		String str = usernameEt.getText().toString();
		if (str == null || str.trim().length() == 0) {
			ToastUtils.show(UserNameModifyActivity.this,getString(R.string.verify_username_invalid_tip));
			return;
		}
		progressDialog.show();
		submitBtn.setEnabled(false);

		if (NetworkUtil.isNetworkAvailable(UserNameModifyActivity.this)) {

			// The trimmed text is kept in newUsername because the callback saves it to the session
			// once the server accepts it. Example: "  Amy " is sent and stored as "Amy".
			newUsername = str.trim();
			requestTask.url = modifyUrl;
			requestTask.params.put("username", newUsername);

			requestTask.execute(modifyTask, true,sessionId);

		} else {
			progressDialog.dismiss();
			ToastUtils.show(UserNameModifyActivity.this,getString(R.string.common_network_error_hint));
			submitBtn.setEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.goback_home, menu);
		return true;
	}

	//截取actionbar点击事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,R.anim.base_slide_right_out);
			return true;
		case R.id.action_goback_home:
			// 跳转至主界面
			goHome();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getActionBar().show();
	}


	/**
	 * 提交按钮
	 */
	static class SubmitClickListener implements View.OnClickListener {
		private final UserNameModifyActivity activity;

		SubmitClickListener(UserNameModifyActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.submit();
		}
	}

	/**
	 * 昵称和原昵称相同时不能提交
	 */
	static class UsernameTextWatcher implements TextWatcher {
		private final UserNameModifyActivity activity;

		UsernameTextWatcher(UserNameModifyActivity activity) {
			this.activity = activity;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			// Compares the trimmed text with the untrimmed original. With the old name "Amy",
			// typing "Amy " disables the button and "Amie" enables it.
			activity.submitBtn.setEnabled(!s.toString().trim().equals(activity.oldUsername));
		}
	}

	/**
	 * 修改昵称的结果：成功后保存新昵称并关闭界面
	 */
	static class UsernameModifyCallback extends RequestCallback {
		private final UserNameModifyActivity activity;

		UsernameModifyCallback(UserNameModifyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object result) {
			activity.progressDialog.dismiss();
			// This session copy is what UserFragment shows when it cannot reach the server.
			UserSession.setUserName(activity.newUsername);
			ToastUtils.show(activity, activity.getString(R.string.username_modify_success));
			activity.finish();
		}

		@Override
		public void onFailure(String message) {
			activity.progressDialog.dismiss();
			// Both failure paths re-enable the button that submit disabled, so the user can retry.
			activity.submitBtn.setEnabled(true);
			ToastUtils.show(activity, message);
		}

		@Override
		public void onNetworkError() {
			activity.progressDialog.dismiss();
			activity.submitBtn.setEnabled(true);
			ToastUtils.show(activity, activity.getString(R.string.common_network_error_hint));
		}
	}
}
