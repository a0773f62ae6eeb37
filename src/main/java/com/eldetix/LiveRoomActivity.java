/*
 * Runs one live auction room, where a lot's price, bids and chat arrive as pushed message batches
 * and the user can bid or chat. onCreate asks the server to join the room; a successful reply
 * starts the lot timer and fills the screen through initUi. After that PushService hands batches
 * to onMessageReceived, and setChatList sorts them by message type into chat lines, price updates,
 * timer resets or a full reload. Price fields, the price strategy and the room ids are shared by
 * the bid buttons, the message handlers and the exit request sent in onDestroy.
 */
package com.eldetix;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldetix.adapter.LiveRoomAdapter;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.mqtt.PushService;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.paipin.AuctionInfoActivity;
import com.eldetix.setting.HelperActivity;
import com.eldetix.util.CountDown;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LiveRoomActivity extends BaseBizActivity implements
		ChatMessageListener, CountDown.CompleteListener {

	private LinearLayout bottomBar = null;
	private View childBid = null, childChat = null;
	private LiveRoomAdapter chatAdapter = null;
	private ListView chatList = null;
	/**
	 * Last known lot price. Each type "2" message and each initUi call overwrites it, and bids are
	 * checked against it.
	 */
	private int currentPrice = 2000;
	/**
	 * Static, so the step is shared by all instances of this screen and keeps its last value after
	 * the screen closes.
	 */
	private static int priceIncrease = 100;
	private String currentAuctionId, iconUrl;

	private String liveRoomAuctionId;
	private TextView countDownText;
	private CountDown countDown = null;
	private PopupWindow popupWindow = null;
	private TimerCounter counter;
	/**
	 * True until a bid is rejected, so the low-price toast shows once per run of rejected bids; a
	 * bid that passes sets it back to true.
	 */
	private boolean flag = true;
	/**
	 * Price steps parsed from the first row that carries them, each row holding min, max and value
	 * fields.
	 */
	private MyData priceStrategy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_room);
		// The list and adapter must exist before any push batch or join reply reaches setChatList.
		initList();
		String userId = UserInfoVo.getInstance(this).userPid;
		String spId = getIntent().getStringExtra("spId");
		String params = "?userId=" + userId + "&spId=" + spId;
		MyAsyncTask task = new MyAsyncTask(this, "joinLiveRoom");
		task.execute(params);
		PushService.setOnLiveRoomListener(this);
		countDownText = (TextView) findViewById(R.id.live_count_down);

		View title = findViewById(R.id.title_left_image);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Shows the centred ten-count popup. The window and its CountDown are built on the first call
	 * and reused on later calls, and the count is reset to 10 each time.
	 */
	private void showCountDownWindow() {
		if (popupWindow == null) {
			View layoutView = LayoutInflater.from(this).inflate(
					R.layout.alert_dialog_menu_layout, null);
			popupWindow = new PopupWindow(layoutView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, false);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_transparency));
			countDown = new CountDown(10, 1000, false);
			countDown.setOnCompleteListener(this);
		}
		View v = popupWindow.getContentView();
		Utils.setEText(v, R.id.content, "10");
		popupWindow
				.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		countDown.setCount(10);
		countDown.start();
	}

	/**
	 * Fills the title bar, lot counters, price area, host name and picture from a room row, and
	 * records the room-auction and lot ids. Both the join reply and a type "3" message pass
	 * through here, so it also reruns updateAuctionInfo.
	 */
	@SuppressWarnings("deprecation")
	private void initUi(MyRow row) {
		// 标题栏
		Utils.setImage(this, "title_left_image", R.drawable.icon_back);
		Utils.setEText(
				this,
				"title_middle_text",
				getString(R.string.current_performance,
						row.getString("liveRoomName")));
		final TextView helper = ((TextView) findViewById(R.id.title_right_text));
		helper.setTextColor(getResources().getColor(R.color.text_orange));
		helper.setText(getString(R.string.right_text_help));
		helper.setVisibility(View.VISIBLE);
		helper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LiveRoomActivity.this,
						HelperActivity.class);
				intent.putExtra("title", "帮助与反馈");
				intent.putExtra("from",
						"http://m.auction.example/app/staticPage/liveRoomHelpPage.do");
				LiveRoomActivity.this.startActivity(intent);
			}
		});

		// 拍品条数
		Utils.setEText(this, "bid_waiting",
				getString(R.string.auction, row.getInt("currentAuctionIndex")));
		Utils.setEText(this, "dealed",
				getString(R.string.auctioned, row.getInt("dealCount")));
		Utils.setEText(this, "total",
				getString(R.string.all_auctioned, row.getInt("totalCount")));

		// 起拍价
		Utils.setEText(this, "price_current", row.getString("currentPrice"));
		updateAuctionInfo(row);

		Utils.setEText(this, "name", row.getString("auctionName"));
		Utils.setEText(this, "start_price",
				getString(R.string.start_price_value, row.getString("startPrice")));

		Utils.setEText(this, "compere", row.getString("hostUserName"));

		ImageView iv = (ImageView) findViewById(R.id.picture);
		ImageView iv_above = (ImageView) findViewById(R.id.picture_on);
		iv_above.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LiveRoomActivity.this,
						AuctionInfoActivity.class);
				intent.putExtra("auctionId", currentAuctionId);
				intent.putExtra("from", "liveRoom");
				LiveRoomActivity.this.startActivity(intent);
			}
		});
		iconUrl = row.getString("auctionImgPath");
		// The image is fetched from the path with "img0" appended.
		Utils.setNetImage(this, iconUrl + "img0", iv);

		bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
		// On a type "3" reload the bar may hold the chat view, so the bid view found on entry is kept.
		if (childBid == null) {
			childBid = bottomBar.findViewById(R.id.layout_bid);
		}
		// A new chat view is inflated on each call, so after a reload the bar switches to this new
		// instance.
		childChat = getLayoutInflater().inflate(R.layout.layout_broadcast_chart,
				null);
		liveRoomAuctionId = row.getString("liveRoomAuctionId");
		currentAuctionId = row.getString("currentAuctionId");
	}

	/**
	 * Picks the bid step for currentPrice. A row whose max is "+" sets the step but the loop goes
	 * on, so a later bounded row that matches wins. For bounded rows the range is min exclusive
	 * and max inclusive: with rows 0–1000 at 50 and 1000–5000 at 100, a price of 1000 gives 50 and
	 * a price of 1001 gives 100. If no row matches, the result is 0.
	 */
	private int getPriceStrategy() {
		int ret = 0;
		for (MyRow row : priceStrategy) {
			String max = row.getString("max");
			if (max.equals("+")) {
				ret = row.getInt("value");
			} else {
				int min = row.getInt("min");
				int max1 = row.getInt("max");
				if (currentPrice > min && currentPrice <= max1) {
					ret = row.getInt("value");
					break;
				}
			}
		}
		// A price of 0 fits no bounded range because min is exclusive, so the first row's value is
		// used instead.
		if(currentPrice == 0){
			ret = priceStrategy.get(0).getInt("value");
		}
		return ret;
	}

	/**
	 * Shows the leader, the price and the bid count, and recomputes the step. The leader falls
	 * back from leadUserName to fromUserName to a placeholder text.
	 */
	private void updateAuctionInfo(MyRow row) {
		String leadUser = row.getString("leadUserName");
		if(TextUtils.isEmpty(leadUser)){
			leadUser = row.getString("fromUserName");
		}
		if(TextUtils.isEmpty(leadUser)){
			leadUser = "暂无";
		}
		currentPrice = row.getInt("currentPrice");
		// Loaded only once. Type "2" rows may lack the strategy, so the copy from the first room
		// row is kept.
		if(priceStrategy == null)
			priceStrategy = Utils.getList(row.getString("priceStrategy"));
		
		priceIncrease = getPriceStrategy();

		// The bid field is preset to the lowest accepted bid. With a price of 2000 and a step of
		// 100 it shows 2100.
		Utils.setEText(this, "price_current", (currentPrice + priceIncrease)
				+ "");

		double i = currentPrice;
		// From 10000 up the price is shown in units of ten thousand: 15000 becomes ¥1.5万.
		if (currentPrice >= 10000) {
			Utils.setEText(this, "current_price", "¥" + (i / 10000) + "万");
		} else {
			Utils.setEText(this, "current_price", "¥" + currentPrice);
		}
		Utils.setEText(this, "lead_position", leadUser);
		Utils.setEText(this, "total_buys", row.getString("bidCount") + "次");
	}

	private void initList() {
		chatList = (ListView) findViewById(R.id.chart_list);
		chatAdapter = new LiveRoomAdapter(this, new MyData());
		chatList.setAdapter(chatAdapter);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, ev)) {
				HideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * window rectangle. Edges count as outside: a field at x 10–110 touched at x = 10 returns
	 * true.
	 */
	private boolean isHideInput(View v, MotionEvent ev) {
		boolean ret = false;
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {
			} else {
				ret = true;
			}
		}
		return ret;
	}

	private void HideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Sends one room message. The bid button uses type 2 with the price as content and the send
	 * button uses type 1; the server's echo comes back as a push.
	 */
	private void addChat(String content, int type) {
		MyRow request = new MyRow();
		request.put("userId", UserInfoVo.getInstance(this).userPid);
		request.put("liveRoomAuctionId", liveRoomAuctionId);
		request.put("content", content);
		request.put("messageType", type);

		MyAsyncTask task = new MyAsyncTask(this, "liveRoomSendMessage", false);
		task.execute(request);
	}

	/**
	 * Handles one push batch in order. Type 8 restarts the lot timer and adds no chat line. Type 0
	 * becomes chat and may open the popup count. Type 2 plays a sound and updates prices. Type 3
	 * reloads the screen.
	 */
	private void setChatList(MyData data) {
		for (MyRow row : data) {
			MyRow content = Utils.getRow(row.getString("content"));
			MyRow chat = new MyRow();
			String showTime = content.getString("createDate");
			// Rows without createDate are stamped with the device's current time.
			if (TextUtils.isEmpty(showTime)) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				showTime = sdf.format(new Date(System.currentTimeMillis()));
			}
			chat.put("time", showTime);

			String who = content.getString("fromUserName");
			if (TextUtils.isEmpty(who)) {
				who = "主持人";
			}

			chat.put("user_name", who);
			chat.put("content", content.getString("message"));
			String messageType = content.getString("messageType");
			chat.put("messageType", messageType);
			if ("8".equals(messageType)) {
				// endAuctionTime is used as the remaining milliseconds. Parsing throws if the
				// field is missing or not numeric.
				long time = Long.parseLong(content.getString("endAuctionTime"));
				// The timer is replaced only if the join reply already started one.
				if (counter != null) {
					counter.cancel();
					counter = new TimerCounter(time, 1000);
					counter.start();
				}
				continue;
			} else if ("0".equals(messageType)) {
				if (content.getString("message").endsWith(
						getString(R.string.price_count_down))) {
					showCountDownWindow();
				}
			} else if ("2".equals(messageType)) {
				Utils.playSounds(this, R.raw.bongo);
				chat.put("content", "出价：" + content.getString("message"));
				updateAuctionInfo(content);
			} else if ("3".equals(messageType)) {
				initUi(content);
				// After a reload the rest of the batch is dropped, and the type "3" row itself is
				// not added as a chat line.
				break;
			}
			chatAdapter.addData(chat);
		}
		// Scrolls to the newest line. When the list is empty this selects -1.
		chatList.setSelection(chatAdapter.getCount()-1);
	}

	/**
	 * Shows the remaining time in whole seconds, with green from 60 s, yellow from 10 to 59 s and
	 * red below 10. For 125000 ms, l is 125, so it shows green with 2分5秒.
	 */
	private void updateCountDown(long time) {
		long l = time / 1000;
		Drawable draw = null;
		int color = R.drawable.shape_count_red;
		if (l >= 60) {
			color = R.drawable.shape_count_green;
		} else if (60 > l && l >= 10) {
			color = R.drawable.shape_count_yellow;
		} else {
			color = R.drawable.shape_count_red;
		}
		draw = getResources().getDrawable(color);
		countDownText.setBackground(draw);

		String timeText = (l / 60) + "分" + (l % 60) + "秒";
		countDownText.setText("倒计时" + timeText);
	}

	/**
	 * Handles the bottom bar buttons by view id: swapping between the bid and chat views, stepping
	 * the price, bidding and sending chat.
	 */
	public void onClicked(View v) {
		switch (v.getId()) {
			case R.id.icon_input:
				bottomBar.removeAllViews();
				bottomBar.addView(childChat);
			break;
			case R.id.price_reduce:
				// Throws if the field holds text that is not an integer. Nothing stops the price
				// from going below the current price here, because the bid check catches that.
				int p2 = Integer.parseInt(Utils.getEText(this, "price_current"));
				p2 -= priceIncrease;
				Utils.setEText(this, "price_current", p2 + "");
			break;
			case R.id.price_add:
				int p = Integer.parseInt(Utils.getEText(this, "price_current"));
				p += priceIncrease;
				Utils.setEText(this, "price_current", p + "");
			break;
			case R.id.btn_bid:
				String price = Utils.getEText(this, "price_current");
				// A bid passes only if it is at least currentPrice plus the step. At 2000 with a
				// step of 100, 2100 is sent and 2050 is refused.
				if (currentPrice+ priceIncrease <= Integer.parseInt(price)) {
					addChat(price, 2);
					flag = true;
				} else {
					if (flag) {
						Utils.shortToast(this, getString(R.string.price_low_error));
					}
					flag = false;
				}
			break;
			case R.id.icon_bid:
				bottomBar.removeAllViews();
				bottomBar.addView(childBid);
			break;
			case R.id.send_chat:
				String content = Utils.getEText(this, "chart_edite");
				if (TextUtils.isEmpty(content)) {
					Utils.shortToast(this, getString(R.string.tip_say_something));
					return;
				}
				addChat(content, 1);
			break;
		}
	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		if (action.equals("joinLiveRoom")) {
			if (result.resultCode.equals(Result.CODE_SUCCESS)) {
				// The timer runs for endAuctionTime milliseconds and ticks each second, driving
				// updateCountDown.
				counter = new TimerCounter(Long.parseLong(result.data1
						.getString("endAuctionTime")), 1000);
				counter.start();
				initUi(result.data1);
				Utils.playSounds(this, R.raw.step);
			} else {
				// If the join fails, offline messages are requested for the user instead; this
				// screen does not handle that reply.
				String params = "?userId="
						+ UserInfoVo.getInstance(this).userPid;
				MyAsyncTask task = new MyAsyncTask(this, "getOffLineMessage",
						false);
				task.execute(params);
			}
		} else if (action.equals("liveRoomSendMessage")) {
			if (Result.CODE_SUCCESS.equals(result.resultCode)) {
				// The chat field is cleared only after the server accepts the message, so text is
				// kept when sending fails.
				Utils.setEText(this, "chart_edite", "");
			} else if (Result.CODE_FAILURE.equals(result.resultCode)) {
				Utils.shortToast(this, result.resultMsg);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the room: no more room pushes here, and the lot timer and the popup count stop.
		PushService.setOnLiveRoomListener(null);
		if (counter != null) {
			counter.cancel();
		}
		if (countDown != null) {
			countDown.stop();
		}
		// liveRoomAuctionId comes from initUi, so it is null if the join never succeeded.
		String params = "?userId=" + UserInfoVo.getInstance(this).userPid
				+ "&liveRoomAuctionId=" + liveRoomAuctionId;
		MyAsyncTask task = new MyAsyncTask(this, "exitLiveRoom", false);
		task.execute(params);
	}

	@Override
	public void onMessageReceived(final MyData data) {
		runOnUiThread(new Runnable() {
			public void run() {
				setChatList(data);
			}
		});
	}

	@Override
	public void onComplete() {
		countDown.stop();
		popupWindow.dismiss();
	}

	@Override
	public void onCountSubtract(int count) {
		View v = popupWindow.getContentView();
		Utils.setEText(v, R.id.content, count + "");
	}

	/**
	 * Lot timer whose ticks refresh the coloured countdown label and whose end shows the lot as
	 * closed.
	 */
	private class TimerCounter extends CountDownTimer {

		public TimerCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long l) {
			updateCountDown(l);
		}

		@Override
		public void onFinish() {
			countDownText.setText("该拍品已结束拍卖");
		}
	}
}
