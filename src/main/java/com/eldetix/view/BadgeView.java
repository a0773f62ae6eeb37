/*
 * Presets a TextView as a count badge: white centered text with a minimum width of 16 dp.
 */
package com.eldetix.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 数字角标：布局里放在目标图标的右上角，红底白字显示数量
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// 布局没给背景时用红色圆角底
		if (getBackground() == null) {
			GradientDrawable bg = new GradientDrawable();
			// The color has alpha CC, so the red is slightly see-through. The 8 dp corner radius
			// and the 5 dp side padding only apply with this default background.
			bg.setColor(Color.parseColor("#CCFF0000"));
			bg.setCornerRadius(8 * density);
			setBackground(bg);
			setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		}
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (16 * density));
	}
}
