/*
 * First step of client registration: collects a user name, a phone number, an SMS verification
 * code and an optional share code, and has the server check the code before moving on. The
 * send-code button validates the phone number and requests a code; on success it is disabled while
 * VcodeCountDownTimer counts down 40 seconds on its label, then it is enabled again. The next-step
 * button validates every field locally, then sends phone, code and share code through nextRequest.
 * The server returns a User, which either carries messages the user must answer in a dialog or
 * goes on under register_tempuser to RegisterClientSecondStepActivity. Each field has a reset
 * button shown only while it holds text.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.galnovex.ism.net.RequestCallback;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.vo.SendVerifiyCode;
import com.galnovex.ism.vo.User;

/**
 * 注册客户--第一步
 */
public class RegisterClientFirstStepActivity extends Activity {
	static final String TAG = RegisterClientFirstStepActivity.class.getName();

	private ISMApplication app;

	EditText usernameEdit;
	EditText telephoneEdit;
	EditText vcodeEdit;
	Button sendVcodeBtn;
	EditText shareCodeEdit;
	View nextStepBtn;
	private View backBtn;
	View resetUsernameBtn;
	View resetTelephoneBtn;
	View resetVcodeBtn;
	View resetShareCodeBtn;

	/** 40秒倒计时 */
	VcodeCountDownTimer countDownTimer;

	/**
	 * Read from the intent in onCreate, then overwritten by the User the server returns after the
	 * code check.
	 */
	User user;

	ProgressDialog progressDialog;

