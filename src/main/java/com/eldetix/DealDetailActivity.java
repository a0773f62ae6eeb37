/*
 * Lists the lots of one live room, which is one special session whose spId is the roomId extra.
 * One findAuctionAllBySpId request fetches the lots. The result is filtered on auctionStatus
 * according to the statusType extra, and the matching lots are shown in a grid through
 * SearchAdapter. An empty-state view appears when nothing matches.
 */
package com.eldetix;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.eldetix.adapter.SearchAdapter;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;

/**
 * 直播间的拍品：statusType "0" 待拍（即将拍卖），"4" 已拍（已成交），"2" 共拍（全部）。
 * 直播间按专场开，roomId 就是专场的 spId，拍品取自 findAuctionAllBySpId。
 */
public class DealDetailActivity extends BaseBizActivity {

	private String statusType;
	private SearchAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal_detail);
		String roomId = getIntent().getStringExtra("roomId");
		statusType = getIntent().getStringExtra("statusType");

		findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title_middle_text);
		// Any statusType other than "0" or "4", including a missing extra, is treated as "all
		// lots".
		if ("0".equals(statusType)) {
			title.setText("待拍拍品");
		} else if ("4".equals(statusType)) {
			title.setText("已拍拍品");
		} else {
			title.setText("全部拍品");
		}

		adapter = new SearchAdapter(this, R.layout.item_search, new MyData());
		((GridView) findViewById(R.id.gridview)).setAdapter(adapter);

		// Only the first page of up to 100 lots is requested; no further pages are loaded.
		String params = "?spId=" + roomId + "&page=1&pageSize=100";
		new MyAsyncTask(this, "findAuctionAllBySpId").execute(params);
	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		if ("findAuctionAllBySpId".equals(action) && Result.CODE_SUCCESS.equals(result.resultCode)) {
			// 拍品状态 auctionStatus：1 即将拍卖，2 拍卖中，3 已流拍，4 已成交
			MyData data = new MyData();
			// statusType "0" keeps only auctionStatus "1", statusType "4" keeps only "4", and any
			// other statusType keeps every row. For example, statuses [1, 2, 4] give one row for
			// "0", one row for "4" and three rows otherwise.
			for (MyRow row : result.data) {
				String status = row.getString("auctionStatus");
				if ("0".equals(statusType)) {
					if ("1".equals(status)) {
						data.add(row);
					}
				} else if ("4".equals(statusType)) {
					if ("4".equals(status)) {
						data.add(row);
					}
				} else {
					data.add(row);
				}
			}
			adapter.setData(data);
			// The empty-state view is updated only on a successful response; on failure the grid
			// stays as it was.
			findViewById(R.id.auction_no_data).setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
