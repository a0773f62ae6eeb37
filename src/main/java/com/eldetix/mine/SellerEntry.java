/*
 * Landing screen of the seller area. It shows entries for the user's shop or a shop application,
 * sold orders, publishing and recommended items, plus a badge when something is unhandled. User
 * type, shop review state, reject reason and user name come from the intent. onResume re-queries
 * the review state each time the screen shows, and onPostExecute stores the new state and reason
 * so the next tap on the shop entry uses current data. That entry either opens the shop, starts an
 * application, reports a pending review, or offers resubmission through dialog.
 */
package com.eldetix.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.IosAlertView;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

public class SellerEntry extends BaseBizActivity implements View.OnClickListener {
	private ImageView mSoldoutCount; // 待出售/关闭竞拍申请总数

	private int mUserType;
	private int mShopState;
	private String mRejectReason;// 驳回原因
	private String mUserName; // 申请店铺长老名人入驻姓名
	private boolean mShowDotFlag; // 是否显示未处理图标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller);

		Intent intent = getIntent();
		mUserType = intent.getIntExtra("userType", -1);
		// When the "state" extra is missing, the default matches none of the -1, 2 or 3 branches
		// in onClick. The shop entry then does nothing until the reply to the request from
		// onResume replaces it.
		mShopState = intent.getIntExtra("state", -175);
		mRejectReason = intent.getStringExtra("reason");
		mUserName = intent.getStringExtra("userName");
		mShowDotFlag = intent.getBooleanExtra("soldout", false);

		initView();
	}

	private void initView() {
		mSoldoutCount = (ImageView) findViewById(R.id.id_seller_entry_badge);

		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		TextView textView = (TextView) findViewById(R.id.id_seller_entry_text);
		LinearLayout becomeFamous = (LinearLayout) findViewById(R.id.id_seller_entry_enter);
		LinearLayout mySoldOut = (LinearLayout) findViewById(R.id.id_seller_entry_sold);
		LinearLayout publishPerform = (LinearLayout) findViewById(R.id.id_seller_entry_publish);
		LinearLayout recommended = (LinearLayout) findViewById(R.id.id_seller_entry_recommend);

		leftImage.setImageResource(R.drawable.icon_back);
		leftImage.setVisibility(View.VISIBLE);
		middleText.setText("卖家入口");
		// User type 1 means the user already owns a shop; every other value, including the -1
		// default, gets the application label.
		textView.setText(mUserType == 1 ? "我的店铺" : "名店入驻");
		mSoldoutCount.setVisibility(mShowDotFlag ? View.VISIBLE : View.GONE);

		leftImage.setOnClickListener(this);
		becomeFamous.setOnClickListener(this);
		mySoldOut.setOnClickListener(this);
		publishPerform.setOnClickListener(this);
		recommended.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.id_seller_entry_enter: // 我的店铺/名店入驻/重新审核(-1:未申请; 2:待审核; 3:审核未通过)
			// A shop owner goes straight to the shop page, whatever mShopState holds.
			if (mUserType == 1) {
				Intent intent = new Intent(SellerEntry.this,
						MineShopActivity.class);
				intent.putExtra("shopPid", UserInfoVo.getInstance(this).shopId);
				startActivity(intent);
			} else {
				if (mShopState == -1) {
					Intent intent = new Intent(SellerEntry.this, Explain.class);
					startActivity(intent);
				} else if (mShopState == 2) { // 已申请名人待审核
					Utils.shortToast(this, "审核中");
				} else if (mShopState == 3) {// 已申请名人未审核通过
					// Type 1 makes the confirm button reopen the explanation screen, so the user
					// can start the application again.
					dialog("店铺审核未通过（" + mRejectReason + "）是否重新提交审核", 1);
				}
			}
			break;
		case R.id.id_seller_entry_sold:
			Intent intent = new Intent(this, OrderFragmentActivity.class);
			intent.putExtra("isBuyIn", false);
			startActivity(intent);
			break;
		case R.id.id_seller_entry_publish:
			Intent mItent = new Intent(this, MineSpActivity.class);
			startActivity(mItent);
			break;
		case R.id.id_seller_entry_recommend:
			Intent intentRecommend = new Intent(this, MineAuctionActivity.class);
			intentRecommend.putExtra("recommended", true); // 来自推荐拍品
			startActivity(intentRecommend);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String params = "?userId="
				+ UserInfoVo.getInstance(this).userPid;
		// Running the query in onResume rather than onCreate refreshes the review state after the
		// user comes back from applying or resubmitting.
		new MyAsyncTask(this, "findShopInfoAuthentication", false)
				.execute(params);
	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			if ("findShopInfoAuthentication".equals(action)) {
				// Only the state, and for state 3 the reason, are updated; mUserType keeps its
				// intent value for the life of the screen.
				mShopState = result.data1.getInt("authentication");
				if (mShopState == 3) {// 已申请长老名人未审核通过,填写原因
					mRejectReason = result.data1.getString("remarks");
				}
			}
		}
	}

	protected void dialog(String message, final int type) {
		IosAlertView.Builder ibuilder = new IosAlertView.Builder(this);
		ibuilder.setTitle("提示");
		ibuilder.setMessage(message);
		// The positive slot carries the cancel label and only dismisses; the confirming action
		// sits in the negative slot.
		ibuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ibuilder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			// 确认提交
			public void onClick(DialogInterface dialog, int which) {
				// Type 0 opens the certification form with the stored user name, type 1 opens the
				// explanation screen, and any other value just closes the dialog.
				if (type == 0) {
					Intent intent = new Intent(SellerEntry.this,
							ApplyCertificationActivity.class);
					intent.putExtra("userName", mUserName);
					startActivity(intent);
				} else if (type == 1) {// 提交审核资料
					Intent intent = new Intent(SellerEntry.this, Explain.class);
					startActivity(intent);
				}
				dialog.dismiss();
			}
		});
		ibuilder.create().show();
	}

}