	RequestTask requestLoader = new RequestTask(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_client_firststep);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.waiting));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		app = (ISMApplication) getApplication();

		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// The intent must carry extras with register_tempuser; without extras this line throws.
		user = (User) b.getSerializable("register_tempuser");

		backBtn = findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterClientFirstStepActivity.this.finish();
			}
		});

		usernameEdit = (EditText) findViewById(R.id.input_username);
		telephoneEdit = (EditText) findViewById(R.id.input_telephone);
		vcodeEdit = (EditText) findViewById(R.id.input_telephonevcode);
		shareCodeEdit = (EditText) findViewById(R.id.input_psharecode);

		resetUsernameBtn = findViewById(R.id.reset_username_btn);
		resetTelephoneBtn = findViewById(R.id.reset_telephone_btn);
		resetVcodeBtn = findViewById(R.id.reset_telephonevcode_btn);
		resetShareCodeBtn = findViewById(R.id.reset_psharecode_btn);

		nextStepBtn = findViewById(R.id.nextstep_btn);
		sendVcodeBtn = (Button) findViewById(R.id.sendvcode_btn);

		// Runs 40000 ms with a tick every 1000 ms; it is created here, started only after a code
		// is sent, and cancelled in onDestroy.
		countDownTimer = new VcodeCountDownTimer(
				RegisterClientFirstStepActivity.this, 40000L, 1000L);

		sendVcodeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String telephone = telephoneEdit.getText().toString();
				// A blank phone, or one that does not match the regex_telephone_match pattern, is
				// rejected with a toast before any request is sent.
				if (null == telephone || telephone.trim().length() == 0) {
					String msg = getString(R.string.telephone_validate_empty);
					ToastUtils.show(RegisterClientFirstStepActivity.this, msg);
					return;
				} else if (telephone
						.matches(getString(R.string.regex_telephone_match)) == false) {
					String msg = getString(R.string.telephone_validate_format_error);
					ToastUtils.show(RegisterClientFirstStepActivity.this, msg);
					return;
				}

				SendVerifiyCode sendVerifiyCode = new SendVerifiyCode();
				sendVerifiyCode.setMobilephone(telephone);
				// This request sends type as the literal 1; nextRequest never sets a type.
				sendVerifiyCode.setType("1");

				String xml = toXml(sendVerifiyCode);

				// Both buttons post to this same URL, with null as the second argument; they
				// differ in the fields sent and in the callback that handles the reply.
				requestLoader.url = UrlBuilder.getVerifyCodeUrl(
						String.valueOf(DeviceUtil.getDeviceId(RegisterClientFirstStepActivity.this)),
						null);
				progressDialog.show();
				requestLoader.execute(sendVcodeRequest, xml);
			}
		});

		nextStepBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = usernameEdit.getText().toString();
				String telephone = telephoneEdit.getText().toString();
				String telephoneVcode = vcodeEdit.getText().toString();
				String registerShareCode = shareCodeEdit.getText().toString();

				// Checks run in order and stop at the first failure: user name, phone present,
				// phone format, code present, code length, then share code.
				if (null == username || username.trim().length() == 0) {
					ToastUtils.show(
							RegisterClientFirstStepActivity.this,
							R.string.username_empty);
				} else if (null == telephone || telephone.trim().length() == 0) {
					ToastUtils
							.show(RegisterClientFirstStepActivity.this,
									R.string.telephone_validate_empty);
				} else if (telephone
						.matches(getString(R.string.regex_telephone_match)) == false) {
					ToastUtils
							.show(RegisterClientFirstStepActivity.this,
									R.string.telephone_validate_format_error);
				} else if (null == telephoneVcode
						|| telephoneVcode.trim().length() == 0) {
					ToastUtils
							.show(RegisterClientFirstStepActivity.this,
									R.string.vcode_validate_empty);
				} else if (telephoneVcode.length() != 6) {
					// The code must be exactly 6 characters, counted without trimming, so 12345
					// fails and so does 123456 followed by a space.
					ToastUtils
							.show(RegisterClientFirstStepActivity.this,
									R.string.vcode_validate_format_error);
				} else if ((null != registerShareCode)
						&& (registerShareCode.trim().length() > 0)
						&& ((registerShareCode.trim().length() != 8) || ((registerShareCode
								.matches(getString(R.string.regex_sharecode_match_hex))) == false))) {
					// The share code is optional: blank skips this check; otherwise the trimmed
					// text must be 8 characters long and the text must match
					// regex_sharecode_match_hex. A 7-character code fails on length.
					String msg = getString(R.string.register_serial_validate_format_error);
					ToastUtils.show(RegisterClientFirstStepActivity.this, msg);
					return;
				} else {
					// 验证验证码
					SendVerifiyCode sendVerifiyCode = new SendVerifiyCode();
					sendVerifiyCode.setMobilephone(telephone);
					sendVerifiyCode.setVerifiycode(telephoneVcode);
					// The share code is sent even when blank, exactly as the field holds it.
					sendVerifiyCode.setPsharecode(registerShareCode);

					String xml = toXml(sendVerifiyCode);

					requestLoader.url = UrlBuilder.getVerifyCodeUrl(
							String.valueOf(DeviceUtil.getDeviceId(RegisterClientFirstStepActivity.this)),
							null);
					progressDialog.show();
					requestLoader.execute(nextRequest, xml);
				}
			}
		});

		// Each of the four watchers shows its reset button only while its field holds text;
		// INVISIBLE rather than GONE keeps the layout from shifting.
		usernameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (null == usernameEdit.getText()
						|| usernameEdit.getText().length() == 0) {
					resetUsernameBtn.setVisibility(View.INVISIBLE);
				} else {
					resetUsernameBtn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		telephoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (null == telephoneEdit.getText()
						|| telephoneEdit.getText().length() == 0) {
					resetTelephoneBtn.setVisibility(View.INVISIBLE);
				} else {
					resetTelephoneBtn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		vcodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (null == vcodeEdit.getText()
						|| vcodeEdit.getText().length() == 0) {
					resetVcodeBtn.setVisibility(View.INVISIBLE);
				} else {
					resetVcodeBtn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		shareCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (null == shareCodeEdit.getText()
						|| shareCodeEdit.getText().length() == 0) {
					resetShareCodeBtn.setVisibility(View.INVISIBLE);
				} else {
					resetShareCodeBtn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// Clearing the text fires the field's watcher, which hides this button again.
		resetUsernameBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				usernameEdit.getText().clear();
			}
		});

		resetTelephoneBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				telephoneEdit.getText().clear();
			}
		});

		resetVcodeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vcodeEdit.getText().clear();
			}
		});
		
        /** 获取本机号码 */
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(
        		Context.TELEPHONY_SERVICE);
        // Fills in the phone number only when the device reports a non-blank line number; the
        // watcher is already attached, so the phone reset button appears as well.
        String lineNumber = telephonyManager.getLine1Number();
        if (null != lineNumber && lineNumber.trim().length() > 0) {
        	// If +86 occurs anywhere in the number, the first three characters are dropped; for
        	// example, +86123 becomes 123.
        	if (lineNumber.indexOf("+86") != -1) {
        		lineNumber = lineNumber.substring(3);
        	}
        	telephoneEdit.setText(lineNumber);
        }

		resetShareCodeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCodeEdit.getText().clear();
			}
		});

		app.registerActivity(this);
	}

	/**
	 * 发送验证码信息转为xml
	 */
	private String toXml(SendVerifiyCode sendVerifiyCode) {
		// On any exception it logs, shows a toast and returns null.
		String xml = null;
		try {
			xml = JsonUtil.toXml(sendVerifiyCode);
		} catch (Exception e) {
			Log.e(TAG, "SendVerifiyCode toxml  error:" + e.getMessage());
			ToastUtils.show(this, getString(R.string.requestparam_null_tip));
		}
		return xml;
	}

	/**
	 * 用户信息转为xml
	 */
	private String toXml(User user) {
		// Same handling as the overload above, applied to a User.
		String xml = null;
		try {
			xml = JsonUtil.toXml(user);
		} catch (Exception e) {
			Log.e(TAG, "User toxml error:" + e.getMessage());
			ToastUtils.show(this, getString(R.string.requestparam_null_tip));
		}
		return xml;
	}

	/**
	 * 获取验证码
	 */
	RequestTask2 sendVcodeRequest = new RequestTask2(this,
			new RequestCallback() {
				// A network error only closes the dialog; no toast is shown and the button stays
				// enabled for another try.
				@Override
				public void onNetworkError() {
					progressDialog.dismiss();
				}

				@Override
				public void onSuccess(Object result) {
					progressDialog.dismiss();

					String msg = getString(R.string.send_vcode_success_hint);
					ToastUtils.show(RegisterClientFirstStepActivity.this, msg);

					// Disabled before the countdown starts; VcodeCountDownTimer.onFinish enables
					// it again.
					sendVcodeBtn.setEnabled(false);
					countDownTimer.start();
				}

				@Override
				public void onFailure(String message) {
					progressDialog.dismiss();
					// Only id_telephone_mismatch has its own message; every other failure shows
					// the general network-error text.
					if (message.equals("id_telephone_mismatch")) {
						String msg = getString(R.string.idtelephone_mismatch_vcode_error);
						ToastUtils.show(RegisterClientFirstStepActivity.this, msg);
					} else {
						String msg = getString(R.string.common_networkerror_hint);
						ToastUtils.show(RegisterClientFirstStepActivity.this, msg);
					}
				}
			}, ServerConfig.getInstance());

	/**
	 * 验证验证码
	 */
	RequestTask2 nextRequest = new RequestTask2(this,
			new RequestCallback() {
				@Override
				public void onNetworkError() {
					progressDialog.dismiss();
				}

				@Override
				public void onSuccess(Object result) {
					progressDialog.dismiss();
					// The server's User replaces the incoming one, and the user name is then set
					// from the trimmed field, overwriting whatever the reply held.
					user = (User) result;
					user.setUsername(usernameEdit.getText().toString().trim());
					
					// 若序列号无效，是否继续？
					String[] messageArray = user.getMessage();
					// Any server messages open a confirm dialog instead of moving on, joined one
					// per line; a null or empty array goes straight to the second step.
					if (messageArray != null && messageArray.length > 0) {
						String message = TextUtils.join("\n", messageArray);
						AlertDialog dialog = new AlertDialog.Builder(
								RegisterClientFirstStepActivity.this)
								.setTitle(R.string.alert_dialog_hint)
								.setMessage(message)
								.setPositiveButton(R.string.alert_dialog_yes,
										new DialogInterface.OnClickListener() {
											// Yes leaves registration: the same text is shown as a
											// toast, the login screen opens and this screen
											// finishes.
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 回到登录页，提示服务器的信息
												ToastUtils.show(RegisterClientFirstStepActivity.this, message);
												ActivityUtil.goToLoginActivity(RegisterClientFirstStepActivity.this);
												
												RegisterClientFirstStepActivity.this.finish();
											}
										})
								.setNegativeButton(R.string.alert_dialog_no,
										new DialogInterface.OnClickListener() {
											// No only clears the share code, so the user can
											// correct it and press next again.
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 重置序列号编辑框为空
												shareCodeEdit.setText("");
											}
										}).create();
						// Outside touches do not close the dialog.
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					} else {
						// 跳转到设置密码
						Intent intent = new Intent(
								RegisterClientFirstStepActivity.this,
								RegisterClientSecondStepActivity.class);
						// The returned user goes on under the same register_tempuser key, and this
						// screen stays in the back stack.
						Bundle b = new Bundle();
						b.putSerializable("register_tempuser", user);
						intent.putExtras(b);
						startActivity(intent);

					}
				}

				@Override
				public void onFailure(String message) {
					progressDialog.dismiss();
					// wrong_vcode and validate_error get their own messages; any other code shows
					// the general network-error text.
					if (message.equals("wrong_vcode")) {
						String msg = getString(R.string.vcode_error);
						ToastUtils.show(RegisterClientFirstStepActivity.this, msg);
					} else if (message.equals("validate_error")) {
						String msg = getString(R.string.vcode_validate_error);
						ToastUtils.show(RegisterClientFirstStepActivity.this, msg);
					} else {
						String msg = getString(R.string.common_networkerror_hint);
						ToastUtils.show(RegisterClientFirstStepActivity.this, msg);
					}
				}
			}, ServerConfig.getInstance());

	/**
	 * Cancels the countdown so no later tick writes to this activity's button after it is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Hides the soft keyboard from the window of v.
	 */
	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 重发验证码倒计时：按钮上显示剩余秒数，结束后恢复按钮
	 */
	static class VcodeCountDownTimer extends CountDownTimer {
		/**
		 * The screen whose sendVcodeBtn the timer updates; it is held for the timer's whole life,
		 * which is why onDestroy cancels the timer.
		 */
		private final RegisterClientFirstStepActivity activity;

		VcodeCountDownTimer(RegisterClientFirstStepActivity activity,
				long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.activity = activity;
		}

		/**
		 * Shows whole seconds rounded up: 39500 ms left gives 40, 1001 ms gives 2 and 1000 ms
		 * gives 1.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			activity.sendVcodeBtn.setText(activity.getString(
					R.string.register_vcode_countdown, (millisUntilFinished + 999) / 1000));
		}

		/**
		 * After the countdown ends, the button is enabled again and its label goes back to the
		 * send text.
		 */
		@Override
		public void onFinish() {
			activity.sendVcodeBtn.setEnabled(true);
			activity.sendVcodeBtn.setText(R.string.register_sendvcode);
		}
	}
}
