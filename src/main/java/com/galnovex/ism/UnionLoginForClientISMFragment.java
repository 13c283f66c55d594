package com.galnovex.ism;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

import com.galnovex.ism.net.ActivityCallback;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.CredentialCrypto;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.CustomProgressDialog;
import com.galnovex.ism.vo.IsmLoginVO;
import com.galnovex.ism.vo.UserLogin;

/**
 * @description ISM域账号登录
 */
public class UnionLoginForClientISMFragment extends Fragment {
	static final String className = UnionLoginForClientISMFragment.class
			.getName();

	EditText usernameField;
	EditText passwordField;
	EditText ipPortField;
	View loginButton;
	View resetIpPortButton;
	View resetUsernameButton;
	View resetPasswordButton;
	private View mobileLoginButton;
	private View domainLoginButton;

	/**
	 * Private, but still reachable from the nested click class because nested classes share access
	 * with the enclosing class.
	 */
	private RequestTask listLoader = new RequestTask(1);

	/**
	 * True after the user cancels the progress dialog; reset to false by each new login click.
	 */
	boolean isResetRequested;
	CustomProgressDialog progressDialog;
	/**
	 * The ip:port captured when login was clicked. The callback uses this value rather than the
	 * current field text, so editing the field during the request does not change the saved
	 * server.
	 */
	String savedIpPort;

	/**
	 * Wraps IsmLoginCallback; the login request is executed through this helper.
	 */
	ActivityCallback connectorHelper;

	private void fillSavedCredentials() {
		try {
			String account = UserSession.getAccount();
			String loginPwd = UserSession.getPassword();
			String ipPort = UserSession.getIpPort();
			String loginType = UserSession.getLoginType();

			// Only a session saved by this ISM login ("3") prefills the three fields. The same key
			// literal is used to decrypt the password as in the mobile form.
			if ("3".equals(loginType)) {
				if ((account != null) && account.trim().length() > 0) {
					this.usernameField.setText(account.trim());
				}
				if ((loginPwd != null) && loginPwd.trim().length() > 0) {
					this.passwordField.setText(CredentialCrypto.decrypt(
							loginPwd.trim(), "CHANGEME"));
				}
				if ((ipPort != null) && ipPort.trim().length() > 0) {
					this.ipPortField.setText(ipPort.trim());
				}
			}
		} catch (Exception e) {
			Log.e(className, String.valueOf(e.getMessage()));
		}
	}

	public void hideKeyboard(View theView) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(theView.getWindowToken(), 0);
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		this.connectorHelper = new ActivityCallback(getActivity(),
				new IsmLoginCallback(this));

		this.progressDialog = new CustomProgressDialog(getActivity(),
				R.style.custom_progress_dialog,
				R.layout.custom_progress_dialog, getString(R.string.logining));
		this.progressDialog.setCancelable(true);
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.progressDialog
				.setOnCancelListener(new IsmProgressCancelListener(this));

		this.usernameField = (EditText) getView().findViewById(
				R.id.login_username);
		this.passwordField = (EditText) getView().findViewById(
				R.id.login_password);
		this.ipPortField = (EditText) getView().findViewById(
				R.id.login_ip_port);
		// Runs before the reset buttons are looked up and before the watchers are attached, so the
		// prefilled text does not pass through the watchers.
		fillSavedCredentials();

		this.resetIpPortButton = getView().findViewById(R.id.reset_ipport_btn);
		this.resetUsernameButton = getView().findViewById(
				R.id.reset_username_btn);
		this.resetPasswordButton = getView().findViewById(
				R.id.reset_password_btn);

		// The mobile form's static helper drives all three clear buttons here too.
		this.ipPortField.addTextChangedListener(new IsmIpPortWatcher(this));
		this.usernameField.addTextChangedListener(new IsmUsernameWatcher(this));
		this.passwordField.addTextChangedListener(new IsmPasswordWatcher(this));

