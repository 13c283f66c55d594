/*
 * Hosts three login fragments in one container and shows the one matching the saved login type.
 * Buttons inside those fragments call switchLoginTab to swap them in place. On create it builds
 * all three fragments and commits the first choice. If the network is up, it posts an update check
 * that runs 200 ms later. That check registers AppUpdateListener with MaUpdateAgent. When a new
 * version exists, the listener shows a dialog whose confirm button passes the download URL to
 * UpdateService. The activity registers itself with the application last.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.service.UpdateService;
import com.galnovex.ism.util.LoginTypeChecker;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ma.platform.modul.update.MaUpdateAgent;
import com.galnovex.ma.platform.modul.update.MaUpdateAgentListener;

/**
 * @description 联合应用登陆页面
 */
public class UnionAppLoginActivity extends FragmentActivity {
	static final String className = UnionAppLoginActivity.class
			.getName();
	private ISMApplication app;
	/**
	 * Public and static, so the value is read by setTheme in each onCreate. A change affects every
	 * instance created afterwards.
	 */
	public static int theme = R.style.MyTheme;

	/**
	 * Shared by selectLoginFragment and switchLoginTab, and each call overwrites them with a fresh
	 * transaction. A committed transaction is not reused.
	 */
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	/**
	 * All three fragments are built once in onCreate and then reused. Switching back and forth
	 * replaces the container content with the same instances instead of new ones.
	 */
	private UnionLoginForClientFragment clientFragment;
	private UnionLoginForClientISMFragment clientIsmFragment;
	private UnionLoginForDomainAccountFragment domainAccountFragment;

	/**
	 * Maps the saved login type to a fragment: "1" is mobile, "2" is domain account and "3" is
	 * ISM. An empty type also gets mobile. Any other value replaces nothing, yet the empty
	 * transaction is still committed.
	 */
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
			// What counts as empty is decided by LoginTypeChecker, not by a null or length check
			// here.
			if (LoginTypeChecker.isEmpty(loginType)) {
				transaction.replace(R.id.loginFragment, clientFragment);
			}
		}
		transaction.commit();
	}

	private void startDelayedLoginCheck() {
		// The Handler is created on the thread running onCreate, so the check runs there 200 ms
		// after the screen is set up.
		Handler handler = new Handler();
		DelayedLoginCheck update = new DelayedLoginCheck(this);
		handler.postDelayed(update, 200);
	}

	/**
	 * The listener is set before updateVersion so that it is in place before the check for this
	 * activity starts. The package name serves as the app key.
	 */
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

		// The clicked view's own id picks the fragment, so each fragment's tab buttons must carry
		// one of these three ids. Any other id leaves the transaction begun but never committed.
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
		// setTheme and requestWindowFeature both come before setContentView. The window feature
		// must be requested before content is added, and the layout must inflate with the theme.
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

		// Runs after the three fragments exist, because the transaction replaces the container
		// with one of them.
		selectLoginFragment();

		app = (ISMApplication) getApplication();
		boolean isNetworkAvaliable = NetworkUtil.isNetworkAvailable(this);

		// The update check is scheduled only if the network was up at creation. Otherwise no check
		// happens for this activity instance.
		if (isNetworkAvaliable) {
			startDelayedLoginCheck();
		}

		app.registerActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 登录页打开后检查更新
	 */
	static class DelayedLoginCheck implements Runnable {
		/**
		 * Holds the activity until the delayed run fires.
		 */
		private final UnionAppLoginActivity activity;

		DelayedLoginCheck(UnionAppLoginActivity activity) {
			this.activity = activity;
		}

		public void run() {
			activity.checkForUpdate();
		}
	}

	/**
	 * 有新版本时显示更新对话框：立即更新由 UpdateService 下载；已是最新版本或检查失败时不提示
	 */
	static class AppUpdateListener extends MaUpdateAgentListener {
		/**
		 * The dialog is built on this activity, so it must still be showing when the check reports
		 * back.
		 */
		private final Activity activity;

		AppUpdateListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(String versionName, String showInfo, final String url) {
			// The title is the update_title string formatted with the new version name. The
			// "later" button has no listener, so it only closes the dialog.
			new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.update_title, versionName))
					.setMessage(showInfo)
					.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(activity, UpdateService.class);
							// UpdateService receives the URL under the extra key "download_url".
							intent.putExtra("download_url", url);
							activity.startService(intent);
						}
					}).setNegativeButton(R.string.update_later, null).show();
		}
	}
}
