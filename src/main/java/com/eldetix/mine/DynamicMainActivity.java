/*
 * Shows one user's posts under a profile header and loads more as the list is pulled from its end.
 * The user is the one passed as userId in the intent, or else the signed-in user, and params keeps
 * that base query for every page. onCreate fires the first page and the profile lookup together.
 * onPostExecute routes each reply by action, using flag to tell a first page (replace) from a
 * load-more (append), and every reply ends the pull-to-refresh spinner whatever its result.
 */
package com.eldetix.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.adapter.DynamicListAdatper;
import com.eldetix.dating.ProfileDetail;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.Log;
import com.eldetix.util.MyData;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

public class DynamicMainActivity extends BaseBizActivity implements View.OnClickListener {
	private LinearLayout parent;
	private DynamicListAdatper adapter;
	/**
	 * page is the last page requested: a load-more raises it first, then steps it back if that
	 * page comes back empty or fails.
	 */
	private int page = 1, pageSize = 10;
	private String userId = null, targetUserId, params;
	private ImageView img_bg, img_vip, img_head;
	private TextView tv_name, tv_signature;
	/**
	 * flag is 1 while only the first page has been asked for; the first pull sets it to 3 and it
	 * stays there.
	 */
	private byte flag = 1;
	private PullToRefreshScrollView mPullRefreshScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic);
		initializeViews();
		instantiateViews();
		
		userId = UserInfoVo.getInstance(this).userPid;
		targetUserId =  getIntent().getStringExtra("userId");

		// When no userId extra is passed, the queries fall back to the signed-in user's userPid.
		params = "?userPid=" + (targetUserId == null ? userId : targetUserId);
		new MyAsyncTask(this, "findDynamicInfoByUserPid").execute(params + "&page=" + page + "&pageSize=" + pageSize);
		new MyAsyncTask(this, "findUserInfoByUserPid", false).execute(params);

	}

	private void initializeViews() {
		parent = (LinearLayout) findViewById(R.id.list);
		// Starts empty; replies fill it through setData or addData.
		adapter = new DynamicListAdatper(this, parent, new MyData());
		
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
		
		leftImage.setImageResource(R.drawable.icon_back);
		leftImage.setOnClickListener(this);
		if(targetUserId == null) {
			middleText.setText("动态");
		} else {
			middleText.setText("我的动态");
		}
		rightImage.setVisibility(View.GONE);

		img_bg = (ImageView) findViewById(R.id.img_bg);
		img_head = (ImageView) findViewById(R.id.img_head);
		img_vip = (ImageView) findViewById(R.id.img_vip);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_signature = (TextView) findViewById(R.id.tv_signature);

		img_head.setOnClickListener(this);

		// 判断屏幕高度，使介绍层处于屏幕三分之一处
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int windowsHeight = metric.heightPixels;
		RelativeLayout production_factory = (RelativeLayout) findViewById(R.id.rel_layout);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) production_factory.getLayoutParams();
		// On a screen 1920 pixels high, the header block is 640 pixels tall.
		params.height = windowsHeight / 3;
		production_factory.setLayoutParams(params);
		
	}
	
	private void instantiateViews() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setMinimumHeight(Utils.getScreenHeight(this));
		// Only pulling from the bottom triggers a refresh, so a pull always loads more rather than
		// reloading.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				flag = 3;
				// The next page is requested from the saved base query; for example, after page 1
				// a pull asks for page 2 with pageSize 10.
				page = page + 1;
				String params = DynamicMainActivity.this.params + "&page=" + page + "&pageSize=" + pageSize;
				new MyAsyncTask(DynamicMainActivity.this, "findDynamicInfoByUserPid", false).execute(params);
			}
		});
	}

	
	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		String code = result.resultCode;
		if (Result.CODE_SUCCESS.equals(code)) {
			if ("findDynamicInfoByUserPid".equals(action)) {
				Log.i("动态数据list" + result.data);
				MyData data = result.data;
				if (flag == 1) {
					adapter.setData(data);
				} else if (flag == 3) {
					// An empty page, whose text form is [], means there is nothing more to load:
					// the page count steps back, a toast says so, and the spinner is stopped
					// before returning.
					if ("[]".equals(result.data.toString())) {
						page--;
						Utils.shortToast(this, getResources().getString(R.string.tip_no_more));
						mPullRefreshScrollView.onRefreshComplete();
						return;
					}
					adapter.addData(data);
				}
			} else if (action.equals("findUserInfoByUserPid")) {
				Log.i("我的个人信息=" + result.data1);
				// The VIP badge is shown only when authentication is the text 1; otherwise it
				// keeps its layout visibility.
				if (result.data1.get("authentication").equals("1")) {
					img_vip.setVisibility(View.VISIBLE);
				}
				// Profile images and texts become strings by appending an empty string, so a
				// missing value becomes the text null.
				Utils.setNetImage(this, result.data1.get("headImg") + "", img_head);
				Utils.setNetImage(this, result.data1.get("userImg") + "", img_bg);
				tv_name.setText(result.data1.get("userName") + "");
				tv_signature.setText(result.data1.get("userSignature") + "");
			}
		} else if (flag == 3 && "findDynamicInfoByUserPid".equals(action)) {
			// A load-more that failed steps the page back too, so the next pull asks for it again.
			page--;
		}
		
		mPullRefreshScrollView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.img_head:
			Intent intent = new Intent(this, ProfileDetail.class);
			// Opens the full profile of the same user whose posts are shown.
			intent.putExtra("userId", targetUserId == null ? userId : targetUserId);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.i("---onNewIntent---");
		super.onNewIntent(intent);
		// 带退出标志时关闭页面
		if(intent.getBooleanExtra("isExit", false)) {
			finish();
		}
	}
}
