/*
 * Final client registration step: takes the User built by earlier steps from the register_tempuser
 * extra, adds an identity number and its password, and submits the whole user to the registration
 * endpoint. Before sending, both fields must be non-blank, and the first missing one is reported
 * in a toast. On success the login screen opens and this screen closes. Known server codes map to
 * specific messages, and every other failure gets the general registration-failure message.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestCallback;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.vo.User;

/**
 * 注册客户--绑定身份证号
 */
public class RegisterClientBindIdentifynoActivity extends Activity {
	static final String TAG = RegisterClientBindIdentifynoActivity.class.getName();

	private ISMApplication app;

	EditText identifyNoEdit;
	EditText passwdEdit;
	TextView submitBtn;
	private View backBtn;

	/**
	 * Arrives from the previous step and is completed here; it is replaced by the User the server
	 * returns on success.
	 */
	User user;

	ProgressDialog progressDialog;

	RequestTask requestLoader = new RequestTask(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_client_bindidentifyno);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.waiting));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// The intent must carry extras with register_tempuser; without extras this line throws.
		user = (User) b.getSerializable("register_tempuser");

		app = (ISMApplication) getApplication();

		identifyNoEdit = (EditText) findViewById(R.id.et_identifyno);
		passwdEdit = (EditText) findViewById(R.id.et_identifyno_passwd);

		backBtn = findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterClientBindIdentifynoActivity.this.finish();
			}
		});

		submitBtn = (TextView) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String identifyNo = identifyNoEdit.getText().toString();
				String passwd = passwdEdit.getText().toString();

				// Blank means empty after trimming, and the identity number is checked before the
				// password.
				if (null == identifyNo || identifyNo.trim().length() == 0) {
					ToastUtils
							.show(RegisterClientBindIdentifynoActivity.this, R.string.identifyno_validate_empty);
				} else if (null == passwd || passwd.trim().length() == 0) {
					ToastUtils
							.show(RegisterClientBindIdentifynoActivity.this, R.string.identifyno_passwd_validate_empty);
				} else {
					// Set on the incoming user, so the request also carries every field collected
					// in earlier steps.
					user.setIdentifyno(identifyNo);
					user.setIdnopassword(passwd);

					// Null if serialization threw, after toXml's own toast.
					String xml = toXml(user);

					// The endpoint is the server address of the setting plus a fixed path, not
					// a UrlBuilder URL.
					requestLoader.url = ServerConfig.getServerAddress()
							+ "/mobile/register/registerinfo";
					progressDialog.show();
					// Unlike the bind screen for signed-in users, no token argument is passed
					// here.
					requestLoader.execute(request, xml);
				}
			}
		});

		app.registerActivity(this);
	}

	/**
	 * 用户信息转为xml
	 */
	private String toXml(User user) {
		// On any exception it logs, shows a toast and returns null.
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
	 * 注册客户
	 */
	RequestTask2 request = new RequestTask2(this,
			new RequestCallback() {
				// A network failure shows a toast and then closes this screen.
				@Override
				public void onNetworkError() {
					progressDialog.dismiss();
					ToastUtils.show(
							RegisterClientBindIdentifynoActivity.this,
							getString(R.string.common_networkerror_hint));
					RegisterClientBindIdentifynoActivity.this.finish();
				}

				@Override
				public void onSuccess(Object result) {
					progressDialog.dismiss();
					// 注册结果弹出提示
					user = (User) result;

					// 跳转到登录页
					ToastUtils.show(RegisterClientBindIdentifynoActivity.this,
							R.string.register_user_success_hint);
					// The login screen is started first, then this screen finishes below.
					ActivityUtil.goToLoginActivity(RegisterClientBindIdentifynoActivity.this);

					// 注册完成，将本页面从栈中移除
					RegisterClientBindIdentifynoActivity.this.finish();
				}

				@Override
				public void onFailure(String message) {
					progressDialog.dismiss();
					// register_error and any unrecognised code show the same registration-failure
					// message; message must not be null, since equals is called on it.
					if (message.equals("no_exist_identifyno")) {
						String msg = getString(R.string.no_exist_identifyno_tip);
						ToastUtils.show(
								RegisterClientBindIdentifynoActivity.this, msg);
					} else if (message.equals("identifyno_bind_error")) {
						String msg = getString(R.string.identifyno_bind_error_tip);
						ToastUtils.show(
								RegisterClientBindIdentifynoActivity.this, msg);
					} else if (message.equals("register_error")) {
						String msg = getString(R.string.register_user_fail_hint);
						ToastUtils.show(
								RegisterClientBindIdentifynoActivity.this, msg);
					} else {
						String msg = getString(R.string.register_user_fail_hint);
						ToastUtils.show(
								RegisterClientBindIdentifynoActivity.this, msg);
					}
				}
			}, ServerConfig.getInstance());

	/**
	 * Hides the soft keyboard from the window of v.
	 */
	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
