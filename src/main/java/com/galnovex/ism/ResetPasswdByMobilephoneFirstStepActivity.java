/*
 * First step of resetting a password by mobile phone: the user enters a phone number, asks the
 * server to send a verification code, then submits that code for checking. Both requests go
 * through the one requestHelper, and their replies are handled by sendCodeTask and checkCodeTask.
 * A code sent successfully starts a 60-second CountDownCodeTimer, which keeps the send button
 * disabled until it finishes. A code checked successfully passes the phone number to
 * ResetPasswdByMobilephoneSecondStepActivity and ends this screen. Text watchers set whether the
 * send and next buttons can be clicked, and onCreate pre-fills the number from the device's line
 * number when one is reported.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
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
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.vo.SendVerifiyCode;
import com.galnovex.ism.vo.User;
import com.galnovex.ism.vo.VerificationCode;

/**
 * 重置密码-手机找回，发送手机验证码
 * 
 * @file ResetPasswdByMobilephoneFirstStepActivity.java
 */
public class ResetPasswdByMobilephoneFirstStepActivity extends Activity {

	static final String TAG = ResetPasswdByMobilephoneFirstStepActivity.class.getName();

	private ISMApplication app;

	private View backButton;

	View resetTelephoneButton;
	View resetTelephoneVcodeButton;
	View nextStepButton;

	EditText inputTelephone;
	EditText inputTelephoneVcode;
	Button sendVcodeButton;
	
	ProgressDialog progressDialog;
	
	CountDownCodeTimer countDownTimer;
	

	/**
	 * Shared by both click handlers; each handler sets url just before execute, so whichever
	 * request was started last decides the URL in use.
	 */
	RequestTask requestHelper = new RequestTask(1);
	
	/**
	 * Reply handler for the send-code request. The listener uses progressDialog, sendVcodeButton
	 * and countDownTimer, which are only assigned in onCreate; it only runs after a click, by
	 * which time they exist.
	 */
	RequestTask2 sendCodeTask = new RequestTask2(
			ResetPasswdByMobilephoneFirstStepActivity.this,
			new RequestTask2.RequestTaskListener2() {
				public void onStart() {
					// Disabling here stops repeated taps while the request is in flight; every
					// failure path below turns the button back on, while success leaves that to
					// the timer.
					sendVcodeButton.setEnabled(false);
					progressDialog.show();
				}

				public void onSuccess(String result) {
					progressDialog.hide();

					try {
						// A reply whose verification code is null or empty is treated as a failed
						// send, the same as a reply that cannot be parsed.
						VerificationCode verifyCode = JsonUtil
								.fromXml(result, VerificationCode.class);

						// code为空
						if (verifyCode.getVerificationCode() == null
								|| verifyCode.getVerificationCode().length() == 0) {
							ToastUtils.show(
									ResetPasswdByMobilephoneFirstStepActivity.this,
									getString(R.string.verification_code_error));

							sendVcodeButton.setEnabled(true);
						} else {

							// The button stays disabled through the countdown;
							// CountDownCodeTimer.onFinish is what enables it again.
							countDownTimer.start();
							
						}

					} catch (Exception e) {
						// A parse failure still re-enables the button, so the user can ask for
						// another code.
						Log.e(TAG, "SendCodeTask result parse error:"
								+ e.getMessage());

						ToastUtils.show(
								ResetPasswdByMobilephoneFirstStepActivity.this,
								getString(R.string.common_error_hint));

						sendVcodeButton.setEnabled(true);
					}
				}

				public void onSessionInvalid(String info) {
					progressDialog.hide();

					sendVcodeButton.setEnabled(true);

					ToastUtils.show(
							ResetPasswdByMobilephoneFirstStepActivity.this,
							getString(R.string.common_session_invalid));
					// After the toast, the user is sent to login instead of staying on this step.
					ActivityUtil
							.goToLoginActivity(ResetPasswdByMobilephoneFirstStepActivity.this);
				}

				public void onFailure(String error) {
					progressDialog.hide();

					sendVcodeButton.setEnabled(true);

					ToastUtils.show(
							ResetPasswdByMobilephoneFirstStepActivity.this,
							getString(R.string.common_network_error_hint));
				}
			}, ServerConfig.getInstance());
		
