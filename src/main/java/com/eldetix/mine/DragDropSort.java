/*
 * Lets a shop's items be reordered by dragging them in a grid, and sends each finished move to the
 * server. onCreate loads up to 100 items for the shop id passed in, and the reply sets the grid's
 * adapter and data and records shopId. While a finger drags, onChange moves the row in data and
 * remembers where the drag began and where the row now sits. On release, onTouch sends that single
 * move as updAuctionSequence and resets the state.
 */
package com.eldetix.mine;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.adapter.DragDropAdapter;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;
import com.eldetix.view.DragGridView;

import java.util.ArrayList;
import java.util.Collections;

public class DragDropSort extends BaseBizActivity implements View.OnClickListener, DragGridView.OnChanageListener, View.OnTouchListener {
	private DragGridView mDragGridView;
	private MyData data = new MyData();
	private DragDropAdapter adapter;
	/**
	 * Holds the from position of every onChange in the current drag; only the first one, the
	 * drag's starting slot, is sent.
	 */
	private ArrayList<String> array = new ArrayList<String>();
	/**
	 * Set by onChange and cleared on release, so a touch that moves nothing sends no request.
	 */
	private boolean hasPendingSort = false;
	private String position;
	private String id; // 位移动商品id
	private String userId, shopId;
	private int page = 1, pageSize = 100;
	private byte flag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dragdrop);
		userId = UserInfoVo.getInstance(this).userPid;
		initializeViews();

		String param = "?page=" + page + "&pageSize=" + pageSize + "&shopId=" + getIntent().getStringExtra("shopPid");
		new MyAsyncTask(this, "findShopInfoAndAuctionByshopId").execute(param);

	}

	private void initializeViews() {

		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		leftImage.setImageResource(R.drawable.icon_back);
		leftImage.setOnClickListener(this);
		middleText.setText("拖拽排序");

		mDragGridView = (DragGridView) findViewById(R.id.dragGridView);
		mDragGridView.setMinimumHeight(Utils.getScreenHeight(this));
		adapter = new DragDropAdapter(this, R.layout.item_drag_shop, new MyData());

		mDragGridView.setOnChangeListener(this); // 点击移动监听
		mDragGridView.setOnTouchListener(this); // 松手监听

	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			if ("findShopInfoAndAuctionByshopId".equals(action)) {
				shopId = result.data1.get("shopId") + "";
				// The grid gets its adapter only once data has arrived, and shopId must be set
				// before any move can be sent.
				mDragGridView.setAdapter(adapter);

				data = result.data;
				adapter.setData(data);
				
				if(flag == 3) {
					if(result.data.toString()=="[]") {
						page--;
						Utils.shortToast(DragDropSort.this, getResources().getString(R.string.tip_no_more));
					}
					else {
						Log.i("111", "加载");
						adapter.addData(result.data);
					}
				}

			} else if ("updAuctionSequence".equals(action)) {
				// array was cleared when the move was sent, so a later drag starts afresh
			}
		} else if (result.resultCode.equals(Result.CODE_FAILURE)) {
			Utils.shortToast(this, "访问服务器失败");
		}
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
	public void onChange(int from, int to) {
		// Moves the row by adjacent swaps and keeps the other rows in order. For from 1 and to 3,
		// the swaps (1,2) then (2,3) carry the row to index 3 while the rows at 2 and 3 shift to 1
		// and 2; the set then writes the same row back.
		MyRow temp = data.get(from);
		if (from < to) {
			for (int i = from; i < to; i++) {
				Collections.swap(data, i, i + 1);
			}
		} else if (from > to) {
			for (int i = from; i > to; i--) {
				Collections.swap(data, i, i - 1);
			}
		}
		data.set(to, temp);

		// Within one drag, a move from 1 to 2 followed by one from 2 to 4 leaves array as [1, 2]
		// and position as 4, so the request reports a move from 1 to 4 for the row last dragged.
		array.add(from + "");
		position = to + "";
		id = temp.get("id") + "";
		adapter.notifyDataSetChanged();
		hasPendingSort = true;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the grid handle the event too, so dragging keeps working with this
		// listener attached.
		if (event.getAction() == MotionEvent.ACTION_UP && hasPendingSort) {
			// sequence0 and sequence1 are grid indexes counted from 0.
			String param = "?sequence1=" + position + "&auctionPid0=" + id + "&sequence0=" + array.get(0) + "&shopPid=" + shopId;
			Log.i("111", "param=" + position + " " + id + "  from=" + array.get(0));
			new MyAsyncTask(this, "updAuctionSequence").execute(param);
			// Cleared as the move is sent, whatever its reply, so the next drag sends its own start
			array.clear();
			hasPendingSort = false;
		}
		return false;
	}

}
