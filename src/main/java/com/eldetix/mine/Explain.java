/*
 * Info page for famous-shop applications. "Apply" opens FamousHouseActivity, and the back icon
 * closes the page.
 */
package com.eldetix.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;

/**
 * 名店入驻说明，“申请入驻”进入认证入驻名店
 */
public class Explain extends BaseBizActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explain);
		findViewById(R.id.title_left_image).setOnClickListener(this);
		findViewById(R.id.btn_apply).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.btn_apply:
			startActivity(new Intent(this, FamousHouseActivity.class));
			// This page closes when the application form opens, so Back from the form skips it.
			finish();
			break;
		default:
			break;
		}
	}
}
