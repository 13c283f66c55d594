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

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.util.CredentialCrypto;
import com.galnovex.ism.util.LoginTypeChecker;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.CustomProgressDialog;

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

	RequestTask2 requestHelper;
	RequestTask listLoader = new RequestTask(1);

	boolean isLoggingIn;

	ISMApplication app;
	CustomProgressDialog progressDialog;

	private void fillSavedCredentials() {
		try {
			String account = UserSession.getAccount();
			String loginPwd = UserSession.getPassword();
			String loginType = UserSession.getLoginType();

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
		this.requestHelper = new RequestTask2(getActivity(),
				new ClientLoginCallback(this),
				ServerConfig.getInstance());

		this.progressDialog = new CustomProgressDialog(getActivity(),
				R.style.custom_progress_dialog,
				R.layout.custom_progress_dialog, getString(R.string.logining));
		this.progressDialog.setCancelable(true);
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.progressDialog
				.setOnCancelListener(new ClientProgressCancelListener(this));

		app = (ISMApplication) getActivity().getApplication();
		this.usernameField = (EditText) getView().findViewById(
				R.id.login_username);
		this.passwordField = (EditText) getView().findViewById(
				R.id.login_password);
		this.resetUsernameButton = getView().findViewById(
				R.id.reset_username_btn);
		this.resetPasswordButton = getView().findViewById(
				R.id.reset_password_btn);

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
		this.ismLoginButton = getView().findViewById(R.id.ismLogin);
		this.ismLoginButton.setOnClickListener(new ClientIsmLoginClick(this));
		this.domainLoginButton = getView().findViewById(R.id.domainLogin);
		this.domainLoginButton.setOnClickListener(new ClientDomainLoginClick(
				this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.unionlogin_for_client,
				container, false);
		return rootView;
	}
}
