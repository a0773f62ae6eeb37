/*
 * Shows another user's profile, chosen by the "userId" intent extra, and lets the viewer follow,
 * unfollow, message the user or open their posts. onCreate starts two requests. Each reply comes
 * back to onPostExecute under its action name, which fills the header and the three newest images.
 * userInfo stays null until the profile reply succeeds, so the follow, message and menu actions do
 * nothing before then. Follow and message go through checkLogin with a tag that onLogined matches.
 * Unfollow goes through the overflow menu and a confirm dialog. A successful follow or unfollow
 * updates both the button and the local contact list kept by Operator.
 */
package com.eldetix.dating;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.WeidaoChatActivity;
import com.eldetix.data.Operator;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.mine.DynamicMainActivity;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.CustomDialog;
import com.eldetix.util.Log;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

/**
 * 个人资料详情
 */
public class ProfileDetail extends BaseBizActivity implements View.OnClickListener{

	private ImageView profileImage			= null;
	private TextView profileNickName		= null;
	private ImageView profileGender			= null;
	private ImageView profileVip			= null;
	private TextView profileNumber			= null;
	private TextView profileNick			= null;
	private TextView profileSpCount			= null;
	private TextView profileDealCount		= null;
	private TextView profileFollowedCount	= null;
	private TextView profileAddr			= null;
	private TextView profileSign			= null;
	private ImageView momentImage1			= null;
	private ImageView momentImage2			= null;
	private ImageView momentImage3			= null;
	private Button follow					= null;
	/**
	 * Holds the profile row from a successful findUserInfoByUserPid reply. Every click path that
	 * reads it checks for null first.
	 */
	private MyRow userInfo 					= null;
	/**
	 * Used as the target of the follow request and passed on to DynamicMainActivity and the chat
	 * screen. Unfollow uses the profile's "id" field instead.
	 */
	private String userId					= null;//用户或寄卖人的pid
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_details);
		// If the extra is missing, userId is null and string concatenation sends "?userPid=null".
		userId = getIntent().getStringExtra("userId");
		// 初始化视图
		initializeViews();
		
		// 查询用户信息
		String params = "?userPid=" + userId;
		// The action name given to MyAsyncTask must match a branch in onPostExecute, or the reply
		// is ignored there.
		new MyAsyncTask(this, "findUserInfoByUserPid").execute(params);
		//查询最新上架，显示3个
		new MyAsyncTask(this,"findDynamicInfoByUserPid").execute(params);
	}

	/**
	 * 初始化控件
	 */
	private void initializeViews() {

		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		
		leftImage.setImageResource(R.drawable.icon_back);
		leftImage.setOnClickListener(this);
		
		middleText.setText("详细资料");
		
		ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setOnClickListener(this);
		rightImage.setImageResource(R.drawable.icon_more);
		
		profileImage = (ImageView) findViewById(R.id.profile_image);
		profileNickName = (TextView) findViewById(R.id.profile_nickname);
		profileGender = (ImageView) findViewById(R.id.profile_gender_image);
		profileVip = (ImageView) findViewById(R.id.profilep_vip_image);
		profileNumber = (TextView) findViewById(R.id.profile_s_num);
		profileNick = (TextView) findViewById(R.id.profile_s_nick);
		profileSpCount = (TextView) findViewById(R.id.profile_sp_num);
		profileDealCount = (TextView) findViewById(R.id.profile_deal_num);
		profileFollowedCount = (TextView) findViewById(R.id.profile_followed_num);
		profileAddr = (TextView) findViewById(R.id.profile_address);
		profileSign = (TextView) findViewById(R.id.profile_whats_new);
		
		momentImage1 = (ImageView) findViewById(R.id.profile_newest_sp_image1);
		momentImage2 = (ImageView) findViewById(R.id.profile_newest_sp_image2);
		momentImage3 = (ImageView) findViewById(R.id.profile_newest_sp_image3);
		
		follow = (Button) findViewById(R.id.profile_follow);
		follow.setOnClickListener(this);
		// 如果已关注该用户，不允许再关注
		if (Operator.isMyFriend(userId)) {
			follow.setEnabled(false);
			follow.setText(getString(R.string.btn_followed));
		}
		
		findViewById(R.id.profile_send_msg).setOnClickListener(this);
		findViewById(R.id.profile_dynamic).setOnClickListener(this);

	}
	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		if ("findUserInfoByUserPid".equals(action)) {
			// If the request fails, the views keep their layout defaults and userInfo stays null,
			// so later clicks that need it are ignored.
			if (Result.CODE_SUCCESS.equals(result.resultCode)) {
				userInfo = result.data1;
				
				Utils.setNetImage(this, userInfo.getString("headImg"), profileImage);
				profileNickName.setText(userInfo.getString("userName"));
				
				if ("男".equals(userInfo.getString("userSex"))) {
					profileGender.setImageResource(R.drawable.tag_gender_male);
				} else if ("女".equals(userInfo.getString("userSex"))) {
					profileGender.setImageResource(R.drawable.tag_gender_female);
				} else {
					// Any value other than the two known ones hides the gender icon instead of
					// showing a default.
					profileGender.setVisibility(View.GONE);
				}
				
				// The badge shows only for a certified user ("1", as MineFragment reads it).
				if (!"1".equals(userInfo.getString("authentication"))) {
					profileVip.setVisibility(View.GONE);
				} else {
					profileVip.setImageResource(R.drawable.mine_vip);
				}
				
				profileNumber.setText(userInfo.getString("userId"));
				profileNick.setText(userInfo.getString("statusType"));
				profileSpCount.setText(userInfo.getString("spCount"));
				profileDealCount.setText(userInfo.getString("transactionCount"));
				profileFollowedCount.setText(userInfo.getString("fansCount"));
				profileAddr.setText(userInfo.getString("userCity"));
				profileSign.setText(userInfo.getString("profile_whats_new"));
				profileSign.setText(userInfo.getString("userSignature"));
				
			}
		} else if ("registerFans".equals(action)) {
			// Only success changes the button; after a failed request it stays enabled so the user
			// can try again.
			if (result.resultCode.equals(Result.CODE_SUCCESS)) {
				follow.setEnabled(false);
				follow.setText(getString(R.string.btn_followed));

				ContentValues cv = new ContentValues();
				// Saves the followed user's id, name and avatar through Operator so the local
				// contact list matches the server.
				cv.put("targetUserId", userInfo.getString("id"));
				cv.put("targetUserName", userInfo.getString("userName"));
				cv.put("targetUserHeadImg", userInfo.getString("headImg"));
				Operator.addContactPerson(cv);
			}
		} else if ("delFans".equals(action)) {
			if (result.resultCode.equals(Result.CODE_SUCCESS)) {
				follow.setEnabled(true);
				follow.setText(getString(R.string.btn_follow));
				// Mirrors the registerFans branch: the button is re-enabled and the contact is
				// removed from the local list by the profile's "id".
				Operator.deleteContactPerson(userInfo.getString("id"));
			}
		} else if ("findDynamicInfoByUserPid".equals(action)) {
			if (Result.CODE_SUCCESS.equals(result.resultCode)) {
				// Only the first returned row is used, and its auctionImg is a comma-separated
				// list. For "a,b", rows has length 2, so the first two image views load "a156_156"
				// and "b156_156" and the third is left as it was.
				String[] rows = result.data.get(0).getString("auctionImg").split(",");
				Utils.setNetImage(this, rows[0]+"156_156", momentImage1);
				if (rows.length > 1) {
					Utils.setNetImage(this, rows[1]+"156_156", momentImage2);
				}
				if (rows.length > 2) {
					Utils.setNetImage(this, rows[2]+"156_156", momentImage3);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.title_right_image:
			// The menu has a single entry, so menuSelected does not look at the index.
			// 取消关注、发消息、关注要用到 userInfo，资料回来之前不响应
			if (userInfo != null) {
				this.showMenu(v, new String[] { getString(R.string.toast_delete_friend) });
			}
			break;
		case R.id.profile_dynamic:
			// Opens even before the profile loads, because it needs only the userId extra.
			Intent it = new Intent(this,DynamicMainActivity.class);
			it.putExtra("userId", userId);
			startActivity(it);
			break;
		case R.id.profile_send_msg:
			if (userInfo != null) {
				checkLogin("toChat");
			}
			break;
		case R.id.profile_follow:
			if (userInfo != null) {
				checkLogin("addFollow");
			}
			break;
		}
	}
	
	@Override
	public void onLogined(boolean ret, String tag) {
		if(ret){
			if("addFollow".equals(tag)){
				// Sends the logged-in user's pid from UserInfoVo as the follower and the userId
				// extra as the target.
				String params = "?userId=" + UserInfoVo.getInstance(this).userPid + "&targetUserId=" + userId;
				new MyAsyncTask(this, "registerFans").execute(params);
			}else if("toChat".equals(tag)) {					
				// userInfo is not null here, because onClick only requests "toChat" after checking
				// it.
				Intent intent = new Intent(this, WeidaoChatActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putString("userId", userId);
				bundle.putString("userName", userInfo.getString("userName"));
				bundle.putString("userIcon", userInfo.getString("headImg"));
				intent.putExtras(bundle);
				
				startActivity(intent);
			}
		}
	}
	
	@Override
	protected void menuSelected(View view, int index) {
		// Builds a confirm dialog whose OK button sends delFans and whose cancel button does
		// nothing. The result is handled in the delFans branch of onPostExecute.
		CustomDialog dialog = new CustomDialog(this);
		dialog.setInitializer(new CustomDialog.Initializer() {

			public void init(AlertDialog alertDialog, View view) {
				alertDialog.setMessage(getString(R.string.notice_delete_friend));
			}
		});
		dialog.setOKProcessor(new CustomDialog.OKProcessor() {

			public void process(AlertDialog alertDialog, View view) {
				// 删除关注
				String params = "?userId=" + UserInfoVo.getInstance(ProfileDetail.this).userPid + "&targetUserId=" + userInfo.getString("id");
				new MyAsyncTask(ProfileDetail.this, "delFans").execute(params);
			}
		});
		dialog.setCancelProcessor(new CustomDialog.CancelProcessor() {

			public void cancel(AlertDialog alertDialog, View view) {
			}
		});
		dialog.show(getString(R.string.notice_title));
		// The base handler runs after the dialog has been shown.
		super.menuSelected(view, index);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.i("---onNewIntent---");
		super.onNewIntent(intent);
		// A new intent with isExit set to true closes this screen. Any other new intent gets only
		// the base handling.
		if(intent.getBooleanExtra("isExit", false)){
			finish();
		}
	}
}
