/*
 * Guide screen that pages through the welcome images in PAGES with a ViewPager. The start button
 * is shown only on the last page, and tapping it opens MainActivity and closes the guide.
 */
package com.eldetix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.eldetix.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：首次启动或升级后显示 welcome1..4，最后一页“开始使用”进入主界面
 */
public class WelcomeActivity extends BaseBizActivity {

	private static final int[] PAGES = { R.drawable.welcome1, R.drawable.welcome2,
			R.drawable.welcome3, R.drawable.welcome4 };

	private View mStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		List<View> views = new ArrayList<View>();
		// One full-bleed ImageView per drawable, so the page count follows PAGES.length.
		for (int i = 0; i < PAGES.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(PAGES[i]);
			views.add(iv);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ViewPagerAdapter(views));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Example: with four pages the button is shown only at position 3 and hidden on
				// positions 0 to 2.
				mStart.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});

		// mStart is assigned after the listener is registered, but the listener only runs on a
		// later page change, by which time the field is set.
		mStart = findViewById(R.id.btn_start);
		mStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
				// Finishing the guide means Back from MainActivity does not return to it.
				finish();
			}
		});
	}
}
