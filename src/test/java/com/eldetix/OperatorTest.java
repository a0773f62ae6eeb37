package com.eldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldetix.data.DB;
import com.eldetix.data.Operator;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Operator's chat tables over DB: recent chats with unread counts, history pages, contacts. */
@RunWith(AppTestRunner.class)
public class OperatorTest {

	@Before
	public void setUp() throws Exception {
		Phone.boot();
		// The session user is u1, the my_id every test row carries; Operator's queries only see
		// rows of the logged-in user.
		UserInfoVo.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("100001", "13800000001", "me", "pw", "u1", "", "d1");
		DB.getInstance(RuntimeEnvironment.getApplication());
	}

	private static void received(String from, String content, String date) {
		ContentValues cv = new ContentValues();
		cv.put("user_id", from);
		cv.put("my_id", "u1");
		cv.put("user_name", "name" + from);
		cv.put("content", content);
		cv.put("date", date);
		cv.put("is_read", "false");
		cv.put("is_me", "false");
		// One call both updates the recent-chat row for the sender and adds the message to the
		// history.
		Operator.replaceLastHis(cv);
	}

	@Test
	public void recentChatIsOneRowPerUserCountingUnread() {
		received("u2", "hello", "2026-01-01 10:00:00");
		received("u2", "again", "2026-01-01 10:01:00");
		received("u3", "hi", "2026-01-01 10:02:00");

		assertEquals(2, Operator.getUnreadNum("u2"));
		assertEquals(1, Operator.getUnreadNum("u3"));
		assertEquals("again", Operator.getUnReadLastHis("u2"));
		assertEquals(2, Operator.getUnReadChatHist("u2").size());

		// Marks the history read; the unread list is then empty.
		Operator.updateHisState("u2");
		assertEquals(0, Operator.getUnReadChatHist("u2").size());
	}

	/** What the chat screen does when it is left: the conversation counts as read. */
	private static void read(String from) {
		ContentValues cv = new ContentValues();
		// Both steps are needed: this zeroes the recent-chat count, and updateHisState marks the
		// history read.
		cv.put("unread_num", 0);
		Operator.updateLastHis(from, cv);
		Operator.updateHisState(from);
	}

	@Test
	public void readingClearsTheCountAndTheNextPushCountsAgainOnTop() {
		received("u2", "hello", "2026-01-01 10:00:00");
		received("u3", "hi", "2026-01-01 10:01:00");
		received("u2", "again", "2026-01-01 10:02:00");
		read("u2");
		assertEquals(0, Operator.getUnreadNum("u2"));
		assertEquals(0, Operator.getUnReadChatHist("u2").size());

		// The count starts again from zero, so this push gives 1, not 3; u3 keeps its own count.
		received("u2", "still there?", "2026-01-01 10:03:00");
		assertEquals(1, Operator.getUnreadNum("u2"));
		assertEquals(1, Operator.getUnReadChatHist("u2").size());
		assertEquals(1, Operator.getUnreadNum("u3"));
		// the newest message puts its conversation first, with its time
		Cursor last = Operator.getLastHis();
		last.moveToFirst();
		assertEquals("u2", last.getString(last.getColumnIndex("user_id")));
		assertEquals("2026-01-01 10:03:00", last.getString(last.getColumnIndex("date")));
		last.close();
	}

	/** ChatReceiver's rows name no my_id: one into an existing chat is still in the owner's history. */
	@Test
	public void messageWithoutOwnerIntoAnExistingChatIsKept() {
		received("u2", "hello", "2026-01-01 10:00:00");
		ContentValues cv = new ContentValues();
		cv.put("user_id", "u2");
		cv.put("content", "again");
		cv.put("date", "2026-01-01 10:01:00");
		Operator.replaceLastHis(cv);
		// The row without my_id or user_name still counts, giving two in the history.
		assertEquals(2, Operator.getLastThreeHis("u2").size());
	}

	@Test
	public void deletedChatStartsOverAndOtherAccountsSeeNone() {
		received("u2", "hello", "2026-01-01 10:00:00");
		received("u2", "again", "2026-01-01 10:01:00");
		// Both the recent-chat row and the history go, so the next message counts from 1 again.
		Operator.deleteLastHis("u2");
		Operator.deleteChatHis("u2");
		received("u2", "new", "2026-01-01 10:02:00");
		assertEquals(1, Operator.getUnreadNum("u2"));
		assertEquals(1, Operator.getLastThreeHis("u2").size());

		// A different account owns none of u1's rows and must see an empty list.
		UserInfoVo.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("100009", "13800000009", "other", "pw", "u9", "", "d9");
		assertEquals(0, Operator.getLastHis().getCount());
		assertEquals(0, Operator.getUnReadChatHist("u2").size());
	}

	@Test
	public void historyPagesGoBackByDate() {
		for (int i = 0; i < 12; i++) {
			// One message every three minutes: m0 at 10:00 through m11 at 10:33.
			received("u2", "m" + i, String.format("2026-01-01 10:%02d:00", i * 3));
		}
		// An empty date asks for the newest page: ten rows, oldest first, m2 to m11.
		MyData first = Operator.getHisByDate("u2", "");
		assertEquals(10, first.size());
		assertEquals("m2", first.get(0).getString("content"));
		assertEquals("m11", first.get(9).getString("content"));
		// 10:00 shown, 10:03 within five minutes of it is not, 10:06 is
		assertEquals("2026-01-01 10:06:00", first.get(0).getString("show_date"));
		assertFalse(first.get(1).containsKey("show_date"));

		// The oldest date on a page asks for the rows before it: m0 and m1.
		MyData older = Operator.getHisByDate("u2", first.get(0).getString("date"));
		assertEquals(2, older.size());
		assertEquals("m0", older.get(0).getString("content"));
	}

	@Test
	public void contactListIsReplacedWhole() {
		MyData fans = new MyData();
		for (String id : new String[] { "u2", "u3" }) {
			MyRow row = new MyRow();
			row.put("targetUserId", id);
			row.put("targetUserName", "name" + id);
			row.put("targetUserHeadImg", "");
			fans.add(row);
		}
		Operator.setContactList(fans);
		// The list is replaced whole, not merged, so u2 drops out.
		fans.remove(0);
		Operator.setContactList(fans);

		assertEquals(1, Operator.getContactList().size());
		assertTrue(Operator.isMyFriend("u3"));
		assertFalse(Operator.isMyFriend("u2"));
	}
}
