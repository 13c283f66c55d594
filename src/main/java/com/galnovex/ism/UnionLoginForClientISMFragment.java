package com.galnovex.ism;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galnovex.ism.net.ActivityCallback;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.util.CredentialCrypto;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.CustomProgressDialog;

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

	private RequestTask listLoader = new RequestTask(1);

	boolean isResetRequested;
	CustomProgressDialog progressDialog;
	String savedIpPort;

	ActivityCallback connectorHelper;

	private void fillSavedCredentials() {
		try {
			String account = UserSession.getAccount();
			String loginPwd = UserSession.getPassword();
			String ipPort = UserSession.getIpPort();
			String loginType = UserSession.getLoginType();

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
			Log.e(className, e.getMessage());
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
		fillSavedCredentials();

		this.resetIpPortButton = getView().findViewById(R.id.reset_ipport_btn);
		this.resetUsernameButton = getView().findViewById(
				R.id.reset_username_btn);
		this.resetPasswordButton = getView().findViewById(
				R.id.reset_password_btn);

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
}
