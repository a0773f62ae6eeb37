/*
 * Exercises the live auction room end to end: logging a bidder in, connecting PushService, walking
 * from the hall to the running session's room, bidding, chatting and reacting to pushed messages.
 * Most tests reach LiveRoomActivity through enterRoom. LiveshowActivity is built from an intent
 * assembled from the joinLiveRoom answer instead. Pushes are either triggered on the server
 * through StubServer and awaited with Phone.waitFor, or fed straight into onMessageReceived as a
 * one-row MyData holding the JSON under "content". sBidder is static, so the random bidder is
 * registered once per JVM and only logged in again on later calls.
 */
package com.eldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldetix.dating.ProfileDetail;
import com.eldetix.dating.SessionDetail;
import com.eldetix.db.LiveDao;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.mqtt.PushService;
import com.eldetix.net.Connect;
import com.eldetix.setting.HelperActivity;
import com.eldetix.stub.StubServer;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The live room (LiveRoomActivity, and LiveshowActivity from its intent) against the stand-in's room. */
@RunWith(AppTestRunner.class)
public class LiveRoomTest {
	/** a bidder of our own, so that the lots it wins make orders for no seed user */
	private static String sBidder;

	@Before
	public void setUp() throws Exception {
		Phone.boot();
	}

	@Test
	public void bidAndChatInTheRoom() throws Exception {
		// The room shows the bidder as 用户 followed by the number from index 7 on. For example,
		// 13711234567 gives 用户4567.
		String me = "用户" + bidder().substring(7);
		LiveRoomActivity room = enterRoom();
		assertEquals("青花瓷器专场", text(room, R.id.title_middle_text));
		// The proposed price in price_current is what the bid button sends, so it is expected back
		// as the current price and in the chat row.
		String bid = text(room, R.id.price_current);

		room.findViewById(R.id.btn_bid).performClick();
		Phone.settle();
		// The new leader appears only after the bid's round trip, so it is polled with waitFor
		// rather than read once after the settle.
		assertTrue(Phone.waitFor(() -> me.equals(text(room, R.id.lead_position))));
		assertEquals("¥" + bid, text(room, R.id.current_price));
		assertEquals("出价：" + bid, lastRow(room, R.id.content));

		// icon_input swaps the bid bar for the chat bar, which holds chart_edite and send_chat.
		room.findViewById(R.id.icon_input).performClick();
		((EditText) room.findViewById(R.id.chart_edite)).setText("这件几代的？");
		room.findViewById(R.id.send_chat).performClick();
		Phone.settle();
		assertTrue(Phone.waitFor(() -> "这件几代的？".equals(lastRow(room, R.id.content))));
		assertEquals(me, lastRow(room, R.id.user_name));
	}

	@Test
	public void roomMovesOnByPushes() throws Exception {
		Phone.login("13800000002", "123456");
		connectPush();
		LiveRoomActivity room = enterRoom();
		String spId = room.getIntent().getStringExtra("spId");
		// Strips every non-digit from the waiting label to get the lot index. For example, "待拍 3"
		// gives 3, and the next-lot push must raise it to 4.
		int index = Integer.parseInt(text(room, R.id.bid_waiting).replaceAll("\\D", ""));
		// 在聊天的观众：出价栏已换下
		room.findViewById(R.id.icon_input).performClick();

		// 计时重置（8）和"倒计时"（0）
		StubServer.countDown(spId);
		assertTrue(Phone.waitFor(() -> text(room, R.id.live_count_down).startsWith("倒计时0分")));
		// The count-down push opens a popup, which is read through the application shadow's latest
		// popup window.
		assertTrue(Phone.waitFor(() -> popup() != null && popup().isShowing()));
		assertEquals("10", ((TextView) popup().getContentView().findViewById(R.id.content)).getText().toString());

		// 下一件（3）
		StubServer.moveRoomOn(spId);
		// After moveRoomOn, the waiting label is rebuilt as "待拍 " plus the next index, the leader
		// resets, and the host posts to the chat.
		assertTrue(Phone.waitFor(() -> text(room, R.id.bid_waiting).equals("待拍 " + (index + 1))));
		assertEquals("暂无", text(room, R.id.lead_position));
		assertEquals("主持人", lastRow(room, R.id.user_name));
		// 聊天栏换回出价栏
		room.findViewById(R.id.icon_bid).performClick();
		// Finding btn_bid again shows the bid bar is back in the layout after the chat bar was up.
		assertNotNull(room.findViewById(R.id.btn_bid));
	}

