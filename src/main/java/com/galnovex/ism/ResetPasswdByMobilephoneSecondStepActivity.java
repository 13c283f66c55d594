/*
 * Second step of the phone-based password reset: it takes the phone number that the first step put
 * in the intent extras, checks the two password entries, and submits the new password. submitTask
 * posts a User built from session tenant data, the phone number as login name and the password to
 * the reset URL. A result of 1 shows a success toast and then goes to login, 0 goes to login
 * without a toast, and any other result shows a failure toast and stays here. Watchers show the
 * clear buttons only when their field has text, and only the second field decides whether next can
 * be clicked.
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
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.vo.User;

/**
 * 重置密码-手机找回，输入两次密码
 * 
 * @file ResetPasswdByMobilephoneSecondStepActivity.java
 */
public class ResetPasswdByMobilephoneSecondStepActivity extends Activity {

	static final String TAG = ResetPasswdByMobilephoneSecondStepActivity.class.getName();

	private ISMApplication app;
	
	private View backButton;

	View resetPasswdButton;
	View resetRepasswdButton;
	View nextStepButton;
	EditText inputPasswd;
	EditText inputRepasswd;
	/**
	 * 绑定手机号
	 */
	String bindedMobilephone;
	
	ProgressDialog progressDialog;

	/**
	 * Its url is set to the reset URL just before each submit.
	 */
	RequestTask requestHelper = new RequestTask(1);
	
	
	/**
	 * Reply handler for the password submit. The progress dialog it shows and hides is only
	 * created in onCreate, which runs before any click can start a request.
	 */
	RequestTask2 submitTask = new RequestTask2(
			ResetPasswdByMobilephoneSecondStepActivity.this,
			new RequestTask2.RequestTaskListener2() {
				public void onStart() {
					progressDialog.show();
				}

				public void onSuccess(String result) {
					progressDialog.dismiss();
					
					try {
						User user = JsonUtil.fromXml(result, User.class);
						
						// 如果密码重置是成功的，提示密码重置成功并跳转到登录页面
						if (user.getResult() == 1 || user.getResult() == 0) {
							
							if(user.getResult() == 1){
								ToastUtils.show(ResetPasswdByMobilephoneSecondStepActivity.this,
										getString(R.string.resetpasswd_pwdsubmit_success_tip));
							}
							ActivityUtil.goToLoginActivity(ResetPasswdByMobilephoneSecondStepActivity.this);
						}  else {
							ToastUtils.show(ResetPasswdByMobilephoneSecondStepActivity.this, getString(R.string.resetpasswd_pwdsubmit_failure_tip));
						}
					} catch (Exception e) {
						// Parse errors are logged and reported with a generic toast; the user
						// stays on this step.
						Log.e(TAG, "SendCodeTask result parse error:"
								+ e.getMessage());

						ToastUtils.show(ResetPasswdByMobilephoneSecondStepActivity.this,
								getString(R.string.common_error_hint));
					}
				}

				public void onSessionInvalid(String info) {
					progressDialog.hide();

					ToastUtils.show(ResetPasswdByMobilephoneSecondStepActivity.this,
							getString(R.string.common_session_invalid));
					ActivityUtil.goToLoginActivity(ResetPasswdByMobilephoneSecondStepActivity.this);
				}

				public void onFailure(String error) {
					progressDialog.hide();

					ToastUtils.show(ResetPasswdByMobilephoneSecondStepActivity.this,
							getString(R.string.common_network_error_hint));
				}
			}, ServerConfig.getInstance());

	

