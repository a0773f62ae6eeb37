/*
 * Gathers the lots for one auction session and submits them together. The launching intent
 * supplies the session id, name, introduction and start time, which are shown at the top. Lots
 * arrive from three sources: one new lot or a batch of existing lots returned through
 * onActivityResult, and a server fetch of the session's lots (run at start in "upAuction" mode, or
 * on resume when the shared reload flag is set). Each lot's id goes into auctionIds and its row
 * into the adapter, and onPostExecute treats a position in auctionIds as the same position in the
 * adapter. The commit button sends the collected ids, and a successful submit opens AddSpFinish
 * and closes this screen.
 */
package com.eldetix.dating;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.mine.MineAuctionActivity;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.Log;
import com.eldetix.util.MyData;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class AddAuctionList extends BaseBizActivity {

	/**
	 * Passed to startActivityForResult in dialog() and matched in onActivityResult; the first is a
	 * newly created lot, the second a batch of existing lots.
	 */
	public static final int REQUEST_ADD_AUCTION = 1;
	public static final int REQUEST_ADD_AUCTION_BABY = 2;
	public static final int REQUEST_UP_AUCTION = 3;

	private String spId;
	private AuctionEchoAdapter adapter;
	private ListView listView;

	private TextView statLabel;

	/**
	 * Ids of the collected lots in the order they were added. Its size drives the six-lot minimum
	 * and the status label, and its indexes are used as adapter positions when a fetch updates a
	 * lot that is already listed.
	 */
	private ArrayList<String> auctionIds;

	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post);
		auctionIds = new ArrayList<String>();
		spId = getIntent().getStringExtra("spId");
		// Read from the shared user singleton and sent as userId when the session is committed.
		userId = UserInfoVo.getInstance(this).userPid;
		initializeViews();

		// Only "upAuction" mode loads the session's existing lots when the screen opens. In other
		// modes the list starts empty.
		if (getIntent().getStringExtra("type").equals("upAuction")) {
			// 获取该专场下的所有拍品.
			new MyAsyncTask(this, "findAuctionAllBySpId").execute("?spId="
					+ spId);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// needsReload is a one-shot flag held on the shared UserInfoVo. It is cleared straight after
		// the reload is queued, so the list is fetched only once per time the flag is set.
		if (UserInfoVo.getInstance(this).needsReload) {
			new MyAsyncTask(this, "findAuctionAllBySpId").execute("?spId="
					+ spId);
			UserInfoVo.getInstance(this).needsReload = false;
		}
	}

	private void initializeViews() {
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		TextView rightText = (TextView) findViewById(R.id.title_right_text);

		leftImage.setImageResource(R.drawable.icon_back);
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightImage.setVisibility(View.GONE);
		rightText.setVisibility(View.GONE);

		middleText.setText("发起拍卖专场");

		String spName = getIntent().getStringExtra("spName");
		String spIntroduce = getIntent().getStringExtra("spIntroduce");
		String auctionStartTime = getIntent().getStringExtra("auctionStartTime");

		TextView echo_spName = (TextView) findViewById(R.id.echo_spName);
		TextView echo_spIntroduce = (TextView) findViewById(R.id.echo_spIntroduce);
		TextView echo_auctionStartTime = (TextView) findViewById(R.id.echo_auctionStartTime);

		echo_spName.setText(spName);
		echo_spIntroduce.setText(spIntroduce);
		echo_auctionStartTime.setText(auctionStartTime);

		statLabel = (TextView) findViewById(R.id.add_auction_stat);

		findViewById(R.id.add_auction_image).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog();
					}
				});

		findViewById(R.id.commitChange).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						StringBuffer buffer = new StringBuffer();
						// With fewer than six ids, only the toast is shown and nothing is sent.
						// With eight ids a through h, the query becomes
						// "?userId=U&spId=S&acutionId=a...&acutionId=h", repeating the same
						// parameter name once per lot in list order.
						if (auctionIds.size() < 6) {
							Utils.shortToast(AddAuctionList.this, "请至少添加六件拍品");
						} else {
							for (String id : auctionIds) {
								buffer.append("&acutionId=").append(id);
							}
							String params = "?userId=" + userId + "&spId="
									+ spId + buffer.toString();
							new MyAsyncTask(AddAuctionList.this,
									"addSpAcountInfo").execute(params);
						}

					}
				});
		
		
		listView = (ListView) findViewById(R.id.list_added_paipin);
		adapter = new AuctionEchoAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as the user backing out, leaves both the list and the label
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_ADD_AUCTION) {
				// The four extras of the newly created lot become one row, and its id is appended
				// to auctionIds.
				String auctionName = data.getStringExtra("auctionName");
				String id = data.getStringExtra("id");
				String img1 = data.getStringExtra("img1");
				String startPrice = data.getStringExtra("startPrice");
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("auctionName", auctionName);
				row.put("id", id);
				row.put("img1", img1);
				row.put("startPrice", startPrice);
				auctionIds.add(id);
				adapter.addData(row);
			} else if (requestCode == REQUEST_ADD_AUCTION_BABY) {
				// The batch arrives under the key "acutions". Every map becomes a row, but an id
				// is appended only when the map has an "id" key; the inner loop is just that key
				// check.
				ArrayList<HashMap<String, String>> data2 = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("acutions");
				Log.e("data.size() = " + data2.size());
				for (HashMap<String, String> map : data2) {
					adapter.addData(map);
					for (String key : map.keySet()) {
						if ("id".equals(key)) {
							auctionIds.add(map.get(key));
						}
					}
				}

			}
			// The label counts entries in auctionIds, not adapter rows.
			statLabel.setText("已添加" + auctionIds.size() + "件拍品");
		}
	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		// Only successful results are acted on here.
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			if ("addSpAcountInfo".equals(action)) {
				startActivity(new Intent(this, AddSpFinish.class));
				finish();
			} else if ("findAuctionAllBySpId".equals(action)) {
				ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
				MyData data2 = result.data;
				// Each server record is copied into a String map. Concatenating with "" turns
				// every field into text, so a field the record lacks becomes the text "null".
				for (int i = 0; i < data2.size(); i++) {
					HashMap<String, String> m = new HashMap<String, String>();
					m.put("id",  "" + data2.get(i).get("id") );
					m.put("auctionName", "" + data2.get(i).get("auctionName"));
					m.put("auctionDesc", "" + data2.get(i).get("auctionDesc"));
					m.put("startPrice", "" + data2.get(i).get("startPrice"));
					m.put("img1", "" + data2.get(i).get("img1"));
					
					data.add(m);

				}
				Log.e("data.size() = " + data2.size());
				// New rows are appended to what is already listed. A lot already listed (a second
				// fetch, e.g. after one was edited) has its row replaced and its id is not added again.
				for (HashMap<String, String> map : data) {
					// If id "42" sits at index 3 of auctionIds, row 3 of the adapter is updated in
					// place by putAll. Because all five keys are set above, every displayed field
					// of that row is overwritten.
					int listed = auctionIds.indexOf(map.get("id"));
					if (listed >= 0) {
						((HashMap<String, String>) adapter.getItem(listed)).putAll(map);
						adapter.notifyDataSetChanged();
						continue;
					}
					adapter.addData(map);
					for (String key : map.keySet()) {
						if ("id".equals(key)) {
							auctionIds.add(map.get(key));
						}
					}
				}
			}
		}
	}

	/**
	 * Choice 0 opens AddAuction to create a lot. Choice 1 opens the user's existing lots with
	 * add_sp set to "is". Both return through onActivityResult under their request codes.
	 */
	protected void dialog() {
		new AlertDialog.Builder(this).setItems(new CharSequence[] { "添加拍品","添加已有宝贝" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case 0:
							Intent intent = new Intent(AddAuctionList.this,
									AddAuction.class);
							startActivityForResult(intent,
									REQUEST_ADD_AUCTION);
							break;
						case 1:
							Intent intent2 = new Intent(AddAuctionList.this,
									MineAuctionActivity.class);
							intent2.putExtra("add_sp", "is");
							startActivityForResult(intent2,
									REQUEST_ADD_AUCTION_BABY);
							break;
						}
						dialog.dismiss();
					}
				}).show();
	}
	
	
	
	/**
	 * 进行拍品展示的Adapter.
	 */
	public class AuctionEchoAdapter extends BaseAdapter implements OnClickListener {
		/**
		 * One row per lot, keyed by id, auctionName, startPrice and img1; fetched rows also carry
		 * auctionDesc. Rows are looked up by position, matching auctionIds.
		 */
		private ArrayList<HashMap<String, String>> mList = null;
		private LayoutInflater mInflater = null;

		public AuctionEchoAdapter() {
			mList = new ArrayList<HashMap<String, String>>();
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addData(HashMap<String, String> row) {
			mList.add(row);
			notifyDataSetChanged();
		}
		
		public void addData(ArrayList<HashMap<String, String>> datas) {
			mList.addAll(datas);
			notifyDataSetChanged();
		}
		
		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		/**
		 * A row's position serves as its id.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// A recycled view keeps its old content, so the image, name, price and tag are all
				// reset below for the current row.
				convertView = mInflater.inflate(R.layout.item_auction_show, null);
			}
			HashMap<String, String> map = mList.get(position);
			Utils.setNetImage(AddAuctionList.this, map.get("img1") + "156_156", convertView, R.id.item_auction_image);
			Utils.setEText(convertView, R.id.item_auction_name, map.get("auctionName"));
			Utils.setEText(convertView, R.id.item_auction_start_price, "起拍价：" + map.get("startPrice") + "元");

			convertView.setOnClickListener(this);
			// The lot id is stored on the row view and read back in onClick.
			convertView.setTag(map.get("id"));
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Rows open the editor only in "upAuction" mode. It is started without a result, so
			// onActivityResult never sees it; the list refreshes only through the fetch in
			// onResume when the shared flag is set.
			if (getIntent().getStringExtra("type").equals("upAuction")) {
				String auctionId = (String) v.getTag();
				Intent intent2 = new Intent(AddAuctionList.this, AddAuction.class);
				intent2.putExtra("type", "up_auction");
				intent2.putExtra("auctionId", auctionId);
				startActivity(intent2);
			}

		}

	}

}
