package com.galnovex.ism;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.util.LoginTypeChecker;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ma.platform.modul.update.MaUpdateAgent;

/**
 * @description 联合应用登陆页面
 */
public class UnionAppLoginActivity extends FragmentActivity {
	static final String className = UnionAppLoginActivity.class
			.getName();
	private ISMApplication app;
	public static int theme = R.style.MyTheme;

	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private UnionLoginForClientFragment clientFragment;
	private UnionLoginForClientISMFragment clientIsmFragment;
	private UnionLoginForDomainAccountFragment domainAccountFragment;

	private void selectLoginFragment() {
		String loginType = UserSession.getLoginType();

		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		if ("1".equals(loginType)) { // 移动平台登录
			transaction.replace(R.id.loginFragment, clientFragment);
		} else if ("2".equals(loginType)) { // 域账号登录
			transaction.replace(R.id.loginFragment, domainAccountFragment);
		} else if ("3".equals(loginType)) { // ISM域账号登录
			transaction.replace(R.id.loginFragment, clientIsmFragment);
		} else {
			if (LoginTypeChecker.isEmpty(loginType)) {
				transaction.replace(R.id.loginFragment, clientFragment);
			}
		}
		transaction.commit();
	}

	private void startDelayedLoginCheck() {
		Handler handler = new Handler();
		DelayedLoginCheck update = new DelayedLoginCheck(this);
		handler.postDelayed(update, 200);
	}

	final void checkForUpdate() {
		MaUpdateAgent.setAppKey(this.getApplication().getPackageName());
		MaUpdateAgent.setListener(new AppUpdateListener(this));
		MaUpdateAgent.updateVersion(this);
	}

	/**
	 * 切换登录方式
	 * 
	 * @param view
	 */
	void switchLoginTab(View view) {
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();

		switch (view.getId()) {
		case R.id.domainLogin:
			transaction.replace(R.id.loginFragment, domainAccountFragment);
			transaction.commit();
			break;
		case R.id.ismLogin:
			transaction.replace(R.id.loginFragment, clientIsmFragment);
			transaction.commit();
			break;
		case R.id.mobileLogin:
			transaction.replace(R.id.loginFragment, clientFragment);
			transaction.commit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.unionapplogin);

		// 默认移动登陆
		if (clientFragment == null) {
			clientFragment = new UnionLoginForClientFragment();
		}
		if (clientIsmFragment == null) {
			clientIsmFragment = new UnionLoginForClientISMFragment();
		}
		if (domainAccountFragment == null) {
			domainAccountFragment = new UnionLoginForDomainAccountFragment();
		}

		selectLoginFragment();

		app = (ISMApplication) getApplication();
		boolean isNetworkAvaliable = NetworkUtil.isNetworkAvailable(this);

		if (isNetworkAvaliable) {
			startDelayedLoginCheck();
		}

		app.registerActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
