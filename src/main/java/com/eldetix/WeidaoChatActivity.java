/*
 * Runs a one-to-one chat screen with the user whose id, icon and name arrive as intent extras.
 * Text typed in the box is sent to the server, and the server's echo is appended to the list and
 * saved as the latest history entry. Incoming messages arrive through WeiDaoFragment's listener
 * while the screen exists. Pulling the list down loads older messages from local history. On pause
 * the conversation's unread count is reset. The title's right-hand button opens either the
 * partner's shop or their profile, depending on the server's reply.
 */
package com.eldetix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eldetix.adapter.ChatAdapter;
import com.eldetix.data.Operator;
import com.eldetix.dating.ProfileDetail;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.faxian.ShopInfoActivity;
import com.eldetix.fragment.WeiDaoFragment;
import com.eldetix.mqtt.PushService;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

public class WeidaoChatActivity extends BaseBizActivity implements
		OnClickListener, ChatMessageListener,OnTouchListener {

	/**
	 * Holds the rows shown in the list; rows built here use the keys is_me, content, date and,
	 * optionally, show_date.
	 */
	private ChatAdapter adapter = null;
	private String userName = null;
	/**
	 * userId is the logged-in user and targetUserId the chat partner; both go into every send
	 * request.
	 */
	private String userId = null;
	private String targetUserId = null;
	private String userIcon = null;
	private PullToRefreshListView pullRefresh;
	private String content = null;
	private EditText editText;
	private ListView listView = null;
	private TextView sendMess;
	private NotificationManager mNotifMan;
	private Handler handler = new Handler();
	private InputMethodManager imm=null;
	private String shopId;
	private String shopName;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weidao_chat);
		Intent i = getIntent();
		// The own id is only read when an intent is present; without one userId stays null.
		if (i != null) {
			targetUserId = i.getStringExtra("userId");
			userIcon = i.getStringExtra("userIcon");
			userName = i.getStringExtra("userName");
			userId = UserInfoVo.getInstance(this).userPid;
		}

		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mNotifMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		TextView title = (TextView) findViewById(R.id.title_middle_text);
		TextView rightText = (TextView) findViewById(R.id.title_right_text);
		back.setImageResource(R.drawable.icon_back);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("进入");
		back.setOnClickListener(this);
		rightText.setOnClickListener(this);
		
		title.setText(userName);

		sendMess = (TextView) findViewById(R.id.sendMess);
		editText = (EditText) findViewById(R.id.chart_edite);

		// Enter on key-down sends non-empty text and consumes the key; empty text returns false so
		// the key falls through to the default handling.
		editText.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {

					content = editText.getText().toString().trim();
					if (!content.equals("")) {
						String params = "?userId=" + userId + "&targetUserId="
								+ targetUserId + "&content=" + Uri.encode(content);
						new MyAsyncTask(WeidaoChatActivity.this,
								"sendFriendsMessage", false).execute(params);
						return true;
					}
					return false;

				} else
					return false;
			}
		});
		sendMess.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				content = editText.getText().toString().trim();
				if (!content.equals("")) {
					String params = "?userId=" + userId + "&targetUserId="
							+ targetUserId + "&content=" + Uri.encode(content);
					new MyAsyncTask(WeidaoChatActivity.this,
							"sendFriendsMessage", false).execute(params);
				}
			}
		});
		// With four or more rows the window pans instead of resizing and jumps to the last row,
		// keeping the newest message in view above the keyboard; shorter lists let the layout
		// resize.
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (adapter.getCount() >= 4) {
						WeidaoChatActivity.this
								.getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
												| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
						listView.setSelection(adapter.getCount() - 1);
					} else {
						WeidaoChatActivity.this
								.getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
												| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					}
				}
			}
		});

		WeiDaoFragment.setChatMessageListener(this);
		initList();

	}

	private void initList() {

		// 设置下拉列表
		pullRefresh = (PullToRefreshListView) findViewById(R.id.chat_list);
		pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Each pull waits one second, then prepends history older than the date of the first row
		// shown, or queries with an empty date when the list is empty.
		pullRefresh.setOnRefreshListener(new OnRefreshListener<ListView>() {

			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 更新下拉刷新的时间标签
				String label = DateUtils.formatDateTime(
						WeidaoChatActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 延时加载更早的聊天记录
				handler.postDelayed(new Runnable() {

					public void run() {

						MyData ms;
						if (adapter.getCount() <= 0) {
							ms = Operator.getHisByDate(targetUserId, "");
						} else {
							MyRow data = (MyRow) adapter.getItem(0);
							ms = Operator.getHisByDate(targetUserId,
									data.getString("date"));
						}

						if (ms.size() > 0) {
							adapter.addData(0, ms); // 加到最前
							listView.setSelection(0);
						}

						// Called whether or not rows were found, so the refresh indicator always
						// stops.
						pullRefresh.onRefreshComplete();

					}
				}, 1000);
			}
		});

		listView = pullRefresh.getRefreshableView();

		// 初始化数据

		MyData data = Operator.getUnReadChatHist(targetUserId);
		if (data.size() <= 0) {
			data = Operator.getLastThreeHis(targetUserId);
		}
		adapter = new ChatAdapter(this, data);
		adapter.setIcons(userIcon, UserInfoVo.getInstance(this).headImg, targetUserId);

		listView.setAdapter(adapter);
		listView.setOnTouchListener(this);

	}

	public void onPostExecute(String action, Result result) {

		super.onPostExecute(action, result);

		// Only successful results are handled; any failure code gets no handling here beyond the
		// base class.
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			if ("sendFriendsMessage".equals(action)) {

				MyRow ret = result.data1;
				MyRow row = new MyRow();
				// The date comes from the server response, not the device clock, so the gap check
				// and the stored history use the server's time.
				String date = ret.getString("sendDate");

				row.put("is_me", true);
				row.put("content", ret.getString("content"));
				row.put("date", date);
				if (adapter.getCount() > 0) {
					MyRow last = (MyRow) adapter.getItem(adapter.getCount() - 1);
					// Example: last row 10:00 and new 10:07 give 7 minutes, so the time is shown;
					// 10:03 gives 3 and it is hidden. An empty list always shows it.
					if (Utils.getMinutesBetween(last.getString("date"), date) >= 5) { // 间隔5分钟之外才有显示
						row.put("show_date", date);
					}
				} else {
					row.put("show_date", date);
				}
				adapter.addData(row);
				listView.setSelection(adapter.getCount() - 1);

				editText.setText("");

				ContentValues cv = new ContentValues();

				cv.put("date", date);
				cv.put("user_id", targetUserId);
				cv.put("my_id", userId);
				cv.put("user_name", userName);
				cv.put("user_icon", userIcon);
				cv.put("content", ret.getString("content"));
				cv.put("is_read", "true");
				cv.put("is_me", "true");
				// Replaces the conversation's latest history entry with this message, marked as
				// read and as sent by me.
				Operator.replaceLastHis(cv);

			}else if(action.equals("findUserInfoByUserPid")){
				// An empty shopPid means the partner has no shop, so the profile page opens;
				// otherwise the shop page opens with that id.
				if (result.data1.get("shopPid").equals("")) {

					Intent intent2 = new Intent(this, ProfileDetail.class);
					intent2.putExtra("userId",targetUserId);
					startActivity(intent2);
				} else {
					shopId = "" + result.data1.get("shopPid");
					Intent i = new Intent(this, ShopInfoActivity.class);
					i.putExtra("shopId", shopId);
					startActivity(i);
				}
			}else {
				// Any other successful action triggers a fetch of offline messages for the
				// logged-in user.
				String params = "?userId="
						+ UserInfoVo.getInstance(this).userPid;
				new MyAsyncTask(this, "getOffLineMessage", false).execute(params);
			}
		}

	}

	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.title_left_image:
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				finish();
				break;
			case R.id.title_right_text:

				// Looks up the partner by id; onPostExecute routes the reply to a profile or a
				// shop page.
				new MyAsyncTask(this, "findUserInfoByUserPid")
						.execute("?userPid=" + targetUserId);
				break;
			default:
				break;

		}

	}

	@Override
	public void onMessageReceived(final MyData data) {

		// Delivery may come off the UI thread, so adapter changes are posted to it. Only the first
		// row of the data is checked, and it is appended only when it comes from the current
		// partner.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {	
				MyRow row = data.get(0);
				if (targetUserId.equals(row.getString("fromUserId"))) {
					MyRow item = new MyRow();
					item.put("is_me", "false");
					item.put("content", row.getString("content"));
					adapter.addData(item);
					listView.setSelection(adapter.getCount() - 1);
				}
			}
			
		});
		
		
	}
	
	@Override
	protected void onPause() {
		// Each time the screen leaves the foreground, the partner's unread counter is set to 0 and
		// the stored history state is updated.
		ContentValues cv = new ContentValues();
		cv.put("unread_num", 0);
		Operator.updateLastHis(targetUserId, cv);
		Operator.updateHisState(targetUserId);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clears the listener set in onCreate so messages stop reaching a destroyed screen.
		WeiDaoFragment.setChatMessageListener(null);
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		  imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
		// Returning false leaves the touch to the list, so scrolling still works after the
		// keyboard is hidden.
		return false;
	}
	
	private void showNotification(String ticker, Bundle info, Class receiverCls) {
		Notification n = new Notification();
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;

		n.icon = R.drawable.ic_launcher;
		n.when = System.currentTimeMillis();

		Intent intent = new Intent(this, receiverCls);
		intent.putExtras(info);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);

		n.setLatestEventInfo(this, "宝城项拍", ticker, pi);
		mNotifMan.notify(0, n);
	}
}
