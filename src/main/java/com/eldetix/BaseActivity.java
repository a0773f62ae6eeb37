/*
 * Base screen class that receives MyAsyncTask results through onPostExecute, which subclasses
 * override and filter by action name. It also gives dialog-style screens a hit test for touches
 * outside their window.
 */
package com.eldetix;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.eldetix.util.Result;

/**
 * 所有界面的基类：接收 MyAsyncTask 的回调
 */
public class BaseActivity extends FragmentActivity {

	/** MyAsyncTask 完成后回调，子类按 action 处理结果 */
	public void onPostExecute(String action, Result result) {
	}

	/** 触摸点是否在窗口之外（对话框样式的界面点外面时关闭） */
	public boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// The system's scaled window touch slop gives a margin, so touches just past the edge
		// still count as inside.
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		// Example: with slop 16 and a decor width of 720, x = -20 is outside, x = -10 is inside,
		// and x = 730 is still inside because it is not past 736.
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}
}
