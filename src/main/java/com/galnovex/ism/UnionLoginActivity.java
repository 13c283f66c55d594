/*
 * Another login screen that shows mobile login and domain-account login as two swipeable pages in
 * a ViewPager under a tab strip, instead of swapping fragments. It sets up the layout and pager,
 * then runs the same delayed update check as UnionAppLoginActivity, reusing that class's update
 * listener through a thin subclass. The pager adapter stores each fragment it creates into this
 * activity's fields. The fragments' tab-switch buttons act only when their host is a
 * UnionAppLoginActivity, so here they change nothing.
 */
package com.galnovex.ism;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Window;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.view.PagerSlidingTabStrip;
import com.galnovex.ma.platform.modul.update.MaUpdateAgent;

public class UnionLoginActivity extends FragmentActivity {

	static final String className = UnionLoginActivity.class.getName();
	private ISMApplication app;
	public static int theme = R.style.MyTheme;

	private PagerSlidingTabStrip tabStrip;
	private ViewPager pager;
	private LoginPagerAdapter pagerAdapter;

	/**
	 * Null until the pager asks the adapter for that page; after that it holds the latest instance
	 * the adapter made.
	 */
	UnionLoginForClientFragment clientFragment;
	UnionLoginForDomainAccountFragment domainAccountFragment;

	private void startDelayedUpdateCheck() {
		Handler handler = new Handler();
		DelayedUpdateCheck update = new DelayedUpdateCheck(this);
		handler.postDelayed(update, 200);
	}

	final void checkForUpdate() {
		MaUpdateAgent.setAppKey(this.getApplication().getPackageName());
		MaUpdateAgent.setListener(new UnionUpdateListener(this));
		MaUpdateAgent.updateVersion(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.unionlogin);

		app = (ISMApplication) getApplication();
		
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		// The adapter uses the support fragment manager, so the pager's fragments live in this
		// activity's manager.
		pagerAdapter = new LoginPagerAdapter(this,
				getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		// Converts 4 dp to pixels for the current density. For example, density 2.0 gives 8 px and
		// density 1.5 gives 6 px.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		// The strip is bound after the pager already has its adapter and pages.
		tabStrip.setViewPager(pager);

		boolean isNetworkAvaliable = NetworkUtil.isNetworkAvailable(this);

		// As in the other login screen, the update check is scheduled only when the network is up
		// at creation.
		if (isNetworkAvaliable) {
			startDelayedUpdateCheck();
		}
		app.registerActivity(this);
	}

	/**
	 * 两页：移动平台登录、域账号登录
	 */
	static class LoginPagerAdapter extends FragmentPagerAdapter {
		private final UnionLoginActivity activity;

		LoginPagerAdapter(UnionLoginActivity activity, FragmentManager fragmentManager) {
			super(fragmentManager);
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// A fixed page count: position 0 is mobile login and position 1 is domain login.
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when the manager holds no fragment for that
			// position yet. Each call makes a new instance and records it on the activity. Any
			// position other than 0 yields the domain fragment.
			if (position == 0) {
				activity.clientFragment = new UnionLoginForClientFragment();
				return activity.clientFragment;
			}
			activity.domainAccountFragment = new UnionLoginForDomainAccountFragment();
			return activity.domainAccountFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The tab titles come from string resources, with the same 0/other split as getItem.
			return activity.getString(position == 0 ? R.string.login_tab_mobile
					: R.string.login_tab_domain);
		}
	}

	/**
	 * Runs the activity's update check when the Handler fires.
	 */
	static class DelayedUpdateCheck implements Runnable {
		private final UnionLoginActivity activity;

		DelayedUpdateCheck(UnionLoginActivity activity) {
			this.activity = activity;
		}

		public void run() {
			activity.checkForUpdate();
		}
	}

	/**
	 * Adds no behaviour; it only narrows the constructor to this activity. The dialog and download
	 * handling are inherited from the parent listener.
	 */
	static class UnionUpdateListener extends UnionAppLoginActivity.AppUpdateListener {
		UnionUpdateListener(UnionLoginActivity activity) {
			super(activity);
		}
	}
}
