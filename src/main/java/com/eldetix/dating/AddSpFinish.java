/*
 * Success screen after a session is posted: the title bar shows only its caption. Either button
 * closes this screen, and "continue_post" first opens AddPerformance with no extras, so it starts
 * in create mode to post another session.
 */
package com.eldetix.dating;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;

/**
 * 发专场成功
 */
public class AddSpFinish extends BaseBizActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_suc);
		this.initializeViews();
	}

	private void initializeViews() {
		ImageView title_left_image = (ImageView) findViewById(R.id.title_left_image);

		TextView title_middle_text = (TextView) findViewById(R.id.title_middle_text);

		ImageView title_right_image = (ImageView) findViewById(R.id.title_right_image);
		TextView title_right_text = (TextView) findViewById(R.id.title_right_text);

		title_left_image.setVisibility(View.GONE);

		title_middle_text.setText("发布成功");

		title_right_text.setVisibility(View.GONE);
		title_right_image.setVisibility(View.GONE);

		findViewById(R.id.back_to_dating).setOnClickListener(this);
		findViewById(R.id.continue_post).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.continue_post:
			Intent intent = new Intent(this, AddPerformance.class);
			startActivity(intent);
			break;
		case R.id.back_to_dating:
			break;
		}
		// Runs after every click, so back_to_dating only closes this screen and returns to the one
		// below it.
		this.finish();
	}
}
