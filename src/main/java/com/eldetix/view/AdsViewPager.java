/*
 * Auto-advances a ViewPager by reposting one Runnable on the view's message queue every 4 seconds
 * once startAutoScroll is called. A press pauses the task, and a release or cancel restarts the
 * full delay. Leaving the window stops the task, and coming back restarts it if auto-scroll was
 * on.
 */
package com.eldetix.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 广告轮播ViewPager：startAutoScroll 后每隔几秒自动翻到下一页，手指按住时暂停
 */
public class AdsViewPager extends ViewPager {
	private static final long INTERVAL = 4000;

	private boolean mAutoScroll = false;

	/**
	 * Wraps from the last page to the first without animation, because smooth scrolling is used
	 * only when next is not 0. For example, with 3 pages the order is 0, 1, 2, then a jump to 0.
	 * With fewer than two pages the task only reschedules itself.
	 */
	private Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				int next = (getCurrentItem() + 1) % getAdapter().getCount();
				setCurrentItem(next, next != 0);
			}
			postDelayed(this, INTERVAL);
		}
	};

	public AdsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		mAutoScroll = true;
		// Removing first keeps a single pending task, so repeated calls do not speed up scrolling.
		removeCallbacks(mScrollTask);
		postDelayed(mScrollTask, INTERVAL);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mAutoScroll) {
			int action = ev.getAction() & MotionEvent.ACTION_MASK;
			if (action == MotionEvent.ACTION_DOWN) {
				removeCallbacks(mScrollTask);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				removeCallbacks(mScrollTask);
				postDelayed(mScrollTask, INTERVAL);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mScrollTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoScroll) {
			removeCallbacks(mScrollTask);
			postDelayed(mScrollTask, INTERVAL);
		}
	}
}
