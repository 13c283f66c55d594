/*
 * Shows the settings "about" screen. onCreate applies the static theme, sets the action bar title
 * and up arrow, fills the version label and registers the activity with the application object.
 * The up arrow closes only this screen with a back slide, while the menu's go-home item returns to
 * the main tab screen.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.util.DeviceUtil;

public class AboutSettingActivity extends Activity {

	/**
	 * 样式
	 */
	public static int themeResId = R.style.MyTheme;
	/**
	 * The actionBar.
	 */
	private ActionBar actionBar;
	/**
	 * The app.
	 */
	private ISMApplication app;

	/**
	 * Initializes the action bar.
	 */
	private void initActionBar() {
		actionBar.setTitle(R.string.setting_other_about);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	/**
	 * goback _home page.
	 */
	private void backToMainTab() {
		// This screen is finished first. FLAG_ACTIVITY_CLEAR_TOP then removes any screens stacked
		// above an existing MainTabActivity instead of opening a second copy.
		this.finish();
		Intent intent = new Intent(this, MainTabActivity.class);
		// 清空MainTabActivity以上的Activity
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set theme
		this.setTheme(themeResId);
		// The cast requires ISMApplication to be the manifest's application class; any other class
		// throws ClassCastException here.
		app = (ISMApplication) getApplication();
		// init action bar.
		actionBar = getActionBar();
		initActionBar();
		// set view content
		setContentView(R.layout.setting_about);
		// set appversion name.
		TextView appvnView = (TextView) findViewById(R.id.app_version);
		// The version name gets a "V" prefix, so a version name of 2.1 shows as V2.1.
		appvnView.setText("V" + DeviceUtil.getAppVersionName(getApplication()));
		app.registerActivity(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.goback_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				this.overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
			case R.id.action_goback_home:
				backToMainTab();
			break;
			default:
				// Items not handled here go to the framework, and its result is returned
				// unchanged.
				success = super.onOptionsItemSelected(item);
			break;
		}
		return success;
	}

	@Override
	public void onResume() {
		super.onResume();
		getActionBar().show();
	}
}
