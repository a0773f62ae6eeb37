/*
 * Lists the user's transactions in an expandable list that can be pulled to refresh at both ends,
 * filled through TradeAdapter. The flag field records which kind of request is in flight. The
 * first load and a pull-down fetch page 1 and replace the adapter data, while a pull-up fetches
 * the next page and appends it. onPostExecute reads flag to choose between these, so flag must be
 * set before each request is sent. Tapping a child opens TradeDetailActivity with that row's id.
 */
package com.eldetix.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.adapter.TradeAdapter;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.MyData;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

/**
 * 交易明细列表
 */
public class TradeDetailList extends BaseBizActivity implements OnClickListener, OnChildClickListener, OnRefreshListener2<ExpandableListView>, OnGroupClickListener{

	private PullToRefreshExpandableListView mPullToRefreshView;
	private ExpandableListView mExpandableListView;
	private TradeAdapter mAdapter;

	/**
	 * flag starts as FLAG_PULL_DOWN, but initializeViews sets FLAG_VIEW_INIT before the first
	 * request; onPostExecute handles both the same way.
	 */
	private final static byte FLAG_VIEW_INIT = 0;
	private final static byte FLAG_PULL_DOWN = 1;
	private final static byte FLAG_PULL_UP = 2;
	private byte flag = FLAG_PULL_DOWN;
	private int page = 1;
	/**
	 * Every request asks for 300 rows; page holds the page number last requested and starts at 1.
	 */
	private int pageSize = 300;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_detail);
		initializeViews();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}


	private void initializeViews() {
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		middleText.setText(getString(R.string.transaction_details));
		leftImage.setOnClickListener(this);
		leftImage.setImageResource(R.drawable.icon_back);
		
		mAdapter = new TradeAdapter(this);
		
		mPullToRefreshView = (PullToRefreshExpandableListView) findViewById(R.id.trade_list);
		mExpandableListView = mPullToRefreshView.getRefreshableView();
		// With no group indicator, and group taps consumed in onGroupClick, groups stay as
		// expanded as onPostExecute leaves them.
		mExpandableListView.setGroupIndicator(null);
		mExpandableListView.setSelector(android.R.color.transparent);
		mExpandableListView.setOnGroupClickListener(this);
		mExpandableListView.setOnChildClickListener(this);
		View empty = findViewById(R.id.empty);
		mExpandableListView.setEmptyView(empty);
		mExpandableListView.setAdapter(mAdapter);
		
		// Mode.BOTH turns on both pull directions, which arrive at onPullDownToRefresh and
		// onPullUpToRefresh.
		mPullToRefreshView.setMode(Mode.BOTH);
		mPullToRefreshView.setOnRefreshListener(this);
		
		flag = FLAG_VIEW_INIT;
		String userId = UserInfoVo.getInstance(this).userPid;
		String params = "?" + "userId=" + userId + "&page=" + page + "&pageSize=" + pageSize;
		new MyAsyncTask(this, "transactionDetailsList", true).execute(params);
	}

	@Override
	public void onPostExecute(String action, Result result) {
		// The refresh indicator is stopped first, for every result including failures, so it never
		// stays spinning.
		mPullToRefreshView.onRefreshComplete();
		if (Result.CODE_SUCCESS.equals(result.resultCode)){
			MyData data = result.data;
			if ("transactionDetailsList".equals(action)){
				switch (flag) {
				case FLAG_VIEW_INIT:
				case FLAG_PULL_DOWN:
					mAdapter.setData(data);
					// Every group is expanded after new data arrives, because taps cannot open
					// groups once onGroupClick consumes them.
					for (int i = mAdapter.getGroupCount() - 1; i >= 0; i--)
						mExpandableListView.expandGroup(i);
					break;
				case FLAG_PULL_UP:
					// An empty page is detected when the data's string form is "[]". For example,
					// after pages 1 and 2 an empty page 3 sets page back to 2, so the next pull-up
					// asks for page 3 again.
					if("[]".equals(result.data.toString())){
						page--;
						Utils.shortToast(this,"亲，没有更多啦！");
						break;
					}
					mAdapter.addData(data);
					for (int i = 0; i < mAdapter.getGroupCount(); i++)
						mExpandableListView.expandGroup(i);
					break;
				}
			}
		} else if (flag == FLAG_PULL_UP) {
			// A pull-up that failed rolls page back as well, so the next pull-up asks for the
			// page that did not come.
			page--;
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
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id){
		String tradeId =mAdapter.getChild(groupPosition, childPosition).getString("id");
		Intent intent = new Intent(this, TradeDetailActivity.class);
		intent.putExtra("id",tradeId);
		startActivity(intent);
		// Returning false leaves the click unconsumed after the detail screen is started.
		return false;
	}


	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning true consumes every group tap, so groups neither collapse nor expand by touch.
		return true;
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		flag = FLAG_PULL_DOWN;
		// A pull-down restarts at page 1, and its result replaces all loaded data.
		page = 1;
		String userId = UserInfoVo.getInstance(this).userPid;
		String params = "?" + "userId=" + userId + "&page=" + page + "&pageSize=" + pageSize;
		new MyAsyncTask(this, "transactionDetailsList").execute(params);
	}


	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		flag = FLAG_PULL_UP;
		// page is raised before the request and lowered again when the server returns an empty
		// page or the request fails.
		page++;
		String userId = UserInfoVo.getInstance(this).userPid;
		String params = "?" + "userId=" + userId + "&page=" + page + "&pageSize=" + pageSize;
		new MyAsyncTask(this, "transactionDetailsList").execute(params);
	}
}
