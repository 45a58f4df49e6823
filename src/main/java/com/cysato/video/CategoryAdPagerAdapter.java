package com.cysato.video;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/** Channel pages; a state adapter, so pages rebuilt after a city change are new fragments. */
public class CategoryAdPagerAdapter extends FragmentStatePagerAdapter {
	private final ArrayList<Fragment> fragments;

	public CategoryAdPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// The list must hold one fragment per position. Its size must not change without
		// notifyDataSetChanged.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
