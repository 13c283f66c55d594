package com.galnovex.ism;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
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
		pagerAdapter = new LoginPagerAdapter(this,
				getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabStrip.setViewPager(pager);

		boolean isNetworkAvaliable = NetworkUtil.isNetworkAvailable(this);

		if (isNetworkAvaliable) {
			startDelayedUpdateCheck();
		}
		app.registerActivity(this);
	}
}