	/** The increment comes from priceStrategy: (0,1000] 50, (1000,5000] 100, 5000+ 200, and 0 takes the first row. */
	@Test
	public void incrementFollowsPriceStrategy() throws Exception {
		Phone.login("13800000002", "123456");
		LiveRoomActivity room = enterRoom();
		// Each pair is a pushed price and the expected price_current. 1000 is still in the first
		// range, so adding 50 gives 1050. 1001 crosses into the second range, so adding 100 gives
		// 1101. 6000 adds 200 to give 6200, and 0 takes the first row's 50.
		int[][] cases = { { 1000, 1050 }, { 1001, 1101 }, { 6000, 6200 }, { 0, 50 } };
		for (int[] c : cases) {
			bidPushed(room, c[0]);
			assertEquals("after " + c[0], String.valueOf(c[1]), text(room, R.id.price_current));
		}
		// From 6200, price_add adds one more step of 200 to give 6400. Two price_reduce clicks
		// each take 200 off, which returns to the pushed 6000.
		bidPushed(room, 6000);
		room.findViewById(R.id.price_add).performClick();
		assertEquals("6400", text(room, R.id.price_current));
		room.findViewById(R.id.price_reduce).performClick();
		room.findViewById(R.id.price_reduce).performClick();
		assertEquals("6000", text(room, R.id.price_current));
	}

	@Test
	public void bidBelowTheMinimumIsRefused() throws Exception {
		Phone.login("13800000002", "123456");
		LiveRoomActivity room = enterRoom();
		String price = text(room, R.id.current_price);
		// Clearing earlier toasts makes the assertion below read only the toast this bid produced.
		ShadowToast.reset();

		// One price_reduce takes the proposed bid below the current price, so the bid is refused
		// with a toast and current_price stays as read before.
		room.findViewById(R.id.price_reduce).performClick();
		room.findViewById(R.id.btn_bid).performClick();
		Phone.settle();
		assertEquals("出价不能低于当前价", ShadowToast.getTextOfLatestToast());
		assertEquals(price, text(room, R.id.current_price));
	}

	/** LiveshowActivity, which nothing starts: the room map under "information", history from livemsg. */
	@Test
	public void liveshowFromItsIntent() throws Exception {
		String me = "用户" + bidder().substring(7);
		String spId = liveSpId();
		MyData history = new MyData();
		MyRow old = new MyRow();
		old.put("createDate", "2026-01-01 10:00:00");
		old.put("fromUserName", "老顾客");
		old.put("fromUserType", "0");
		old.put("message", "上一场的留言");
		old.put("messageType", "1");
		history.add(old);
		// A history row is saved to LiveDao before the activity starts, so the chat list opens
		// with that old message as its last row.
		new LiveDao(RuntimeEnvironment.getApplication()).addRecord(history);
		// 进直播间的那一步（joinLiveRoom）给的房间信息
		String userId = UserInfoVo.getInstance(RuntimeEnvironment.getApplication()).userPid;
		// Fetches the room information the same way entering the room does. It is copied into a
		// HashMap because putExtra needs a Serializable map under "information".
		MyRow info = new Connect(RuntimeEnvironment.getApplication(), "joinLiveRoom").joinLiveRoom("?userId=" + userId + "&spId=" + spId).data1;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveshowActivity.class);
		intent.putExtra("information", new HashMap<String, String>((Map) info));
		// setup runs the activity through create, start and resume. The controller is kept so the
		// test can later pause, stop and destroy the activity.
		ActivityController<LiveshowActivity> controller = Robolectric.buildActivity(LiveshowActivity.class, intent).setup();
		LiveshowActivity show = controller.get();
		assertEquals("上一场的留言", lastRow(show, R.id.id_live_content));
		String bid = text(show, R.id.price_current);

		show.findViewById(R.id.btn_bid).performClick();
		Phone.settle();
		assertTrue(Phone.waitFor(() -> me.equals(text(show, R.id.lead_position))));
		assertEquals("¥" + bid, text(show, R.id.current_price));
		// LiveshowActivity's bid row appends 元, unlike LiveRoomActivity's.
		assertEquals("出价：" + bid + "元", lastRow(show, R.id.id_live_content));

		show.findViewById(R.id.icon_input).performClick();
		((EditText) show.findViewById(R.id.id_chat_edit)).setText("好东西");
		show.findViewById(R.id.send_chat).performClick();
		Phone.settle();
		assertTrue(Phone.waitFor(() -> "好东西".equals(lastRow(show, R.id.id_live_content))));

		show.findViewById(R.id.who_win).performClick();
		Intent leader = shadowOf(show).getNextStartedActivity();
		assertEquals(ProfileDetail.class.getName(), leader.getComponent().getClassName());
		// The leader is this bidder, who just bid, so who_win opens ProfileDetail for the
		// logged-in user's id.
		assertEquals(userId, leader.getStringExtra("userId"));
		show.findViewById(R.id.total).performClick();
		DealDetailActivity lots = Phone.next(show);
		Phone.settle();
		assertEquals(spId, lots.getIntent().getStringExtra("roomId"));
		// total opens DealDetailActivity with the session id as "roomId", and its grid is expected
		// to list six lots.
		assertEquals(6, ((GridView) lots.findViewById(R.id.gridview)).getCount());

