/*
 * Serves fragments from a list that setFragments replaces as a whole and then announces through
 * notifyDataSetChanged. Until that call the list is empty and the pager shows no pages.
 */
package com.solrania.platform.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per fragment of the list set with setFragments, in its order.
 */
public class ScreenSlidePagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments = new ArrayList<Fragment>();

	public ScreenSlidePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * The list passed in is kept, not copied. FragmentPagerAdapter reuses the fragment it has
	 * already added for a position and calls getItem only for positions it has not built yet.
	 */
	public void setFragments(List<Fragment> fragments) {
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
