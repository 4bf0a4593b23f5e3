/*
 * Lets a ViewPager page through a fixed list of ready-made views, using each view itself as its
 * page's key object.
 */
package com.solrania.platform.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the drinking screen. The views are made by the caller and only added to and removed
 * from the pager here.
 */
public class DrinkingPagerAdapter extends PagerAdapter {
	public List<View> views;

	public DrinkingPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key, so identity is enough to match a
		// view to its page.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view only from the container; it stays in views and can be added again when
		// the page comes back.
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position), 0);
		return views.get(position);
	}
}
