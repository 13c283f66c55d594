/*
 * First step of resetting a password by email: the user types a full address, asks for a code to
 * be sent to it and then submits the address and code for checking. The send button validates the
 * address and posts a change-password send-code request through sendVcodeTask, whose success
 * disables the button for a 60-second countdown. The next button validates both fields and posts a
 * new User carrying the address, the code and the change-password-by-email type through
 * checkEmailTask. On success the address is passed to the second step under
 * resetpasswd_bindedemail. Unlike the registration screens, nothing is read from the launching
 * intent.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.ResponseHandler;
import com.galnovex.ism.util.EmailValidator;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.vo.SendVerifiyCode;
import com.galnovex.ism.vo.User;

public class ResetPasswdByEmailFirstStepActivity extends Activity {

	static final String className = ResetPasswdByEmailFirstStepActivity.class
			.getName();
	private ISMApplication app;
	/**
	 * 返回注册首页按钮
	 */
	private View backButton;

	/**
	 * E_mail输入框
	 */
	EditText emailInput;

	/**
	 * E_mail验证码输入框
	 */
	EditText emailVcodeInput;

	/**
	 * 清除E_mail按钮
	 */
	View resetEmailButton;
	/**
	 * 清除E_mail验证码按钮
	 */
	View resetEmailVcodeButton;

	/**
	 * 发送邮件验证码按钮
	 */
	Button sendVcodeButton;

	/**
	 * 继续注册按钮
	 */
	View nextStepButton;

	/**
	 * Built in onCreate with 60000 ms in total and 1000 ms ticks. The send-code callback starts it
	 * and onDestroy cancels it.
	 */
	ResetPasswdVcodeCountDownTimer countDownTimer;

	/**
	 * Shared by both request callbacks: onStart shows it and each outcome dismisses it.
	 */
	ProgressDialog progressDialog;

	RequestTask requestHelper = new RequestTask(1);

	/**
	 * Receives the reply to the address-and-code check. It is given the same first-step request
	 * configuration as sendVcodeTask.
	 */
	ResponseHandler checkEmailTask = new ResponseHandler(this, new ResetPasswdCheckEmailCallback(this), ServerConfig.firstStepRequestConfig());

	ResponseHandler sendVcodeTask = new ResponseHandler(this, new ResetPasswdSendVcodeCallback(this), ServerConfig.firstStepRequestConfig());

	/**
	 * Returns the serialised request, or null after logging the exception and toasting the
	 * request-parameter tip; the caller posts the result unchanged.
	 */
	private String sendVerifyCodeToXml(SendVerifiyCode sendVcodeVO) {
		String sendVcodeXml = null;
		try {
			sendVcodeXml = JsonUtil.toXml(sendVcodeVO);
		} catch (Exception e) {
			Log.e(className,
					"sendverifiycode toxml error:" + e.getMessage());
			ToastUtils.show(ResetPasswdByEmailFirstStepActivity.this,
					ResetPasswdByEmailFirstStepActivity.this
							.getString(R.string.requestparam_null_tip));
		}
		return sendVcodeXml;
	}

	/**
	 * Same pattern for the User: the serialised text on success, null after a logged error and a
	 * toast.
	 */
	private String userToXml(User user) {
		String userXml = null;
		try {
			userXml = JsonUtil.toXml(user);
		} catch (Exception e) {
			Log.e(className, "User toxml error:" + e.getMessage());
			ToastUtils.show(ResetPasswdByEmailFirstStepActivity.this,
					ResetPasswdByEmailFirstStepActivity.this
							.getString(R.string.requestparam_null_tip));
		}
		return userXml;
	}

	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, since window features cannot be added once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.resetpasswd_by_email_firststep);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.waiting));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		app = (ISMApplication) this.getApplication();
		backButton = this.findViewById(R.id.back_btn);
		// 返回注册首页
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The screen is finished before sign-in starts, and FLAG_ACTIVITY_CLEAR_TOP drops
				// any screens above an existing sign-in screen.
				ResetPasswdByEmailFirstStepActivity.this.finish();
				// 跳转到登录页，注册注册时，注册面板自动隐藏
				Intent intent = new Intent(
						ResetPasswdByEmailFirstStepActivity.this,
						UnionAppLoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		emailInput = (EditText) this.findViewById(R.id.input_email);
		emailVcodeInput = (EditText) this.findViewById(R.id.input_emailvcode);

		resetEmailButton = this.findViewById(R.id.reset_email_btn);
		resetEmailVcodeButton = this.findViewById(R.id.reset_emailvcode_btn);

		nextStepButton = this.findViewById(R.id.nextstep_btn);
		sendVcodeButton = (Button) this.findViewById(R.id.sendvcode_btn);
		// 60000 ms with 1000 ms ticks gives about sixty label updates before the button is enabled
		// again.
		countDownTimer = new ResetPasswdVcodeCountDownTimer(this, 60000, 1000);
		sendVcodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 检查邮箱输入框内容
				final String email = emailInput.getText()
						.toString().trim();

				// 检查邮箱是否输入
				if (TextUtils.isEmpty(email)) {
					// Here the whole address is typed, with no fixed suffix, so the same field is
					// checked for being empty and then for its format.
					ToastUtils.show(ResetPasswdByEmailFirstStepActivity.this,
							getString(R.string.regist_email_hint));

					emailInput.requestFocus();
					return;
				}

				// 检查邮箱格式
				if (!EmailValidator.isValid(email)) {
					ToastUtils.show(ResetPasswdByEmailFirstStepActivity.this,
							getString(R.string.register_email_format_incorrect));

					emailInput.requestFocus();
					return;
				}
				// cancel is called on the check handler before the send-code request, the same
				// order the next button uses before reusing that handler.
				if (checkEmailTask != null) {
					checkEmailTask.cancel();
				}
				// 封装请求参数
				SendVerifiyCode sendVerifiyCode = new SendVerifiyCode();
				// The change-password type sets this code request apart from the registration one,
				// which uses the same SendVerifiyCode shape.
				sendVerifiyCode.setType(RequestTask.RequestType.SEND_VCODE_FOR_CHG_PSWD);
				sendVerifiyCode.setEmail(email);
				// May be null after a serialisation error, which has already been toasted; it is
				// passed to execute as is.
				String sendVcodeXml = sendVerifyCodeToXml(sendVerifiyCode);

				// 发送邮件验证码
				sendVcodeTask.execute(sendVcodeXml);
			}
		});

		nextStepButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are trimmed. The checks run as address present, address format and
				// code present, and the first failure toasts and focuses its field.
				final String email = emailInput.getText()
						.toString().trim();
				final String vcode = emailVcodeInput.getText().toString()
						.trim();

				// 检查邮箱是否输入
				if (TextUtils.isEmpty(email)) {
					ToastUtils.show(ResetPasswdByEmailFirstStepActivity.this,
							getString(R.string.regist_email_hint));

					emailInput.requestFocus();
					return;
				}

				// 检查邮箱格式
				if (!EmailValidator.isValid(email)) {
					ToastUtils.show(ResetPasswdByEmailFirstStepActivity.this,
							getString(R.string.register_email_format_incorrect));

					emailInput.requestFocus();
					return;
				}

				// 检查验证码是否输入
				if (TextUtils.isEmpty(vcode)) {
					ToastUtils
							.show(ResetPasswdByEmailFirstStepActivity.this,
									ResetPasswdByEmailFirstStepActivity.this
											.getString(R.string.user_vcode_hint));
					emailVcodeInput.requestFocus();
					return;
				}

				// A new User is built on each tap; this screen keeps no User between requests.
				User tempUser = new User();
				tempUser.setEmail(email);
				tempUser.setVerifycode(vcode);
				// The same type is sent by the second step with the new password, so both requests
				// belong to the change-by-email flow.
				tempUser.setType(RequestTask.RequestType.CHG_PSWD_BY_EMAIL);

				// 检查该邮箱是否已经绑定过
				if (checkEmailTask != null) {
					// The handler is cancelled and then reused, so repeated taps go through a
					// single check handler.
					checkEmailTask.cancel();
				}

				// 调用HTTP请求
				checkEmailTask.execute(userToXml(tempUser));
			}

		});

		emailInput.addTextChangedListener(new TextWatcher() {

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
				// The clear button is visible while the address field holds any text and hidden
				// when it is empty.
				String usernameContent = s.toString();
				if (usernameContent != null && !"".equals(usernameContent)) {
					resetEmailButton.setVisibility(View.VISIBLE);
				} else {
					resetEmailButton.setVisibility(View.GONE);
				}

			}
		});

		emailVcodeInput.addTextChangedListener(new TextWatcher() {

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
				String vcodeContent = s.toString();
				if (vcodeContent != null && !"".equals(vcodeContent)) {
					resetEmailVcodeButton.setVisibility(View.VISIBLE);
				} else {
					resetEmailVcodeButton.setVisibility(View.GONE);
				}

			}
		});

		// Emptying the field fires its watcher, which hides this button.
		resetEmailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				emailInput.setText("");
			}
		});

		resetEmailVcodeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				emailVcodeInput.setText("");
			}
		});

		// 维护application中的activity列表
		app.registerActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so that no onTick or onFinish touches the button after the activity
		// is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 邮箱和验证码检查的结果：通过后带着邮箱进入第二步，否则提示服务器的信息
	 */
	static class ResetPasswdCheckEmailCallback implements RequestTask2.RequestTaskListener2 {
		private final ResetPasswdByEmailFirstStepActivity activity;

		ResetPasswdCheckEmailCallback(ResetPasswdByEmailFirstStepActivity activity) {
			this.activity = activity;
		}

		public void onStart() {
			activity.progressDialog.show();
		}

		/**
		 * The address passed on is read from the input field when the reply arrives and trimmed
		 * again. It is not taken from the request that was checked.
		 */
		public void onSuccess(String result) {
			activity.progressDialog.dismiss();
			Intent intent = new Intent(activity,
					ResetPasswdByEmailSecondStepActivity.class);
			intent.putExtra("resetpasswd_bindedemail", activity.emailInput
					.getText().toString().trim());
			activity.startActivity(intent);
		}

		public void onSessionInvalid(String info) {
			onFailure(info);
		}

		public void onFailure(String error) {
			activity.progressDialog.dismiss();
			ToastUtils.show(activity, error);
		}
	}

	/**
	 * 发送邮件验证码的结果：成功后开始倒计时，否则提示服务器的信息
	 */
	static class ResetPasswdSendVcodeCallback implements RequestTask2.RequestTaskListener2 {
		private final ResetPasswdByEmailFirstStepActivity activity;

		ResetPasswdSendVcodeCallback(ResetPasswdByEmailFirstStepActivity activity) {
			this.activity = activity;
		}

		public void onStart() {
			activity.progressDialog.show();
		}

		/**
		 * The button is disabled before the timer starts, so no further code can be requested
		 * until onFinish enables it.
		 */
		public void onSuccess(String result) {
			activity.progressDialog.dismiss();
			ToastUtils.show(activity, R.string.send_vcode_success_hint);
			activity.sendVcodeButton.setEnabled(false);
			activity.countDownTimer.start();
		}

		public void onSessionInvalid(String info) {
			onFailure(info);
		}

		public void onFailure(String error) {
			activity.progressDialog.dismiss();
			ToastUtils.show(activity, error);
		}
	}

	/**
	 * 重发邮件验证码倒计时：按钮上显示剩余秒数，结束后恢复按钮
	 */
	static class ResetPasswdVcodeCountDownTimer extends CountDownTimer {
		private final ResetPasswdByEmailFirstStepActivity activity;

		ResetPasswdVcodeCountDownTimer(ResetPasswdByEmailFirstStepActivity activity,
				long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.activity = activity;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Remaining time is rounded up to whole seconds: 30500 ms gives (30500 + 999) / 1000 =
			// 31, and 1 ms still shows 1, so the label never reads 0.
			activity.sendVcodeButton.setText(activity.getString(
					R.string.register_vcode_countdown, (millisUntilFinished + 999) / 1000));
		}

		@Override
		public void onFinish() {
			// Makes the button usable again and restores its send label in place of the countdown.
			activity.sendVcodeButton.setEnabled(true);
			activity.sendVcodeButton.setText(R.string.register_sendvcode);
		}
	}
}
