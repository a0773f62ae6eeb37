/*
 * PagerAdapter over a fixed list of prepared views. Each page is the list's view itself: it is
 * added to the pager when instantiated and removed when destroyed. isViewFromObject matches by
 * identity.
 */
package com.eldetix.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以现成的 View 列表（如轮播图片）作为页面的适配器.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> mViews;

	public ViewPagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the pager shows no pages instead of failing.
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		((ViewPager) container).addView(mViews.get(position));
		// The view itself is returned as the page key, which lets isViewFromObject compare with
		// ==.
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
