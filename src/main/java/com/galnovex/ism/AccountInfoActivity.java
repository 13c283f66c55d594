/*
 * Loads the signed-in user's profile into a form, shows the avatar, and uploads a new avatar
 * chosen in a photo picker. onResume drives loading through loadAccountInfo. That method hides the
 * content behind a loading view and sends the profile request, and the reply lands in
 * MyResHandler. Any failure switches to the no-network panel, which has a reload button. A picked
 * photo returns through onActivityResult to uploadAvatar, whose reply lands in MyAvatarResHandler
 * and triggers a fresh load on success. The skipReload flag keeps the return from the picker from
 * reloading the page on its own.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.FileUploader;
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

import java.io.File;

/**
 * Shows the signed-in user's account details and avatar, and uploads a new avatar picked in
 * PhotoSelectActivity (request code 1).
 */
public class AccountInfoActivity extends Activity {
	static final String TAG = AccountInfoActivity.class.getName();
	/**
	 * Public and static, so changing it affects every instance created afterwards; onCreate
	 * applies it with setTheme.
	 */
	public static int theme = R.style.MyTheme;

	TextView realNameText;
	TextView usernameText;
	TextView mobileText;
	TextView emailText;

	ImageView avatarView;
	/**
	 * Built once from userId in onCreate and handed to the image loader on every loadAccountInfo
	 * call, so the avatar is refreshed together with the text fields.
	 */
	String avatarUrl;
	private View photoRow;
	private View photoClickView;
	private View realNameRow;
	private View usernameRow;
	private View mobileRow;
	private View realNameDivider;
	private View mobileDivider;

	boolean logoutPending = false;

	View loadingView;
	View contentView;
	View noNetworkView;
	private View reloadButton;

	private ActionBar actionBar;

	private ISMApplication app;
	private String userId;
	private String bindStatus;

	// data loading
	private String requestUrl;
	private RequestTask loader = new RequestTask(0);
	/**
	 * Wraps MyResHandler and is passed to every profile request; avatar uploads use a separate
	 * wrapper instead.
	 */
	private RequestTask2 handler = new RequestTask2(this, new MyResHandler(),
			ServerConfig.getInstance());

	// image loading
	DisplayImageOptions avatarOptions;

	// avatar upload
	CustomProgressDialog progressDialog;

	/**
	 * Set by onActivityResult so the onResume after the picker skips one reload. Example: picking
	 * a photo makes onActivityResult set it true and start the upload; onResume then sees true,
	 * resets it to false and does not reload; the upload's success handler finally calls
	 * loadAccountInfo.
	 */
	private boolean skipReload = false;

	/**
	 * Shows the non-cancelable upload dialog first. Every early exit below dismisses it, and once
	 * the upload has started only MyAvatarResHandler dismisses it. Relies on progressDialog and
	 * userId set in onCreate.
	 */
	private void uploadAvatar(String path) {
		progressDialog.show();
		File avatarFile = new File(path);

		// A directory path is rejected with the same "photo does not exist" hint that
		// onActivityResult uses.
		if (avatarFile.isDirectory()) {
			progressDialog.dismiss();
			ToastUtils.show(AccountInfoActivity.this,
					getString(R.string.error_hint_photo_notexist));
			return;
		}
		Log.e(TAG, "upload avatar");
		boolean haveNetwork = NetworkUtil
				.isNetworkAvailable(AccountInfoActivity.this);

		if (!haveNetwork) {
			progressDialog.dismiss();
			ToastUtils.show(AccountInfoActivity.this,
					getString(R.string.common_network_error_hint));
			return;
		}

		// A fresh wrapper per upload binds the reply to MyAvatarResHandler rather than to the
		// profile handler used by loader.
		RequestTask2 callback = new RequestTask2(
				AccountInfoActivity.this, new MyAvatarResHandler(),
				ServerConfig.getInstance());
		String url = UrlBuilder.uploadAvatarUrl(
				String.valueOf(DeviceUtil.getDeviceId(AccountInfoActivity.this)), userId);
		// Only errors raised while starting the upload are caught here; a failed server reply is
		// reported by MyAvatarResHandler instead.
		try {
			FileUploader.upload(url, avatarFile, callback,
					true, UserSession.getToken());
		} catch (Exception e) {
			Log.e(TAG, getString(R.string.result_upload_avatar_fail) + "："
					+ e.getMessage());
			progressDialog.dismiss();
			ToastUtils.show(AccountInfoActivity.this,
					getString(R.string.result_upload_avatar_fail));
		}
	}

	/**
	 * Receives the profile reply. A null response, a parse exception and a non-success status all
	 * end the same way: an error toast and the no-network panel with its reload button.
	 */
	private class MyResHandler extends ResHandler {

