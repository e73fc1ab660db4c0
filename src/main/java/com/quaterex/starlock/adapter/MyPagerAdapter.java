/*
 * Serves a fixed list of ready-made views to a ViewPager, where page i is view i. Each view is
 * also the key object the pager keeps, so isViewFromObject compares by identity.
 */
package com.quaterex.starlock.adapter;

import java.util.ArrayList;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter over a fixed list of views: page i is the list's view i.
 */
public class MyPagerAdapter extends PagerAdapter {
	private ArrayList<View> mListViews;

	public MyPagerAdapter(ArrayList<View> mListViews) {
		// The list is kept by reference; adding to it or removing from it needs
		// notifyDataSetChanged before the pager sees the change.
		this.mListViews = mListViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		// Adds the list's own instance, which destroyItem removes again, so the same view can be
		// added again when the page returns.
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mListViews.get(position));
	}
}
