package com.cysato.video;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments.
 */
public class ListFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragmentList;
	private int mTabCount;

	public ListFragmentPagerAdapter(FragmentManager fm,
			List<Fragment> fragments, int tabCount) {
		super(fm);
		mFragmentList = fragments;
		mTabCount = tabCount;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns null unless the list holds at least mTabCount fragments.
		return mFragmentList != null && mFragmentList.size() >= mTabCount ? mFragmentList.get(position) : null;
	}

	@Override
	public int getCount() {
		return mFragmentList == null ? 0 : mFragmentList.size();
	}

}
