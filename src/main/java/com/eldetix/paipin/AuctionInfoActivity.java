/*
 * Shows one auction item, chosen by the "auctionId" intent extra, and handles favourite, reminder,
 * live-room and share actions on it. onCreate requests findAuctionInfo and, when a user id is
 * known, fandConllectInfo. Every reply returns through onPostExecute keyed by action name, which
 * fills the image pager, indicator dots, texts and status button. Actions that need a user go
 * through checkLogin with a tag, and onLogined turns that tag into the matching request. spId and
 * userId are set only by a successful findAuctionInfo, so the live-room and profile actions rely
 * on it having arrived first.
 */
package com.eldetix.paipin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.eldetix.BaseBizActivity;
import com.eldetix.LiveRoomActivity;
import com.eldetix.R;
import com.eldetix.adapter.ViewPagerAdapter;
import com.eldetix.dating.ProfileDetail;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.Log;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AuctionInfoActivity extends BaseBizActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	
	private ImageView back = null;
	private ImageView render = null;
	public CheckBox save = null;
	private ViewPager auction = null;
	private ImageView userImage = null;
	private TextView userName;
	public ImageView contact = null;
	private Button aucting = null;
	private TextView auctionName = null;
	private TextView title = null;
	private TextView maketPrice = null;
	public TextView contactUser = null;
	private TextView introduce = null;
	private String auctionId = null;
	private List<View> listViews = null;
	private ViewPagerAdapter adapter = null;
	private LinearLayout mLinearLayout= null;
	private String share_img;
	private String share_auctionName;
	private String share_auctionDesc;
	private String collectUserId = null;
	private String userId = null;
	/**
	 * Number of pager images, kept so each image's click handler can rebuild the full URL list.
	 */
	private int count = 0;
	/**
	 * True once the item is known to be a favourite, so checking the box in code does not send
	 * another registration.
	 */
	private boolean checkedStatus = false;
	private String spId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auction_info);
		
		auctionId = getIntent().getStringExtra("auctionId");
		collectUserId = UserInfoVo.getInstance(this).userPid;
		
		initializeViews();
		
		String params = "?auctionId=" + auctionId;
		new MyAsyncTask(this, "findAuctionInfo").execute(params);
		
		if(!TextUtils.isEmpty(collectUserId)){
			String args = "?collectUserPid=" + collectUserId + "&collectId=" + auctionId;
			// Run without the waiting dialog, so only error codes produce a toast for this lookup.
			new MyAsyncTask(this, "fandConllectInfo",false).execute(args);
		}
	}
	
	private void initializeViews(){
		back = (ImageView) findViewById(R.id.title_left_image);
		title = (TextView) findViewById(R.id.title_middle_text);
		render = (ImageView) findViewById(R.id.paipin_render);
		save = (CheckBox) findViewById(R.id.paipin_save);
		userImage = (ImageView) findViewById(R.id.user_icon);
		auction = (ViewPager) findViewById(R.id.paipin_image);
		mLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_indicator);
		aucting = (Button) findViewById(R.id.paipin_aucting);
		auctionName = (TextView) findViewById(R.id.auction_name);
		maketPrice = (TextView) findViewById(R.id.auction_start_price);
		userName = (TextView) findViewById(R.id.user_name);
		introduce = (TextView) findViewById(R.id.auction_description_user);
		LinearLayout userPreview = (LinearLayout) findViewById(R.id.user_info_layout);
				
		title.setText("拍品详情");
		back.setImageResource(R.drawable.icon_back);
		back.setOnClickListener(this);
		render.setOnClickListener(this);
		save.setOnCheckedChangeListener(this);
		userPreview.setOnClickListener(this);
		
		DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The pager container's height is set to the screen width to make it square, for example
        // 1080 px wide gives 1080 px tall; the cast requires its parent to be a LinearLayout.
        int windowsWidth = metric.widthPixels;
        RelativeLayout production_factory = (RelativeLayout) findViewById(R.id.rel_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) production_factory.getLayoutParams();
        params.height = windowsWidth;
        
        production_factory.setLayoutParams(params);
        
	}
	
	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		
		String code = result.resultCode;
		
		if(action.equals("findAuctionInfo")){
			if(code.equals(Result.CODE_SUCCESS)){
				spId = result.data1.getString("spId");
				
				userId = result.data2.getString("id");
				listViews = new ArrayList<View>();
				String[] imgUrls;
				// A non-numeric imgCount throws NumberFormatException, which MyAsyncTask's catch
				// prints, leaving the rest of the screen unfilled.
				int img_count = Integer.parseInt(result.data1.getString("imgCount"));
				imgUrls = new String[img_count];
				
				for (int i = 0; i < imgUrls.length; i++) {
					// Image URLs are derived from img1 plus "img" and the index, so base B with
					// imgCount 3 gives Bimg0, Bimg1 and Bimg2.
					imgUrls[i] = result.data1.getString("img1") + "img" + i;
				}
				
				// The share image is the first derived URL, the same as page 0.
				share_img = result.data1.getString("img1") + "img" + 0;
				share_auctionName = result.data1.getString("auctionName");
				share_auctionDesc = result.data1.getString("auctionDesc");
				
				count = imgUrls.length;
				for (int i = 0; i < imgUrls.length; i++) {
					// The index is captured per view so the viewer opens at the tapped image.
					final int position = i;
					ImageView iv = new ImageView(this);
					iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT 
							,LinearLayout.LayoutParams.MATCH_PARENT));
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					Utils.setNetImage(this, imgUrls[i] , iv);
					listViews.add(iv);
				
					iv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(AuctionInfoActivity.this,AuctionImageActivity.class);
							// The URL list is rebuilt at click time with the same rule as imgUrls.
							String str = result.data1.getString("img1");
							String[] urls = new String[count];
							for (int i = 0; i < count; i++) {
								urls[i] = str + "img" + i;
							}
							
							intent.putExtra("image_urls",urls);
							intent.putExtra("image_index",position);
							startActivity(intent);
						}
					});
				}
				
				adapter = new ViewPagerAdapter(listViews);
				
				auction.setAdapter(adapter);
				
				
				for (int i = 0; i < listViews.size(); i++) {
					ImageView imageView = new ImageView(this);
					// The first dot starts selected to match the pager's initial page 0.
					if(i==0){
						imageView.setImageResource(R.drawable.tag_indicator_selected);
					}else{
						imageView.setImageResource(R.drawable.tag_indicator_normal);
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(5, 0, 5, 0);
					imageView.setLayoutParams(params);
					// Dots are appended to the layout, so a second successful load adds a
					// second set.
					mLinearLayout.addView(imageView);
				}
				
				getString(R.string.add_auction);
				auctionName.setText(result.data1.getString("auctionName"));
				maketPrice.setText(getString(R.string.paipin_market_price,result.data1.getString("price")));
				introduce.setText("[宝贝描述]" + result.data1.getString("auctionDesc"));
				Utils.setNetImage(this, result.data2.getString("headImg"), userImage);
				userName.setText(result.data2.getString("userName"));
				
				StringBuffer buffer = new StringBuffer();
				// Up to three rows are read, as many as the server sent.
				if(result.data != null && result.data.size() > 0){
					buffer.append(result.data.get(0).getString("attributeName") + ":" + result.data.get(0).getString("attributeValue"));
					if(result.data.size() > 1){
						buffer.append(result.data.get(1).getString("attributeName") + ":" + result.data.get(1).getString("attributeValue"));
					}
					if(result.data.size() > 2){
						buffer.append(result.data.get(2).getString("attributeName") + ":" + result.data.get(2).getString("attributeValue"));
					}
				}
				
				String auctionStatus = result.data1.getString("auctionStatus");
				
				String date = result.data1.getString("auctionStartTime");
				if(!TextUtils.isEmpty(date)){
					// A value shaped "yyyy-MM-dd HH:mm:ss" becomes "MM月dd日 HH:mm": substring drops
					// the year prefix and the ":ss" suffix before the separators are replaced; a
					// string shorter than eight characters throws.
					date = date.substring(5, date.length() -3).replace("-", "月").replace(" ", "日 ");
				}
				
				// Status 2 invites entry to the live auction, 1 shows the start time, 3 marks it
				// unsold, and 4 marks it sold; any other value leaves the button as laid out.
				if("2".equals(auctionStatus)){
					aucting.setBackgroundResource(R.drawable.shape_rc_button_line);
					aucting.setText("进入拍卖会场");
				}else if("1".equals(auctionStatus)){
					aucting.setBackgroundResource(R.drawable.shape_rc_orange);
					aucting.setText(date);
				}else if("3".equals(auctionStatus)){
					aucting.setBackgroundResource(R.drawable.shape_rc_gray);
					aucting.setText("已流拍");
				}else if("4".equals(auctionStatus)){
					aucting.setBackgroundResource(R.drawable.shape_rc_button_line);
					aucting.setText("已成交");
				}
				
				// When opened with a "from" extra, the button is greyed and gets no tag or
				// listener, so taps do nothing.
				if(!TextUtils.isEmpty(getIntent().getStringExtra("from"))){
					aucting.setClickable(false);
					aucting.setBackgroundResource(R.drawable.shape_rc_gray);
				}else{
					// The tag carries the status so onClick can choose reminder (1) or live room
					// (2).
					aucting.setTag(auctionStatus);
					aucting.setOnClickListener(this);
				}				
				
				auction.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					@Override
					public void onPageSelected(int position) {
						for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
							ImageView view = (ImageView) mLinearLayout.getChildAt(i);
							if(i == position){
								view.setImageResource(R.drawable.tag_indicator_selected);
							}else{
								view.setImageResource(R.drawable.tag_indicator_normal);
							}
						}
					}
					
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}
					
					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
			}
		} else if (action.equals("addRemindInfo")) {
			// This request runs with the dialog, so MyAsyncTask already toasts any server message.
			if(code.equals(Result.CODE_SUCCESS)){
			}
		} else if("fandConllectInfo".equals(action)){
			// A success code from this lookup means the item is not collected; any other code
			// marks it as a favourite, and checkedStatus is set first so the checkbox listener
			// skips re-adding.
			if(Result.CODE_SUCCESS.equals(code)){
				save.setChecked(false);
			}else{
				checkedStatus = true;
				save.setChecked(true);
			}
		} else if("joinLiveRoom".equals(action)){
			//直接进直播
			Intent intent = new Intent(this, LiveRoomActivity.class);
			// The live room opens whatever code comes back, using spId from the details load.
			intent.putExtra("spId", spId);
			startActivity(intent);
		} else if("delCollect".equals(action)){
			if(Result.CODE_SUCCESS.equals(code)){
				// Resetting the flag lets a later user check register the favourite again.
				checkedStatus = false;
				save.setChecked(false);
				Utils.shortToast(this, "取消收藏");
			}
		} else if("registerCollectInfo".equals(action)){
			if(Result.CODE_SUCCESS.equals(result.resultCode)){
				save.setChecked(true);
				Utils.shortToast(this, "收藏成功");
			} else {
				// Unchecking here fires onCheckedChanged, which goes through checkLogin with the
				// delete tag.
				save.setChecked(false);
			}
		}
		
	}
	
	@Override
	public void onLogined(boolean ret, String tag) {
		if(ret){
			collectUserId = UserInfoVo.getInstance(this).userPid; // 刚登录时 onCreate 读到的是空
			// The tag must be non-null; any tag not matched below, including "deleteFavourite",
			// sends delCollect.
			if(tag.equals("liveRoom")){
				String params = "?userId="+ UserInfoVo.getInstance(this).userPid + "&spId=" + spId;
				new MyAsyncTask(this, "joinLiveRoom").execute(params);
			} else if("addRemind".equals(tag)){
				String params = "?userId="+ collectUserId + "&spId=" + spId;
				new MyAsyncTask(this, "addRemindInfo",true).execute(params);
			} else if("addFavourite".equals(tag)) {
				String params = "?collectUserPid="+ collectUserId + "&collectId=" + auctionId+"&collectType=1";
				new MyAsyncTask(this, "registerCollectInfo",false).execute(params);
			} else {
				String params = "?collectUserId=" + collectUserId + "&collectId=" + auctionId + "&collectType=1";
				new MyAsyncTask(this, "delCollect",false).execute(params);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.user_info_layout:
			Intent intent = new Intent(this,ProfileDetail.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
			break;
		case R.id.paipin_aucting:
			// The tag is null until details load, and statuses other than 1 and 2 fall through
			// with no action.
			String tag = (String) v.getTag();
			Log.e("tag = " + tag);
			
			if("1".equals(tag)){
				//加入提醒
				checkLogin("addRemind");
			} else if("2".equals(tag)){
				//直接进直播
				checkLogin("liveRoom");			
			} 
			
			break;
		case R.id.paipin_render:
			// Title, description and image come from the last successful details load and are null
			// before it; the shared link carries auctionId.
			ShareSDK.initSDK(this);
	        OnekeyShare oks = new OnekeyShare();
	        oks.disableSSOWhenAuthorize();
	        oks.setTitle(share_auctionName);
	        oks.setText(share_auctionDesc + "http://m.share-host.example/bcdp/share/findAuctionByAuctionId.do?auctionId="+auctionId);
			oks.setImageUrl(share_img);
			oks.setTitleUrl("http://m.share-host.example/bcdp/share/findAuctionByAuctionId.do?auctionId="+auctionId);
	        oks.setUrl("http://m.share-host.example/bcdp/share/findAuctionByAuctionId.do?auctionId="+auctionId);
	        oks.setSiteUrl("http://m.share-host.example/bcdp/share/findAuctionByAuctionId.do?auctionId="+auctionId);
		    oks.setSite("示例拍卖");
	        // 启动分享GUI
	        oks.show(this);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking sends an add only when the item is not already known as a favourite; unchecking
		// always goes through the delete tag.
		if(isChecked){
			if(!checkedStatus)
				checkLogin("addFavourite");
		} else {
			checkLogin("deleteFavourite");
		}
	}
}
