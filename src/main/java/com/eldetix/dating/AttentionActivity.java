/*
 * Shows the user's reminders for auction sessions and lets each row be removed with a swipe menu.
 * Every resume fetches findSPRemindList, and each successful list reply rebuilds the adapter and
 * the swipe menu. Tapping the menu's delete item sends delRemindInfo for that row's spId. Any
 * other successful reply reloads the list, so a deletion shows up once the server confirms it.
 */
package com.eldetix.dating;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.adapter.AttentionAdapter;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;
import com.eldetix.view.swipe.SwipeMenu;
import com.eldetix.view.swipe.SwipeMenuCreator;
import com.eldetix.view.swipe.SwipeMenuItem;
import com.eldetix.view.swipe.SwipeMenuListView;

public class AttentionActivity extends BaseBizActivity implements OnClickListener,
		OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

	private SwipeMenuListView swipeMenuListView;
	/**
	 * page and pageSize are never changed here, so only the first ten reminders are ever
	 * requested.
	 */
	private int page = 1;// 初始页
	private int pageSize = 10;// 每页个数
	private String userId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_render);

		this.initializeViews();
		userId = UserInfoVo.getInstance(this).userPid;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the list is fetched again after the user comes
		// back from elsewhere.
		String params = "?userId=" + userId + "&page=" + page + "&pageSize=" + pageSize;
		new MyAsyncTask(this, "findSPRemindList").execute(params);
	}

	private void initializeViews() {

		ImageView title_left_image = (ImageView) findViewById(R.id.title_left_image);
		TextView title_middle_text = (TextView) findViewById(R.id.title_middle_text);
		ImageView title_right_image = (ImageView) findViewById(R.id.title_right_image);
		title_left_image.setImageResource(R.drawable.icon_back);
		title_left_image.setOnClickListener(this);
		title_middle_text.setText("提醒");
		title_right_image.setVisibility(View.GONE);

		swipeMenuListView = (SwipeMenuListView) this.findViewById(R.id.attention_list);

	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		// Unsuccessful replies are ignored, and the list keeps what it last showed.
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			if ("findSPRemindList".equals(action)) {
				AttentionAdapter adapter = new AttentionAdapter(this,
						R.layout.item_render, result.data);
				swipeMenuListView.setAdapter(adapter);

				// create a MenuCreator
				SwipeMenuCreator creator = new SwipeMenuCreator() {

					@Override
					public void create(SwipeMenu menu) {
						// create "delete" item
						SwipeMenuItem deleteItem = new SwipeMenuItem(
								getApplicationContext());
						// set item background
						deleteItem.setBackground(new ColorDrawable(Color.rgb(228, 82,
								83)));
						// set item width
						deleteItem.setWidth(Utils.dpToPx(getApplicationContext(), 75.0));
						// set item title
						deleteItem.setTitle(R.string.delete_text);
						// set item title fontsize
						deleteItem.setTitleSize(18);
						// set item title font color
						deleteItem.setTitleColor(Color.WHITE);
						// add to menu
						menu.addMenuItem(deleteItem);
					}
				};
				// set creator
				swipeMenuListView.setMenuCreator(creator);
				// 删除提醒监听
				swipeMenuListView.setOnItemClickListener(this);
				swipeMenuListView.setOnMenuItemClickListener(this);
			} else {
				// 删除成功后重新加载列表
				String params = "?&userId=" + userId + "&page=" + page + "&pageSize=" + pageSize;
				new MyAsyncTask(this, "findSPRemindList").execute(params);
			}
		}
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Index 0 is the only menu item, delete. The row's spId is read from the adapter at the
		// swiped position.
		if (index == 0) {
			MyRow myRow = (MyRow) swipeMenuListView.getAdapter().getItem(position);
			String params = "?userId=" + userId + "&spId=" + myRow.getString("spId");
			new MyAsyncTask(this, "delRemindInfo", false).execute(params);
		}
		return false;
	}
}