	/**
	 * Returns null and shows a toast if serialization throws; the submit handler passes the result
	 * to execute without checking it.
	 */
	private String userToXml(User user) {

		String xml = null;
		try {
			xml = JsonUtil.toXml(user);
		} catch (Exception e) {
			Log.e(TAG, "User toxml error:" + e.getMessage());

			ToastUtils.show(ResetPasswdByMobilephoneSecondStepActivity.this,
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.resetpasswd_by_mobilephone_secondstep);
		
		app = (ISMApplication) getApplication();
		/*progress*/
		progressDialog = new ProgressDialog(ResetPasswdByMobilephoneSecondStepActivity.this);
		progressDialog.setMessage(getString(R.string.waiting));

		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras returns null for an intent that has no extras, so this screen must be started
		// with the extra set by the first step.
		bindedMobilephone = (String) bundle.getCharSequence("resetpasswd_bindedmobilephone");
		
		backButton = findViewById(R.id.back_btn);
		
		resetPasswdButton = findViewById(R.id.reset_passwd_btn);
		resetRepasswdButton = findViewById(R.id.reset_repasswd_btn);
		nextStepButton = findViewById(R.id.nextstep_btn);
		
		inputPasswd = (EditText) findViewById(R.id.input_passwd);
		inputRepasswd = (EditText) findViewById(R.id.input_repasswd);
		
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		nextStepButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 两次密码一致之后，提交密码
				hideSoftInput(v);
				
				// 检查两个密码是否一致，一致提交成功，否则提示不一致
				String firstInputPasswd = inputPasswd.getText().toString();
				// The checks run in order: first password format, second password format, then
				// equality. Each failure shows its own toast and sends nothing.
				if(RegexUtil.checkUserPwd(firstInputPasswd)){
					String secondInputPasswd = inputRepasswd.getText().toString();
					if(RegexUtil.checkUserPwd(secondInputPasswd)){
						if(firstInputPasswd.equals(secondInputPasswd)){
							// 提交手机+密码至服务器
							
							User user = new User();
							// Tenant id, organisation name and organisation code come from the
							// current UserSession and travel with the phone number and password.
							user.setTenantId(UserSession.getTenantId());
							
							user.setTenantName(UserSession.getOrgName());
							user.setOrgCode(UserSession.getOrgCode());
							user.setLoginName(bindedMobilephone);
							user.setPassword(firstInputPasswd);
							
							requestHelper.url = UrlBuilder.getResetPasswdUrl();
							
							requestHelper.execute(
									submitTask,
									userToXml(user),
									true,null);

						} else {
							ToastUtils.show(ResetPasswdByMobilephoneSecondStepActivity.this, getString(R.string.resetpasswd_pwddiff_tip));
						}
					} else {
						ToastUtils.show(ResetPasswdByMobilephoneSecondStepActivity.this, getString(R.string.resetpasswd_hint_repassword_error));
					}
				} else {
					ToastUtils.show(ResetPasswdByMobilephoneSecondStepActivity.this, getString(R.string.resetpasswd_hint_password_error));
				}
				
			}
		});
		
		
		inputPasswd.addTextChangedListener(new TextWatcher() {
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
				// The clear button for the first field is shown only while that field has text.
				if(TextUtils.isEmpty(s.toString())){
					resetPasswdButton.setVisibility(View.GONE);
				} else {
					resetPasswdButton.setVisibility(View.VISIBLE);
				}
			}
		});

		
		inputRepasswd.addTextChangedListener(new TextWatcher() {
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
				String repasswd = s.toString();
				// Emptying the confirmation field hides its clear button and makes next
				// unclickable; any text makes next clickable, leaving the real checks to the click
				// handler.
				if(TextUtils.isEmpty(repasswd)) {
					resetRepasswdButton.setVisibility(View.GONE);
					nextStepButton.setClickable(false);
					nextStepButton.setBackgroundResource(R.color.resetpasswd_second_step_next_disable_bg_color);
				} else {
					resetRepasswdButton.setVisibility(View.VISIBLE);
					
					nextStepButton.setClickable(true);
					nextStepButton.setBackgroundResource(R.color.resetpasswd_second_step_next_bg_color);
				}
			}
		});
		
		resetPasswdButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				inputPasswd.setText("");
			}
		});

		
		resetRepasswdButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				inputRepasswd.setText("");
			}
		});
		
		
		/*登记页面 */
		app.registerActivity(this);
		
	}

}
