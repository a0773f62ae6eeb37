/*
 * Checks delivery of private messages between two users run one after another in the same JVM,
 * each session starting with Phone.boot. A random new user registers and logs in, 老王 then sends a
 * message to that user, and the new user logs in again from the 消息 tab. The message has to come by
 * push into the recent chats list and then show in the chat screen opened from there. The texts
 * helper reads the message bubbles from the chat adapter so that both sides can be compared.
 */
package com.eldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetix.entity.UserInfoVo;
import com.eldetix.mqtt.PushService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Private messages: one user sends, the other's recent chats and chat show it after a login from the 消息 tab. */
@RunWith(AppTestRunner.class)
public class ChatTest {

	@Before
	public void setUp() throws Exception {
		Phone.boot();
	}

	@Test
	public void messageReachesTheRecentChatsAfterALoginFromTheTab() throws Exception {
		// Adds a random value from 1000000 to 9999999 to "1391", which gives an 11-digit number
		// such as 13911234567.
		String mobile = "1391" + (1000000 + new Random().nextInt(9000000));
		Phone.register(mobile);
		Phone.login(mobile, "123456");
		// The new user's id is kept as the receiver before the session is replaced.
		String receiver = UserInfoVo.getUserInfo().userPid;

		// 老王 writes to the new user, who is offline
		Phone.boot();
		// A second boot switches the phone to 老王.
		Phone.login("13800000003", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeidaoChatActivity.class)
				.putExtra("userId", receiver).putExtra("userName", "新用户").putExtra("userIcon", "");
		WeidaoChatActivity sender = Phone.start(WeidaoChatActivity.class, intent);
		((EditText) sender.findViewById(R.id.chart_edite)).setText("青花碗还在吗？95%新&包邮+送盒");
		sender.findViewById(R.id.sendMess).performClick();
		Phone.settle();
		// The brackets come from List.toString. The & + and % in the text have to come through
		// unchanged.
		assertEquals("[青花碗还在吗？95%新&包邮+送盒]", texts(sender).toString());

		// the new user opens the app and logs in from the 消息 tab: the queued message comes by push
		// and reaches the recent chats
		Phone.boot();
		// UserInfoVo is cleared so that MainActivity starts logged out and the 消息 tab asks for a
		// login.
		UserInfoVo.getInstance(RuntimeEnvironment.getApplication()).clearUserInfo();
		MainActivity main = Phone.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.index_weidao).performClick();
		// A peek leaves the intent queued, so Phone.next can still start LoginActivity from it.
		Intent toLogin = shadowOf(main).peekNextStartedActivityForResult().intent;
		LoginActivity login = Phone.next(main);
		((EditText) login.findViewById(R.id.login_account)).setText(mobile);
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		Phone.settle();
		// Passes LOGIN_SUCCESS back to main, which then shows the 消息 tab's list.
		shadowOf(main).receiveResult(toLogin, LoginActivity.LOGIN_SUCCESS, null);
		Phone.settle();
		PushService push = Phone.startedService();
		ListView chats = (ListView) main.findViewById(R.id.list);
		// The message comes asynchronously by push, so the test polls until the list has exactly
		// one chat.
		assertTrue(Phone.waitFor(() -> chats.getAdapter().getCount() == 1));
		View row = chats.getAdapter().getView(0, null, chats);
		assertEquals("收藏家老王", ((TextView) row.findViewById(R.id.weidao_dexin_title)).getText().toString());
		assertEquals("青花碗还在吗？95%新&包邮+送盒", ((TextView) row.findViewById(R.id.weidao_dexin_content)).getText().toString());
		// The one undelivered message counts as one unread.
		assertEquals("1", ((TextView) row.findViewById(R.id.weidao_dexin_unread_num)).getText().toString());

		chats.performItemClick(row, 0, 0);
		WeidaoChatActivity chat = Phone.next(main);
		assertEquals("[青花碗还在吗？95%新&包邮+送盒]", texts(chat).toString());
		// The push service is torn down by hand so that its connection does not reach the next
		// test.
		push.onDestroy();
	}

	/** The message texts the chat screen shows, oldest first. */
	private static List<String> texts(WeidaoChatActivity chat) {
		// The pull-to-refresh wrapper holds the real ListView, and its adapter is what has the
		// messages.
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.chat_list)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row. Rows without a
			// chart_content view are skipped.
			TextView tv = (TextView) adapter.getView(i, null, list).findViewById(R.id.chart_content);
			if (tv != null) {
				out.add(tv.getText().toString());
			}
		}
		return out;
	}
}