	/**
	 * Reply handler for the code check; unlike sending, it shows no progress dialog and does not
	 * touch the send button.
	 */
	RequestTask2 checkCodeTask = new RequestTask2(
			ResetPasswdByMobilephoneFirstStepActivity.this,
			new RequestTask2.RequestTaskListener2() {
				public void onStart() {
				}

				public void onSuccess(String result) {
					try {
						VerificationCode verifyCode = JsonUtil
								.fromXml(result, VerificationCode.class);

						// code为空
						if (verifyCode.getVerificationCode() == null
								|| verifyCode.getVerificationCode().length() == 0) {
							// A rejected code clears the field and puts the error message into its
							// hint, drawn in the error colour, so the user sees the error in place
							// of the wrong code.
							inputTelephoneVcode.setText("");
							inputTelephoneVcode.setHint(getString(R.string.resetpasswd_hint_telephonevcode_error));
							inputTelephoneVcode.setHintTextColor(getResources().getColor(R.color.common_error_text));
							
							ToastUtils.show(
									ResetPasswdByMobilephoneFirstStepActivity.this,
									getString(R.string.verification_code_error));
						} else {
							// 校验成功，带上手机号跳转到下一步
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// The key name must match the one
							// ResetPasswdByMobilephoneSecondStepActivity reads in onCreate, which
							// takes the number from this extra.
							bundle.putCharSequence("resetpasswd_bindedmobilephone", inputTelephone.getText().toString());
							intent.putExtras(bundle);
							
							intent.setClass(
									ResetPasswdByMobilephoneFirstStepActivity.this,
									ResetPasswdByMobilephoneSecondStepActivity.class);
							
							ResetPasswdByMobilephoneFirstStepActivity.this.startActivity(intent);
							
							// This step is ended through ActivityUtil once the next step has been
							// started.
							ActivityUtil
								.finish(ResetPasswdByMobilephoneFirstStepActivity.this);
						}

					} catch (Exception e) {
						Log.e(TAG, "CheckCodeTask result parse error:"
								+ e.getMessage());

						ToastUtils.show(
								ResetPasswdByMobilephoneFirstStepActivity.this,
								getString(R.string.common_error_hint));
					}
				}

				public void onSessionInvalid(String info) {
					ToastUtils.show(
							ResetPasswdByMobilephoneFirstStepActivity.this,
							getString(R.string.common_session_invalid));
					ActivityUtil
							.goToLoginActivity(ResetPasswdByMobilephoneFirstStepActivity.this);
				}

				public void onFailure(String error) {
					ToastUtils.show(
							ResetPasswdByMobilephoneFirstStepActivity.this,
							getString(R.string.common_network_error_hint));
				}
			}, ServerConfig.getInstance());

	
	/**
	 * Returns null if serialization throws, after showing a toast; the send click handler passes
	 * that return value straight to execute.
	 */
	private String sendVerifiyCodeToXml(SendVerifiyCode sendVerifiyCode) {

		String xml = null;
		try {
			xml = JsonUtil.toXml(sendVerifiyCode);
		} catch (Exception e) {
			Log.e(TAG, "SendVerifiyCode toxml error:" + e.getMessage());

			ToastUtils.show(ResetPasswdByMobilephoneFirstStepActivity.this,
					getString(R.string.requestparam_null_tip));
		}
		return xml;
	}

	/**
	 * Same pattern as sendVerifiyCodeToXml: null plus a toast on failure, used for the check-code
	 * request body.
	 */
	private String userToXml(User user) {

		String xml = null;
		try {
			xml = JsonUtil.toXml(user);
		} catch (Exception e) {
			Log.e(TAG, "User toxml error:" + e.getMessage());

			ToastUtils.show(ResetPasswdByMobilephoneFirstStepActivity.this,
					getString(R.string.requestparam_null_tip));
		}
		return xml;
	}

