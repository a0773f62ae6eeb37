/*
 * Lists the user's pending incoming payments. Each time the screen comes to the front it requests
 * "findCollectionBill" for the current user. onPostExecute then either hands the returned data to
 * AccountAdapter for the ListView or, when the list is empty, shows a full-size empty-state text
 * in its place.
 */
package com.eldetix.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.adapter.AccountAdapter;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

/**
 * 待入账明细
 */
public class ToBeAccount extends BaseBizActivity implements View.OnClickListener {

	private ListView mListView;
	private AccountAdapter mAdapter;
	private String mUserId;
	private TextView mEmptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initTitleView();
		mUserId = UserInfoVo.getInstance(this).userPid;
		mAdapter = new AccountAdapter(this);
		mListView = (ListView) findViewById(R.id.account_list);
		mEmptyView = (TextView) findViewById(R.id.empty);
		mListView.setAdapter(mAdapter);
	}

	private void initTitleView() {
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		middleText.setText("待入账明细");
		leftImage.setImageResource(R.drawable.icon_back);
		leftImage.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String params = "?userId=" + mUserId;
		// Requesting in onResume rather than onCreate reloads the list whenever the user returns
		// to this screen.
		new MyAsyncTask(this, "findCollectionBill", true).execute(params);
	}

	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		if(Result.CODE_SUCCESS.equals(result.resultCode)){
			if("findCollectionBill".equals(action)){
				int widht = Utils.getScreenWidth(this);
				// The empty view spans the screen width and the screen height minus 120dp; for
				// example, a 1920px screen at 3px per dp gives 1920 − 360 = 1560px.
				int height = Utils.getScreenHeight(this) - Utils.dpToPx(this, 120.0);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(widht, height);
				mEmptyView.setLayoutParams(lp);
				// An empty reply is recognised by its string form "[]"; in that case the adapter
				// keeps whatever data it already held.
				if("[]".equals(result.data.toString())){
					mEmptyView.setVisibility(View.VISIBLE);
				}else{
					mEmptyView.setVisibility(View.GONE);
					mAdapter.setData(result.data);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		}
	}

}
