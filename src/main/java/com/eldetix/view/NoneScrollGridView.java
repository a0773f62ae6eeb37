/*
 * Measures with a very large AT_MOST height so the grid reports the full height of all its rows.
 * The shift by 2 keeps the size within the bits a MeasureSpec can hold.
 */
package com.eldetix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：放在ScrollView里时展开显示全部行
 */
public class NoneScrollGridView extends GridView {

	public NoneScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
