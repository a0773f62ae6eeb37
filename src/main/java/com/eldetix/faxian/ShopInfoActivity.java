/*
 * Shows a shop page and handles following, sharing and chatting with its owner. onCreate requests
 * the shop info and up to 1000 auctions at once, and onPostExecute routes each result by action
 * name. A successful shop load fills the header and the grid, then looks up the owner's profile.
 * Whether or not the load succeeds, it then checks whether the user already follows the shop.
 * Follow and unfollow adjust the local fan count and fetch the profile again; that result adds or
 * removes the owner as a chat contact, depending on the unfollowed flag.
 */
package com.eldetix.faxian;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.WeidaoChatActivity;
import com.eldetix.adapter.ShopAuctionListAdapter;
import com.eldetix.data.Operator;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;
import com.eldetix.view.NoneScrollGridView;

public class ShopInfoActivity extends BaseBizActivity implements View.OnClickListener{
	private String shopId = null;
	private TextView middleText;
	private TextView rightText;
	private ImageView followActionButton ;
	private ShopAuctionListAdapter adapter = null;
	/**
	 * Filled only by a successful shop load; otherwise the follow-state query sends "null".
	 */
	private String targetUserId = null;
	private String userId = null;
	private MyRow row = null;
	/**
	 * Holds the same owner id as targetUserId and is used for follow, unfollow and chat.
	 */
	private String shop_userId = null;
	private MyRow weidaoInfo;	
	/**
	 * The fan count shown on screen, parsed from activitiesCount and then changed locally by one
	 * on each follow or unfollow.
	 */
	private int count = 0;
	/**
	 * Set to 1 by a successful delFans so that the next profile result deletes the contact instead
	 * of adding it, then set back to 0.
	 */
	private int unfollowed = 0;
	/**
	 * The first profile result, from the shop load, only checks whether the shop belongs to the
	 * current user; later results update the chat contacts.
	 */
	private boolean firstLoad = true;
	private ImageView img_user;
	private ImageView img_bg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_info);
		shopId = getIntent().getStringExtra("shopId");
		// Read once here, so a login after this point does not reach the follow-state query, which
		// uses this field.
		userId = UserInfoVo.getInstance(this).userPid;
		initializeViews();
		// A page size of 1000 brings back the shop's auctions in a single page.
		String params = "?shopId="+shopId+"&page=1&pageSize=1000";
		new MyAsyncTask(this, "findShopInfoAndAuctionByshopId").execute(params);
	}
	
	/**
	 * 页面UI控件初始化
	 */
	private void initializeViews(){
		followActionButton = (ImageView) findViewById(R.id.store_concert);
		middleText = (TextView) findViewById(R.id.title_middle_text);
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		rightText = (TextView) findViewById(R.id.title_right_text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("分享");
		rightText.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.icon_more),null);
		rightText.setTextSize(16);
		rightText.setTextColor(Color.parseColor("#999999"));
		rightText.setOnClickListener(this);
		
		leftImage.setImageResource(R.drawable.icon_back);
		img_user=(ImageView) findViewById(R.id.store_user_image);
		img_bg=(ImageView) findViewById(R.id.img_bg);
		leftImage.setOnClickListener(this);
		findViewById(R.id.store_concert).setOnClickListener(this);
		NoneScrollGridView auctionList = (NoneScrollGridView) findViewById(R.id.store_auction_list);
		auctionList.setFocusable(false);
		adapter = new ShopAuctionListAdapter(this,R.layout.item_shop_list,new MyData());
		auctionList.setAdapter(adapter);
	}
	
	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		String code = result.resultCode;
		if(action.equals("findShopInfoAndAuctionByshopId")){
			if(code.equals(Result.CODE_SUCCESS)){
				row = result.data1;
				shop_userId =row.getString("userId");
				Utils.setNetImage(this,row.getString("shopImg"),img_bg);
				//若背景为空
				if (result.data1.get("shopImg") == null) {
					img_bg.setImageResource(R.drawable.bg_store);
				} else {
					Utils.setNetImage(this,row.getString("shopImg"),img_bg);
				}
				
				middleText.setText(""+row.getString("shopName"));
				Utils.setNetImage(this,row.getString("shopLogo"),img_user);
				Utils.setEText(this, "shop_name", row.getString("shopName"));
				Utils.setEText(this, "shop_user_name",row.getString("shopIntroduction") );
				Utils.setEText(this, "session_num", row.getString("specialCount"));
				Utils.setEText(this, "deal_num", row.getString("transactionCount"));
				Utils.setEText(this, "fans_num", row.getString("activitiesCount"));
				// Throws NumberFormatException if activitiesCount is missing or not a whole
				// number.
				count = Integer.parseInt(row.getString("activitiesCount"));
				Utils.setEText(this,"auction_count",getString(R.string.total_aunctions, (String)result.resultKey));
				targetUserId = row.getString("userId");
				adapter.addData(result.data);
				//判断是否是双数,是单数的话加一空
				if(result.data.size()%2 == 1){
					Log.i("111"," 为单数的----------------");
					MyData data = new MyData();
					data.add(new MyRow(){
						{
							put("auctionName","");
							put("id","");
							put("img1","");
							put("price","");
							put("sequence","");
						}
					});
					adapter.addData(data);
				}
				// The owner's profile is needed for the chat screen and for contact changes; this
				// first result arrives while firstLoad is still true.
				new MyAsyncTask(this, "findUserInfoByUserPid",false).execute("?userPid="+row.getString("userId"));
			}
			// Runs even when the shop load failed, with whatever user ids are set at that point.
			String par = "?userId="+userId+"&targetUserId="+targetUserId;
			new MyAsyncTask(this, "fandFansByUserIdAndTargetUserId",false).execute(par);
		}else if("registerFans".equals(action)){
			if(Result.CODE_SUCCESS.equals(result.resultCode)){
				// The count goes up before it is shown, for example 10 becomes 11.
				Utils.setEText(this, "fans_num", ""+(++count));
				followActionButton.setImageResource(R.drawable.icon_concerted);
                new MyAsyncTask(this, "findUserInfoByUserPid",false).execute("?userPid="+row.getString("userId"));
			}else{
				Utils.shortToast(this, "已关注该商铺");
			}
		}else if("fandFansByUserIdAndTargetUserId".equals(action)){
			// A successful lookup shows the icon_concert image; any other result shows
			// icon_concerted.
			if(Result.CODE_SUCCESS.equals(result.resultCode)){
				followActionButton.setImageResource(R.drawable.icon_concert);
			}else{
				followActionButton.setImageResource(R.drawable.icon_concerted);
			}
		}else if("delFans".equals(action)){
			if(Result.CODE_SUCCESS.equals(result.resultCode)){
				Utils.shortToast(this, result.resultMsg);
				Utils.setEText(this, "fans_num", ""+(--count));
				followActionButton.setImageResource(R.drawable.icon_concert);
				unfollowed=1;
				new MyAsyncTask(this, "findUserInfoByUserPid").execute("?userPid="+row.getString("userId"));
			}
		}else if("findUserInfoByUserPid".equals(action)){
			if(Result.CODE_SUCCESS.equals(result.resultCode)){
				weidaoInfo = result.data1;
				//进入微道联系人
				if(firstLoad){
					// The profile row must contain an "id" value, or the equals call throws a
					// NullPointerException.
					if(weidaoInfo.get("id").equals(UserInfoVo.getInstance(this).userPid)){
						findViewById(R.id.consult).setClickable(false);
					}
					
				}else{
					// unfollowed is 0 when this result follows a registerFans, so the owner is
					// added as a contact.
					if(unfollowed == 0){
						ContentValues cv = new ContentValues();
						cv.put("targetUserId", weidaoInfo.getString("id"));
						cv.put("targetUserName", weidaoInfo.getString("userName"));
						cv.put("targetUserHeadImg", weidaoInfo.getString("headImg"));
						Operator.addContactPerson(cv);
					}else if(unfollowed == 1){
						Operator.deleteContactPerson(weidaoInfo.getString("id"));
						unfollowed = 0;
					}
				}
				firstLoad=false;
			}
		}
	}
	@Override
	protected void menuSelected(View view, int index) {
		super.menuSelected(view, index);
		switch(index){
		case 0:
			String params = "?targetUserId="+shop_userId+"&userId="+UserInfoVo.getInstance(this).userPid;
			new MyAsyncTask(this, "delFans",false).execute(params);
			break;
		case 1:
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize(); 
			// Needs row from a successful shop load, or getString throws a NullPointerException.
			oks.setTitle(row.getString("shopName"));
			oks.setText(row.getString("shopIntroduction") +"http://m.shop.example/app/share/findShopByShopId.do?shopId="+shopId);
			oks.setImageUrl(row.getString("shopLogo"));
			oks.setTitleUrl("http://m.shop.example/app/share/findShopByShopId.do?shopId="+shopId);
			oks.setUrl("http://m.shop.example/app/share/findShopByShopId.do?shopId="+shopId);
			oks.setSite("示例应用");
			oks.setSiteUrl("http://sharesdk.cn");
		        // 启动分享GUI
			oks.show(this);
			break;
		case 2:
			Intent intent = new Intent(this,ShopDetailActivity.class);
			Bundle bundle = new Bundle();
			// ShopDetailActivity reads this row back as a HashMap of strings under the same
			// "shopData" key.
			bundle.putSerializable("shopData", row);
			intent.putExtras(bundle);
			startActivity(intent);
			//查看店铺信息
			break;
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.title_left_image:
			finish();
			break;
		case R.id.title_right_text:
			// Each tag passed to checkLogin comes back in onLogined, which picks the action to
			// run.
			checkLogin("rightTitle");
			break;
		case R.id.store_concert:
			checkLogin("store_concert");
			break;
		//微道，在线联系
		case R.id.consult:
			checkLogin("consult");
			break;
		}
	}
	@Override
	public void onLogined(boolean ret, String tag) {
		super.onLogined(ret, tag);
		if(tag.equals("store_concert")){
			if(ret){
				String params = "?targetUserId="+shop_userId+"&userId="+UserInfoVo.getInstance(this).userPid;
				new MyAsyncTask(this, "registerFans",false).execute(params);
			}
		}else if(tag.equals("consult")){
			if(ret){
				Intent intent = new Intent(this,WeidaoChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId", shop_userId);
				// weidaoInfo is set only after the owner's profile has loaded; before that, this
				// line throws a NullPointerException.
				bundle.putString("userName", weidaoInfo.getString("userName"));
				bundle.putString("userIcon", weidaoInfo.getString("headImg"));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}else if(tag.equals("rightTitle")){
			if(ret){
				String[] menus = getResources().getStringArray(R.array.faxian_menu);
				showMenu(rightText, menus);
			}
		}
	}
}
