/*
 * Builds auction session rows straight into a LinearLayout and recreates every child view whenever
 * the data changes. Each row shows either a strip of square thumbnails from the comma-separated
 * spImg list or one wide banner from spPropagandaImg. Below that come the name, watcher count,
 * owner and a status line. A running session gets a TimerTask on the shared Timer that updates its
 * elapsed time every second. Clicks on every tagged view go to onClick, which finds the row from
 * its Integer position tag and opens session details, the owner's profile or shop page, or a
 * ShareSDK share sheet.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.eldetix.MainActivity;
import com.eldetix.R;
import com.eldetix.dating.ProfileDetail;
import com.eldetix.dating.SessionDetail;
import com.eldetix.faxian.ShopInfoActivity;
import cn.sharesdk.onekeyshare.OnekeyShare;
import com.eldetix.util.MyRow;
import com.eldetix.util.MyData;
import com.eldetix.util.Log;
import com.eldetix.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class LobbyAdapter implements View.OnClickListener{

	private MyData mData;
	private Context mContext;
	private LinearLayout mWrapper;
	private static final float mLength=60;
	/** 进行中专场的计时器，每次重建行时换一个 */
	private Timer mTimer=new Timer();
	
	
	public LobbyAdapter(Context c,LinearLayout w){
		mContext=c;
		mWrapper=w;
		mData=new MyData();
	}
	
	/**
	 * Replaces the held set and rebuilds every row.
	 */
	public void setData(MyData data){
		mData.clear();
		mData=data;
		notifyDatasetChanged();
	}
	
	/**
	 * Appends to the held set, then rebuilds all rows, not only the new ones, which also restarts
	 * every running session's timer.
	 */
	public void addData(MyData data){
		mData.addAll(data);
		notifyDatasetChanged();
	}
	
	private void notifyDatasetChanged(){
		// 旧行的计时任务随旧行一起停掉
		mTimer.cancel();
		// A cancelled Timer cannot schedule new tasks and throws IllegalStateException, so a fresh
		// Timer is needed before rows are rebuilt.
		mTimer=new Timer();
		mWrapper.removeAllViews();
		// Each row's index becomes the tag on its clickable views, so the tags stay in step with
		// mData because every change goes through this rebuild.
		for(int i=0;i<mData.size();i++){
			MyRow dr=mData.get(i);
			Log.e(dr.getString("spId"));
			mWrapper.addView(getView(dr,i));
		}
	}
	
	private View getView (MyRow d,int position){
		
		String singleImageAddr=d.getString("spPropagandaImg");
		
		View view=null;
		
		LayoutInflater inflater=LayoutInflater.from(mContext);		
		
		// Thumbnail edge and banner height in pixels. For example, a 1080-pixel screen gives (1080
		// − 10) / 3.6 = 297.2, which is truncated to 297.
		int mImageLength=(int) ((Utils.getScreenWidth(mContext)-10)/3.6);
		
		// An empty spPropagandaImg picks the multi-image strip; any other value is treated as a
		// single banner address.
		if("".equals(singleImageAddr)){
									
			view=inflater.inflate(R.layout.lobby_scroll, null);		
			
			LinearLayout imageWrapper=(LinearLayout)view.findViewById(R.id.id_lobby_image_wrapper);						
			
			String[]  mAddrs=d.getString("spImg").split(",");
			
			for(String s:mAddrs){
				ImageView iv=new ImageView(mContext);						
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(mImageLength,mImageLength);
				// Right margin of 1dp, converted to pixels for the current screen density.
				params.setMargins(0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,mContext.getResources().getDisplayMetrics()), 0);
				iv.setLayoutParams(params);
				// The suffix 156_156 is appended directly to each address.
				Utils.setNetImage(mContext, s+"156_156", iv);
				imageWrapper.addView(iv);
				// The whole strip carries the position tag and the listener; the single images
				// inside it do not.
				imageWrapper.setTag(position);
				imageWrapper.setOnClickListener(this);
			}
		}else{
			/*
			 * 单图
			 */
			view=inflater.inflate(R.layout.lobby_image, null);
			ImageView iv=(ImageView)view.findViewById(R.id.id_lobby_sp_image);
			// The banner spans the screen width minus 10 pixels and shares its height with the
			// thumbnail edge.
			int mImageWidth=Utils.getScreenWidth(mContext)-10;
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(mImageWidth, mImageLength);
			iv.setLayoutParams(params);
			Utils.setNetImage(mContext, singleImageAddr, iv);
			iv.setTag(position);
			iv.setOnClickListener(this);
		}
		
		TextView spName=(TextView)view.findViewById(R.id.id_lobby_sp_name);
		TextView looker=(TextView)view.findViewById(R.id.id_lobby_overlook);
		ImageView spImage=(ImageView)view.findViewById(R.id.id_lobby_user_image);
		TextView spUserName=(TextView)view.findViewById(R.id.id_looby_user_name);
		TextView endTime=(TextView)view.findViewById(R.id.id_lobby_end_time);
		ImageView share=(ImageView)view.findViewById(R.id.id_lobby_share);
		LinearLayout personal=(LinearLayout)view.findViewById(R.id.id_lobby_personal);
		LinearLayout spInfo=(LinearLayout)view.findViewById(R.id.id_lobby_sp_info);
		
		spName.setText(d.getString("spName"));
		looker.setText(d.getString("onLookerCount")+"人围观");
		
		// spStatus 1 shows a live elapsed-time counter, 2 shows 已结束, and any other value shows the
		// auctionStartTime text followed by 开拍.
		if(1==d.getInt("spStatus")){
			endTime.setTextColor(mContext.getResources().getColor(R.color.red_53));
			int start = Utils.getIntSeconds(d.getString("lodAuctionStartTime"));
			int currentTime=Utils.getIntSeconds(d.getString("currentTime"));
			// A running session gets a task that ticks each second from the elapsed seconds
			// (current minus start); the next rebuild cancels it with the timer.
			mTimer.schedule(new UpdateTimerTask(endTime,currentTime-start),0, 1000);
		}else if(2==d.getInt("spStatus")){
			endTime.setTextColor(mContext.getResources().getColor(R.color.gray_61));
			endTime.setText("已结束");
		}else{
			endTime.setTextColor(mContext.getResources().getColor(R.color.text_orange));
			endTime.setText(d.getString("auctionStartTime")+"开拍");
		}
		
		// userType 0 shows the user's name and head image; any other value shows the shop's name
		// and logo.
		if(d.getInt("userType")==0){
			spUserName.setText(d.getString("userName"));
			Utils.setNetImage(mContext, d.getString("userHeadImg"), spImage);
		}else{
			spUserName.setText(d.getString("shopName"));
			Utils.setNetImage(mContext, d.getString("shopLogo"), spImage);
		}
		
		personal.setTag(position);
		spInfo.setTag(position);
		
		spInfo.setOnClickListener(this);
		personal.setOnClickListener(this);
		
		share.setTag(position);
		share.setOnClickListener(this);
		
		return view;
	}
	
  
	@Override
	public void onClick(View v) {
		
		// Every view given this listener also received an Integer position tag in getView, so the
		// cast holds for those views.
		int position=(Integer)v.getTag();
		MyRow entity=mData.get(position);
		Intent intent;
		
		switch (v.getId()) {
			
			// The thumbnail strip, the info block and the banner all open the same session detail
			// screen, keyed by spId.
			case R.id.id_lobby_image_wrapper:
			case R.id.id_lobby_sp_info:
			case R.id.id_lobby_sp_image:
				//spInfo and spImage jump to SessionDetail
				//拍场ID
				intent = new Intent(mContext,SessionDetail.class);
				intent.putExtra("spId", entity.getString("spId"));
				mContext.startActivity(intent);
				break;
				
			case R.id.id_lobby_personal:
				//userType=0. User; or Shop
				if(entity.getInt("userType")==0){
					intent=new Intent(mContext, ProfileDetail.class);
					intent.putExtra("userId", entity.getString("userId"));
				}else{
					intent=new Intent(mContext,ShopInfoActivity.class);
					intent.putExtra("shopId", entity.getString("shopId"));
				}
				mContext.startActivity(intent);
				break;
				
			case R.id.id_lobby_share:
				//分享
				String imageAddress=entity.getString("spImg").split(",")[0];
				String spId=entity.getString("spId");
				String spName=entity.getString("spName");
				String spIntroduction=entity.getString("spIntroduce");
				// 初始化ShareSDK
				ShareSDK.initSDK(mContext);
				OnekeyShare oks = new OnekeyShare();
				//关闭sso授权
				oks.disableSSOWhenAuthorize();
				// 标题
				oks.setTitle(spName);
				// 分享文本
				oks.setText(spIntroduction+"http://m.auction-share.example/bcdp/share/findSpInfoBySpId.do?spId="+spId);
				// 图片的网络路径
				oks.setImageUrl(imageAddress+"202_202");
				// The same share address, built from spId, is used for the link, the site link and
				// the title link.
				oks.setUrl("http://m.auction-share.example/bcdp/share/findSpInfoBySpId.do?spId="+spId);
				oks.setSiteUrl("http://m.auction-share.example/bcdp/share/findSpInfoBySpId.do?spId="+spId);
				oks.setTitleUrl("http://m.auction-share.example/bcdp/share/findSpInfoBySpId.do?spId="+spId);
				oks.setSite("示例拍卖");
				oks.show(mContext);
				break;
			default:
				break;
		}
		
	}
	
	
	/**
	 * Timer that shows how long a running session has lasted
	 */
	public class UpdateTimerTask extends TimerTask{

		private View mView;
		private long mTime=-1;
		
		public UpdateTimerTask(View v,int time){
			this.mView=v;
			this.mTime=time;
		}
		
		/**
		 * Timer tasks run on the Timer's background thread, so the TextView update is posted to
		 * the UI thread. This needs mContext to be a MainActivity; any other context throws
		 * ClassCastException.
		 */
		@Override
		public void run() {
			((MainActivity)mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The count is incremented before it is shown, so the first tick, which runs
					// at once with delay 0, already shows the starting count plus 1. For example,
					// a start value of 59 first shows 01分00秒.
					mTime++;
					((TextView)mView).setText(long2String(mTime));

				}
			});
		}
		
		/**
		 * Splits a count of seconds into hours, minutes and seconds. Hours are left out when they
		 * are zero, and minutes and seconds are padded to two digits. For example, 3725 gives
		 * 已持续：1小时02分05秒 and 65 gives 已持续：01分05秒.
		 */
		private String long2String(long time){
			int mHour=(int)(time/3600);
			int mMinute=(int)(time%3600/60);
			int mSecond=(int)(time%60);
			String hours=mHour==0?"":mHour+"小时";
			String minute=null;
			String second=null;
			if(mMinute>9){
				minute=String.valueOf(mMinute);
			}else{
				minute="0"+mMinute;
			}
			if(mSecond>9){
				second=String.valueOf(mSecond);
			}else{
				second="0"+mSecond;
			}
			return "已持续："+hours+minute+"分"+second+"秒";
		}
		
	}

}