	private void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.resetpasswd_by_mobilephone_firststep);

		progressDialog = new ProgressDialog(ResetPasswdByMobilephoneFirstStepActivity.this);
		progressDialog.setMessage(getString(R.string.waiting));

		// Neither the back key nor a touch outside can dismiss the dialog, so it stays until a
		// reply callback hides it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		app = (ISMApplication) getApplication();

		backButton = findViewById(R.id.back_btn);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		resetTelephoneButton = findViewById(R.id.reset_telephone_btn);
		resetTelephoneVcodeButton = findViewById(R.id.reset_telephonevcode_btn);
		nextStepButton = findViewById(R.id.nextstep_btn);
		
		inputTelephone = (EditText) findViewById(R.id.input_telephone);
		inputTelephoneVcode = (EditText) findViewById(R.id.input_telephonevcode);
		sendVcodeButton = (Button) findViewById(R.id.sendvcode_btn);

		// 60000 ms total with a 1000 ms tick gives one button-label update per second for a
		// minute.
		countDownTimer = new CountDownCodeTimer(ResetPasswdByMobilephoneFirstStepActivity.this, 60000L, 1000L);
		
		sendVcodeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SendVerifiyCode sendVerifiyCode = new SendVerifiyCode();
				
				sendVerifiyCode.setMobilephone(inputTelephone.getText().toString());
				// The business code marks this code request as part of a password reset.
				sendVerifiyCode.setBizCode(String.valueOf(OperationCodeDefine.OPERATION_CODE_RESETPASSWD));
				
				// The send and the check requests go to the same URL and differ only in the XML
				// body: SendVerifiyCode here, User at the check.
				requestHelper.url = UrlBuilder.getMobilephoneVcodeUrl();
				requestHelper.execute(sendCodeTask,
						sendVerifiyCodeToXml(sendVerifiyCode), true,
						null);
			}
		});
		
		nextStepButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 从服务器校验验证码，一致则跳转到下一步填写密码，
				// 验证码不正确则提示错误信息。
				hideSoftInput(v);
				
				// The entered phone number goes in as the login name together with the typed code.
				String code = inputTelephoneVcode.getText().toString();
				
				User user = new User();
				user.setLoginName(inputTelephone.getText().toString());
				user.setVerifycode(code);
				
				requestHelper.url = UrlBuilder.getMobilephoneVcodeUrl();
				requestHelper.execute(checkCodeTask,
						userToXml(user), true,
						null);
				
			}
		});
		
		
		// The send button is switched with setClickable rather than setEnabled, so this watcher
		// does not undo the disabled state set by sendCodeTask and the timer.
		inputTelephone.addTextChangedListener(new TextWatcher() {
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
				String mobilephone = s.toString();
				// Only a number accepted by RegexUtil.checkMobilephone makes the send button
				// clickable and gives it the active background colour.
				if(RegexUtil.checkMobilephone(mobilephone)){
					sendVcodeButton.setClickable(true);
					sendVcodeButton.setBackgroundResource(R.color.resetpasswd_second_step_next_bg_color);
				} else {
					sendVcodeButton.setClickable(false);
					sendVcodeButton.setBackgroundResource(R.color.resetpasswd_second_step_next_disable_bg_color);
				}
			}
		});

		
		inputTelephoneVcode.addTextChangedListener(new TextWatcher() {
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
				String code = s.toString();
				// The next button becomes clickable as soon as any code text is present; the code
				// itself is only checked by the server.
				if(TextUtils.isEmpty(code)){
					nextStepButton.setClickable(false);
					nextStepButton.setBackgroundResource(R.color.resetpasswd_second_step_next_disable_bg_color);
				} else {
					nextStepButton.setClickable(true);
					nextStepButton.setBackgroundResource(R.color.resetpasswd_second_step_next_bg_color);
				}
			}
		});

		resetTelephoneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inputTelephone.setText("");
			}

		});

		resetTelephoneVcodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inputTelephoneVcode.setText("");
			}

		});
		
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can return null or an empty string, so the pre-fill is skipped in those
		// cases.
		String phoneNo = mTelephonyMgr.getLine1Number();
		
		if(phoneNo != null && phoneNo.trim().length() > 0) {
			
			String telephoneNum = "";
			
			// If "+86" appears anywhere in the number, the first three characters are dropped:
			// "+86123" becomes "123".
			if(phoneNo.indexOf("+86") != -1){
				telephoneNum = phoneNo.substring(3);
			} else {
				telephoneNum = phoneNo;
			}
			// This setText fires the phone watcher registered above, so a valid pre-filled number
			// makes the send button clickable straight away.
			inputTelephone.setText(telephoneNum);
		}
		
		/*登记页面 */
		app.registerActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from changing the button of an activity that has been
		// destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 重发验证码倒计时：按钮上显示剩余秒数，结束后恢复按钮
	 */
	static class CountDownCodeTimer extends CountDownTimer {
		/**
		 * The activity is held so that the timer callbacks can update its send button.
		 */
		private final ResetPasswdByMobilephoneFirstStepActivity activity;

		CountDownCodeTimer(ResetPasswdByMobilephoneFirstStepActivity activity,
				long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.activity = activity;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Adding 999 before dividing rounds the remaining time up to whole seconds: 59001 ms
			// shows 60, and 58000 ms shows 58.
			activity.sendVcodeButton.setText(activity.getString(
					R.string.register_vcode_countdown, (millisUntilFinished + 999) / 1000));
		}

		@Override
		public void onFinish() {
			// Re-enabling and restoring the original label together return the button to its state
			// before the send.
			activity.sendVcodeButton.setEnabled(true);
			activity.sendVcodeButton.setText(R.string.register_sendvcode);
		}
	}
}