		@Override
		public void handleResponse(String response, int statusCode) {
			// Hidden first so that it never stays up, whichever branch runs below.
			loadingView.setVisibility(View.GONE);

			if (response != null) {
				try {
					AccountInfoResult result = JsonUtil.fromJson(
							response, AccountInfoResult.class);

					if (GlobalConstant.STATUS_SUCCESS == result.getStatus()) {
						// display to the page
						AccountInfoData data = result.getData();

						realNameText.setText(data.getRealname());
						usernameText.setText(data.getUsername());
						mobileText.setText(data.getMobilephone());
						emailText.setText(data.getEmail());
						contentView.setVisibility(View.VISIBLE);
					} else {
						Log.e(TAG,
								getString(R.string.result_get_account_info_fail)
										+ ":" + result.getErr());
						ToastUtils.show(AccountInfoActivity.this,
								getString(R.string.result_get_account_info_fail));
						showNoNetwork();
					}
				} catch (Exception e) {
					Log.e(TAG,
							getString(R.string.result_get_account_info_fail) + ":"
									+ e.getMessage());
					ToastUtils.show(AccountInfoActivity.this,
							getString(R.string.result_get_account_info_fail));
					showNoNetwork();
				}
			} else {
				Log.e(TAG, getString(R.string.result_get_account_info_fail));
				ToastUtils.show(AccountInfoActivity.this,
						getString(R.string.result_get_account_info_fail));
				showNoNetwork();
			}
		}
	}

	/**
	 * Receives the avatar upload reply and closes the dialog from uploadAvatar on every path.
	 * Failures only show a toast and leave the page as it was.
	 */
	private class MyAvatarResHandler extends ResHandler {

