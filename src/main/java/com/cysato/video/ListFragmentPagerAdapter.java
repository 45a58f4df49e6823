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
	private int TAB_COUNT;

	public ListFragmentPagerAdapter(FragmentManager fm,
			List<Fragment> fragments, int number) {
		super(fm);
		mFragmentList = fragments;
		TAB_COUNT = number;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns null unless the list holds at least TAB_COUNT fragments.
		return mFragmentList != null && mFragmentList.size() >= TAB_COUNT ? mFragmentList.get(position) : null;
	}

	@Override
	public int getCount() {
		return mFragmentList == null ? 0 : mFragmentList.size();
	}

}
