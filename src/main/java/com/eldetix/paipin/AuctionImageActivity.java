/*
 * Builds every page up front, one ImageView per URL, so all images begin loading at once. Tapping
 * any page closes the screen.
 */
package com.eldetix.paipin;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.adapter.ViewPagerAdapter;
import com.eldetix.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍品图片全屏查看：image_urls 的图片左右翻页，从 image_index 那张开始，点图片返回
 */
public class AuctionImageActivity extends BaseBizActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auction_image);

		String[] urls = getIntent().getStringArrayExtra("image_urls");
		int index = getIntent().getIntExtra("image_index", 0);

		List<View> views = new ArrayList<View>();
		// The image_urls extra must be present, because its length is read directly.
		for (int i = 0; i < urls.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Utils.setNetImage(this, urls[i], iv);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			views.add(iv);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ViewPagerAdapter(views));
		// Opens on the page named by image_index; without the extra, the pager opens on the first
		// image.
		pager.setCurrentItem(index);
	}
}
