/*
 * Runs a live auction room screen. It reads the room and current lot from the launching intent's
 * "information" map, fills the header, lot panel and chat list, and starts a countdown to the
 * lot's end. Push batches arrive through onMessageReceived, move to the UI thread and are
 * dispatched by messageType in setChatList, which appends chat rows, updates price and leader
 * through updateAuctionInfo, restarts the lot timer, or reloads the panel for the next lot through
 * initUi. Current price, increment and bid count are shared between that push path and the click
 * handlers, which post chat and bids through addChat. Leaving the room unregisters the push
 * listener, stops both timers and reports the exit.
 */
package com.eldetix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldetix.adapter.LiveShowAdapter;
import com.eldetix.dating.ProfileDetail;
import com.eldetix.db.LiveDao;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.faxian.ShopInfoActivity;
import com.eldetix.mqtt.PushService;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.paipin.AuctionInfoActivity;
import com.eldetix.setting.HelperActivity;
import com.eldetix.util.CountDown;
import com.eldetix.util.MyRow;
import com.eldetix.util.MyData;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click, touch, push-message and popup-countdown listener, so all of these
 * callbacks read and write the same fields.
 */
public class LiveshowActivity extends BaseBizActivity implements View.OnClickListener,
		ChatMessageListener, CountDown.CompleteListener, View.OnTouchListener{

	private TextView mCountDownText;
	private ListView mListView;
	private LiveShowAdapter mChatAdapter;
	/**
	 * After any swap the bar holds exactly one of mChildChat or mChildBid; the click handlers
	 * clear it and add one.
	 */
	private LinearLayout mBottomBar;
	private View mChildChat;
	private View mChildBid;
	private InputMethodManager mImm;
	private PopupWindow mPopupWindow;
	private String mLiveRoomAuctionId;
	private CountDown mCountDown;
	private String mLeadUser;
	/**
	 * Bid step taken from the price-strategy tier that holds mCurrentPrice; this default and the
	 * price below are overwritten by updateAuctionInfo during onCreate.
	 */
	private int mIncrement = 100;
	private int mCurrentPrice = 2000;// 当前价
	private String mCurrentLiveId;
	private String mCurrentAuctionId;
	private TimerCounter mCounter;
	/**
	 * Parsed once from the first row's priceStrategy and reused for every later lot and bid
	 * update.
	 */
	private MyData mPriceStrategy;
	private String mCurrentAuctionImage;
	/**
	 * Zero means no bid yet, which lets the current price itself be bid; otherwise a bid must
	 * reach current price plus mIncrement.
	 */
	private int mBidCount;
	private boolean mIsMyself = false;
	private String mLeadUserId;
	private String mShopId;
	private String mUserType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_room);
		MyRow data = getLiveShowInformation();
		// Must run after getLiveShowInformation has set mCurrentLiveId and before initUi, which
		// calls mChatAdapter.setHostName.
		initChatListView();
		// endAuctionTime is passed as millisInFuture, so it is treated as the remaining time in
		// milliseconds; a non-numeric value throws NumberFormatException.
		long endTime = Long.parseLong(data.getString("endAuctionTime"));
		mCounter = new TimerCounter(endTime, 1000);
		// CountDownTimer posts its first tick through a Handler, so updateCountDown runs only
		// after onCreate has assigned mCountDownText below.
		mCounter.start();
		initUi(data);
		PushService.setOnLiveRoomListener(this);
		//如果拍卖的是自己的拍品，就不允许竞拍
		String sellUserId = data.getString("sellUserId");
		// Relies on initUi having set mBottomBar and mChildChat; a seller sees only the chat view.
		mIsMyself = UserInfoVo.getInstance(this).userPid.equals(sellUserId);
		if(mIsMyself){
			mBottomBar.removeAllViews();
			mBottomBar.addView(mChildChat);
		}
		mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mCountDownText = (TextView) findViewById(R.id.live_count_down);
		findViewById(R.id.title_left_image).setOnClickListener(this);
	}

	/**
	 * Copies the "information" extra into a MyRow and records liveRoomId on the way. A missing
	 * extra makes the loop throw.
	 */
	private MyRow getLiveShowInformation() {
		return new MyRow() {
			{
				HashMap<String, String> temp = (HashMap<String, String>) getIntent()
						.getSerializableExtra("information");
				for (Map.Entry<String, String> entry : temp.entrySet()) {
					if ("liveRoomId".equals(entry.getKey())) {
						mCurrentLiveId = entry.getValue();
					}
					put(entry.getKey(), entry.getValue());
				}
			}
		};
	}

	/**
	 * Also called from setChatList on a type "3" push, so each call re-reads the lot ids and image
	 * and inflates a new mChildChat.
	 */
	private void initUi(MyRow data) {
		Utils.setImage(this, "title_left_image", R.drawable.icon_back);
		Utils.setEText(this, "title_middle_text",
				getString(R.string.current_performance,
						data.getString("liveRoomName")));
		TextView rightText = (TextView) findViewById(R.id.title_right_text);
		rightText.setTextColor(getResources().getColor(R.color.text_orange));
		rightText.setText(getString(R.string.right_text_help));
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(this);

		// 待拍
		Utils.setEText(this, "bid_waiting",
				getString(R.string.auction,
						data.getInt("currentAuctionIndex")));
		// 已拍
		Utils.setEText(this, "dealed",
				getString(R.string.auctioned, data.getInt("dealCount")));
		// 共拍
		Utils.setEText(this, "total",
				getString(R.string.all_auctioned, data.getInt("waitAuctionCount")));
		// 当前价
		Utils.setEText(this, "price_current", data.getString("currentPrice"));
		// Overwrites the price_current text set just above with the suggested next bid.
		updateAuctionInfo(data);

		// 拍品名
		Utils.setEText(this, "name", data.getString("auctionName"));
		// 起拍价
		Utils.setEText(this, "start_price",
				getString(R.string.start_price_value, data.getString("startPrice")));
		// 主持人
		String host = "";
		// hostUserType 0 shows the host's user name, any other value the shop name; the same
		// string labels host rows in the adapter.
		if (data.getInt("hostUserType") == 0) {
			host = data.getString("hostUserName");
		} else {
			host = data.getString("hostShopName");
		}
		Utils.setEText(this, "compere", host);
		mChatAdapter.setHostName(host);
		// 照片
		FrameLayout wrapper = (FrameLayout) findViewById(R.id.imageWrapper);
		int width_px = getResources().getDisplayMetrics().widthPixels;
		// Square photo box half the screen wide, e.g. 1080 px gives a 540 by 540 wrapper.
		int width = width_px / 2;
		wrapper.setLayoutParams(new LinearLayout.LayoutParams(width, width));
		ImageView iv = (ImageView) findViewById(R.id.picture);
		ImageView iv_above = (ImageView) findViewById(R.id.picture_on);
		iv_above.setOnClickListener(this);
		// 待拍、已拍、共拍和领先者
		findViewById(R.id.bid_waiting).setOnClickListener(this);
		findViewById(R.id.dealed).setOnClickListener(this);
		findViewById(R.id.total).setOnClickListener(this);
		findViewById(R.id.who_win).setOnClickListener(this);
		mCurrentAuctionImage = data.getString("auctionImgPath");
		// "img0" is appended to the stored path to load the lot's first image.
		Utils.setNetImage(this, mCurrentAuctionImage + "img0", iv);
		// 底部栏的操作
		mBottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
		// On a type "3" reload the bar may hold the chat view, so the bid view found on entry is kept.
		if (mChildBid == null) {
			mChildBid = mBottomBar.findViewById(R.id.layout_bid);
		}
		mChildChat = getLayoutInflater().inflate(R.layout.layout_broadcast_chat,
				null);
		mLiveRoomAuctionId = data.getString("liveRoomAuctionId");
		mCurrentAuctionId = data.getString("currentAuctionId");
	}

	private void initChatListView() {
		mListView = (ListView) findViewById(R.id.chart_list);
		mChatAdapter = new LiveShowAdapter(this, getDataSource(mCurrentLiveId));
		mListView.setAdapter(mChatAdapter);
		mListView.setOnTouchListener(this);
		// Scrolls to the newest row; with an empty history this passes -1.
		mListView.setSelection(mChatAdapter.getCount() - 1);
		((Application) getApplication()).playSounds(R.raw.comin);
	}

	private MyData getDataSource(String id) {
		LiveDao dao = new LiveDao(this);
		return dao.getHistoricalRecord();
	}
	
	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		// Any failure code, for any action, shows the duplicate-bid toast.
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			if ("liveRoomSendMessage".equals(action)) {
			}
		} else if (Result.CODE_FAILURE.equals(result.resultCode)) {
			Utils.shortToast(this, "请不要重复出价");
		}
	}

	/**
	 * Used for the initial row and for every type "2" bid push, so leader, price, increment and
	 * bid count always describe the latest bid.
	 */
	private void updateAuctionInfo(MyRow data) {
		mLeadUser = data.getString("leadUserName");
		mLeadUserId = data.getString("leadUserId");
		mUserType = data.getString("leadUserType");
		mShopId = data.getString("leadShopId");
		// Leader name falls back to fromUserName, then to the placeholder that onClick checks
		// before opening a profile.
		mLeadUser = TextUtils.isEmpty(mLeadUser) ? data
				.getString("fromUserName") : mLeadUser;
		mLeadUser = TextUtils.isEmpty(mLeadUser) ? "暂无" : mLeadUser;
		mCurrentPrice = data.getInt("currentPrice");
		if (mPriceStrategy == null) {
			mPriceStrategy = Utils.getList(data.getString("priceStrategy"));
		}
		mIncrement = getPriceStrategy();
		mBidCount = data.getInt("bidCount");
		// Sets the suggested bid: with no bids the current price, or 10 when it is 0; otherwise
		// current price plus step, e.g. 2000 and 100 give "2100".
		if (mBidCount == 0) {
			if(mCurrentPrice == 0){
				Utils.setEText(this, "price_current", String.valueOf(10));//没有当前价时显示10元
			}else{
				Utils.setEText(this, "price_current", String.valueOf(mCurrentPrice));
			}
		} else {
			Utils.setEText(this, "price_current",
					String.valueOf(mCurrentPrice + mIncrement));
		}
		double i = mCurrentPrice;
		// Large prices are shown in units of ten thousand with double division, e.g. 25000 shows
		// "¥2.5万" and 20000 shows "¥2.0万".
		if (mCurrentPrice >= 10000) {
			Utils.setEText(this, "current_price", "¥" + i / 10000 + "万");
		} else {
			Utils.setEText(this, "current_price", "¥" + mCurrentPrice);
		}
		// 领先者
		Utils.setEText(this, "lead_position", mLeadUser);
		Utils.setEText(this, "total_buys", data.getString("bidCount") + "次");
	}

	/**
	 * Picks the step whose tier satisfies min < price <= max, stopping at the first match; a "+"
	 * row is the open-ended fallback. With tiers (0,1000]→50, (1000,5000]→100 and "+"→200, 1000
	 * gives 50, 3000 gives 100, 8000 gives 200.
	 */
	private int getPriceStrategy() {
		int value = 0;
		for (MyRow row : mPriceStrategy) {
			String max = row.getString("max");
			if ("+".equals(max)) {
				value = row.getInt("value");
				continue;
			}
			int min = row.getInt("min");
			int temp_max = row.getInt("max");
			if (mCurrentPrice > min && mCurrentPrice <= temp_max) {
				value = row.getInt("value");
				break;
			}
		}
		// Price 0 fails the strict lower bound of a tier starting at 0, so the first row's step is
		// forced; with no match and no "+" row the result is 0.
		if (mCurrentPrice == 0) {
			value = mPriceStrategy.get(0).getInt("value");
		}
		return value;
	}

	/**
	 * Sends one room message with the current user and lot; type 1 is chat text and type 2 a bid,
	 * and the reply reaches onPostExecute as "liveRoomSendMessage".
	 */
	private void addChat(String content, int type) {
		MyRow data = new MyRow();
		data.put("userId", UserInfoVo.getInstance(this).userPid);
		data.put("liveRoomAuctionId", mLiveRoomAuctionId);
		data.put("content", content);
		data.put("messageType", type);
		new MyAsyncTask(this, "liveRoomSendMessage", false).execute(data);
	}
	
	private void updateCountDown(long millis){
		// Example: 125000 ms gives 125 s, shown as 2分5秒 on the green background; 59 s turns yellow
		// and under 10 s red.
		long seconds = millis / 1000;
		if(Utils.isMethodCompatible(Build.VERSION_CODES.GINGERBREAD_MR1)){
			if(seconds >= 60){
				mCountDownText.setBackground(getResources().getDrawable(R.drawable.shape_count_green));
			}else if(60 > seconds && seconds >= 10){
				mCountDownText.setBackground(getResources().getDrawable(R.drawable.shape_count_yellow));
			}else{
				mCountDownText.setBackground(getResources().getDrawable(R.drawable.shape_count_red));
			}
		}else{
			// When the compatibility check fails, a fixed red colour is used for every remaining
			// time.
			mCountDownText.setBackgroundColor(Color.rgb(228, 82, 83));
		}
		String time = seconds/60 + "分" + seconds%60 + "秒";
		mCountDownText.setText("倒计时" + time);
	}
	
	/**
	 * Popup and CountDown are built once and reused; every call resets the label and count to 10
	 * and restarts, so a repeated trigger begins again from 10.
	 */
	private void showCountDownWindow(){
		if(mPopupWindow == null){
			View layoutView = LayoutInflater.from(this)
					.inflate(R.layout.alert_dialog_menu_layout, null);
			mPopupWindow = new PopupWindow(layoutView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, false);
			mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_transparency));
			mCountDown = new CountDown(10, 1000, false);
			mCountDown.setOnCompleteListener(this);
		}
		Utils.setEText(mPopupWindow.getContentView(), R.id.id_live_content, "10");
		mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0,
				0);
		mCountDown.setCount(10);
		mCountDown.start();
	}
	
	/**
	 * Each pushed row carries its payload as a string in "content", parsed by Utils.getRow;
	 * missing date and sender fall back to the current time and the host label.
	 */
	private void setChatList(MyData dataSet) {
		for (MyRow row : dataSet) {
			MyRow data = Utils.getRow(row.getString("content"));
			MyRow item = new MyRow();
			String showTime = data.getString("createDate");
			if (TextUtils.isEmpty(showTime)) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				showTime = sdf.format(new Date(System.currentTimeMillis()));
			}
			item.put("createDate", showTime);
			String who = data.getString("fromUserName");
			if(TextUtils.isEmpty(who)){
				who = "主持人";
			}
			item.put("fromUserName",who);
			item.put("message", data.getString("message"));
			String messageType = data.getString("messageType");
			item.put("messageType", messageType);
			String userType = data.getString("fromUserType");
			item.put("fromUserType", userType);
			String headImage;
			// fromUserType "1" marks a shop sender, which uses the shop logo instead of the
			// personal avatar.
			if ("1".equals(userType)) {
				headImage = data.getString("fromShopLogo");
			} else {
				headImage = data.getString("fromUserHeadImg");
			}
			item.put("headImage", headImage);
			// Type "8" only carries a new end time: the lot timer is replaced and no chat row is
			// added.
			if ("8".equals(messageType)) {
				//获取拍品的结束时间
				long endTime = Long.parseLong(data.getString("endAuctionTime"));
				if (mCounter != null) {
					mCounter.cancel();
					mCounter = new TimerCounter(endTime, 1000);
					mCounter.start();
				}
				continue;
			} else if ("0".equals(messageType)) {
				((Application) getApplication()).playSounds(R.raw.bongo);
				// A host message ending with the price_count_down text also opens the 10-second
				// popup.
				if (data.getString("message").endsWith(getString(R.string.price_count_down))) {
					showCountDownWindow();
				}
			} else if ("2".equals(messageType)) {
				((Application) getApplication()).playSounds(R.raw.price);
				item.put("content", "出价：" + data.getString("message"));
				// A bid row updates price, leader and step before it is shown.
				updateAuctionInfo(data);
			} else if ("3".equals(messageType)) {
				//刷新为下一件拍品的信息
				initUi(data);
				// Type "3" reloads the panel for the next lot and stops the batch: this row and
				// any rows after it in the same batch are not shown.
				break;
			} else {
				((Application) getApplication()).playSounds(R.raw.bongo);
			}
			mChatAdapter.addData(item);
		}
		mListView.setSelection(mChatAdapter.getCount() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.title_right_text:
			Intent intent = new Intent(this, HelperActivity.class);
			intent.putExtra("title", "帮助与反馈");
			intent.putExtra("from", "http://m.livehelp.example/static/liveRoomHelpPage.do");
			startActivity(intent);
			break;
		case R.id.bid_waiting:
			intent = new Intent(this, DealDetailActivity.class);
			intent.putExtra("roomId", mCurrentLiveId);
			intent.putExtra("statusType", "0");
			startActivity(intent);
			break;
		case R.id.dealed:
			intent = new Intent(this, DealDetailActivity.class);
			intent.putExtra("roomId", mCurrentLiveId);
			intent.putExtra("statusType", "4");
			startActivity(intent);
			break;
		case R.id.total:
			intent = new Intent(this, DealDetailActivity.class);
			intent.putExtra("roomId", mCurrentLiveId);
			intent.putExtra("statusType", "2");
			startActivity(intent);
			break;
		case R.id.picture_on:
			intent = new Intent(this, AuctionInfoActivity.class);
			intent.putExtra("auctionId", mCurrentAuctionId);
			intent.putExtra("source", "liveRoom");
			startActivity(intent);
			break;
		case R.id.who_win:
			if (!mLeadUser.equals("暂无")) {
				if (mUserType.equals("0")) {
					Intent intent2 = new Intent(this, ProfileDetail.class);
					intent2.putExtra("userId", mLeadUserId);
					startActivity(intent2);
				} else if (mUserType.equals("1")) {
					intent = new Intent(this, ShopInfoActivity.class);
					intent.putExtra("shopId", mShopId);
					startActivity(intent);
				}
			}
			break;
		case R.id.icon_input:
			mBottomBar.removeAllViews();
			mBottomBar.addView(mChildChat);
			break;
		case R.id.price_reduce:
			String priceText = Utils.getEText(this, "price_current");
			int p2 = Integer.parseInt(priceText);
			p2 = p2 - mIncrement;
			// Lowering stops at the current price, e.g. with current 2000 and step 100, 2200
			// becomes 2100 but 2000 stays.
			if (p2 >= mCurrentPrice) {
				Utils.setEText(this, "price_current", "" + p2);
			}
			break;
		case R.id.price_add:
			priceText = Utils.getEText(this, "price_current");
			int p = Integer.parseInt(priceText);
			p = p + mIncrement;
			Utils.setEText(this, "price_current", "" + p);
			break;
		case R.id.btn_bid:
			String price = Utils.getEText(this, "price_current");
			// With no bids a price below the current one is ignored without a toast; after the
			// first bid it must reach current plus step, e.g. 2000 and 100 accept 2100 and reject
			// 2050.
			if (mBidCount == 0) {
				if (mCurrentPrice <= Integer.parseInt(price)) {
					addChat(price, 2);
				}
			} else {
				if (mCurrentPrice + mIncrement <= Integer.parseInt(price)) {
					addChat(price, 2);
				} else {
					Utils.shortToast(this, getString(R.string.price_low_error));
				}
			}
			break;
		case R.id.icon_bid:
			//如果正在拍自己的拍品
			if(mIsMyself){
				Utils.shortToast(this, "亲，您不能竞拍自己的拍品。");
				break;
			}
			// Hides the keyboard the chat field may have opened before the bid view replaces it.
			if(mImm.isActive()){
				mImm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
			}
			mBottomBar.removeAllViews();
			mBottomBar.addView(mChildBid);
			break;
		case R.id.send_chat:
			String content = Utils.getEText(this,
					"id_chat_edit");
			// Empty text shows a toast and returns without sending; otherwise the field is cleared
			// after queuing the send.
			if (TextUtils.isEmpty(content)) {
				Utils.shortToast(this, getString(R.string.tip_say_something));
				return;
			}
			addChat(content, 1);
			Utils.setEText(this, "id_chat_edit", "");
			break;
		}
	}

	/**
	 * activity_live_room 的出价栏按钮写的是 android:onClick="onClicked"
	 */
	public void onClicked(View v) {
		onClick(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the room: no more room pushes here, and the lot timer and the popup count stop.
		PushService.setOnLiveRoomListener(null);
		mCounter.cancel();
		if (mCountDown != null) {
			mCountDown.stop();
		}
		// The exit call takes a prebuilt query string instead of a MyRow as addChat does.
		String params = "?userId=" + UserInfoVo.getInstance(this).userPid
				+ "&liveRoomAuctionId=" + mLiveRoomAuctionId;
		new MyAsyncTask(this, "exitLiveRoom", false).execute(params);
	}

	@Override
	public void onComplete() {
		// Stops the counter and closes the popup once the 10-second count reaches its end.
		mCountDown.stop();
		mPopupWindow.dismiss();
	}

	@Override
	public void onCountSubtract(int count) {
		// Shows each remaining count in the popup label opened by showCountDownWindow.
		View v = mPopupWindow.getContentView();
		Utils.setEText(v, R.id.id_live_content, "" + count);
	}

	@Override
	public void onMessageReceived(final MyData data) {
		// setChatList changes views and the adapter, so each batch is handed to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setChatList(data);
			}
		});
	}
	
	/**
	 * Drives the on-screen lot countdown; onCreate starts it and a type "8" push cancels and
	 * replaces it.
	 */
	private class TimerCounter extends CountDownTimer{

		public TimerCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			updateCountDown(millisUntilFinished);
		}

		@Override
		public void onFinish() {
			// Replaces the countdown text once the lot's time has run out.
			mCountDownText.setText("该拍品已结束拍卖");
		}
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event){
		mImm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
		// Returns false so the list still scrolls; the touch only hides the keyboard.
		return false;
	}
	
}
