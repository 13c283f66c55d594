/*
 * Mobile-platform login form with username and password fields. Each field has a clear button that
 * is visible only while the field has text. The fields are prefilled from the saved session when
 * the saved login type is "1" or empty. The login click checks the inputs and builds a UserLogin
 * with terminal info, then posts it as JSON to the login URL through listLoader. requestHelper
 * delivers the reply to ClientLoginCallback. isLoggingIn is shared by the click, the dialog cancel
 * listener and the callback, so a reply arriving after the user cancels is dropped. The static
 * helpers showResetButton, openMainTab and switchLoginTab are also used by the ISM and domain
 * login fragments.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.CredentialCrypto;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.LoginTypeChecker;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.CustomProgressDialog;
import com.galnovex.ism.vo.IsmCloudVO;
import com.galnovex.ism.vo.UserLogin;

/**
 * @description 移动平台登录
 */
public class UnionLoginForClientFragment extends Fragment {
	static final String className = UnionLoginForClientFragment.class
			.getName();

	EditText usernameField;
	EditText passwordField;
	View loginButton;
	View resetUsernameButton;
	View resetPasswordButton;
	private View forgetPasswordButton;
	private View registerButton;
	private View ismLoginButton;
	private View domainLoginButton;

	/**
	 * Built in onActivityCreated, because it needs the host activity.
	 */
	RequestTask2 requestHelper;
	/**
	 * One task object reused for every login attempt; its url field is overwritten just before
	 * each execute.
	 */
	RequestTask listLoader = new RequestTask(1);

	/**
	 * True from a sent login until its reply, a failure or a cancel of the progress dialog.
	 */
	boolean isLoggingIn;

	ISMApplication app;
	CustomProgressDialog progressDialog;

	/**
	 * The saved password is passed through CredentialCrypto.decrypt with the key literal shown.
	 * Any exception, including one from decrypting, is only logged. In that case the username may
	 * already be filled while the password is left unchanged.
	 */
	private void fillSavedCredentials() {
		try {
			String account = UserSession.getAccount();
			String loginPwd = UserSession.getPassword();
			String loginType = UserSession.getLoginType();

			// Credentials saved by a domain ("2") or ISM ("3") login are not shown in this form.
			if ("1".equals(loginType) || LoginTypeChecker.isEmpty(loginType)) {
				if ((account != null) && account.trim().length() > 0) {
					this.usernameField.setText(account.trim());
				}
				if ((loginPwd != null) && loginPwd.trim().length() > 0) {
					this.passwordField.setText(CredentialCrypto.decrypt(
							loginPwd.trim(), "CHANGEME"));
				}
			}
		} catch (Exception e) {
			Log.e(className, String.valueOf(e.getMessage()));
		}
	}

