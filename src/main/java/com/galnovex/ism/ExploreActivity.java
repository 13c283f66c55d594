/*
 * Hosts three swipeable hot-content pages (recommended, monthly and daily) in a ViewPager that is
 * tied to a sliding tab strip. The adapter builds each page's fragment on demand and stores it in
 * the matching field of the activity. The options menu offers up-navigation, which closes the
 * screen with a fade and zoom, and a jump back to the main tab screen.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.view.PagerSlidingTabStrip;

public class ExploreActivity extends FragmentActivity {
	
	public static int themeResId = R.style.MyTheme;

	private PagerSlidingTabStrip tabStrip;            // 标签
	private ViewPager pager;        // 翻页
	private ExplorePagerAdapter pagerAdapter;
	
	HotRecommendFragment recommendFragment;
	HotMonthFragment monthFragment;
	HotDayFragment dayFragment;
	
	private ISMApplication app;
	/** 操作栏 */
	private ActionBar actionBar;
	
	/** 点击返回首页时执行跳转 */
	private void goBackHome() {
		// finish() comes first; FLAG_ACTIVITY_CLEAR_TOP then closes any activities above an
		// existing MainTabActivity in the task instead of stacking another one on top.
		finish();
		Intent intent = new Intent(ExploreActivity.this, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * 设置操作栏，包括标题和返回键
	 */
	private void setupActionBar() {
		actionBar.setTitle("热门推荐");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(themeResId );
        setContentView(R.layout.activity_explore);
		app = (ISMApplication) getApplication();
		// This is the platform action bar, so the theme must provide one; otherwise getActionBar
		// returns null and setupActionBar throws.
		actionBar = getActionBar();

		setupActionBar();
		
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager    = (ViewPager) findViewById(R.id.pager);

        pagerAdapter = new ExplorePagerAdapter(this, getSupportFragmentManager());

        pager.setAdapter(pagerAdapter);

		// 4 dp is converted to pixels for this screen and truncated by the int cast: 8 px at a
		// density of 2.0, or 6 px at 1.5.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		// With the offscreen limit of 3 set next and only three pages, every page stays alive once
		// created, so switching tabs does not rebuild a page.
		pager.setPageMargin(pageMargin);
		// 保留在内存中的相邻页面数
		pager.setOffscreenPageLimit(3);

		tabStrip.setViewPager(pager);
		app.registerActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 加载返回首页菜单
		getMenuInflater().inflate(R.menu.goback_home, menu);
		return true;
	}

	/** 响应actionbar上的返回键和返回首页菜单 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.fade_enter, R.anim.zoom_exit);
			break;
		case R.id.action_goback_home:
			goBackHome();
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getActionBar().show();
	}

	/**
	 * 三页：热门推荐、每月热点、每日热点
	 */
	static class ExplorePagerAdapter extends FragmentPagerAdapter {
		/**
		 * The array fixes both the page count (three) and the tab order; positions 0 to 2 index it
		 * directly, and any other position throws ArrayIndexOutOfBoundsException.
		 */
		private static final String[] TITLES = { "热门推荐", "每月热点", "每日热点" };
		private final ExploreActivity activity;

		ExplorePagerAdapter(ExploreActivity activity, FragmentManager fm) {
			super(fm);
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when its fragment manager holds no fragment
			// for that position, so each activity field is assigned when its page is first built;
			// any position above 1 yields the daily page.
			switch (position) {
			case 0:
				return activity.recommendFragment = new HotRecommendFragment();
			case 1:
				return activity.monthFragment = new HotMonthFragment();
			default:
				return activity.dayFragment = new HotDayFragment();
			}
		}
	}

}