		// 帮助: the page its WebView loads answers
		show.findViewById(R.id.title_right_text).performClick();
		HelperActivity help = Phone.next(show);
		String page = shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
		// Opens a real HTTP connection to the loaded page and expects status 200.
		assertEquals(200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());

		// the next lot (type 3) while the chat bar is up, then back to the bid bar
		JSONObject next = new JSONObject((Map) info);
		// Reuses the room map as the push body and overwrites only messageType. It is then wrapped
		// the way PushService delivers it: a JSON string under "content" in a one-row MyData.
		next.put("messageType", "3");
		MyRow push = new MyRow();
		push.put("content", next.toString());
		MyData pushed = new MyData();
		pushed.add(push);
		show.onMessageReceived(pushed);
		Phone.settle();
		show.findViewById(R.id.icon_bid).performClick();
		assertNotNull(show.findViewById(R.id.btn_bid));

		// left: the lot's count-down stops
		controller.pause().stop().destroy();
		// The count-down text is read right after destroy and again after idling 3000 ms; equal
		// texts show that nothing kept updating it.
		String left = text(show, R.id.live_count_down);
		Phone.idleFor(3000);
		assertEquals(left, text(show, R.id.live_count_down));
	}

	// ------------------------------------------------------------------

	/** Registers our bidder once, then logs it in with the push connected. */
	private static String bidder() throws Exception {
		// Builds "1371" plus a number from 1000000 to 9999999, an 11-digit mobile. Registration
		// happens only while sBidder is null, but the login and push connection happen on every
		// call.
		if (sBidder == null) {
			sBidder = "1371" + (1000000 + new Random().nextInt(9000000));
			Phone.register(sBidder);
		}
		Phone.login(sBidder, "123456");
		connectPush();
		return sBidder;
	}

	/** Starts PushService as the system would and waits for its "connected" broadcast. */
	private static void connectPush() throws Exception {
		Phone.startedService();
		BooleanSupplier connected = () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> PushService.ACTION_CONNECTED.equals(i.getAction()));
		// 头一回连 broker 可能慢些
		assertTrue(Phone.waitFor(connected) || Phone.waitFor(connected));
	}

	/** Hall tab → the running session → 进入拍卖 → the live room. */
	private static LiveRoomActivity enterRoom() throws Exception {
		MainActivity main = Phone.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		Phone.settle();
		LinearLayout list = (LinearLayout) main.findViewById(R.id.list);
		GridView grid = null;
		// The loop does not break, so if several rows show the running label, the last one's
		// thumbnails are used.
		for (int i = 0; i < list.getChildCount(); i++) {
			if ("正在进行中".equals(((TextView) list.getChildAt(i).findViewById(R.id.row1TextRight)).getText().toString())) {
				grid = (GridView) list.getChildAt(i).findViewById(R.id.row3GridView);
			}
		}
		assertNotNull("no running session in the hall", grid);
		// The first thumbnail opens SessionDetail, and enter_or_wait there starts
		// LiveRoomActivity. Each step settles so the next screen has loaded before it is used.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		SessionDetail session = Phone.next(main);
		Phone.settle();
		session.findViewById(R.id.enter_or_wait).performClick();
		Phone.settle();
		LiveRoomActivity room = Phone.next(session);
		Phone.settle();
		return room;
	}

	/** The running session, as the hall lists it. */
	private static String liveSpId() throws Exception {
		for (MyRow row : new Connect(RuntimeEnvironment.getApplication(), "findSpecialPerformanceAll")
				.findSpecialPerformanceAll("?page=1&pageSize=10").data) {
			// Only the first page of ten sessions is searched, and the first row whose spStatus is
			// "1" wins.
			if ("1".equals(row.getString("spStatus"))) {
				return row.getString("spId");
			}
		}
		throw new AssertionError("no running session");
	}

	/** A bid push (messageType 2) in PushService's form, at the given price. */
	private static void bidPushed(LiveRoomActivity room, int price) {
		MyRow row = new MyRow();
		// Built by string concatenation. price fills both message and currentPrice, while
		// bidCount, sender and date are fixed values.
		row.put("content", "{\"messageType\":\"2\",\"message\":\"" + price + "\",\"currentPrice\":\"" + price
				+ "\",\"bidCount\":\"1\",\"fromUserName\":\"某人\",\"createDate\":\"2026-01-01 10:00:00\"}");
		MyData data = new MyData();
		data.add(row);
		room.onMessageReceived(data);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A text of the chat list's last row. */
	private static String lastRow(Activity a, int id) {
		ListView list = (ListView) a.findViewById(R.id.chart_list);
		int last = list.getCount() - 1;
		// An empty chat list gives null rather than an index of -1.
		if (last < 0) {
			return null;
		}
		// Renders the last row through the adapter with no recycled view, so the row is read even
		// when it is off screen. The id must name a TextView in that row.
		View row = list.getAdapter().getView(last, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
