/*
 * Binds an identity number to the signed-in user during registration, with exits to skip ahead or
 * to bind another number. Submit checks that both fields are non-blank, writes the first problem
 * into tipView, and otherwise serializes an IdentifyNo and sends it with the session token to the
 * bind URL through requestLoader. The progress dialog shows until one of the callbacks dismisses
 * it. A success result is the list of bound numbers, which joinIdentifyNos formats into the
 * success toast before the main tab screen opens, and known server failure codes get their own
 * messages.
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
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.vo.IdentifyNo;

import java.util.List;

/**
 * 注册绑定身份证号
 */
public class RegisterBindIdentifynoActivity extends Activity {
	static final String TAG = RegisterBindIdentifynoActivity.class.getName();

	private ISMApplication app;
	private String userId;

	EditText identifyNoEdit;
	EditText passwdEdit;
	TextView submitBtn;
	TextView skipBtn;
	TextView bindNextBtn;
	private View backBtn;

	/**
	 * Filled from the success result and read by joinIdentifyNos while the success toast is built.
	 */
	List identifyNos;
	TextView tipView;

	String bindUrl;

	String token;

	ProgressDialog progressDialog;

	RequestTask requestLoader = new RequestTask(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_bindidentifyno);

		// Neither back nor an outside touch closes the dialog, so only the request callbacks
		// dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.waiting));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		app = (ISMApplication) getApplication();

		userId = UserSession.getUserId();
		token = UserSession.getToken();

		identifyNoEdit = (EditText) findViewById(R.id.et_identifyno);
		passwdEdit = (EditText) findViewById(R.id.et_identifyno_passwd);
		tipView = (TextView) findViewById(R.id.showtip);

		backBtn = findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				overridePendingTransition(R.anim.base_slide_left_in,
						R.anim.base_slide_right_out);

				RegisterBindIdentifynoActivity.this.finish();
			}
		});

		// Built once from the device id and user id, and reused for every submit.
		bindUrl = UrlBuilder.bindIdentifyNoUrl(
				String.valueOf(DeviceUtil.getDeviceId(this)), userId);

		submitBtn = (TextView) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String identifyNo = identifyNoEdit.getText().toString();
				String passwd = passwdEdit.getText().toString();

				// Blank means empty after trimming, so spaces alone are rejected. The identity
				// number is checked first, so only one tip shows at a time.
				if (null == identifyNo || identifyNo.trim().length() == 0) {
					tipView.setText(R.string.identifyno_validate_empty);
				} else if (null == passwd || passwd.trim().length() == 0) {
					tipView.setText(R.string.identifyno_passwd_validate_empty);
				} else {
					IdentifyNo identify = new IdentifyNo();
					identify.setIdentifyno(identifyNo);
					identify.setPassword(passwd);

					// toXml returns null when serialization throws, after showing its own toast.
					String xml = toXml(identify);

					requestLoader.url = bindUrl;
					// Shown before execute and dismissed at the start of each callback.
					progressDialog.show();
					requestLoader.execute(request, xml, token);
				}
			}
		});

		skipBtn = (TextView) findViewById(R.id.skip_btn);
		// Skipping opens the main tab screen and finishes this one, so back does not return here.
		skipBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到主界面
				Intent intent = new Intent(
						RegisterBindIdentifynoActivity.this,
						MainTabActivity.class);
				startActivity(intent);

				RegisterBindIdentifynoActivity.this.finish();
			}
		});
		
		bindNextBtn = (TextView) findViewById(R.id.bindnext_btn);
		// Opens the account bind screen and finishes this one.
		bindNextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到绑定其他身份证号界面
				Intent intent = new Intent(
						RegisterBindIdentifynoActivity.this,
						AccountBindIdentifynoActivity.class);
				startActivity(intent);

				RegisterBindIdentifynoActivity.this.finish();
			}
		});

		app.registerActivity(this);
	}

	/**
	 * 身份证号信息转为xml
	 */
	private String toXml(IdentifyNo identifyNo) {
		// On any exception it logs the message, shows a toast and returns null.
		String xml = null;
		try {
			xml = JsonUtil.toXml(identifyNo);
		} catch (Exception e) {
			Log.e(TAG, "IdentifyNo toxml  error:" + e.getMessage());
			ToastUtils.show(this, getString(R.string.requestparam_null_tip));
		}
		return xml;
	}

	/**
	 * 绑定身份证
	 */
	RequestTask2 request = new RequestTask2(this,
			new RequestCallback() {
				// A network failure closes this screen after the toast, whereas a server failure
				// keeps it open for another try.
				@Override
				public void onNetworkError() {
					progressDialog.dismiss();
					ToastUtils.show(RegisterBindIdentifynoActivity.this,
							getString(R.string.common_networkerror_hint));
					RegisterBindIdentifynoActivity.this.finish();
				}

				@Override
				public void onSuccess(Object result) {
					progressDialog.dismiss();
					// 绑定结果弹出提示
					identifyNos = (List) result;
					// An empty list counts as a failed bind, so the user stays here with the
					// add-fail tip.
					if (identifyNos.size() > 0) {
						String msg = String.format(
								getString(R.string.bindidentifyno_result_hint),
								joinIdentifyNos());
						ToastUtils.show(RegisterBindIdentifynoActivity.this, msg);

						// 跳转到主界面
						Intent intent = new Intent(
								RegisterBindIdentifynoActivity.this,
								MainTabActivity.class);
						startActivity(intent);

						RegisterBindIdentifynoActivity.this.finish();
					} else {
						ToastUtils
								.show(RegisterBindIdentifynoActivity.this,
										getString(R.string.bindidentifyno_addfail_tip));
					}
				}

				@Override
				public void onFailure(String message) {
					progressDialog.dismiss();
					// Server codes are matched exactly; any other text gets the generic add-fail
					// tip. message must not be null, since equals is called on it.
					if (message.equals("no_exist_identifyno")) {
						String msg = getString(R.string.no_exist_identifyno_tip);
						ToastUtils.show(RegisterBindIdentifynoActivity.this, msg);
					} else if (message.equals("identifyno_bind_error")) {
						String msg = getString(R.string.identifyno_bind_error_tip);
						ToastUtils.show(RegisterBindIdentifynoActivity.this, msg);
					} else if (message.equals("identifyno_bind_sameuser")) {
						String msg = getString(R.string.identifyno_bind_sameuser_tip);
						ToastUtils.show(RegisterBindIdentifynoActivity.this, msg);
					} else if (message.equals("identifyno_bind_others")) {
						String msg = getString(R.string.identifyno_bind_others_tip);
						ToastUtils.show(RegisterBindIdentifynoActivity.this, msg);
					} else {
						String msg = getString(R.string.bindidentifyno_addfail_tip);
						ToastUtils.show(RegisterBindIdentifynoActivity.this, msg);
					}
				}
			}, ServerConfig.getInstance());

	/**
	 * Hides the soft keyboard from the window that v belongs to.
	 */
	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/** 身份证号拼接 */
	final String joinIdentifyNos() {
		// Wraps each number in 【】 and puts 、 between them but not after the last, so [A, B] gives
		// 【A】、【B】; a null or empty list gives an empty string.
		StringBuffer buf = new StringBuffer();
		if (null != identifyNos && identifyNos.size() > 0) {
			for (int i = 0; i < identifyNos.size(); i++) {
				buf.append("【");
				buf.append((String) identifyNos.get(i));
				buf.append("】");
				if (i != identifyNos.size() - 1) {
					buf.append("、");
				}
			}
		}

		return buf.toString();
	}
}
