/*
 * A plain holder for one button's background, width in pixels, title, title size and title color,
 * read directly within the package by the list view.
 */
package com.eldetix.view.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单的一个按钮
 */
public class SwipeMenuItem {
	private Context mContext;
	Drawable mBackground;
	int mWidth;
	String mTitle;
	int mTitleSize; // sp
	/**
	 * An unset color stays 0, which is fully transparent.
	 */
	int mTitleColor;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	/**
	 * The title comes from a string resource, which is why the context is kept.
	 */
	public void setTitle(int resId) {
		mTitle = mContext.getString(resId);
	}

	public void setTitleSize(int size) {
		mTitleSize = size;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}
}
