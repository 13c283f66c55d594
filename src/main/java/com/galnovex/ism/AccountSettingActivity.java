/*
 * Shows the account settings page: the user's avatar and name, links to the personal-info and
 * password screens, and a logout button. loadUserInfo displays the avatar from its URL and
 * requests the profile. Its reply, handled in MyResHandler, fills only the username. When offline,
 * or on any failure, the name stored in UserSession is shown instead. Logout clears the session,
 * both image caches and the web cookies, then calls app.exit().
 */
package com.galnovex.ism;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.AppInfo;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.CustomProgressDialog;

public class AccountSettingActivity extends SherlockActivity {
	static final String TAG = AccountSettingActivity.class.getName();
	public static int theme = R.style.MyTheme;

	private View personalInfoView;
	private View pswdModifyView;
	TextView usernameText;
	private ImageView avatarView;

	View logoutButton;

	/**
	 * Read by the dialog's cancel listener and cleared by every non-null reply in MyResHandler.
	 */
	boolean logoutPending;

	CustomProgressDialog progressDialog;

	private ISMApplication app;
	private ActionBar actionBar;

	private String userId;
	private String token;

	// image loading
	private DisplayImageOptions avatarOptions;
	private String avatarUrl;

	// callbacks
	private RequestTask loader = new RequestTask(1);
	private RequestTask2 handler = new RequestTask2(this,
			new MyResHandler(), ServerConfig.getInstance());

	/**
	 * The avatar display starts whatever the network state. Only the profile request is skipped
	 * when offline, and the name stored in the session then fills the field at once.
	 */
	private void loadUserInfo() {
		ImageLoader.getInstance().displayImage(avatarUrl, avatarView, avatarOptions);
		boolean haveNetwork = NetworkUtil.isNetworkAvailable(this);

		if (haveNetwork) {

			String url = UrlBuilder
					.getUserinfoUrl(String.valueOf(DeviceUtil.getDeviceId(this)), userId);
			loader.url = url;
			loader.execute(handler, true, token);
		} else {
			showUsername();
			ToastUtils.show(this,
					getString(R.string.common_network_error_hint));
		}
	}

	private void setupActionBar() {
		// text and home
		actionBar.setTitle(R.string.setting_category_account);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	/**
	 * A successful reply updates only the username text. A non-success status, a parse exception
	 * or a null response all fall back to the stored session name with an error toast.
	 */
	private class MyResHandler extends ResHandler {

		@Override
		public void handleResponse(String response, int statusCode) {

			if (response != null) {
				// Cleared for any reply that arrives, before parsing, so a later cancel of the
				// dialog does not reset the name.
				logoutPending = false;
				try {
					AccountInfoResult result = JsonUtil.fromJson(
							response, AccountInfoResult.class);

					if (GlobalConstant.STATUS_SUCCESS == result.getStatus()) {
						// display to the page
						AccountInfoData data = result.getData();

						usernameText.setText(data.getUsername());
					} else {
						Log.e(TAG, "get account info fail:"
								+ result.getErr());
						ToastUtils.show(
								AccountSettingActivity.this,
								getString(R.string.result_get_account_info_fail));
						showUsername();
					}
				} catch (Exception e) {
					Log.e(TAG, getString(R.string.result_get_account_info_fail)
							+ ":" + e.getMessage());
					ToastUtils.show(AccountSettingActivity.this,
							getString(R.string.result_get_account_info_fail));
					showUsername();
				}
			} else {
				Log.e(TAG, getString(R.string.result_get_account_info_fail));
				ToastUtils.show(AccountSettingActivity.this,
						getString(R.string.result_get_account_info_fail));
				showUsername();
			}
		}

	}

	/**
	 * Wipes the stored session, then both image caches so the avatar loaded here is not shown
	 * again, then the web cookies.
	 */
	final void logout() {
		Log.e(TAG, "user logout...");

		// remove user's data
		UserSession.clear();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();

		// clear cookie
		clearCookies();
	}

	/**
	 * Cancels every notification this app has posted.
	 */
	final void cancelNotifications() {
		NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationMgr.cancelAll();
	}

	private void showUsername() {
		String username = UserSession.getUserName();
		usernameText.setText(username);
	}

	/**
	 * CookieSyncManager.createInstance must run before getInstance, which otherwise throws; sync
	 * then flushes the cookie removal to storage.
	 */
	private void clearCookies() {
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(theme);

		setContentView(R.layout.setting_account);

		app = (ISMApplication) getApplication();

		userId = UserSession.getUserId();
		token = UserSession.getToken();
		avatarOptions = AppInfo.getImageOptions();
		avatarUrl = UrlBuilder.getAvatarUrl(userId);

		// find the action bar
		actionBar = getSupportActionBar();

		setupActionBar();

		progressDialog = new CustomProgressDialog(this,
				R.style.custom_progress_dialog, R.layout.custom_progress_dialog,
				getString(R.string.logouting));
		// Cancelable by default so back can close it; the logout button switches this off before
		// showing it.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Only a cancel while a request is pending restores the stored name; otherwise
				// cancelling does nothing more.
				if (logoutPending) {
					logoutPending = false;
					showUsername();
				}
			}
		});

		personalInfoView = findViewById(R.id.setting_account_personalinfo);
		pswdModifyView = findViewById(R.id.setting_account_pswdmodify);
		usernameText = (TextView) findViewById(R.id.accountinfo_username);
		avatarView = (ImageView) findViewById(R.id.accountinfo_personalphoto_iv);
		logoutButton = findViewById(R.id.logout_btn);

		loadUserInfo();

		personalInfoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountSettingActivity.this,
						AccountInfoActivity.class);
				startActivity(intent);
				// Animation
				overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
			}
		});

		pswdModifyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountSettingActivity.this,
						PasswdModifyActivity.class);
				startActivity(intent);
				// Animation
				overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
			}
		});

		// The steps run in order: the dialog is made non-cancelable and shown, the session, caches
		// and cookies are cleared, the dialog is dismissed, and only then does app.exit() run, so
		// exit happens after the local data is gone.
		logoutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!progressDialog.isShowing()) {
					progressDialog.setCancelable(false);
					progressDialog.show();
				}

				logout();
				progressDialog.dismiss();

				app.exit();
			}
		});

		// register for exit all
		app.registerActivity(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// Only the up arrow is handled here; other items fall through to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();

			// Animation
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Reloads on every return, so a username changed on the personal-info screen shows up here.
	 */
	@Override
	public void onResume() {
		super.onResume();

		getSupportActionBar().show();

		loadUserInfo();
	}

}
