/*
 * Lets the user pick an auction category and returns it to the calling screen. Each resume
 * requests findAuctionType and replaces the list adapter with the reply. Tapping a row sets
 * RESULT_OK with the row's id as "catagoryId" and its auctionTypeName as "catagoryName", then
 * closes the screen.
 */
package com.eldetix.dating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.adapter.BaseBizAdapter;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;

import java.util.ArrayList;

public class AuctionCatagoryActivity extends BaseBizActivity implements
		OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auction_catagory);
		ImageView title_left_image = (ImageView) findViewById(R.id.title_left_image);
		TextView title_middle_text = (TextView) findViewById(R.id.title_middle_text);
		title_middle_text.setText("选择分类");
		title_left_image.setImageResource(R.drawable.icon_back);
		title_left_image.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.auction_catagory_list);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The values come from the adapter's data at the tapped position, so they belong
				// to the row that was tapped.
				intent.putExtra("catagoryId",
						((CatagoryAdapter) parent.getAdapter()).getData()
								.get(position).getString("id"));
				intent.putExtra("catagoryName",
						((CatagoryAdapter) parent.getAdapter()).getData()
								.get(position).getString("auctionTypeName"));
				AuctionCatagoryActivity.this.setResult(Activity.RESULT_OK,
						intent);
				AuctionCatagoryActivity.this.finish();
			}

		});
	}

	private ListView listView;

	@Override
	protected void onResume() {
		super.onResume();
		// Sends no parameters, and the reply lands in onPostExecute.
		new MyAsyncTask(this, "findAuctionType").execute();
	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		// The adapter is built from result.data whatever the result code, and it replaces the
		// previous adapter on every reply.
		CatagoryAdapter adapter = new CatagoryAdapter(this,
				R.layout.item_single_text, result.data);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Binds each row's name and an icon chosen by position from five fixed drawables.
	 */
	public class CatagoryAdapter extends BaseBizAdapter {

		private ArrayList<Integer> mCategoryIconList = new ArrayList<Integer>(); 
		public CatagoryAdapter(Context context, int layoutResourceId,
				MyData data) {
			super(context, layoutResourceId, data);
			mCategoryIconList.add(R.drawable.icon_category_tc);
			mCategoryIconList.add(R.drawable.icon_category_ys);
			mCategoryIconList.add(R.drawable.icon_category_sh);
			mCategoryIconList.add(R.drawable.icon_category_yp);
			mCategoryIconList.add(R.drawable.icon_category_mq);
		}

		@Override
		protected void display(int position, View view, MyRow data,ViewGroup... parent) {
			TextView auctionTypeName = (TextView) view
					.findViewById(R.id.auction_category_name);
			ImageView auctionTypeIcon = (ImageView) view
					.findViewById(R.id.auction_category_icon);
			// Icons are matched by row position, not by category id. A sixth row would make get
			// throw IndexOutOfBoundsException, so the reply must hold at most five categories.
			int drawableId = mCategoryIconList.get(position);
			auctionTypeIcon.setImageResource(drawableId);
			auctionTypeName.setText(data.getString("auctionTypeName"));

		}

	}
}
