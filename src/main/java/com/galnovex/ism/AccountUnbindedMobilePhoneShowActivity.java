/*
 * Shows a fixed hint that no phone is bound, with a button that opens
 * AccountBindMobilePhoneActivity; AccountMobilePhoneManageActivity opens it after a successful
 * unbind.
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

public class AccountUnbindedMobilePhoneShowActivity extends SherlockActivity {
	public static int theme = R.style.MyTheme;

	private TextView tipText;

	private View bindButton;

	private ISMApplication app;

	private ActionBar actionBar;

	private void setupActionBar() {
		actionBar.setTitle(R.string.account_mobilephone_bind_header_title);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(theme);

		// find the action bar
		actionBar = getSupportActionBar();

		setupActionBar();

		setContentView(R.layout.account_mobilephone_unbinded_show);

		// set up the activity
		app = ISMApplication.getInstance();

		tipText = (TextView) findViewById(R.id.showtip);
		tipText.setText(getString(R.string.account_mobilephone_unbinded_showtip));

		bindButton = findViewById(R.id.tobind_mobilephone_btn);
		// Opens the bind screen without finishing this one, so back returns here.
		bindButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						AccountUnbindedMobilePhoneShowActivity.this,
						AccountBindMobilePhoneActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
			}
		});

		// register for exit all
		app.registerActivity(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// The up arrow finishes with the reverse slide animation; other items go to the
		// superclass.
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
	 * Only shows the action bar again; the tip text is static and is not reloaded.
	 */
	@Override
	public void onResume() {
		super.onResume();

		getSupportActionBar().show();
	}
}