		@Override
		public void handleResponse(String response, int statusCode) {
			progressDialog.dismiss();

			if (response != null) {
				try {
					AvatarResult result = JsonUtil.fromJson(
							response, AvatarResult.class);

					if (GlobalConstant.STATUS_SUCCESS == result.getStatus()) {
						Log.e(TAG, "upload success");
						// Cleared before reloading so the next onResume reloads normally;
						// loadAccountInfo then refetches the profile and redisplays the avatar
						// from avatarUrl.
						skipReload = false;
						loadAccountInfo();
						ToastUtils.show(AccountInfoActivity.this,
								getString(R.string.success_change_avatar));
					} else {
						Log.e(TAG,
								getString(R.string.result_upload_avatar_fail)
										+ "：" + result.getErr());
						ToastUtils.show(AccountInfoActivity.this,
								getString(R.string.result_upload_avatar_fail));
					}
				} catch (Exception e) {
					Log.e(TAG,
							getString(R.string.result_upload_avatar_fail) + "："
									+ e.getMessage());
					ToastUtils.show(AccountInfoActivity.this,
							getString(R.string.result_upload_avatar_fail));
				}
			} else {
				Log.e(TAG, getString(R.string.result_upload_avatar_fail));
				ToastUtils.show(AccountInfoActivity.this,
						getString(R.string.result_upload_avatar_fail));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one that both photo listeners use for PhotoSelectActivity; the
		// picker returns the chosen path in the file_path extra.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			String avatarPath = data
					.getStringExtra("file_path");
			File avatarFile = new File(avatarPath);

			// Only an existing regular file is uploaded; anything else gets a short toast and no
			// upload.
			if (avatarPath == null || !avatarFile.exists()
					|| !avatarFile.isFile()) {
				Toast.makeText(AccountInfoActivity.this,
						getString(R.string.error_hint_photo_notexist),
						Toast.LENGTH_SHORT).show();
			} else {
				uploadAvatar(avatarPath);
			}

			// Set on both branches, so the onResume that follows this callback never reloads over
			// the upload or the error toast.
			skipReload = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the views and listeners but does not load anything; the first load comes from
	 * onResume, which always follows onCreate, so every view it touches must be bound here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(theme);

		// find the action bar
		actionBar = getActionBar();

		setupActionBar();

		// create a image options
		avatarOptions = AppInfo.getImageOptions();

		setContentView(R.layout.account_accountinfo);

		progressDialog = new CustomProgressDialog(this,
				R.style.custom_progress_dialog, R.layout.custom_progress_dialog,
				getString(R.string.uploading_avatar));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		// set up the activity
		app = (ISMApplication) getApplication();

		// The user id and bind status are read from the session once; the profile URL combines the
		// device id with userId.
		userId = UserSession.getUserId();
		bindStatus = UserSession.getBindStatus();
		requestUrl = UrlBuilder
				.getUserinfoUrl(
						String.valueOf(DeviceUtil
								.getDeviceId(AccountInfoActivity.this)), userId);
		avatarUrl = UrlBuilder.getAvatarUrl(userId);

		// loading
		contentView = findViewById(R.id.sv_maincontent);
		loadingView = findViewById(R.id.fullscreen_loading);
		loadingView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);

		// no network
		noNetworkView = findViewById(R.id.ll_no_network);
		reloadButton = findViewById(R.id.reload_layout_btn);
		reloadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clears the flag so this is a plain reload, the same path that onResume takes.
				skipReload = false;
				loadAccountInfo();
			}
		});

		// basic info
		realNameText = (TextView) findViewById(R.id.accountinfo_userrealname);
		usernameText = (TextView) findViewById(R.id.accountinfo_username);
		mobileText = (TextView) findViewById(R.id.accountinfo_mobilephone);
		emailText = (TextView) findViewById(R.id.accountinfo_email);
		// Both the photo view and the whole photo row open the picker with request code 1, so
		// either tap ends in onActivityResult.
		photoClickView = findViewById(R.id.accountinfo_personalphoto_clickshow);
		photoClickView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountInfoActivity.this,
						PhotoSelectActivity.class);
				intent.putExtra("need_corp", true);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
			}
		});
		avatarView = (ImageView) findViewById(R.id.accountinfo_personalphoto_iv);

		photoRow = findViewById(R.id.accountinfo_photo_rl);
		photoRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountInfoActivity.this,
						PhotoSelectActivity.class);
				intent.putExtra("need_corp", true);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
			}
		});

		usernameRow = findViewById(R.id.accountinfo_username_rl);
		usernameRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountInfoActivity.this,
						UserNameModifyActivity.class);
				// Passes whatever the username field shows at this moment; before the first
				// successful reply it still holds the layout's text.
				intent.putExtra("old_username", usernameText.getText().toString());
				startActivity(intent);
				overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
			}
		});

		realNameRow = findViewById(R.id.accountinfo_userrealname_rl);
		realNameDivider = findViewById(R.id.accountinfo_userrealname_below_devider);
		mobileRow = findViewById(R.id.accountinfo_mobilephone_rl);
		mobileDivider = findViewById(R.id.accountinfo_mobilephone_below_devider);

		// "1" means a mobile phone is bound to the account
		if (this.bindStatus != null
				&& this.bindStatus.equals("1")) {
			// Bound: show the mobile row and hide the real-name row. A null bind status, or any
			// other value such as "0", takes the else branch and shows the real-name row instead.
			mobileRow.setVisibility(View.VISIBLE);
			mobileDivider.setVisibility(View.VISIBLE);
			realNameRow.setVisibility(View.GONE);
			realNameDivider.setVisibility(View.GONE);
		} else {
			mobileRow.setVisibility(View.GONE);
			mobileDivider.setVisibility(View.GONE);
			realNameRow.setVisibility(View.VISIBLE);
			realNameDivider.setVisibility(View.VISIBLE);
		}

		// Attached whatever the bind status; a hidden row cannot be tapped, so it acts only when a
		// phone is bound.
		mobileRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AccountInfoActivity.this,
						AccountMobilePhoneManageActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
			}
		});

		// register for exit all
		app.registerActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.goback_home, menu);
		return true;
	}

	private void setupActionBar() {
		actionBar.setTitle(getString(R.string.setting_account_category_personalinfo));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	/**
	 * Go-home closes this screen and returns to the main tabs, the up arrow just finishes with the
	 * reverse slide, and other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.action_goback_home:
			goHome();
			break;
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
	 * Reloads each time the screen comes back, for example from the username or phone screens, so
	 * changes made there appear. The one exception is the return from the photo picker.
	 */
	@Override
	public void onResume() {
		super.onResume();

		getActionBar().show();
		if (!skipReload) {
			loadAccountInfo();
		} else {
			skipReload = false;
		}

	}

	/**
	 * Shows the loading view, then starts the avatar and profile loads. When offline it shows a
	 * toast and the no-network panel instead. MyResHandler hides the loading view again when the
	 * reply arrives.
	 */
	final void loadAccountInfo() {
		loadingView.setVisibility(View.VISIBLE);
		if (NetworkUtil.isNetworkAvailable(AccountInfoActivity.this)) {
			noNetworkView.setVisibility(View.GONE);
			contentView.setVisibility(View.GONE);

			ImageLoader.getInstance().displayImage(
					avatarUrl, avatarView, avatarOptions);
			loader.url = requestUrl;
			loader.execute(handler, true, UserSession.getToken());
		} else {
			Log.e(TAG, getString(R.string.common_network_error_hint));
			ToastUtils.show(this,
					getString(R.string.common_network_error_hint));
			showNoNetwork();
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainTabActivity in the task and closes the
	 * activities above it, instead of stacking a new one.
	 */
	private void goHome() {
		finish();

		Intent intent = new Intent(AccountInfoActivity.this,
				MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Used both when offline and for every failed profile reply, so a server error also offers the
	 * reload button.
	 */
	final void showNoNetwork() {
		contentView.setVisibility(View.GONE);
		noNetworkView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * 头像上传的结果：状态（GlobalConstant.STATUS_SUCCESS 为成功）和错误信息
	 */
	public static class AvatarResult {
		private int status;
		private String err;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getErr() {
			return err;
		}

		public void setErr(String err) {
			this.err = err;
		}
	}
}