		this.resetIpPortButton
				.setOnClickListener(new IsmResetIpPortClick(this));
		this.resetUsernameButton.setOnClickListener(new IsmResetUsernameClick(
				this));
		this.resetPasswordButton.setOnClickListener(new IsmResetPasswordClick(
				this));
		this.loginButton = getView().findViewById(R.id.login_btn);
		this.loginButton.setOnClickListener(new IsmLoginClick(this));
		this.mobileLoginButton = getView().findViewById(R.id.mobileLogin);
		this.mobileLoginButton.setOnClickListener(new IsmMobileLoginClick(this));
		this.domainLoginButton = getView().findViewById(R.id.domainLogin);
		this.domainLoginButton
				.setOnClickListener(new IsmDomainLoginClick(this));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.unionlogin_for_client_ism,
				container, false);
		return rootView;
	}

	static class IsmIpPortWatcher implements TextWatcher {
		private final UnionLoginForClientISMFragment fragment;

		IsmIpPortWatcher(UnionLoginForClientISMFragment fragment) {
			this.fragment = fragment;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			UnionLoginForClientFragment.showResetButton(s, fragment.resetIpPortButton);
		}
	}

	static class IsmUsernameWatcher implements TextWatcher {
		private final UnionLoginForClientISMFragment fragment;

		IsmUsernameWatcher(UnionLoginForClientISMFragment fragment) {
			this.fragment = fragment;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			UnionLoginForClientFragment.showResetButton(s, fragment.resetUsernameButton);
		}
	}

	static class IsmPasswordWatcher implements TextWatcher {
		private final UnionLoginForClientISMFragment fragment;

		IsmPasswordWatcher(UnionLoginForClientISMFragment fragment) {
			this.fragment = fragment;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			UnionLoginForClientFragment.showResetButton(s, fragment.resetPasswordButton);
		}
	}

	static class IsmResetIpPortClick implements View.OnClickListener {
		private final UnionLoginForClientISMFragment fragment;

		IsmResetIpPortClick(UnionLoginForClientISMFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			// Setting empty text fires the ip:port watcher, which hides this clear button.
			fragment.ipPortField.setText("");
		}
	}

	static class IsmResetUsernameClick implements View.OnClickListener {
		private final UnionLoginForClientISMFragment fragment;

		IsmResetUsernameClick(UnionLoginForClientISMFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			fragment.usernameField.setText("");
		}
	}

	static class IsmResetPasswordClick implements View.OnClickListener {
		private final UnionLoginForClientISMFragment fragment;

		IsmResetPasswordClick(UnionLoginForClientISMFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			fragment.passwordField.setText("");
		}
	}

	/**
	 * 登录：ip:port、账号、密码都要填；发到该 ISM 服务器
	 */
	static class IsmLoginClick implements View.OnClickListener {
		private final UnionLoginForClientISMFragment fragment;

		IsmLoginClick(UnionLoginForClientISMFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			fragment.hideKeyboard(v);
			Activity activity = fragment.getActivity();
			// ip:port and username are trimmed; the password is kept as typed.
			String ipPort = fragment.ipPortField.getText().toString().trim();
			String username = fragment.usernameField.getText().toString().trim();
			String password = fragment.passwordField.getText().toString();
			// Checks run in order: ip:port, username, password, network. The first failure shows
			// its toast and nothing is sent.
			if (ipPort.length() == 0) {
				ToastUtils.show(activity, R.string.login_ipport_empty);
			} else if (username.length() == 0) {
				ToastUtils.show(activity, R.string.login_username_empty);
			} else if (password.length() == 0) {
				ToastUtils.show(activity, R.string.login_password_empty);
			} else if (!NetworkUtil.isNetworkAvailable(activity)) {
				ToastUtils.show(activity, R.string.common_network_error_hint);
			} else {
				UserLogin login = new UserLogin(username, password,
						DeviceUtil.getTerminalInfo(activity));
				// Captured before the request so the callback knows which server answered.
				fragment.savedIpPort = ipPort;
				// A cancel from an earlier attempt must not suppress this attempt's reply.
				fragment.isResetRequested = false;
				fragment.progressDialog.show();
				fragment.listLoader.url = UrlBuilder.getIsmLoginUrl(ipPort);
				fragment.listLoader.execute(fragment.connectorHelper,
						JsonUtil.toJson(login), false, null);
			}
		}
	}

	/**
	 * 登录结果：ISM 账号通过时用其中云端的票据保存会话（连同 ip:port）进入主页，否则显示错误信息
	 */
	static class IsmLoginCallback implements RequestTask2.RequestTaskListener2 {
		private final UnionLoginForClientISMFragment fragment;

		IsmLoginCallback(UnionLoginForClientISMFragment fragment) {
			this.fragment = fragment;
		}

		public void onStart() {
		}

		public void onSuccess(String result) {
			// Dismissed on every reply, before the cancel check.
			fragment.progressDialog.dismiss();
			// 取消了的登录不再处理
			if (fragment.isResetRequested) {
				return;
			}
			try {
				IsmLoginVO login = JsonUtil.fromJson(result, IsmLoginVO.class);
				// The success test comes from IsmLoginVO itself, not from a header code as in the
				// mobile login.
				if (login.isSuccess()) {
					// The ip:port is stored before the session is saved, so it is already stored
					// if openMainTab then throws.
					UserSession.setIpPort(fragment.savedIpPort);
					UnionLoginForClientFragment.openMainTab(fragment.getActivity(), "3",
							fragment.usernameField.getText().toString().trim(),
							fragment.passwordField.getText().toString(),
							"http://" + fragment.savedIpPort, login.getIsmCloud());
				} else {
					// On failure the message comes from the reply's ISM part.
					ToastUtils.show(fragment.getActivity(), login.getIsm().getMsg());
				}
			} catch (Exception e) {
				Log.e(className, "ism login result error: " + e.getMessage());
				ToastUtils.show(fragment.getActivity(), R.string.common_error_hint);
			}
		}

		public void onSessionInvalid(String info) {
			// Session-invalid is treated as a network failure; its info text is not shown.
			onFailure(info);
		}

		public void onFailure(String error) {
			// Unlike the mobile form, failure does not touch the cancel flag.
			fragment.progressDialog.dismiss();
			ToastUtils.show(fragment.getActivity(), R.string.common_network_error_hint);
		}
	}

	static class IsmProgressCancelListener implements DialogInterface.OnCancelListener {
		private final UnionLoginForClientISMFragment fragment;

		IsmProgressCancelListener(UnionLoginForClientISMFragment fragment) {
			this.fragment = fragment;
		}

		public void onCancel(DialogInterface dialog) {
			// Leaves the request running; its reply is dropped by the check in onSuccess.
			fragment.isResetRequested = true;
		}
	}

	static class IsmMobileLoginClick implements View.OnClickListener {
		private final UnionLoginForClientISMFragment fragment;

		IsmMobileLoginClick(UnionLoginForClientISMFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			// The mobile button's id makes the host show the mobile fragment.
			UnionLoginForClientFragment.switchLoginTab(fragment.getActivity(), v);
		}
	}

	static class IsmDomainLoginClick implements View.OnClickListener {
		private final UnionLoginForClientISMFragment fragment;

		IsmDomainLoginClick(UnionLoginForClientISMFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			// The domain button's id makes the host show the domain-account fragment.
			UnionLoginForClientFragment.switchLoginTab(fragment.getActivity(), v);
		}
	}
}
