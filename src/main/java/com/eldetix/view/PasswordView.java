/*
 * An EditText that holds up to six digits and draws its own look: a bordered row of six equal
 * cells with a black dot for each digit typed. The caret is hidden and held at the end, so input
 * only appends and delete removes the last digit.
 */
package com.eldetix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 六位数字支付密码输入框：画六个格子，每输入一位显示一个圆点
 */
public class PasswordView extends EditText {
	private static final int LENGTH = 6;

	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// The length filter caps the text at six characters, so at most six dots are drawn.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
		setCursorVisible(false);
		setLongClickable(false);
		// The default background is removed because onDraw paints the border. onDraw does not call
		// super, so the digits themselves never appear.
		setBackground(null);
		float density = getResources().getDisplayMetrics().density;
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(density);
		mBorderPaint.setColor(Color.GRAY);
		mDotPaint.setColor(Color.BLACK);
		setMinHeight((int) (45 * density));
	}

	/** 已输入的数字 */
	public String getEditNumber() {
		return getText().toString();
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		// 光标总在末尾，删除键删最后一位
		if (getText() != null && (selStart != length() || selEnd != length())) {
			setSelection(length());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The frame is inset by half the stroke width so the border lies fully inside the view.
		// For example, a 1 px stroke in a 301 px-wide view leaves 300 px, which is 50 px per cell.
		float half = mBorderPaint.getStrokeWidth() / 2;
		float w = getWidth() - half * 2;
		float h = getHeight() - half * 2;
		float cell = w / LENGTH;
		canvas.drawRect(half, half, half + w, half + h, mBorderPaint);
		for (int i = 1; i < LENGTH; i++) {
			canvas.drawLine(half + cell * i, half, half + cell * i, half + h, mBorderPaint);
		}
		int count = getText().length();
		// The dot radius is one eighth of the cell's smaller side, so a 50 by 45 cell gives 5.625.
		float radius = Math.min(cell, h) / 8;
		for (int i = 0; i < count; i++) {
			// Each dot is centred in cell i.
			canvas.drawCircle(half + cell * i + cell / 2, half + h / 2, radius, mDotPaint);
		}
	}
}
