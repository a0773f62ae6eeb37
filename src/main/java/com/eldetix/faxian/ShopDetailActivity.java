/*
 * Shows a shop's name, number, phone, city, address and opening time, all taken from the map
 * passed in the "shopData" extra, with no network request. The back arrow closes the page.
 */
package com.eldetix.faxian;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;

import java.util.HashMap;

public class ShopDetailActivity extends BaseBizActivity implements View.OnClickListener{
	private HashMap<String,String> shopData = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		// The extra must be present, or initializeViews throws a NullPointerException when it
		// reads the map.
		shopData = (HashMap<String, String>) getIntent().getSerializableExtra("shopData");
		initializeViews();
	}
	
	private void initializeViews(){
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		
		leftImage.setImageResource(R.drawable.icon_back);
		leftImage.setOnClickListener(this);
		// Set page title.
		middleText.setText("店铺简介");
		
		TextView shopName = (TextView) findViewById(R.id.shop_detail_name);
		TextView shopNumber = (TextView) findViewById(R.id.shop_detail_number);
		TextView shopPhone = (TextView) findViewById(R.id.shop_detail_phone);
		TextView shopArea = (TextView) findViewById(R.id.shop_detail_addr1);
		TextView shopAddr = (TextView) findViewById(R.id.shop_detail_addr2);
		TextView shopStart = (TextView) findViewById(R.id.shop_detail_start);
		
		shopName.setText(shopData.get("shopName"));
		shopNumber.setText(shopData.get("shopNumber"));
		shopPhone.setText(shopData.get("shopTel"));
		shopArea.setText(shopData.get("shopCity"));
		shopAddr.setText(shopData.get("shopAddress"));
		// shopTime must have at least 11 characters. For a value shaped "yyyy-MM-dd hh:mm:ss", the
		// first 11 characters "yyyy-MM-dd " become "yyyy年MM月dd日 ".
		shopStart.setText(shopData.get("shopTime").substring(0, 11).replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日 "));
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_image:
			finish();
			break;
		}
		
	}

}
