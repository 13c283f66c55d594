/*
 * Replaces the user's bound mobile number with a new one confirmed by an SMS code. onCreate reads
 * the user id, the stored phone and the session token from UserSession, and shows the stored phone
 * inside a tip line. Sending a code posts a SendVerifiyCode XML to the verify-code URL; on success
 * the send button is locked behind a 60-second countdown. Submitting posts a User XML with the
 * session token to the same bind URL used for a first binding. A successful bind saves the new
 * phone and bind status "1" in UserSession and returns to the phone management screen. Both
 * requests share one RequestTask, each with its own RequestTask2 callback.
 */
package com.galnovex.ism;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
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
import com.galnovex.ism.vo.SendVerifiyCode;
import com.galnovex.ism.vo.User;

/**
 * @description 更换手机号界面
 * 
 */
public class AccountChangeMobilePhoneActivity extends SherlockActivity {

	static final String TAG = AccountChangeMobilePhoneActivity.class.getName();
	public static int themeResId = R.style.MyTheme; // 要应用的样式Id

	private ActionBar actionBar;
	/*****************
	 * 更换手机号相关参数
	 ***************/
	// 提示文本框
	private TextView tipText;
	// 已绑定手机号
	private String maskedPhone;
	// 提交按钮
	View submitBtn;
	// 重新填写手机号按钮
	View resetPhoneBtn;
	// 重新填写验证码按钮
	View resetVcodeBtn;
	// 手机文本输入框
	EditText phoneInput;
	// 验证码文本输入框
	EditText codeInput;
	// 验证码发送按钮
	Button sendVcodeBtn;
	// 客户编号
	String userId;
	// session id
	String sessionId;
	// 倒计时
	ChangePhoneCountDownTimer countDownTimer;
	// progress dialog
	CustomProgressDialog progressDialog;
	/**
	 * The send-code and bind requests share this task. Each listener overwrites the url field just
	 * before execute, and the RequestTask2 passed in picks the result handler.
	 */
	RequestTask requestTask = new RequestTask(1);
	// 发送短信requesttask
	RequestTask2 sendCodeRequest = new RequestTask2(this,
			new ChangePhoneSendCodeCallback(this), ServerConfig.getInstance());
	// 绑定手机requesttask
	RequestTask2 bindRequest = new RequestTask2(this, new ChangePhoneBindCallback(this),
			ServerConfig.getInstance());
	// application
	private ISMApplication app;

	/**
	 * 将获取验证码的提交数据转换为xml.
	 * 
	 * @return
	 */
	private String toSendCodeXml(SendVerifiyCode count) {
		// On a serialization exception this logs, shows a toast and returns null; the caller then
		// sends nothing.
		String pramterString = null;
		try {
			pramterString = JsonUtil.toXml(count);
		} catch (Exception e) {
			Log.e(TAG, "SendVerifiyCode toxml error:" + e.getMessage());
			ToastUtils.show(this, this.getString(R.string.requestparam_null_tip));
		}
		return pramterString;
	}

	/**
	 * 将绑定手机的提交数据转换为xml.
	 * 
	 * @return
	 */
	private String toUserXml(User count) {
		// Same null-on-failure contract, applied to the bind body.
		String pramterString = null;
		try {
			pramterString = JsonUtil.toXml(count);
		} catch (Exception e) {
			Log.e(TAG, "User toxml error:" + e.getMessage());
			ToastUtils.show(this, this.getString(R.string.requestparam_null_tip));
		}
		return pramterString;
	}

	/**
	 * 收起键盘.
	 */
	private void hideKeyboard(View v) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(v.getWindowToken(), 0);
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
		actionBar = getSupportActionBar();
		// initActionBar reads the actionBar field, so the support action bar must be fetched
		// first.
		initActionBar();

		setContentView(R.layout.account_mobilephone_change);
		// 进度条对话框
		progressDialog = new CustomProgressDialog(this,
				R.style.custom_progress_dialog,
				R.layout.custom_progress_dialog,
				this.getString(R.string.waiting_2));
		// Back and outside touches cannot close the dialog; only the callbacks dismiss it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		app = (ISMApplication) getApplication();

		// 获取客户编号
		userId = UserSession.getUserId();
		// 获取已绑定手机号
		maskedPhone = UserSession.getPhone();
		// 获取session id.
		sessionId = UserSession.getToken();

		/************* 提示框 ****************/
		tipText = (TextView) findViewById(R.id.showtip);
		// The stored phone is passed as the format argument of the tip resource. It is only
		// displayed; the requests carry the new number typed below.
		String tip = String.format(
				this.getString(R.string.account_mobilephone_change_or_remove_showtip),
				maskedPhone);
		tipText.setText(tip);

