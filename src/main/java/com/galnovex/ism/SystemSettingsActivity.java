/*
 * Settings screen with three entries: feedback and about each open their own activity, and
 * check-update asks the update agent for a newer version when the network is up. The action bar
 * shows an up arrow that closes the screen with a slide animation, and a menu item that returns to
 * the main tab screen.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ma.platform.modul.update.MaUpdateAgent;

import java.net.SocketTimeoutException;

/**
 * System setting menu panel.
 */
public class SystemSettingsActivity extends Activity {
	static final String TAG = SystemSettingsActivity.class.getName();
	private ActionBar actionBar;
	
	/**
	 * Static, so it applies to every instance; onCreate sets it before the layout is inflated.
	 */
	public static int theme = R.style.MyTheme;

	private View feedbackView;
	private View checkUpdateView;
	private View aboutView;
	ProgressDialog progressDialog;

	private ISMApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(theme);
		setContentView(R.layout.activity_system_settings);
		app = (ISMApplication) this.getApplication();

		actionBar = getActionBar();
		setupActionBar();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(this.getString(R.string.waiting));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		feedbackView = findViewById(R.id.setting_feedback);
		checkUpdateView = findViewById(R.id.setting_checkupdate);
		aboutView = findViewById(R.id.setting_about);

		feedbackView
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent feedbackActivityIntent = new Intent(
								getBaseContext(), FeedBackSettingActivity.class);
						startActivity(feedbackActivityIntent);
					}

				});
		checkUpdateView
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkUpdate();
					}
				});
		aboutView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent aboutActivityIntent = new Intent(getBaseContext(),
						AboutSettingActivity.class);
				startActivity(aboutActivityIntent);
			}
		});
		app.registerActivity(this);
	}

	/**
	 * Setup the ActionBar.
	 */
	private void setupActionBar() {
		actionBar.setTitle(R.string.menu_setting);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	/**
	 * Create a menu
	 * 
	 * @return true
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.goback_home, menu);
		return true;
	}

	/**
	 * Set up for each menu.
	 * 
	 * @return true or false
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// Up finishes the screen with a slide-out animation, and the go-home item calls goHome;
		// both return true. Any other item goes to the superclass, and its result is returned
		// unchanged.
		switch (item.getItemId()) {
		case android.R.id.home: // Respond to the action bar's Up/Home button
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			break;
		case R.id.action_goback_home:
			goHome();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Finishes this screen, then starts MainTabActivity with FLAG_ACTIVITY_CLEAR_TOP, so a
	 * MainTabActivity already in the task is brought forward and the activities above it are
	 * removed.
	 */
	private void goHome() {
		this.finish();
		Intent intent = new Intent(SystemSettingsActivity.this,
					MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Checks for an update if the device network is available.
	 */
	final void checkUpdate() {
		boolean networkOk = NetworkUtil.isNetworkAvailable(this);
		if (networkOk) {
			startUpdate();
		} else
			ToastUtils.show(this, this
					.getString(R.string.common_network_error_hint));
	}

	/**
	 * Registers the package name as the app key and the result listener before updateVersion.
	 * A newer version shows the update dialog; the latest-version and time-out results get their
	 * message, and other failures show nothing.
	 */
	private void startUpdate() {
		// The package name serves as the update agent's app key.
		MaUpdateAgent.setAppKey(getApplication().getPackageName());

		// Only onFailure is overridden; the rest of the listener's behaviour is inherited from
		// UnionAppLoginActivity.AppUpdateListener, which is built with this activity.
		MaUpdateAgent.setListener(new UnionAppLoginActivity.AppUpdateListener(this) {
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if (statusCode == 200) { // has no update
					ToastUtils
							.show(
									SystemSettingsActivity.this,
									SystemSettingsActivity.this
											.getString(R.string.common_version_type_latest_hint));
				} else if (error instanceof SocketTimeoutException) { // time out
					ToastUtils
							.show(
									SystemSettingsActivity.this,
									SystemSettingsActivity.this
											.getString(R.string.common_web_type_connection_timeout_hint));
				}
			}

		});

		// Starts the check only after the key and the listener are set, so the results reach the
		// listener above.
		MaUpdateAgent.updateVersion(SystemSettingsActivity.this);
	}

	/**
	 * Shows the action bar again each time the screen returns to the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getActionBar().show();
	}

}
