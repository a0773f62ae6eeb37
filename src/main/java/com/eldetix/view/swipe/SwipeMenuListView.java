/*
 * A ListView whose rows slide left to reveal a button menu painted in the space they leave. A
 * touch state machine drives it: handleDown starts each gesture, checkSwipe chooses between a
 * horizontal swipe and a vertical scroll, onTouchEvent moves the row and opens or closes it on
 * release, and a press on an open menu becomes a button click. One row at a time is tracked
 * through mTouchPosition, mOffset and mMenu, and the menu is rebuilt from the creator at each
 * swipe start.
 */
package com.eldetix.view.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可侧滑的ListView：行向左滑开后露出 SwipeMenuCreator 建的按钮（如“删除”），
 * 点按钮回调 OnMenuItemClickListener.onMenuItemClick(position, menu, index)。
 * 菜单画在行的右侧，行本身向左平移。
 */
public class SwipeMenuListView extends ListView {
	private static final int STATE_NONE = 0; // 还没判断出方向，交给ListView
	private static final int STATE_SWIPE = 1; // 正在横向拖一行
	private static final int STATE_SCROLL = 2; // 上下滚动，交给ListView
	private static final int STATE_MENU = 3; // 按在已打开的菜单按钮上
	private static final int STATE_IGNORE = 4; // 这次触摸只用来关上菜单

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	private int mState = STATE_NONE;
	private int mTouchSlop;
	private float mDownX, mDownY;
	// 正在拖动或已打开菜单的行
	private int mTouchPosition = INVALID_POSITION;
	private SwipeMenu mMenu;
	/**
	 * The sum of the item widths, which is the furthest the row can slide.
	 */
	private int mMenuWidth;
	// 该行向左平移的距离（<= 0）
	private int mOffset;
	private boolean mOpen = false;
	/**
	 * The button pressed on an open menu. The click only fires if the finger lifts on the same
	 * button.
	 */
	private int mMenuIndex = -1;
	private ValueAnimator mAnimator;
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnMenuItemClickListener {
		/** 返回 false 时菜单关上 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A down while a menu is open is taken from the children and handled entirely here.
			if (handleDown(ev)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Intercepts once a swipe is recognised, so the child row gets a cancel and later
			// moves come here.
			if (mState == STATE_NONE && checkSwipe(ev)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// Moves can also arrive here directly when no child took the down, so swipe detection runs
		// on both paths.
		if (mState == STATE_NONE && action == MotionEvent.ACTION_MOVE) {
			checkSwipe(ev);
		}
		switch (mState) {
		case STATE_SWIPE:
			if (action == MotionEvent.ACTION_MOVE) {
				// The offset follows the finger from the down point, clamped between -mMenuWidth
				// and 0. With a 240 px menu, a 300 px drag left gives -240 and any drag right
				// gives 0.
				int offset = (int) (ev.getX() - mDownX);
				setOffset(Math.max(-mMenuWidth, Math.min(0, offset)));
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mState = STATE_NONE;
				// The menu opens only on a real release past half its width, for example more than
				// 120 px for a 240 px menu. A cancel always closes it.
				if (action == MotionEvent.ACTION_UP && -mOffset > mMenuWidth / 2) {
					mOpen = true;
					animateOffset(-mMenuWidth);
				} else {
					closeMenu(true);
				}
			}
			return true;
		case STATE_MENU:
			if (action == MotionEvent.ACTION_UP) {
				View row = getRow();
				// The release point is checked against the pressed button, so sliding off the
				// button drops the click.
				if (row != null && menuIndexAt(row, ev.getX(), ev.getY()) == mMenuIndex) {
					// The reported position excludes header views. With no listener, keep is false
					// and the menu closes.
					boolean keep = mOnMenuItemClickListener != null
							&& mOnMenuItemClickListener.onMenuItemClick(mTouchPosition - getHeaderViewsCount(), mMenu, mMenuIndex);
					if (!keep) {
						// Closes at once, without animation.
						closeMenu(false);
					}
				}
			}
			return true;
		case STATE_IGNORE:
			// The rest of a closing touch is swallowed so it neither scrolls nor clicks.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 返回 true 表示这次触摸由菜单处理，不交给ListView */
	private boolean handleDown(MotionEvent ev) {
		// 上一次开合动画直接跳到终点
		if (mAnimator != null && mAnimator.isRunning()) {
			// end jumps the animator to its final value, so mOffset is settled before the new
			// gesture reads it.
			mAnimator.end();
		}
		mDownX = ev.getX();
		mDownY = ev.getY();
		// While a menu is open, mTouchPosition still names the open row, so getRow finds it.
		if (mOpen) {
			View row = getRow();
			mMenuIndex = row == null ? -1 : menuIndexAt(row, mDownX, mDownY);
			if (mMenuIndex >= 0) {
				mState = STATE_MENU;
			} else {
				// 点在别处先关上菜单
				mState = STATE_IGNORE;
				closeMenu(true);
			}
			// Returning true in both cases keeps the whole gesture away from the rows.
			return true;
		}
		mState = STATE_NONE;
		// A press outside any row gives INVALID_POSITION, which fails the row range test in
		// checkSwipe.
		mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
		return false;
	}

	/** 向左横滑超过 touchSlop 时开始拖这一行 */
	private boolean checkSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// A swipe needs a leftward move beyond touchSlop that is more horizontal than vertical, a
		// creator, and a row that is neither a header nor a footer.
		if (dx < -mTouchSlop && Math.abs(dx) > Math.abs(dy) && mMenuCreator != null
				&& mTouchPosition >= getHeaderViewsCount()
				&& mTouchPosition < getCount() - getFooterViewsCount()) {
			mMenu = new SwipeMenu();
			mMenuCreator.create(mMenu);
			mMenuWidth = 0;
			for (SwipeMenuItem item : mMenu.mItems) {
				mMenuWidth += item.mWidth;
			}
			// A menu with no items, or whose items have no width, never starts a swipe.
			if (mMenuWidth > 0) {
				mState = STATE_SWIPE;
				// 取消ListView的按下、点击和长按
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				// Calls the ListView's own handling so the cancel does not re-enter this override.
				super.onTouchEvent(cancel);
				cancel.recycle();
				if (getParent() != null) {
					// Stops parent views from taking over the horizontal drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}
		}
		// Becomes a scroll once vertical travel passes touchSlop. Detection only runs in the none
		// state, so each gesture is decided once, until the next down resets it.
		if (Math.abs(dy) > mTouchSlop) {
			mState = STATE_SCROLL;
		}
		return false;
	}

	private void closeMenu(boolean animate) {
		mOpen = false;
		if (animate) {
			animateOffset(0);
		} else {
			setOffset(0);
		}
	}

	private void animateOffset(int target) {
		// Animates from the current offset over 200 ms and calls setOffset on every frame.
		mAnimator = ValueAnimator.ofInt(mOffset, target);
		mAnimator.setDuration(200);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private View getRow() {
		// Null when the tracked row is off screen or the position is invalid.
		return getChildAt(mTouchPosition - getFirstVisiblePosition());
	}

	private void setOffset(int offset) {
		mOffset = offset;
		View row = getRow();
		// The offset is stored even when the row is not visible, and layoutChildren applies it
		// when the row is laid out again.
		if (row != null) {
			row.setTranslationX(offset);
		}
		invalidate();
	}

	/** (x, y) 落在打开的菜单第几个按钮上，不在菜单上返回 -1 */
	private int menuIndexAt(View row, float x, float y) {
		if (mMenu == null || y < row.getTop() || y >= row.getBottom()) {
			return -1;
		}
		// Buttons start where the shifted row ends. For a row ending at 720 with offset -240, two
		// 120 px buttons cover 480 to 600 and 600 to 720.
		int left = row.getRight() + mOffset;
		for (int i = 0; i < mMenu.mItems.size(); i++) {
			int width = mMenu.mItems.get(i).mWidth;
			if (x >= left && x < left + width) {
				return i;
			}
			left += width;
		}
		return -1;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// 行视图会被复用，只有打开的那一行保持平移
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setTranslationX(first + i == mTouchPosition ? mOffset : 0);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Only the tracked row gets a menu, and only while it is shifted left.
		if (mOffset < 0 && mMenu != null && child == getRow()) {
			drawMenu(canvas, child);
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	private void drawMenu(Canvas canvas, View row) {
		int left = row.getRight() + mOffset;
		canvas.save();
		// Clipped to the uncovered strip, so while the row is part way open the buttons are cut
		// off at its edge.
		canvas.clipRect(left, row.getTop(), row.getRight(), row.getBottom());
		for (SwipeMenuItem item : mMenu.mItems) {
			if (item.mBackground != null) {
				item.mBackground.setBounds(left, row.getTop(), left + item.mWidth, row.getBottom());
				item.mBackground.draw(canvas);
			}
			if (item.mTitle != null) {
				mTextPaint.setColor(item.mTitleColor);
				// The title size is converted from sp to pixels with the current display metrics
				// on each draw.
				mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, item.mTitleSize,
						getResources().getDisplayMetrics()));
				Paint.FontMetrics fm = mTextPaint.getFontMetrics();
				// Ascent is negative, so subtracting the average of ascent and descent centres the
				// glyphs vertically in the row.
				float y = (row.getTop() + row.getBottom()) / 2f - (fm.ascent + fm.descent) / 2;
				canvas.drawText(item.mTitle, left + item.mWidth / 2f, y, mTextPaint);
			}
			left += item.mWidth;
		}
		canvas.restore();
	}
}
