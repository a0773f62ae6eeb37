/*
 * Shows the shipping progress of one order. It reads orderNumber from the launching intent,
 * requests getLogisticProcessMethod with it, and on success fills the list through
 * LogisticsAdapter with the returned rows.
 */
package com.eldetix.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.adapter.LogisticsAdapter;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.Log;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

public class LogisticsInformationActivity extends BaseBizActivity implements View.OnClickListener {
	private TextView tv_name, tv_number;
	private ListView lv_log_info;
	private String orderNumber;
	private LogisticsAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_information);
		
		initializeViews();

		// Views are set up first so the list exists by the time the reply arrives in
		// onPostExecute.
		orderNumber = getIntent().getStringExtra("orderNumber");
		String param = "?orderNumber=" + orderNumber;
		new MyAsyncTask(this, "getLogisticProcessMethod").execute(param);
	}
	
	private void initializeViews() {
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
		leftImage.setImageResource(R.drawable.icon_back);
		leftImage.setOnClickListener(this);
		middleText.setText("物流信息");
		rightImage.setVisibility(View.GONE);

		lv_log_info = (ListView) findViewById(R.id.lv_log_info);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_number = (TextView) findViewById(R.id.tv_number);
	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			if ("getLogisticProcessMethod".equals(action)) {
				Log.i("成功"+result.data);
				// A new adapter is built from each successful reply's rows and replaces any
				// earlier one on the list.
				adapter = new LogisticsAdapter(this, R.layout.item_logistics, result.data);
				lv_log_info.setAdapter(adapter);
			}
		} else if (result.resultCode.equals(Result.CODE_FAILURE)) {
			Utils.shortToast(this, "访问服务器失败");
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is wired to this listener; it closes the screen.
		switch (v.getId()) {
		case R.id.title_left_image:
			this.finish();
			break;
		}
	}
}
