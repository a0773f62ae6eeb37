/*
 * Checks SessionDetail opened from the hall, from the dynamics feed and directly with a hand-made
 * server answer. fromHall finds the first hall row whose status text starts with a prefix, taps
 * its first thumbnail and checks the opened detail shows that row's name. The first test follows
 * the reminder through LoginActivity, whose result is handed back by hand, and the live room; the
 * second feeds one row per spStatus to HallListAdatper, AttentionAdapter and the detail's
 * onPostExecute and compares the texts each shows.
 */
package com.eldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetix.adapter.AttentionAdapter;
import com.eldetix.adapter.HallListAdatper;
import com.eldetix.dating.SessionDetail;
import com.eldetix.mine.DynamicMainActivity;
import com.eldetix.paipin.AuctionInfoActivity;
import com.eldetix.stub.StubServer;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A session's detail: start reminder, live room, the dynamics post marked read; the status texts. */
@RunWith(AppTestRunner.class)
public class SessionDetailTest {

	@Before
	public void setUp() throws Exception {
		Phone.boot();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps the thumbnails of the first hall row whose status text starts so; the detail it opens. */
	private static SessionDetail fromHall(MainActivity main, String status) throws Exception {
		// The hall's rows are children of a LinearLayout rather than adapter rows, so every row is
		// a real view that can be searched here.
		LinearLayout list = main.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// startsWith because the not-started text carries the time after its prefix, as in
			// statusTexts' "开拍时间：2030-01-01 10:00:00".
			if (text(row, R.id.row1TextRight).startsWith(status)) {
				GridView thumbs = row.findViewById(R.id.row3GridView);
				thumbs.performItemClick(thumbs.getChildAt(0), 0, 0);
				SessionDetail detail = Phone.next(main);
				Phone.settle();
				// The detail's name must equal the row's title, which shows the right session was
				// opened.
				assertEquals(text(row, R.id.row2TextLeft), ((TextView) detail.findViewById(R.id.session_name)).getText());
				return detail;
			}
		}
		// No row matched: the hall's answer holds no session with that status.
		throw new AssertionError("no session " + status);
	}

	@Test
	public void remindEnterLiveRoomAndMarkPostRead() throws Exception {
		MainActivity main = Phone.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		Phone.settle();
		SessionDetail soon = fromHall(main, "开拍时间");
		assertEquals("青瓷斋", ((TextView) soon.findViewById(R.id.user_name)).getText());
		GridView lots = soon.findViewById(R.id.product_grid);
		// Six lots is what the stub server's data holds for this session.
		assertEquals(6, lots.getAdapter().getCount());
		lots.getChildAt(0).performClick();
		Intent lot = shadowOf(soon).getNextStartedActivity();
		assertEquals(AuctionInfoActivity.class.getName(), lot.getComponent().getClassName());
		assertTrue(lot.hasExtra("auctionId"));

		// 添加提醒：未登录先登录，回来后提醒加上
		TextView button = soon.findViewById(R.id.enter_or_wait);
		assertEquals("添加提醒", button.getText());
		button.performClick();
		// Phone.boot() cleared the login, so adding a reminder first opens the login screen.
		LoginActivity login = Phone.next(soon);
		((EditText) login.findViewById(R.id.login_account)).setText("13800000003");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		Phone.settle();
		// The login's result is passed back by hand; only its result code is given, with no data
		// intent.
		shadowOf(soon).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
		Phone.settle();
		// The toast shows the reminder was added once the screen came back from logging in.
		assertEquals("添加提醒成功", ShadowToast.getTextOfLatestToast());

		SessionDetail running = fromHall(main, "正在进行中");
		button = running.findViewById(R.id.enter_or_wait);
		assertEquals("进入拍卖", button.getText());
		button.performClick();
		Phone.settle();
		Intent live = shadowOf(running).getNextStartedActivity();
		assertEquals(LiveRoomActivity.class.getName(), live.getComponent().getClassName());
		// The live room gets the same spId the detail was opened with.
		assertEquals(running.getIntent().getStringExtra("spId"), live.getStringExtra("spId"));

		// 从动态打开：动态标为已读
		main.findViewById(R.id.index_mine).performClick();
		Phone.settle();
		// On the 我的 tab this layout opens the dynamics feed.
		main.findViewById(R.id.layout_move).performClick();
		DynamicMainActivity feed = Phone.next(main);
		Phone.settle();
		GridView post = ((LinearLayout) feed.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.row3GridView);
		post.performItemClick(post.getChildAt(0), 0, 0);
		SessionDetail fromFeed = Phone.next(feed);
		Phone.settle();
		// The stub server records the post's pid as read once the detail opened from the feed.
		assertTrue(StubServer.dynamicRead(fromFeed.getIntent().getStringExtra("pid")));
	}

	/** spStatus 0 not started, 1 running, other ended: the hall row, the reminder row and the detail's button. */
	@Test
	public void statusTexts() throws Exception {
		// spId "0" only gives a screen to work with; the onPostExecute calls below replace what it
		// shows.
		SessionDetail detail = Phone.start(SessionDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), SessionDetail.class).putExtra("spId", "0"));
		Phone.settle();
		// Each case is spStatus, then the expected hall text, reminder-row text and button text;
		// "2" stands for every status other than 0 and 1.
		String[][] cases = { { "2", "", "已过期", "已过期" }, { "0", "开拍时间：2030-01-01 10:00:00", "预展中", "添加提醒" },
				{ "1", "正在进行中", "进行中", "进入拍卖" } };
		for (String[] c : cases) {
			MyRow row = new MyRow();
			row.put("spStatus", c[0]);
			row.put("auctionStartTime", "2030-01-01 10:00:00");
			row.put("spImg", "");
			MyData data = new MyData();
			data.add(row);
			// A new container per case, so child 0 is always this case's row, which the adapter
			// has added by the time its constructor returns.
			LinearLayout hall = new LinearLayout(detail);
			new HallListAdatper(detail, hall, data);
			assertEquals(c[1], text(hall.getChildAt(0), R.id.row1TextRight));
			assertEquals(c[2], text(new AttentionAdapter(detail, R.layout.item_render, data).getView(0, null, hall), R.id.render_available));

			Result result = new Result();
			result.resultCode = Result.CODE_SUCCESS;
			// data1 carries the session row; data2 and data are empty, so only the status decides
			// the button.
			result.data1 = row;
			result.data2 = new MyRow();
			result.data = new MyData();
			detail.onPostExecute("findAuctionAllBySpId", result);
			assertEquals(c[3], text(detail.getWindow().getDecorView(), R.id.enter_or_wait));
			// 过期的点了没有反应；另两种未登录时先去登录
			detail.findViewById(R.id.enter_or_wait).performClick();
			// Expired starts nothing; the other two start the login screen, since nobody is logged
			// in.
			assertEquals(!c[0].equals("2"), shadowOf(detail).getNextStartedActivity() != null);
		}
	}
}
