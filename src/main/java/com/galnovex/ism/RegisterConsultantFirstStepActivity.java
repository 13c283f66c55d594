/*
 * Runs the first step of consultant registration, which takes a username, an email address built
 * from a typed prefix and a fixed suffix, and a code sent to that address. The send button checks
 * the address and posts a send-code request through sendVcodeTask; a success disables the button
 * and starts a 60-second countdown that re-enables it. The next button checks every field, writes
 * them into the User received from the previous screen and posts it through checkUsernameTask,
 * whose success opens the second step with that User. Both request callbacks and the timer are
 * static nested classes that reach back into this activity's dialog, button and User, and
 * onDestroy cancels the timer.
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
import android.widget.TextView;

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

public class RegisterConsultantFirstStepActivity extends Activity {

	static final String className = RegisterConsultantFirstStepActivity.class
			.getName();
	private ISMApplication app;
	/**
	 * 返回注册首页按钮
	 */
	private View backButton;

	/**
	 * 用户名输入框
	 */
	EditText usernameInput;
	/**
	 * E_mail前缀输入框
	 */
	EditText emailPrefixInput;
	/**
	 * E_mail后缀内容View
	 */
	private TextView emailSuffixView;
	/**
	 * E_mail验证码输入框
	 */
	EditText emailVcodeInput;

	/**
	 * 清除用户名按钮
	 */
	View resetUsernameButton;
	/**
	 * 清除E_mail前缀按钮
	 */
	View resetEmailPrefixButton;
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

	RequestTask requestHelper = new RequestTask(1);

	// 临时User对象
	User tempUser;

	/**
	 * Created once in onCreate with 60000 ms in total and 1000 ms ticks. The send-code callback
	 * starts it and onDestroy cancels it.
	 */
	ConsultantVcodeCountDownTimer countDownTimer;

	/**
	 * Shared by both request callbacks: each onStart shows it and each onSuccess or onFailure
	 * dismisses it.
	 */
	ProgressDialog progressDialog;

	/**
	 * Handler for the username check. It is built during field initialisation with a callback that
	 * holds this activity, and it is given the same first-step request configuration as
	 * sendVcodeTask.
	 */
	ResponseHandler checkUsernameTask = new ResponseHandler(this, new ConsultantCheckUsernameCallback(this), ServerConfig.firstStepRequestConfig());

	ResponseHandler sendVcodeTask = new ResponseHandler(this, new ConsultantSendVcodeCallback(this), ServerConfig.firstStepRequestConfig());

	/**
	 * Serialises the send-code request with JsonUtil.toXml. On any exception it logs the message,
	 * toasts the request-parameter tip and returns null, and the caller hands that value on
	 * unchanged.
	 */
	private String sendVerifyCodeToXml(SendVerifiyCode sendVcodeVO) {
		String sendVcodeXml = null;
		try {
			sendVcodeXml = JsonUtil.toXml(sendVcodeVO);
		} catch (Exception e) {
			Log.e(className,
					"sendverifiycode toxml error:" + e.getMessage());
			ToastUtils.show(RegisterConsultantFirstStepActivity.this,
					RegisterConsultantFirstStepActivity.this
							.getString(R.string.requestparam_null_tip));
		}
		return sendVcodeXml;
	}

	/**
	 * Same pattern for the User: it returns the serialised text on success, or null after a logged
	 * error and a toast.
	 */
	private String userToXml(User user) {
		String userJson = null;
		try {
			userJson = JsonUtil.toXml(user);
		} catch (Exception e) {
			Log.e(className, "User toxml error:" + e.getMessage());
			ToastUtils.show(RegisterConsultantFirstStepActivity.this,
					RegisterConsultantFirstStepActivity.this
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
		// Requested before setContentView, since window features cannot be added once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_consultant_firststep);
		// The dialog ignores back presses and outside taps, so only the callbacks close it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.waiting));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		app = (ISMApplication) this.getApplication();
		// 页面跳转传递过来的值
		tempUser = (User) this.getIntent().getExtras()
				.getSerializable("register_tempuser");

		backButton = this.findViewById(R.id.back_btn);
		// 返回注册首页
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterConsultantFirstStepActivity.this.finish();
				// 跳转到登录页，注册注册时，注册面板自动隐藏
				Intent intent = new Intent(
						RegisterConsultantFirstStepActivity.this,
						UnionAppLoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		resetUsernameButton = this.findViewById(R.id.reset_username_btn);
		resetEmailPrefixButton = this.findViewById(R.id.reset_emailprefix_btn);
		resetEmailVcodeButton = this.findViewById(R.id.reset_emailvcode_btn);

		nextStepButton = this.findViewById(R.id.nextstep_btn);
		usernameInput = (EditText) this.findViewById(R.id.input_username);
		emailPrefixInput = (EditText) this.findViewById(R.id.input_email_prefix);
		emailSuffixView = ((TextView) this
				.findViewById(R.id.input_email_suffix));
		// The label shown beside the prefix field: the suffix that the address is built with.
		emailSuffixView.setText(ServerConfig.emailSuffix);

		emailVcodeInput = (EditText) this.findViewById(R.id.input_emailvcode);
		sendVcodeButton = (Button) this.findViewById(R.id.sendvcode_btn);
		// 60000 ms with a tick every 1000 ms updates the button label about sixty times before
		// onFinish runs.
		countDownTimer = new ConsultantVcodeCountDownTimer(this, 60000, 1000);
		sendVcodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 检查邮箱输入框内容
				final String emailPrefix = emailPrefixInput.getText()
						.toString().trim();
				// The suffix is not typed by the user; it is the same value shown in
				// emailSuffixView.
				final String emailSuffix = ServerConfig.emailSuffix;

				// 检查邮箱是否输入
				if (TextUtils.isEmpty(emailPrefix)) {
					ToastUtils.show(RegisterConsultantFirstStepActivity.this,

					getString(R.string.regist_emailprefix_hint));

					emailPrefixInput.requestFocus();
					return;
				}

				// 检查邮箱格式
				final String email = emailPrefix + emailSuffix;
				// The format check runs on the joined address, so a non-empty prefix is accepted
				// only if prefix plus suffix passes EmailValidator.
				if (!EmailValidator.isValid(email)) {
					ToastUtils.show(RegisterConsultantFirstStepActivity.this,
							getString(R.string.register_email_format_incorrect));

					emailPrefixInput.requestFocus();
					return;
				}
				// cancel is called on the username-check handler before the send-code request
				// starts; the next button uses the same cancel-then-execute order on that handler.
				if (checkUsernameTask != null) {
					checkUsernameTask.cancel();
				}
				// 封装请求参数
				SendVerifiyCode sendVerifiyCode = new SendVerifiyCode();
				// The request type marks this code as being for consultant registration. The
				// password-reset screen sends the same SendVerifiyCode shape with a different
				// type.
				sendVerifiyCode.setType(RequestTask.RequestType.SEND_VCODE_ON_REGISTERED_FOR_CONSULTANT);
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
				// All three fields are trimmed first. The checks then run in the order username,
				// prefix, address format and code, and the first failure toasts its message and
				// focuses its field.
				final String username = usernameInput.getText().toString()
						.trim();
				final String emailPrefix = emailPrefixInput.getText()
						.toString().trim();
				final String vcode = emailVcodeInput.getText().toString()
						.trim();

				// 检查用户名是否输入
				if (TextUtils.isEmpty(username)) {
					ToastUtils.show(RegisterConsultantFirstStepActivity.this,
							getString(R.string.regist_username_hint));

					usernameInput.requestFocus();
					return;
				}

				// 检查邮箱是否输入
				if (TextUtils.isEmpty(emailPrefix)) {
					ToastUtils.show(RegisterConsultantFirstStepActivity.this,

					getString(R.string.regist_emailprefix_hint));

					emailPrefixInput.requestFocus();
					return;
				}

				// Built the same way as for the send button, so the stored address matches the one
				// the code went to, as long as the prefix was not edited in between.
				final String email = emailPrefix + ServerConfig.emailSuffix;
				// 检查邮箱格式
				if (!EmailValidator.isValid(email)) {
					ToastUtils.show(RegisterConsultantFirstStepActivity.this,
							getString(R.string.register_email_format_incorrect));

					emailPrefixInput.requestFocus();
					return;
				}

				// 检查验证码是否输入
				if (TextUtils.isEmpty(vcode)) {
					ToastUtils.show(RegisterConsultantFirstStepActivity.this,
							getString(R.string.user_vcode_hint));

					emailVcodeInput.requestFocus();
					return;
				}

				// 给临时用户赋值
				tempUser.setUsername(username);
				// Together with the username set just above, the address and code are written onto
				// the User before the server answers. Each try overwrites them, so a retry after a
				// failed check sends the latest input.
				tempUser.setEmail(email);
				tempUser.setVerifycode(vcode);

				// 检查用户名是驶被使用
				if (checkUsernameTask != null) {
					// The handler is cancelled and then reused for the new check, so repeated taps
					// go through one handler.
					checkUsernameTask.cancel();
				}

				// 调用HTTP请求
				checkUsernameTask.execute(userToXml(tempUser));
			}

		});

		// Each clear button is visible while its field holds text and hidden when the field is
		// empty. The button's own setText("") fires the watcher and hides it again.
		usernameInput.addTextChangedListener(new TextWatcher() {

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
					resetUsernameButton.setVisibility(View.VISIBLE);
				} else {
					resetUsernameButton.setVisibility(View.GONE);
				}

			}
		});

		emailPrefixInput.addTextChangedListener(new TextWatcher() {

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
				String prefixContent = s.toString();
				if (prefixContent != null && !"".equals(prefixContent)) {
					resetEmailPrefixButton.setVisibility(View.VISIBLE);
				} else {
					resetEmailPrefixButton.setVisibility(View.GONE);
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

		resetUsernameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				usernameInput.setText("");
			}
		});

		resetEmailPrefixButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				emailPrefixInput.setText("");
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
		// Stops the countdown so that no onTick or onFinish reaches the button of a destroyed
		// activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 用户名检查的结果：通过后带着临时用户进入第二步，否则提示服务器的信息
	 */
	static class ConsultantCheckUsernameCallback implements RequestTask2.RequestTaskListener2 {
		private final RegisterConsultantFirstStepActivity activity;

		ConsultantCheckUsernameCallback(RegisterConsultantFirstStepActivity activity) {
			this.activity = activity;
		}

		/**
		 * Shows the shared blocking dialog; the outcome methods below dismiss it.
		 */
		public void onStart() {
			activity.progressDialog.show();
		}

		/**
		 * A success only opens the second step, and this screen stays on the back stack. The User
		 * sent is the one the next button filled in.
		 */
		public void onSuccess(String result) {
			activity.progressDialog.dismiss();
			Intent intent = new Intent(activity,
					RegisterConsultantSecondStepActivity.class);
			intent.putExtra("register_tempuser", activity.tempUser);
			activity.startActivity(intent);
		}

		/**
		 * A session-invalid reply is handled exactly as a failure: the dialog is dismissed and the
		 * server's text is toasted.
		 */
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
	static class ConsultantSendVcodeCallback implements RequestTask2.RequestTaskListener2 {
		private final RegisterConsultantFirstStepActivity activity;

		ConsultantSendVcodeCallback(RegisterConsultantFirstStepActivity activity) {
			this.activity = activity;
		}

		public void onStart() {
			activity.progressDialog.show();
		}

		/**
		 * The button is disabled before the timer starts, so no second code can be requested until
		 * onFinish enables it.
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
	static class ConsultantVcodeCountDownTimer extends CountDownTimer {
		private final RegisterConsultantFirstStepActivity activity;

		ConsultantVcodeCountDownTimer(RegisterConsultantFirstStepActivity activity,
				long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.activity = activity;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Remaining time is rounded up to whole seconds: 59001 ms gives (59001 + 999) / 1000 =
			// 60, 58999 ms gives 59, and 1 ms still shows 1, so the label never reads 0 before
			// onFinish.
			activity.sendVcodeButton.setText(activity.getString(
					R.string.register_vcode_countdown, (millisUntilFinished + 999) / 1000));
		}

		@Override
		public void onFinish() {
			// Makes the button usable for another send and puts back its original label in place
			// of the countdown.
			activity.sendVcodeButton.setEnabled(true);
			activity.sendVcodeButton.setText(R.string.register_sendvcode);
		}
	}
}