		/************* 更换手机号相关参数 ****************/
		// 重新填写手机号按钮
		resetPhoneBtn = findViewById(R.id.reset_mobilephone_btn);
		// 重新填写验证码按钮
		resetVcodeBtn = findViewById(R.id.reset_vcode_btn);
		// 提交绑定手机提交按钮
		submitBtn = findViewById(R.id.submit_btn);
		// 手机绑定页面输入电话号码文本框
		phoneInput = (EditText) findViewById(R.id.input_mobilephone);
		// 手机绑定页面输入验证码文本框
		codeInput = (EditText) findViewById(R.id.input_vcode);
		// 手机绑定页面发送验证码按钮
		sendVcodeBtn = (Button) findViewById(R.id.sendvcode_btn);

		// 构造一个定时器
		countDownTimer = new ChangePhoneCountDownTimer(
				this,
				60 * 1000, 1000);
		// 发送验证码按钮监听
		sendVcodeBtn.setOnClickListener(new ChangePhoneSendCodeListener(this));
		// 绑定手机按钮监听
		submitBtn.setOnClickListener(new ChangePhoneSubmitListener(this));
		// The watchers toggle each clear button from the field's length. There is no prefill on
		// this screen, so both buttons start as the layout defines them.
		phoneInput.addTextChangedListener(new ChangePhoneNumberWatcher(this));
		codeInput.addTextChangedListener(new ChangePhoneCodeWatcher(this));

		// 重新填写手机号按钮监听
		resetPhoneBtn.setOnClickListener(new ChangePhoneResetPhoneListener(this));

		// 重新填写验证码按钮监听
		resetVcodeBtn.setOnClickListener(new ChangePhoneResetCodeListener(this));

