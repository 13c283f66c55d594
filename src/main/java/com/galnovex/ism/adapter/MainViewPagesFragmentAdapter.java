/*
 * Feeds a view pager from PageInfo entries, each giving a fragment class name and a title. getItem
 * creates each fragment from its class name through Fragment.instantiate. Positions wrap modulo
 * the page count, so with three pages, position 4 shows page 1.
 */
package com.galnovex.ism.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

public class MainViewPagesFragmentAdapter extends FragmentStatePagerAdapter {

	private Context context;
    private PageInfo[] pageInfos;
	
    @Override
	public int getCount() {
		// A null pageInfos counts as zero pages. getItem and getPageTitle take the position modulo
		// this count, so they need at least one page.
		return pageInfos != null ? pageInfos.length : 0;
	}
    
    @Override
	public Fragment getItem(int position) {
		return Fragment.instantiate(context,
				pageInfos[position % getCount()].getClassName());
	}
    
    @Override
	public CharSequence getPageTitle(int position) {
		return pageInfos[position % getCount()].getTitle();
	}

	protected MainViewPagesFragmentAdapter() {
		super(null);
	}

	/**
	 * 一页：Fragment 的类名和页标题
	 */
	public static class PageInfo {
		private final String className;
		private final String title;

		public PageInfo(String className, String title) {
			this.className = className;
			this.title = title;
		}

		public String getClassName() {
			return className;
		}

		public String getTitle() {
			return title;
		}
	}
}
