/*
 * Lists the signed-in user's favourites and lets each one be opened or swiped away. onCreate
 * builds one query with page 1 and a page size of 1000, so the favourites arrive in a single
 * request, and keeps it in param for reuse. A successful findCollectInfoByType reply fills the
 * adapter and wires the swipe menu and item clicks. Deleting through the menu sends delCollect,
 * and when that succeeds the same query is replayed to refresh the list.
 */
package com.eldetix.mine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.adapter.CollectBadyAdapter;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;
import com.eldetix.view.swipe.SwipeMenu;
import com.eldetix.view.swipe.SwipeMenuCreator;
import com.eldetix.view.swipe.SwipeMenuItem;
import com.eldetix.view.swipe.SwipeMenuListView;

public class CollectMainActivity extends BaseBizActivity implements View.OnClickListener, SwipeMenuListView.OnMenuItemClickListener {
	private SwipeMenuListView swipeMenuListView;
	private CollectBadyAdapter adapterBady;
	/**
	 * page never changes, so every load, including the one after a delete, asks for the same first
	 * page.
	 */
	private int page = 1, pageSize = 1000;
	private String param, type;
	private String userId = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_collect);
		initializeViews();

		userId = UserInfoVo.getInstance(this).userPid;
		param = "?userPid=" + userId + "&page=" + page + "&pageSize=" + pageSize;

		new MyAsyncTask(this, "findCollectInfoByType").execute(param);
	}

	private void initializeViews() {
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
		leftImage.setImageResource(R.drawable.icon_back);
		leftImage.setOnClickListener(this);
		middleText.setText("我的收藏");
		rightImage.setVisibility(View.GONE);

		swipeMenuListView = (SwipeMenuListView) findViewById(R.id.attention_list);
		// Starts with empty data so the list has an adapter before the first reply; setData later
		// replaces its rows.
		adapterBady = new CollectBadyAdapter(this, R.layout.item_save_bady, new MyData());
		swipeMenuListView.setAdapter(adapterBady);
	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			if ("findCollectInfoByType".equals(action)) {

				adapterBady.setData(result.data);
				// The creator gives every row one menu item, the delete button, which is index 0
				// in onMenuItemClick. The creator and both listeners are set again on each
				// successful load.
				SwipeMenuCreator creator = new SwipeMenuCreator() {
					@Override
					public void create(SwipeMenu menu) {
						SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
						deleteItem.setBackground(new ColorDrawable(Color.rgb(0xE4, 0x52, 0x53)));

						deleteItem.setWidth(Utils.dpToPx(getApplicationContext(), 70)); // 宽度
						deleteItem.setTitle(R.string.delete_text); // 标题
						deleteItem.setTitleSize(18); // 标题大小
						deleteItem.setTitleColor(Color.WHITE); // 标题颜色
						menu.addMenuItem(deleteItem); // 添加该菜单项

					}
				};

				swipeMenuListView.setMenuCreator(creator);
				swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(CollectMainActivity.this, MineAuctionInfoActivity.class);
						// Rows are read from the adapter's current data by position, so the opened
						// item matches what the list shows; collectId is passed on under the name
						// auctionId.
						intent.putExtra("auctionId", adapterBady.getData().get(position).getString("collectId"));
						intent.putExtra("type", adapterBady.getData().get(position).getString("collectType"));
						startActivity(intent);
					}
				});

				swipeMenuListView.setOnMenuItemClickListener(this);

				// An empty reply hides the list and shows the empty-state text in its place.
				if (result.data.size() == 0) {
					findViewById(R.id.collect_empty_text).setVisibility(View.VISIBLE);
					swipeMenuListView.setVisibility(View.GONE);
				}

			} else if ("delCollect".equals(action)) {
				// A successful delete reloads with the stored query rather than removing the row
				// locally, so the list shows what the server now holds.
				new MyAsyncTask(this, "findCollectInfoByType").execute(param);
			}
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
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		switch (index) {
		// Only index 0 exists, because the creator adds a single item.
		case 0:
			// delete
			MyRow item = (MyRow) swipeMenuListView.getAdapter().getItem(position);
			// The row's own collectType names the favourite to delete.
			String params = "?collectId=" + item.getString("collectId") + "&collectUserId=" + userId + "&collectType=" + item.getString("collectType");
			new MyAsyncTask(this, "delCollect", false).execute(params);
			break;
		}
		return false;
	}

}
