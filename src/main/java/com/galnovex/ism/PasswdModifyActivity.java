/*
 * Lets a signed-in user change the password: each of the three input fields has a clear button
 * that shows only while the field holds text, and the submit button runs validation before
 * anything is sent. When validation passes, PasswdSubmitClickListener shows a progress dialog,
 * encrypts both passwords into a JSON body with the session user id, and hands that body, the
 * session token and passwdRequest to the shared RequestTask. The outcome comes back through
 * PasswdModifyCallback, which dismisses the dialog in each of its three methods and then either
 * closes the screen or shows the failure or network text. onCreate must run first, because it
 * fills in userId, sessionToken, passwdRequest and every view the listeners touch.
 */
package com.galnovex.ism;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.galnovex.ism.util.PasswordUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.vo.NewPasswdInfo;

import java.util.regex.Pattern;

public class PasswdModifyActivity extends SherlockActivity {
	private ISMApplication app;
	final static String className = PasswdModifyActivity.class.getName();
	/**
	 * Applied in onCreate before the layout is inflated; being public and static, a change affects
	 * every later instance.
	 */
	public static int themeId = R.style.MyTheme;

	View resetOldPasswdButton;
	View resetNewPasswdButton;
	View resetConfirmPasswdButton;
	EditText oldPasswdInput; // 原密码
	EditText newPasswdInput; // 新密码
	EditText confirmPasswdInput; // 确认新密码
	View submitButton;

	/**
	 * 原来的登录帐号
	 */
	String accountName;
	ProgressDialog progressDialog;
	/**
	 * 封装请求网络的类
	 */
	RequestTask taskHelper = new RequestTask(1);
	/**
	 * Built in onCreate with PasswdModifyCallback as its listener; the submit listener passes it
	 * to taskHelper.execute.
	 */
	RequestTask2 passwdRequest;
	private ActionBar actionBar;
	private String userId;
	/**
	 * Holds what UrlBuilder.buildUrl returns for the device id, and is copied into taskHelper.url
	 * before each submit rather than sent as a token.
	 */
	String sessionToken;

	/**
	 * 手机密码正则表达式 规则：6-20位字母、数字或标点符号，如 123456，abc &$=@%等，不能包含空格
	 */
	private boolean isValidPasswd(String passwd) {
		// The character class allows ASCII letters, digits and a fixed list of ASCII and Unicode
		// punctuation, with no space, and the length must be 6 to 20: abc123 passes, while abcde
		// or abc 123 fails. It is matched against the untrimmed text, so a leading or trailing
		// space also fails.
		return Pattern
				.compile("^[a-zA-Z0-9\\u3002\\uff1b\\uff0c\\uff1a\\u201c\\u201d\\uff08\\uff09\\u3001\\uff1f\\u300a\\u300b\\uFF01\\u201c\\u201d\\u2018\\u2019\\u300e\\u300f\\u300c\\u300d\\uFF09\\uFF08"
						+ "\\.\\_\\-\\?\\~\\!\\@\\#\\$\\%\\^\\&\\*\\\\\\+\\`\\=\\[\\]\\(\\)\\{\\}\\|\\;\\'\\:\\\"\\,\\/\\<\\>]{6,20}+$")
				.matcher(passwd).matches();
	}

	private void setupActionBar() {
		actionBar.setTitle(R.string.setting_account_category_pswdmodify);
		actionBar.setDisplayHomeAsUpEnabled(true); // 左上角返回键可用
		actionBar.setDisplayShowTitleEnabled(true); // 设置标题可见
		actionBar.setDisplayShowHomeEnabled(false); // 不显示home键图标
	}

	/**
	 * 构建匹配好的json对象，用于提交到iSM服务器
	 */
	final String buildModifyRequest() {
		// Both passwords are encrypted from the raw field text, not the trimmed text used in
		// validateInput; call only after validateInput returns true, since nothing here checks for
		// empty input.
		NewPasswdInfo info = new NewPasswdInfo();
		// 这里先加密一下密码
		String newpasswd = PasswordUtil.encrypt(newPasswdInput.getText()
				.toString());
		info.setNewPasswd(newpasswd);
		String oldpasswd = PasswordUtil.encrypt(oldPasswdInput.getText()
				.toString());
		info.setOldPasswd(oldpasswd);
		info.setUserid(userId);

		String json = JsonUtil.toJson(info);
		return json;
	}

