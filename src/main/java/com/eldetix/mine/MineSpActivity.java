/*
 * Lists the current user's special sessions (专场) under four filter tabs, with pull down to refresh
 * and pull up to load the next page. Each tab and each pull sets flag before its request, and
 * onPostExecute reads flag to decide whether the response replaces the list or is appended to it.
 * A pull up raises page first and lowers it again when the page comes back empty or the request
 * fails. Tapping a row opens the application form for some audit states and the session detail for
 * the rest.
 */
package com.eldetix.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.adapter.MineSpAdapter;
import com.eldetix.dating.AddPerformance;
import com.eldetix.dating.SessionDetail;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.Log;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class MineSpActivity extends BaseBizActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private PullToRefreshListView mPullRefreshListView;
	private RadioGroup rg;
	private RadioButton rb_all,rb_1,rb_2,rb_3;

	private ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	private MyData data ;
	private MineSpAdapter spAdapter;
	private String param ;
	/**
	 * page and pageSize are sent only by pulls; the first load and tab changes send neither, so
	 * those requests rely on the server's default paging.
	 */
	private int page = 1 ;
	private int pageSize = 10 ;
	// 1：普通请求，2：下拉刷新，3：上拉加载
	private byte flag = 1;

	private String userId = null ;
	/**
	 * Filters reused by later pulls. Each tab sets one of them and empties the other.
	 */
	private String spStatus = "";
	private String auditingStatus = "";
	/**
	 * The first state code given to the adapter; the tabs change it later through setStateCode.
	 */
	private int stateCode = 2 ;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_sp);

		userId = UserInfoVo.getInstance(this).userPid;
		
		initializeViews(); //初始化组件。

		// 网络请求。
		param = "?userId=" + userId;
		new MyAsyncTask(this, "findSPAndAuctionByUserId").execute(param);

	}

	private void initializeViews() {

		// Created with empty data. It is attached to the list only when a list response arrives.
		spAdapter = new MineSpAdapter(this, R.layout.item_mine_sp, new MyData(), stateCode);
		
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		TextView rightText = (TextView) findViewById(R.id.title_right_text);
		leftImage.setImageResource(R.drawable.icon_back);
		middleText.setText("我的专场");
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("申请");
		rightText.setTextColor(getResources().getColor(R.color.orange_00));

		leftImage.setOnClickListener(this);
		rightText.setOnClickListener(this);

		rb_all = (RadioButton) findViewById(R.id.rb_all);
		rb_all.setChecked(true);
		rb_1 = (RadioButton) findViewById(R.id.rb_1);
		rb_2 = (RadioButton) findViewById(R.id.rb_2);
		rb_3 = (RadioButton) findViewById(R.id.rb_3);
		rg = (RadioGroup) findViewById(R.id.rg);

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 换标签后列表从第一页起
				page = 1;
				switch (checkedId) {

				case R.id.rb_all: // 全部
				{
					auditingStatus = "";
					spStatus = "";
					// rb_all and rb_1 give the adapter state code 2, rb_2 gives 3 and rb_3 gives
					// 0.
					spAdapter.setStateCode(2) ;
					flag = 1;
					Log.i("全部");

					// 网络请求。
					new MyAsyncTask(MineSpActivity.this, "findSPAndAuctionByUserId").execute("?userId=" + userId + "&spStatus=" + spStatus);
					
					break;
				}
				case R.id.rb_1: // 审核中
				{
					spStatus = "";
					auditingStatus = "9";
					spAdapter.setStateCode(2) ;
					
					flag = 1;
					Log.i("审核中");

					// This request carries only auditingStatus, with no spStatus.
					new MyAsyncTask(MineSpActivity.this, "findSPAndAuctionByUserId").execute("?userId=" + userId + "&auditingStatus=" + auditingStatus);
					
					break;
				}
				case R.id.rb_2: // 预展中
				{
					auditingStatus = "";
					spStatus = "0";
					spAdapter.setStateCode(3) ;
					flag = 1;
					Log.i("预展中");

					new MyAsyncTask(MineSpActivity.this, "findSPAndAuctionByUserId").execute("?userId=" + userId + "&spStatus=" + spStatus);
					
					break;
				}
				case R.id.rb_3: { // 已结束
					flag = 1;
					Log.i("已结束");
					spAdapter.setStateCode(0) ;
					auditingStatus = "";
					spStatus = "2";
					
					new MyAsyncTask(MineSpActivity.this, "findSPAndAuctionByUserId").execute("?userId=" + userId + "&spStatus=" + spStatus);
					
					break;
				}
				
				}
			}

		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH turns on pull down and pull up, which drive the two callbacks below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnItemClickListener(this);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// flag 2 makes onPostExecute replace the list with the first page.
				flag = 2;
				page = 1 ;
				
				
				//刷新
				param ="?userId=" + userId + "&spStatus=" + spStatus + "&page=" + page + "&pageSize=" + pageSize+"&auditingStatus="+auditingStatus;
				new MyAsyncTask(MineSpActivity.this, "findSPAndAuctionByUserId", false).execute(param);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				flag = 3;
				// Incremented before the request and rolled back in onPostExecute if the page
				// comes back empty or does not come back.
				page += 1 ;

				//加载更多
				param = "?userId=" + userId + "&spStatus=" + spStatus + "&page=" + page + "&pageSize=" + pageSize+"&auditingStatus="+auditingStatus;
				new MyAsyncTask(MineSpActivity.this, "findSPAndAuctionByUserId", false).execute(param);
				
			}

		});

	}

	@Override
	public void onPostExecute(String action, Result result) {
		
		super.onPostExecute(action, result);

		if (Result.CODE_SUCCESS.equals(result.resultCode)) {

			if("findSPAndAuctionByUserId".equals(action)) {
				
				// Set again on every successful list response, including the first.
				mPullRefreshListView.setAdapter(spAdapter);
				data = result.data;
				// flags 1 and 2 both replace the adapter's data; only flag 3 appends.
				if(1==flag){
					
					Log.i("专场列表请求"+result.data);
					spAdapter.setData(result.data);
					
				}else if(2==flag){
					Log.i("专场下拉刷新"+result.data);
					spAdapter.setData(result.data);
					
				}else if(3==flag){
					Log.i("专场上拉加载"+result.data);
					// An empty page is recognised by its text form []. For example, if page 3
					// comes back empty, page drops back to 2 and the no-more tip is shown.
					if("[]".equals(result.data.toString())) {
						page -- ;
						Utils.shortToast(this,getResources().getString(R.string.tip_no_more));
						// Called here because the early return skips the call at the end of the
						// method.
						mPullRefreshListView.onRefreshComplete();
						return;
					}
					
					spAdapter.addData(result.data);
				}
			}
		} else if (3 == flag) {
			// 上拉没取到这一页：页码退回，下次上拉再取这一页
			page--;
		}

		// Stops the refresh indicator after every response, including failures.
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();

			break;
		case R.id.title_right_text: //申请
			intent = new Intent(MineSpActivity.this, AddPerformance.class);
			// Opens the application form empty, unlike a tap on a row with auditingStatus 3 or 0.
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		//审核数据
		if ((spAdapter.getData().get(position - 1).getString("auditingStatus")).equals("3") ||(spAdapter.getData().get(position - 1).getString("auditingStatus")).equals("0")) {
			// dataList is cleared first, so the form receives only the row tapped now.
			dataList.clear();
			dataList.add(spAdapter.getData().get(position - 1));
			Intent intent = new Intent(MineSpActivity.this,AddPerformance.class);
			intent.putExtra("arrayList", dataList);
			startActivity(intent);
			
		} else {
			Intent intent = new Intent(MineSpActivity.this,SessionDetail.class);

			// Reads the same row as getData().get(position - 1), through getItem.
			String	 spId = ((MyRow) spAdapter.getItem(position-1)).getString("spId");
			
			intent.putExtra("spId", spId); // 传入SpId

			startActivity(intent);
		
		}
	}

}
