/*
 * Shows the shops for the address category passed in the "addressId" extra, with a swipeable image
 * banner above the list. onCreate reads the extra, and initializeViews sets the title and may
 * start a "findAllByBelong" banner request before onCreate starts "findShopInfoByAddressId" for
 * page 1. Both replies come back through onPostExecute, which tells them apart by action name:
 * shop rows are appended to the list adapter, and banner rows become one ImageView page and one
 * indicator dot each. Tapping a banner page opens a news or session screen depending on the row's
 * "topType". Tapping a shop opens ShopInfoActivity with that row's "shopId".
 */
package com.eldetix.faxian;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.adapter.ShopAdapter;
import com.eldetix.adapter.ViewPagerAdapter;
import com.eldetix.dating.SessionDetail;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.MyData;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;
import com.eldetix.view.NoneScrollListView;

import java.util.ArrayList;
import java.util.List;

public class ShopListActivity extends BaseBizActivity implements AdapterView.OnItemClickListener {

	private NoneScrollListView shopList = null;
	private TextView title = null;
	private ImageView back = null;

	/**
	 * Comes from the intent extra and is null when the extra is absent; it is then sent as the
	 * text "null" in the shop query, and no banner request is made.
	 */
	private String addressId = null;
	/**
	 * Only page 1 is ever requested here.
	 */
	private int page = 1;
	private ShopAdapter adapter = null;

	private ViewPager new_top_vp = null;
	private List<View> listViews = null;
	private ViewPagerAdapter adapterVp = null;
	/**
	 * Every banner load adds dots to whatever the indicator layout already holds.
	 */
	private LinearLayout mLinearLayout = null;
	private String[] imgUrls;
	private int count = 0;
	/**
	 * Holds the banner rows and is replaced by each "findAllByBelong" reply; the banner click
	 * listeners read rows from this field by position.
	 */
	private MyData data = new MyData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jianghu_jingdou);
		addressId = getIntent().getStringExtra("addressId");
		initializeViews();
		String params = "?addressId=" + addressId + "&page=" + page;
		new MyAsyncTask(this, "findShopInfoByAddressId").execute(params);
		adapter = new ShopAdapter(this, new MyData());
		shopList.setAdapter(adapter);
		shopList.setOnItemClickListener(this);
	}

	private void initializeViews() {
		new_top_vp = (ViewPager) findViewById(R.id.new_top_vp);
		
		mLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_indicator);
		
		shopList = (NoneScrollListView) findViewById(R.id.store_list);
		title = (TextView) findViewById(R.id.title_middle_text);
		back = (ImageView) findViewById(R.id.title_left_image);
		back.requestFocus();

		// Only the ids "1" to "4" set a title and start a banner request; any other value leaves
		// the title text and the banner empty.
		if (addressId != null && addressId.equals("1")) {
			title.setText("珠宝玉器");
			String param = "?&belong=1";
			new MyAsyncTask(this, "findAllByBelong", false).execute(param);
		} else if (addressId != null && addressId.equals("2")) {
			title.setText("文玩木器");
			String param = "?belong=2";
			new MyAsyncTask(this, "findAllByBelong", false).execute(param);
		} else if (addressId != null && addressId.equals("3")) {
			title.setText("国油版书");
			String param = "?belong=3";
			new MyAsyncTask(this, "findAllByBelong", false).execute(param);
		} else if (addressId != null && addressId.equals("4")) {
			title.setText("陶瓷漆器");
			String param = "?belong=4";
			new MyAsyncTask(this, "findAllByBelong", false).execute(param);
		}
		back.setImageResource(R.drawable.icon_back);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Sizes the banner container to a quarter of the screen height, for example 1920 px gives
		// 480 px; the cast requires its parent to be a LinearLayout.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int windowsHeight = metric.heightPixels;
		RelativeLayout production_factory = (RelativeLayout) findViewById(R.id.rel_layout);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) production_factory.getLayoutParams();
		params.height = windowsHeight / 4;
		production_factory.setLayoutParams(params);
	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		String code = result.resultCode;
		// Replies with any other result code are ignored for both actions.
		if (code.equals(Result.CODE_SUCCESS)) {
			if (action.equals("findShopInfoByAddressId")) {
				adapter.addData(result.data);
			} else if (action.equals("findAllByBelong")) {
				data = result.data;
				listViews = new ArrayList<View>();
				// URLs are stored at the same index as their rows, so pager page i, dot i and data
				// row i all refer to one banner.
				imgUrls = new String[data.size()];
				for (int i = 0; i < data.size(); i++) {
					// A "topType" of "0" uses "infoImg" as given; any other value uses
					// "infoSpecImg" with the fixed suffix "640_330" appended.
					if(data.get(i).get("topType").equals("0")){
						imgUrls[i] = new String(data.get(i).getString("infoImg"));
					}else{
						imgUrls[i] = new String(data.get(i).getString("infoSpecImg")+"640_330");
					}
				}
				count = imgUrls.length;
				for (int i = 0; i < imgUrls.length; i++) {
					// Each listener captures its own index, so a tap on page 2 reads row 2 even
					// after the loop has finished.
					final int position =i;
					ImageView iv = new ImageView(this);
					iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					Utils.setNetImage(this, imgUrls[i], iv);
					listViews.add(iv);
					iv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(data.get(position).get("topType").equals("0")){
							String informationId = data.get(position)
									.getString("infoId");
							Intent intent = new Intent(ShopListActivity.this,
									NewsInfoActivity.class);
							intent.putExtra("informationId", informationId);
							startActivity(intent);
							}else{
							String infoSpecId = data.get(position)
									.getString("infoSpecId");
							Intent intent = new Intent(ShopListActivity.this,
									SessionDetail.class);
							intent.putExtra("spId", infoSpecId);
							startActivity(intent);
							}
						}
					});
				}
				adapterVp = new ViewPagerAdapter(listViews);
				new_top_vp.setAdapter(adapterVp);
				// Dot 0 starts selected because the pager opens on page 0.
				for (int i = 0; i < listViews.size(); i++) {
					ImageView imageView = new ImageView(this);
					if (i == 0) {
						imageView
								.setImageResource(R.drawable.tag_indicator_selected);
					} else {
						imageView
								.setImageResource(R.drawable.tag_indicator_normal);
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(5, 0, 5, 0);
					imageView.setLayoutParams(params);
					mLinearLayout.addView(imageView);
				}
				new_top_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						// Selection is redrawn from scratch on every page change: the dot whose
						// index equals the new page gets the selected image and every other dot
						// gets the normal one.
						for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
							ImageView view = (ImageView) mLinearLayout
									.getChildAt(i);
							if (i == position) {
								view.setImageResource(R.drawable.tag_indicator_selected);
							} else {
								view.setImageResource(R.drawable.tag_indicator_normal);
							}
						}
					}
				});
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position indexes the adapter's data directly, so each row must carry a
		// "shopId".
		Intent intent = new Intent(this, ShopInfoActivity.class);
		intent.putExtra("shopId", adapter.getData().get(position)
				.getString("shopId"));
		startActivity(intent);
	}

}