	public void hideKeyboard(View theView) {
		// Hides the keyboard for the window of the given view; the login click passes the button
		// itself.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(theView.getWindowToken(), 0);
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		this.requestHelper = new RequestTask2(getActivity(),
				new ClientLoginCallback(this),
				ServerConfig.getInstance());

		// The dialog can be cancelled with back but not by touching outside. Cancelling only
		// clears isLoggingIn and does not stop the request.
		this.progressDialog = new CustomProgressDialog(getActivity(),
				R.style.custom_progress_dialog,
				R.layout.custom_progress_dialog, getString(R.string.logining));
		this.progressDialog.setCancelable(true);
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.progressDialog
				.setOnCancelListener(new ClientProgressCancelListener(this));

		app = (ISMApplication) getActivity().getApplication();
		// getView is non-null here because onCreateView has already returned the root view.
		this.usernameField = (EditText) getView().findViewById(
				R.id.login_username);
		this.passwordField = (EditText) getView().findViewById(
				R.id.login_password);
		this.resetUsernameButton = getView().findViewById(
				R.id.reset_username_btn);
		this.resetPasswordButton = getView().findViewById(
				R.id.reset_password_btn);

		// Prefilling happens before the text watchers are attached, so the watchers do not run for
		// the saved values.
		fillSavedCredentials();
		this.usernameField.addTextChangedListener(new ClientUsernameWatcher(
				this));
		this.passwordField.addTextChangedListener(new ClientPasswordWatcher(
				this));
		this.resetUsernameButton
				.setOnClickListener(new ClientResetUsernameClick(this));
		this.resetPasswordButton
				.setOnClickListener(new ClientResetPasswordClick(this));

		this.loginButton = getView().findViewById(R.id.login_btn);
		this.loginButton.setOnClickListener(new ClientLoginClick(this));
		this.forgetPasswordButton = getView().findViewById(R.id.forgetpasswd_btn);
		this.forgetPasswordButton.setOnClickListener(new ClientForgetPasswordClick(this));
		this.registerButton = getView().findViewById(R.id.toregister_btn);
		this.registerButton.setOnClickListener(new ClientRegisterClick(this));
		// These button ids match the cases in UnionAppLoginActivity.switchLoginTab, which decides
		// from the id which fragment to show.
		this.ismLoginButton = getView().findViewById(R.id.ismLogin);
		this.ismLoginButton.setOnClickListener(new ClientIsmLoginClick(this));
		this.domainLoginButton = getView().findViewById(R.id.domainLogin);
		this.domainLoginButton.setOnClickListener(new ClientDomainLoginClick(
				this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.unionlogin_for_client,
				container, false);
		return rootView;
	}

	/**
	 * 输入框有内容时显示它的清除按钮
	 */
	static void showResetButton(Editable text, View resetButton) {
		// INVISIBLE keeps the button's space in the layout. Typing "a" shows the button, and
		// clearing the field hides it again.
		resetButton.setVisibility(text.length() > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 登录成功：保存会话，进入主页
	 */
	static void openMainTab(Activity activity, String loginType, String account,
			String password, String serverUrl, IsmCloudVO ticket) throws Exception {
		// The session is saved first. If saving throws, no activity is started and the caller's
		// catch handles it. Finishing the login activity takes it off the back stack.
		UserSession.saveLogin(loginType, account, password, serverUrl, ticket);
		activity.startActivity(new Intent(activity, MainTabActivity.class));
		activity.finish();
	}

	/**
	 * 切换登录方式的按钮：在 UnionAppLoginActivity 里切换
	 */
	static void switchLoginTab(Activity activity, View view) {
		// Only UnionAppLoginActivity switches fragments; under any other host, such as the pager
		// screen, the click does nothing.
		if (activity instanceof UnionAppLoginActivity) {
			((UnionAppLoginActivity) activity).switchLoginTab(view);
		}
	}

	static class ClientUsernameWatcher implements TextWatcher {
		private final UnionLoginForClientFragment fragment;

		ClientUsernameWatcher(UnionLoginForClientFragment fragment) {
			this.fragment = fragment;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			// Runs after each edit, including clears done by the reset button.
			showResetButton(s, fragment.resetUsernameButton);
		}
	}

	static class ClientPasswordWatcher implements TextWatcher {
		private final UnionLoginForClientFragment fragment;

		ClientPasswordWatcher(UnionLoginForClientFragment fragment) {
			this.fragment = fragment;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			showResetButton(s, fragment.resetPasswordButton);
		}
	}

	static class ClientResetUsernameClick implements View.OnClickListener {
		private final UnionLoginForClientFragment fragment;

		ClientResetUsernameClick(UnionLoginForClientFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			// Setting empty text fires the username watcher, which then hides this clear button.
			fragment.usernameField.setText("");
		}
	}

	static class ClientResetPasswordClick implements View.OnClickListener {
		private final UnionLoginForClientFragment fragment;

		ClientResetPasswordClick(UnionLoginForClientFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			// Setting empty text fires the password watcher, which then hides this clear button.
			fragment.passwordField.setText("");
		}
	}

	/**
	 * 登录：账号、密码都要填；发送账号、密码和终端信息
	 */
	static class ClientLoginClick implements View.OnClickListener {
		private final UnionLoginForClientFragment fragment;

		ClientLoginClick(UnionLoginForClientFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			// The keyboard is closed before any toast so the message is not hidden behind it.
			fragment.hideKeyboard(v);
			Activity activity = fragment.getActivity();
			// The username is trimmed but the password is not. For example, "  bob " is sent as
			// "bob", and a password made only of spaces still passes the empty check.
			String username = fragment.usernameField.getText().toString().trim();
			String password = fragment.passwordField.getText().toString();
			// Checks run in order: username, then password, then network. The first failure shows
			// its toast and nothing is sent.
			if (username.length() == 0) {
				ToastUtils.show(activity, R.string.login_username_empty);
			} else if (password.length() == 0) {
				ToastUtils.show(activity, R.string.login_password_empty);
			} else if (!NetworkUtil.isNetworkAvailable(activity)) {
				ToastUtils.show(activity, R.string.common_network_error_hint);
			} else {
				UserLogin login = new UserLogin(username, password,
						DeviceUtil.getTerminalInfo(activity));
				// The flag is set before the request starts, so the callback accepts the reply
				// unless the dialog is cancelled in between.
				fragment.isLoggingIn = true;
				fragment.progressDialog.show();
				// The url must be set before execute because the same task is used for each
				// attempt.
				fragment.listLoader.url = UrlBuilder.getLoginUrl();
				fragment.listLoader.execute(fragment.requestHelper,
						JsonUtil.toJson(login), false, null);
			}
		}
	}

	/**
	 * 登录结果：票据头的 code 为 "0" 时保存会话进入主页，否则显示服务器的错误信息
	 */
	static class ClientLoginCallback implements RequestTask2.RequestTaskListener2 {
		private final UnionLoginForClientFragment fragment;

		ClientLoginCallback(UnionLoginForClientFragment fragment) {
			this.fragment = fragment;
		}

		public void onStart() {
		}

		public void onSuccess(String result) {
			// The dialog is dismissed on every reply, including one that is then ignored.
			fragment.progressDialog.dismiss();
			// 取消了的登录不再处理
			if (!fragment.isLoggingIn) {
				return;
			}
			// The flag is cleared so a second reply for the same attempt is not handled again.
			fragment.isLoggingIn = false;
			try {
				IsmCloudVO ticket = JsonUtil.fromJson(result, IsmCloudVO.class);
				// Header code "0" means success. The account and password saved are read from the
				// fields at reply time, not from the values sent, and login type "1" is stored
				// with the configured server address.
				if ("0".equals(ticket.getHeader().getCode())) {
					openMainTab(fragment.getActivity(), "1", fragment.usernameField
							.getText().toString().trim(), fragment.passwordField
							.getText().toString(), ServerConfig.getServerAddress(), ticket);
				} else {
					// On any other code the server's own message is shown.
					ToastUtils.show(fragment.getActivity(), ticket.getHeader().getMsg());
				}
			} catch (Exception e) {
				// A parse failure or a missing header lands here and shows the generic error
				// toast.
				Log.e(className, "login result error: " + e.getMessage());
				ToastUtils.show(fragment.getActivity(), R.string.common_error_hint);
			}
		}

		public void onSessionInvalid(String info) {
			// A session-invalid reply is handled exactly like a network failure; its info text is
			// not shown.
			onFailure(info);
		}

		public void onFailure(String error) {
			fragment.progressDialog.dismiss();
			// Clearing the flag means a late success after this failure is ignored.
			fragment.isLoggingIn = false;
			ToastUtils.show(fragment.getActivity(), R.string.common_network_error_hint);
		}
	}

	static class ClientProgressCancelListener implements DialogInterface.OnCancelListener {
		private final UnionLoginForClientFragment fragment;

		ClientProgressCancelListener(UnionLoginForClientFragment fragment) {
			this.fragment = fragment;
		}

		public void onCancel(DialogInterface dialog) {
			// Leaves the request running; its reply is dropped by the check in onSuccess.
			fragment.isLoggingIn = false;
		}
	}

	static class ClientForgetPasswordClick implements View.OnClickListener {
		private final UnionLoginForClientFragment fragment;

		ClientForgetPasswordClick(UnionLoginForClientFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			fragment.startActivity(new Intent(fragment.getActivity(),
					ResetPasswdWaySelectActivity.class));
		}
	}

	static class ClientRegisterClick implements View.OnClickListener {
		private final UnionLoginForClientFragment fragment;

		ClientRegisterClick(UnionLoginForClientFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			fragment.startActivity(new Intent(fragment.getActivity(),
					RegisterActivity.class));
		}
	}

	static class ClientIsmLoginClick implements View.OnClickListener {
		private final UnionLoginForClientFragment fragment;

		ClientIsmLoginClick(UnionLoginForClientFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			// The ISM button's id makes the host show the ISM fragment.
			switchLoginTab(fragment.getActivity(), v);
		}
	}

	static class ClientDomainLoginClick implements View.OnClickListener {
		private final UnionLoginForClientFragment fragment;

		ClientDomainLoginClick(UnionLoginForClientFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			// The domain button's id makes the host show the domain-account fragment.
			switchLoginTab(fragment.getActivity(), v);
		}
	}
}