	/**
	 * 校验用户输入的老密码和新密码
	 */
	final boolean validateInput() {
		// Checks run in a fixed order and stop at the first failure, so only one toast is shown:
		// old password empty, new password empty, new password format, confirmation empty, then
		// mismatch. Emptiness is judged on trimmed text, so a field of only spaces counts as
		// empty.
		boolean result = false;
		String oldpasswdstr = getTrimmedText(oldPasswdInput);
		String newpasswdstr = getTrimmedText(newPasswdInput);
		String confirmpasswdstr = getTrimmedText(confirmPasswdInput);
		if ("".equals(oldpasswdstr)) {// 原密码不能为空
			ToastUtils.show(this, getString(R.string.old_passwd_empty));
			oldPasswdInput.setFocusable(true);
		} else if ("".equals(newpasswdstr)) {// 空值校验
			ToastUtils.show(this, getString(R.string.verify_newpasswd_null_tip));
			newPasswdInput.setFocusable(true);
		} else if (!isValidPasswd(newPasswdInput.getText().toString())) {// 手机密码规则校验
			ToastUtils.show(this, getString(R.string.verify_newpasswd_format_tip));
			newPasswdInput.setFocusable(true);
		} else if ("".equals(confirmpasswdstr)) {// 空值校验
			ToastUtils.show(this, getString(R.string.verify_newpasswdagain_null_tip));
			confirmPasswdInput.setFocusable(true);
		} else if (!newpasswdstr.equals(confirmpasswdstr)) {
			ToastUtils.show(this, getString(R.string.verify_newpasswd_diff_tip));
			newPasswdInput.setFocusable(true);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Returns the text without surrounding whitespace, or the empty string when getText is null;
	 * validateInput relies on this to treat blank fields as empty.
	 */
	public String getTrimmedText(TextView view) {
		String result = "";
		if (view.getText() != null) {
			result = view.getText().toString().trim();
		}
		return (result.length() == 0 ? "" : result);
	}

	/**
	 * Order matters: the theme is set before setContentView, the action bar is set up after it,
	 * and userId, sessionToken and passwdRequest are filled before the submit listener that reads
	 * them is attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(themeId);
		setContentView(R.layout.account_pswd_modify);
		actionBar = getSupportActionBar();
		setupActionBar();

		// 初始化
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		app = (ISMApplication) getApplication();
		// 原登录名
		userId = UserSession.getUserId();
		accountName = UserSession.getAccount();
		String deviceId = String.valueOf(DeviceUtil.getDeviceId(getApplication()));
		sessionToken = UrlBuilder.buildUrl(deviceId);

		//请求修改密码
		passwdRequest = new RequestTask2(this, new PasswdModifyCallback(this), ServerConfig.getInstance());
		
		// 原密码
		oldPasswdInput = (EditText) findViewById(R.id.old_passwd);
		// 新密码
		newPasswdInput = (EditText) findViewById(R.id.new_pass);
		// 确认新密码
		confirmPasswdInput = (EditText) findViewById(R.id.new_pass_again);
		resetOldPasswdButton = findViewById(R.id.reset_oldpasswd_btn);
		resetNewPasswdButton = findViewById(R.id.reset_newpasswd_btn);
		resetConfirmPasswdButton = findViewById(R.id.reset_newpasswdagain_btn);

		oldPasswdInput.addTextChangedListener(new TextWatcher() {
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
				// Each watcher toggles its clear button: VISIBLE while the field has any
				// character, INVISIBLE (space kept in the layout) when empty, including after a
				// clear button empties it.
				if (s.length() > 0) {
					resetOldPasswdButton.setVisibility(View.VISIBLE);
				} else {
					resetOldPasswdButton.setVisibility(View.INVISIBLE);
				}
			}
		});
		newPasswdInput.addTextChangedListener(new TextWatcher() {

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
				if (s.length() > 0) {
					resetNewPasswdButton.setVisibility(View.VISIBLE);
				} else {
					resetNewPasswdButton.setVisibility(View.INVISIBLE);
				}
			}
		});
		confirmPasswdInput.addTextChangedListener(new TextWatcher() {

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
				if (s.length() > 0) {
					resetConfirmPasswdButton.setVisibility(View.VISIBLE);
				} else {
					resetConfirmPasswdButton.setVisibility(View.INVISIBLE);
				}
			}
		});
		// Setting empty text fires the matching watcher, which hides this button again.
		resetOldPasswdButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				oldPasswdInput.setText("");

			}
		});
		resetNewPasswdButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				newPasswdInput.setText("");

			}
		});
		resetConfirmPasswdButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmPasswdInput.setText("");

			}
		});

		submitButton = findViewById(R.id.submit);
		// 校验输入后提交修改密码
		submitButton.setOnClickListener(new PasswdSubmitClickListener(this));
		app.registerActivity(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes with a slide-out animation and counts as handled; other items return the
		// superclass result.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home: // 返回键
			finish();
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		getSupportActionBar().show();
	}


	/**
	 * 校验通过后提交修改密码
	 */
	static class PasswdSubmitClickListener implements OnClickListener {
		/**
		 * Clicks do nothing more than the validation toast unless validateInput passes.
		 */
		private final PasswdModifyActivity activity;

		PasswdSubmitClickListener(PasswdModifyActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			if (activity.validateInput()) {
				activity.progressDialog.setMessage(activity.getString(R.string.submitting));
				activity.progressDialog.show();
				// The URL must be set on the shared taskHelper before execute; the arguments are
				// passwdRequest, the JSON body from buildModifyRequest and the current session
				// token.
				activity.taskHelper.url = activity.sessionToken;
				activity.taskHelper.execute(activity.passwdRequest, activity.buildModifyRequest(),
						UserSession.getToken());
			}
		}
	}

	/**
	 * 修改密码的结果：成功后关闭界面，失败时提示服务器的信息
	 */
	static class PasswdModifyCallback extends RequestCallback {
		private final PasswdModifyActivity activity;

		PasswdModifyCallback(PasswdModifyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object result) {
			activity.progressDialog.dismiss();
			ToastUtils.show(activity, activity.getString(R.string.passwd_modify_success));
			activity.finish();
		}

		/**
		 * The server's message is shown as is, and the form keeps its input so the user can submit
		 * again.
		 */
		@Override
		public void onFailure(String message) {
			activity.progressDialog.dismiss();
			ToastUtils.show(activity, message);
		}

		@Override
		public void onNetworkError() {
			activity.progressDialog.dismiss();
			ToastUtils.show(activity, activity.getString(R.string.common_network_error_hint));
		}
	}
}
