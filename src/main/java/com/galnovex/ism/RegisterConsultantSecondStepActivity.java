/*
 * Collects the consultant's password twice and submits the completed registration. onCreate reads
 * the User built by the first step. The next button checks that both entries are present and
 * equal, stores the password on that User, shows the progress dialog and posts the User through
 * submitTask. The callback dismisses the dialog, then either toasts success and calls
 * ActivityUtil.goToLoginActivity or toasts the server's message. The clear buttons and the
 * back-to-sign-in button work as on the other registration steps.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.ResponseHandler;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.vo.User;

public class RegisterConsultantSecondStepActivity extends Activity {

	static final String className = RegisterConsultantSecondStepActivity.class
			.getName();

	private ISMApplication app;

	/**
	 * 返回注册首页按钮
	 */
	private View backButton;

	/**
	 * 密码输入框
	 */
	EditText passwdInput;
	/**
	 * 确认密码输入框
	 */
	EditText repasswdInput;

	/**
	 * 清除密码按钮
	 */
	View resetPasswdButton;
	/**
	 * 清除确认密码按钮
	 */
	View resetRepasswdButton;

	/**
	 * 继续注册按钮
	 */
	View nextStepButton;

	RequestTask requestHelper = new RequestTask(1);

	// 临时User对象
	User tempUser;

	/**
	 * Shown by the next button itself, because the callback's onStart is empty; onSuccess and
	 * onFailure both dismiss it.
	 */
	ProgressDialog progressDialog;

	/**
	 * Uses the second-step request configuration, unlike the handlers of the first step.
	 */
	ResponseHandler submitTask = new ResponseHandler(this, new ConsultantRegisterCallback(this), ServerConfig.secondStepRequestConfig());

	/**
	 * Returns the serialised User, or null after logging the exception and toasting the
	 * request-parameter tip. The caller posts the result unchanged.
	 */
	private String userToXml(User user) {
		String userJson = null;
		try {
			userJson = JsonUtil.toXml(user);
		} catch (Exception e) {
			Log.e(className, "User toxml error:" + e.getMessage());
			ToastUtils.show(
					RegisterConsultantSecondStepActivity.this,
					RegisterConsultantSecondStepActivity.this
							.getString(R.string.requestparam_null_tip));
		}
		return userJson;
	}

	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_consultant_secondstep);
		app = (ISMApplication) this.getApplication();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.waiting));
		progressDialog.setCancelable(false);
		// With both cancel options off, only the callback can close the dialog.
		progressDialog.setCanceledOnTouchOutside(false);
		// 页面跳转传递过来的值
		tempUser = (User) this.getIntent().getExtras()
				.getSerializable("register_tempuser");

		// The back button finishes this screen before starting sign-in, so it is not left behind
		// in the task.
		backButton = this.findViewById(R.id.back_btn);
		// 返回首页
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RegisterConsultantSecondStepActivity.this.finish();
				// 跳转到登录页，注册注册时，注册面板自动隐藏
				Intent intent = new Intent(
						RegisterConsultantSecondStepActivity.this,
						UnionAppLoginActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP returns to an existing sign-in screen and removes the
				// registration screens above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		resetPasswdButton = this.findViewById(R.id.reset_passwd_btn);
		resetRepasswdButton = this.findViewById(R.id.reset_repasswd_btn);

		nextStepButton = this.findViewById(R.id.nextstep_btn);
		passwdInput = (EditText) this.findViewById(R.id.input_passwd);
		repasswdInput = (EditText) this.findViewById(R.id.input_repasswd);

		nextStepButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both entries are trimmed, so "pass1 " and "pass1" count as the same password.
				// The first failing check toasts its message and moves focus to the field to
				// correct.
				final String password = passwdInput.getText().toString().trim();
				final String repassword = repasswdInput.getText().toString()
						.trim();

				if (TextUtils.isEmpty(password)) {
					ToastUtils
							.show(RegisterConsultantSecondStepActivity.this,
									RegisterConsultantSecondStepActivity.this
											.getString(R.string.regist_password_hint));
					passwdInput.requestFocus();
					return;
				}

				if (TextUtils.isEmpty(repassword)) {
					ToastUtils
							.show(RegisterConsultantSecondStepActivity.this,
									RegisterConsultantSecondStepActivity.this
											.getString(R.string.regist_repassword_hint));
					repasswdInput.requestFocus();
					return;
				}

				// On a mismatch the focus returns to the first field rather than the confirmation.
				if (!repassword.equals(password)) {
					ToastUtils
							.show(RegisterConsultantSecondStepActivity.this,
									RegisterConsultantSecondStepActivity.this
											.getString(R.string.regist_password_notsame));
					passwdInput.requestFocus();
					return;
				}

				// The password joins the username, email and verification code that the first step
				// put on this User, so one object carries the whole registration.
				tempUser.setPassword(password);

				// The dialog is shown here, before execute, because the callback's onStart does
				// nothing.
				progressDialog.show();
				// 调用HTTP请求
				submitTask.execute(userToXml(tempUser));
			}
		});

		// The clear button shows while the password field holds any text and hides when it is
		// empty.
		passwdInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String usernameContent = s.toString();
				if (usernameContent != null && !"".equals(usernameContent)) {
					resetPasswdButton.setVisibility(View.VISIBLE);
				} else {
					resetPasswdButton.setVisibility(View.GONE);
				}

			}
		});

		// Same rule for the confirmation field and its clear button.
		repasswdInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String usernameContent = s.toString();
				if (usernameContent != null && !"".equals(usernameContent)) {
					resetRepasswdButton.setVisibility(View.VISIBLE);
				} else {
					resetRepasswdButton.setVisibility(View.GONE);
				}

			}
		});

		// Emptying the field fires its watcher, which hides this button.
		resetPasswdButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				passwdInput.setText("");
			}
		});

		resetRepasswdButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				repasswdInput.setText("");
			}
		});

		// 维护application中的activity列表
		app.registerActivity(this);
	}

	/**
	 * 注册的结果：成功后回到登录页，否则提示服务器的信息
	 */
	static class ConsultantRegisterCallback implements RequestTask2.RequestTaskListener2 {
		private final RegisterConsultantSecondStepActivity activity;

		ConsultantRegisterCallback(RegisterConsultantSecondStepActivity activity) {
			this.activity = activity;
		}

		/**
		 * Left empty because the click handler has already shown the dialog.
		 */
		public void onStart() {
		}

		/**
		 * Dismisses the dialog before leaving, then toasts success and calls
		 * ActivityUtil.goToLoginActivity with this activity.
		 */
		public void onSuccess(String result) {
			activity.progressDialog.dismiss();
			ToastUtils.show(activity, R.string.register_user_success_hint);
			ActivityUtil.goToLoginActivity(activity);
		}

		/**
		 * Handled exactly as a failure: the dialog is dismissed and the server's text is toasted.
		 */
		public void onSessionInvalid(String info) {
			onFailure(info);
		}

		public void onFailure(String error) {
			activity.progressDialog.dismiss();
			ToastUtils.show(activity, error);
		}
	}
}
