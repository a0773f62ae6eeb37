/*
 * Lets the user pick a bank from a fixed list of fifteen names and returns the choice to the
 * activity that started it. Each name is wrapped in a one-entry map under "text" so that
 * SimpleAdapter can bind it to tv_title in each row. Tapping a row puts the name in the "bank"
 * extra, sets result code 200 and finishes. The back icon finishes without setting a result.
 */
package com.eldetix.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.util.Result;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseBankInfoList extends BaseBizActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView lv_info;
	private ArrayList<HashMap<String, Object>> textlist;
	/**
	 * Array order is row order, and onItemClick maps a row's position back to its name through
	 * textlist.
	 */
	private String[] text = { "中国银行", "农业银行", "工商银行", "交通银行", "建设银行",
			"平安银行", "中信银行", "光大银行", "浦发银行", "招商银行", "广发银行", "邮储银行", "民生银行",
			"兴业银行", "华夏银行" };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);

		initializeViews();
	}

	private void initializeViews() {
		ImageView imageViewBack = (ImageView) findViewById(R.id.title_left_image);
		ImageView imageViewSearch = (ImageView) findViewById(R.id.title_right_image);
		TextView textViewTitle = (TextView) findViewById(R.id.title_middle_text);
		TextView textViewRight = (TextView) findViewById(R.id.title_right_text);
		textViewTitle.setText("选择银行");
		imageViewBack.setImageResource(R.drawable.icon_back);
		imageViewBack.setOnClickListener(this);
		// Only the back icon and title are used in this header; the search icon and right text are
		// hidden.
		imageViewSearch.setVisibility(View.GONE);
		textViewRight.setVisibility(View.GONE);

		lv_info = (ListView) findViewById(R.id.lv_info);

		textlist = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < text.length; i++) {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("text", text[i]);
			textlist.add(hm);
		}
		SimpleAdapter sa = new SimpleAdapter(ChooseBankInfoList.this, textlist,
				R.layout.items, new String[] { "text" },
				new int[] { R.id.tv_title });
		lv_info.setAdapter(sa);
		lv_info.setOnItemClickListener(this);
	}

	/**
	 * This screen starts no requests, so it only delegates to the base class.
	 */
	@Override
	public void onPostExecute(String tag, Result result) {
		super.onPostExecute(tag, result);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Appending "" turns the stored Object into a String. Result code 200 is used rather than
		// RESULT_OK, so the caller must check for 200.
		intent.putExtra("bank", textlist.get(position).get("text") + "");
		setResult(200, intent);
		finish();
	}
}
