/*
 * An ImageView that clips its drawing to a circle or a rounded rectangle, chosen by the type
 * attribute of the RoundImageView styleable. The clip path is rebuilt from the current size on
 * every draw, and the normal image drawing runs inside it.
 */
package com.eldetix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.eldetix.R;

/**
 * 圆形或圆角图片（头像）。属性：type = circle | round，borderRadius = 圆角半径（round 时用）
 */
public class RoundImageViewZ extends ImageView {
	private static final int TYPE_CIRCLE = 0;
	private static final int TYPE_ROUND = 1;

	private int mType;
	private int mBorderRadius;
	private Path mPath = new Path();
	private RectF mRect = new RectF();

	public RoundImageViewZ(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		// The type defaults to circle, and any value other than 1 also draws a circle.
		mType = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
		// The radius defaults to 10 dp, for example 30 px at density 3.
		mBorderRadius = a.getDimensionPixelSize(R.styleable.RoundImageView_borderRadius,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		mPath.reset();
		if (mType == TYPE_ROUND) {
			mRect.set(0, 0, w, h);
			mPath.addRoundRect(mRect, mBorderRadius, mBorderRadius, Path.Direction.CW);
		} else {
			// The circle uses the smaller side, so a 100 by 80 view gets a 40 px radius centred in
			// it.
			mPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		}
		// save and restore keep the clip from affecting anything drawn afterwards.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
