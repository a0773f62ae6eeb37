/*
 * Adds long-press drag reordering to a GridView. dispatchTouchEvent records every touch and arms a
 * long-press timer. When the timer fires, startDrag snapshots the cell into a bitmap, and from
 * then on onInterceptTouchEvent and onTouchEvent take the gesture. Each move over another cell
 * reports onChange and moves the dragged position, while the snapshot follows the finger and the
 * cell at that position is hidden. Up or cancel ends the drag, and the listener itself reorders
 * the data and refreshes the adapter.
 */
package com.eldetix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * 可拖动排序的GridView：长按一个格子后拖动，经过别的格子时回调 onChange(from, to)，
 * 由使用者调整数据并刷新adapter
 */
public class DragGridView extends GridView {
	private OnChanageListener mListener;
	private boolean mDragging = false;
	/**
	 * Adapter position of the dragged cell. It moves to each cell passed over, so each onChange
	 * starts where the previous one ended.
	 */
	private int mDragPosition = INVALID_POSITION;
	private Bitmap mDragBitmap;
	private Paint mDragPaint = new Paint();
	/**
	 * Coordinates are relative to this view, in pixels.
	 */
	private int mDownX, mDownY, mMoveX, mMoveY;
	// 手指在被拖格子里的位置
	private int mOffsetX, mOffsetY;
	private int mTouchSlop;

	public interface OnChanageListener {
		/** 拖动的格子从 from 移到了 to */
		public void onChange(int from, int to);
	}

	private Runnable mLongPressTask = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// An alpha of 200 out of 255 draws the snapshot partly transparent over the grid.
		mDragPaint.setAlpha(200);
	}

	public void setOnChangeListener(OnChanageListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// The down and current positions both start at the press point, so a drag begun
			// without moving draws the snapshot exactly over its cell.
			mDownX = mMoveX = (int) ev.getX();
			mDownY = mMoveY = (int) ev.getY();
			mDragPosition = pointToPosition(mDownX, mDownY);
			// A press that lands on no cell arms no timer, so no drag can start.
			if (mDragPosition != INVALID_POSITION) {
				postDelayed(mLongPressTask, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveX = (int) ev.getX();
			mMoveY = (int) ev.getY();
			// 长按前手指移开了就不算长按
			if (!mDragging && (Math.abs(mMoveX - mDownX) > mTouchSlop || Math.abs(mMoveY - mDownY) > mTouchSlop)) {
				removeCallbacks(mLongPressTask);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPressTask);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once dragging, the grid takes the gesture from its children so that moves reach
		// onTouchEvent.
		return mDragging || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			onDragMove();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		// Every event during a drag is consumed, so the grid neither scrolls nor clicks by itself.
		return true;
	}

	private void startDrag() {
		// getChildAt counts from the first visible row, so the position is converted first. A cell
		// scrolled out of view gives null and no drag starts.
		View child = getChildAt(mDragPosition - getFirstVisiblePosition());
		if (child == null) {
			return;
		}
		mDragging = true;
		// The finger's offset inside the cell is kept so the snapshot moves without jumping to put
		// its corner under the finger.
		mOffsetX = mDownX - child.getLeft();
		mOffsetY = mDownY - child.getTop();
		mDragBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
		child.draw(new Canvas(mDragBitmap));
		// 取消GridView自己的点击和滚动
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
		// This calls the GridView's own handling rather than the override, because mDragging is
		// already true and the override would end the drag.
		super.onTouchEvent(cancel);
		cancel.recycle();
		performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		updateHiddenItem();
		invalidate();
	}

	private void onDragMove() {
		// The target comes from the last move point. A finger over a gap keeps the current target.
		int position = pointToPosition(mMoveX, mMoveY);
		if (position != INVALID_POSITION && position != mDragPosition) {
			if (mListener != null) {
				mListener.onChange(mDragPosition, position);
			}
			mDragPosition = position;
		}
		// 拖到上下边缘时滚动
		int edge = getHeight() / 6;
		// The top and bottom sixths of the height scroll the grid by touchSlop pixels per move
		// event. For example, a 600 px grid scrolls when the finger is above 100 or below 500.
		if (mMoveY < edge) {
			scrollListBy(-mTouchSlop);
		} else if (mMoveY > getHeight() - edge) {
			scrollListBy(mTouchSlop);
		}
		// Hiding is redone after a target change or scroll, since a different child may now show
		// the dragged position.
		updateHiddenItem();
		invalidate();
	}

	private void stopDrag() {
		mDragging = false;
		mDragBitmap = null;
		updateHiddenItem();
		invalidate();
	}

	/** 拖动中的格子原位置留空 */
	private void updateHiddenItem() {
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			// Children are recycled, so every visible child is set each time instead of tracking
			// one view.
			getChildAt(i).setVisibility(mDragging && first + i == mDragPosition ? View.INVISIBLE : View.VISIBLE);
		}
	}

	@Override
	protected void layoutChildren() {
		// Refreshes the hidden cell after each layout, since the adapter refresh that follows
		// onChange rebinds children.
		super.layoutChildren();
		updateHiddenItem();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so that the snapshot sits on top.
		if (mDragging && mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mMoveX - mOffsetX, mMoveY - mOffsetY, mDragPaint);
		}
	}
}
