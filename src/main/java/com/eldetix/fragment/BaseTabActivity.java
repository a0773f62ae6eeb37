/*
 * Base activity for tabbed screens. It fills a ViewPager through MyFragmentAdapter from two
 * string-array resources that subclasses name, and keeps a TabPageIndicator and an
 * UnderlinePageIndicator in step with the pager. List, menu and dialog callbacks are forwarded to
 * the current IOperatable listener, which onStart points at the adapter's item for the visible
 * page. Fragments can register themselves in pageMap by title, so getFragment can find them by
 * title or by index into mFragments.
 */
package com.eldetix.fragment;

import android.app.AlertDialog;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.util.Log;
import com.eldetix.util.MyRow;
import com.eldetix.view.PageIndicator;
import com.eldetix.view.TabPageIndicator;
import com.eldetix.view.UnderlinePageIndicator;

import java.util.Map;

public abstract class BaseTabActivity extends BaseBizActivity implements
		PageIndicator {

	protected FragmentStatePagerAdapter mAdapter;

	protected String[] mFragments;

	protected ViewPager mPager;

	private IOperatable operatableListener;

	private MyRow pageMap = new MyRow();

	@Override
	protected void onStart() {
		// The pager is built here on the first onStart, so the subclass must already have set a
		// content view that contains R.id.pager, R.id.indicator and R.id.indicator_line.
		if (mPager == null) {
			initPagerView();
		}
		// Each onStart resets the listener to the current page's item, replacing any listener
		// given through setOperatableListener.
		operatableListener = (IOperatable) mAdapter.getItem(mPager
				.getCurrentItem());
		super.onStart();
	}

	public void setOperatableListener(IOperatable lis) {
		operatableListener = lis;
	}

	private void initPagerView() {

		// Tab标题
		int fragmentId = getFragmentPackage();
		int titleId = getTitles();
		mFragments = getResources().getStringArray(fragmentId);
		String[] titles = getResources().getStringArray(titleId);
		mAdapter = new MyFragmentAdapter(BaseTabActivity.this, mFragments,
				titles);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		// 设置控件
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		indicator
				.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
					// Tapping the tab that is already selected goes to onTableClicked, which each
					// subclass implements.
					public void onTabReselected(int position, View v) {
						onTableClicked(position, v);
					}
				});

		UnderlinePageIndicator indicatorLine = (UnderlinePageIndicator) findViewById(R.id.indicator_line);
		indicatorLine.setViewPager(mPager);
		// The underline indicator is given the tab indicator as its page-change listener, and the
		// tab indicator is given this activity.
		indicatorLine
				.setOnPageChangeListener(indicator);

		indicator.setOnPageChangeListener(this);
	}

	protected abstract int getFragmentPackage();

	protected abstract int getTitles();

	protected abstract void onTableClicked(int position,View v);

	@Override
	protected void listSelected(View view, int position) {
		// Forwards to the current listener, which onStart or setOperatableListener must have set
		// beforehand.
		operatableListener.listSelected(view, position);
	}

	@Override
	protected void menuSelected(View view, int id) {
		operatableListener.menuSelected(view, id);
	}

	@Override
	protected void okProcessed(AlertDialog alertDialog, View myView) {
		operatableListener.okProcessed(alertDialog, myView);
	}

	@Override
	protected void cancelProcessed(AlertDialog alertDialog, View myView) {
		operatableListener.cancelProcessed(alertDialog, myView);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void setViewPager(ViewPager view) {
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
	}

	@Override
	public void setCurrentItem(int item) {
	}

	@Override
	public void setOnPageChangeListener(
			android.support.v4.view.ViewPager.OnPageChangeListener listener) {
	}

	@Override
	public void notifyDataSetChanged() {
	}

	public BaseFragment getFragment(String title) {
		return (BaseFragment) pageMap.get(title);
	}

	public BaseFragment getFragment(int number) {
		// number indexes the fragment-array resource values, so the fragment must have been
		// registered by setFragment under that same string. An index outside the array throws
		// ArrayIndexOutOfBoundsException.
		String title = mFragments[number];
		return (BaseFragment) pageMap.get(title);
	}

	public void setFragment(String title, Object fragment) {
		pageMap.put(title, fragment);
	}

	public void removeFragment(String title) {
		pageMap.remove(title);
	}

	/**
	 * roll to setted page
	 * 
	 * @param page
	 */
	public void scrollToPage(int page) {
		// mPager exists only after the first onStart, so this must not be called earlier.
		mPager.setCurrentItem(page);
	}

	@Override
	protected void onDestroy() {
		Log.e("BaseTabActivity onDestroy");
		for (Map.Entry<String, Object> entry : pageMap.entrySet()) {
			@SuppressWarnings("unused")
			String key = entry.getKey();
			@SuppressWarnings("unused")
			Object val = entry.getValue();
		}

		// Clearing the map drops every registered fragment reference once the activity is
		// destroyed.
		pageMap.clear();
		System.gc();
		super.onDestroy();
	}
}
