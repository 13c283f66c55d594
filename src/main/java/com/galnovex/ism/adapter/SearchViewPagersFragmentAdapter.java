/*
 * Serves an array of ready fragments to a view pager, titled from a parallel array. Positions wrap
 * modulo the fragment count, so with two fragments, position 3 gives index 1. This means titles
 * needs at least as many entries as fragments.
 */
package com.galnovex.ism.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class SearchViewPagersFragmentAdapter extends FragmentPagerAdapter {  
    
	private Context context;
    private String []titles;
      
    private Fragment[] fragments;
    
    public SearchViewPagersFragmentAdapter(FragmentManager fm,Context context,String[] titles,
			Fragment[] fragments) {
		super(fm);
		this.titles = titles;
		this.context = context;
		this.fragments = fragments;
		
	}
  
    @Override  
    public int getCount() {  
        
        return fragments.length;  
    }  
  
    @Override  
    public Fragment getItem(int position) {  
        return fragments[position % getCount()];
    }  
  
    @Override  
    public CharSequence getPageTitle(int position) {  
        return titles[position % getCount()];  
    }  
 
}
