/*
 * Shows the phone number bound to the account and offers to change or unbind it. The change button
 * only opens another screen. The remove button shows a blocking dialog and sends the unbind
 * request with the device id, user id and session token, and the reply lands in MyResHandler. On
 * success the local bind status is reset and this screen is replaced by the unbound screen.
 */
package com.galnovex.ism;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.CustomProgressDialog;

public class AccountMobilePhoneManageActivity extends SherlockActivity {
	static final String TAG = AccountMobilePhoneManageActivity.class.getName();
	public static int theme = R.style.MyTheme;

	private TextView tipText;
	/**
	 * Read from the session once in onCreate and formatted into the tip; it is not refreshed while
	 * the screen stays open.
	 */
	private String phone;

	private View changeButton;
	View removeButton;

	String userId;
	String token;

	CustomProgressDialog progressDialog;

	private ISMApplication app;

	private ActionBar actionBar;

	private void setupActionBar() {
		actionBar.setTitle(R.string.account_mobilephone_bind_header_title);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

	}

	// data loading
	RequestTask loader = new RequestTask(0);
	/**
	 * The remove button runs the unbind through loader and handler; MyResHandler closes the dialog
	 * and, on success, shows the unbound screen.
	 */
	RequestTask2 handler = new RequestTask2(this, new MyResHandler(),
			ServerConfig.getInstance());

	/**
	 * Success is decided by statusCode 200 alone and the body is not parsed; any other code shows
	 * the raw response text as the toast.
	 */
	private class MyResHandler extends ResHandler {

		@Override
		public void handleResponse(String response, int statusCode) {
			progressDialog.dismiss();

			if (response == null) {
				ToastUtils.show(AccountMobilePhoneManageActivity.this,
						getString(R.string.common_network_error_hint));
			} else if (statusCode == 200) {
				// Marks the session as unbound ("0") so that screens reading the bind status, such
				// as the account info page, switch to the real-name row.
				UserSession.setBindStatus("0");
				startActivity(new Intent(AccountMobilePhoneManageActivity.this,
						AccountUnbindedMobilePhoneShowActivity.class));
				// Finishing removes this screen, so back from the unbound screen does not return
				// to a number that is no longer bound.
				finish();
			} else {
				ToastUtils.show(AccountMobilePhoneManageActivity.this, response);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(theme);

		// find the action bar
		actionBar = getSupportActionBar();

		setupActionBar();

		setContentView(R.layout.account_mobilephone_binded_show);

		progressDialog = new CustomProgressDialog(this,
				R.style.custom_progress_dialog, R.layout.custom_progress_dialog,
				getString(R.string.waiting_2));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		// set up the activity
		app = (ISMApplication) getApplication();

		userId = UserSession.getUserId();
		phone = UserSession.getPhone();
		// Captured once here; the unbind request sends this copy rather than reading the session
		// again.
		token = UserSession.getToken();

		tipText = (TextView) findViewById(R.id.showtip);
		String tip = String.format(
				getString(R.string.account_mobilephone_binded_showtip), phone);
		tipText.setText(tip);

		changeButton = findViewById(R.id.tochange_mobilephone_btn);
		changeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						AccountMobilePhoneManageActivity.this,
						AccountChangeMobilePhoneActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
			}
		});

		removeButton = findViewById(R.id.toremove_mobilephone_btn);
		removeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is not cancelable, so it stays up until MyResHandler dismisses it.
				progressDialog.show();
				loader.url = UrlBuilder.unbindMobilephoneUrl(String.valueOf(
						DeviceUtil.getDeviceId(AccountMobilePhoneManageActivity.this)), userId);
				loader.execute(handler, true, token);
			}
		});

		// register for exit all
		app.registerActivity(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// Only the up arrow is handled here, finishing with the reverse slide animation.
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

	@Override
	public void onResume() {
		super.onResume();

		getSupportActionBar().show();
	}
}