		// The activity is registered with the application object only after every view and
		// listener is in place.
		app.registerActivity(this);
	}

	/**
	 * Initializes the action bar.
	 */
	private void initActionBar() {
		actionBar.setTitle(R.string.account_mobilephone_change_header_title);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Closes only this screen with the back slide. The item is ActionBarSherlock's
				// MenuItem, not the platform one.
				this.finish();
				this.overridePendingTransition(R.anim.base_slide_left_in,
						R.anim.base_slide_right_out);
				break;
			default:
				success = super.onOptionsItemSelected(item);
				break;
		}
		return success;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		getSupportActionBar().show();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// 停止倒计时
		countDownTimer.cancel();
		// The timer is always created in onCreate, so it is cancelled without a check. This stops
		// ticks that would otherwise update the destroyed button.
		super.onDestroy();
	}


	/**
	 * 验证码倒计时：计时中发送按钮不可用并显示剩余秒数
	 */
	static class ChangePhoneCountDownTimer extends CountDownTimer {
		private final AccountChangeMobilePhoneActivity activity;

		ChangePhoneCountDownTimer(AccountChangeMobilePhoneActivity activity, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.activity = activity;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows the whole seconds left, so 30900 ms remaining is shown as 30. Ticks arrive
			// once per second over the 60 seconds set in onCreate.
			activity.sendVcodeBtn.setText(activity.getString(R.string.register_vcode_countdown,
					millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			// Ends the lock started by the send-code callback: the button is enabled and its send
			// label restored.
			activity.sendVcodeBtn.setEnabled(true);
			activity.sendVcodeBtn.setText(R.string.register_sendvcode);
		}
	}

	/**
	 * 发送验证码到输入的手机号
	 */
	static class ChangePhoneSendCodeListener implements View.OnClickListener {
		private final AccountChangeMobilePhoneActivity activity;

		ChangePhoneSendCodeListener(AccountChangeMobilePhoneActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.hideKeyboard(v);
			String phone = activity.phoneInput.getText().toString().trim();
			// An empty trimmed number stops here with a toast; the client makes no format check.
			if (phone.length() == 0) {
				ToastUtils.show(activity, activity.getString(R.string.telephone_validate_empty));
				return;
			}
			SendVerifiyCode sendVerifiyCode = new SendVerifiyCode();
			sendVerifiyCode.setMobilephone(phone);
			sendVerifiyCode.setType("1");
			// A null result means the XML could not be built and the user has already seen a
			// toast, so neither the dialog nor the request is started.
			String xml = activity.toSendCodeXml(sendVerifiyCode);
			if (xml != null) {
				activity.progressDialog.show();
				// Built from the device id with null as the second argument; this request goes out
				// without the session token.
				activity.requestTask.url = UrlBuilder.getVerifyCodeUrl(
						String.valueOf(DeviceUtil.getDeviceId(activity)), null);
				activity.requestTask.execute(activity.sendCodeRequest, xml);
			}
		}
	}

	/**
	 * 发送验证码的结果：成功后开始倒计时
	 */
	static class ChangePhoneSendCodeCallback extends RequestCallback {
		private final AccountChangeMobilePhoneActivity activity;

		ChangePhoneSendCodeCallback(AccountChangeMobilePhoneActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object result) {
			activity.progressDialog.dismiss();
			ToastUtils.show(activity, activity.getString(R.string.send_vcode_success_hint));
			// Disabling happens only on success, so after a failed or unreachable send the user
			// can retry at once.
			activity.sendVcodeBtn.setEnabled(false);
			activity.countDownTimer.start();
		}

		@Override
		public void onFailure(String message) {
			activity.progressDialog.dismiss();
			// Only the "id_telephone_mismatch" message is turned into a localized string; other
			// server messages are shown verbatim.
			ToastUtils.show(activity, "id_telephone_mismatch".equals(message) ? activity
					.getString(R.string.idtelephone_mismatch_vcode_error) : message);
		}

		@Override
		public void onNetworkError() {
			activity.progressDialog.dismiss();
			ToastUtils.show(activity, activity.getString(R.string.common_network_error_hint));
		}
	}

	/**
	 * 提交手机号和验证码，绑定到当前用户
	 */
	static class ChangePhoneSubmitListener implements View.OnClickListener {
		private final AccountChangeMobilePhoneActivity activity;

		ChangePhoneSubmitListener(AccountChangeMobilePhoneActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.hideKeyboard(v);
			String phone = activity.phoneInput.getText().toString().trim();
			String code = activity.codeInput.getText().toString().trim();
			// The phone is checked before the code, so only the first empty field is reported.
			if (phone.length() == 0) {
				ToastUtils.show(activity, activity.getString(R.string.telephone_validate_empty));
				return;
			} else if (code.length() == 0) {
				ToastUtils.show(activity, activity.getString(R.string.vcode_validate_empty));
				return;
			}
			User user = new User();
			// The body holds the user id, the new phone and the code; the old number is not
			// included.
			user.setPk_user(activity.userId);
			user.setMobilephone(phone);
			user.setVerifycode(code);
			String xml = activity.toUserXml(user);
			if (xml != null) {
				activity.progressDialog.show();
				// This is the same bind URL as a first binding, built from the device id and the
				// user id; the session token is passed to execute.
				activity.requestTask.url = UrlBuilder.bindMobilephoneUrl(
						String.valueOf(DeviceUtil.getDeviceId(activity)), activity.userId);
				activity.requestTask.execute(activity.bindRequest, xml, activity.sessionId);
			}
		}
	}

	/**
	 * 绑定的结果：成功后记下手机号和绑定状态，显示已绑定的手机
	 */
	static class ChangePhoneBindCallback extends RequestCallback {
		private final AccountChangeMobilePhoneActivity activity;

		ChangePhoneBindCallback(AccountChangeMobilePhoneActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object result) {
			activity.progressDialog.dismiss();
			// The new number is read again from the input field and stored together with bind
			// status "1".
			UserSession.setPhone(activity.phoneInput.getText().toString().trim());
			UserSession.setBindStatus("1");
			ToastUtils.show(activity, activity.getString(R.string.bind_mobilephone_success));
			// CLEAR_TOP brings back the management screen below this one and removes any screens
			// above it; then this screen finishes.
			Intent intent = new Intent(activity, AccountMobilePhoneManageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			activity.finish();
		}

		@Override
		public void onFailure(String message) {
			activity.progressDialog.dismiss();
			// The failure text is the resource string, followed by a full-width colon and the
			// server message.
			ToastUtils.show(activity, activity.getString(R.string.bind_mobilephone_fail) + "：" + message);
		}

		@Override
		public void onNetworkError() {
			activity.progressDialog.dismiss();
			ToastUtils.show(activity, activity.getString(R.string.common_network_error_hint));
		}
	}

	/**
	 * 手机号有内容时显示清除按钮
	 */
	static class ChangePhoneNumberWatcher implements TextWatcher {
		private final AccountChangeMobilePhoneActivity activity;

		ChangePhoneNumberWatcher(AccountChangeMobilePhoneActivity activity) {
			this.activity = activity;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			// INVISIBLE keeps the button's space, so toggling it does not shift the layout.
			activity.resetPhoneBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * 验证码有内容时显示清除按钮
	 */
	static class ChangePhoneCodeWatcher implements TextWatcher {
		private final AccountChangeMobilePhoneActivity activity;

		ChangePhoneCodeWatcher(AccountChangeMobilePhoneActivity activity) {
			this.activity = activity;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			activity.resetVcodeBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * 清除手机号
	 */
	static class ChangePhoneResetPhoneListener implements View.OnClickListener {
		private final AccountChangeMobilePhoneActivity activity;

		ChangePhoneResetPhoneListener(AccountChangeMobilePhoneActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// Setting empty text fires ChangePhoneNumberWatcher, which hides the clear button.
			activity.phoneInput.setText("");
		}
	}

	/**
	 * 清除验证码
	 */
	static class ChangePhoneResetCodeListener implements View.OnClickListener {
		private final AccountChangeMobilePhoneActivity activity;

		ChangePhoneResetCodeListener(AccountChangeMobilePhoneActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// Likewise for the code field: its watcher hides its clear button.
			activity.codeInput.setText("");
		}
	}
}
