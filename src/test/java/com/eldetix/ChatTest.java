package com.eldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** J15 private messages: one user sends, the other's badge, recent chats and chat show it. */
@RunWith(AppTestRunner.class)
public class ChatTest {

	@Before
	public void setUp() throws Exception {
		Phone.boot();
	}

	@Test
	public void messageReachesTheOtherUsersBadgeAndChat() throws Exception {
		String mobile = "1391" + (1000000 + new Random().nextInt(9000000));
		Phone.register(mobile);
		Phone.login(mobile, "123456");
		String receiver = UserInfoVo.getUserInfo().userPid;

		// 老王 writes to the new user, who is offline
		Phone.boot();
		Phone.login("13800000003", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeidaoChatActivity.class)
				.putExtra("userId", receiver).putExtra("userName", "新用户").putExtra("userIcon", "");
		WeidaoChatActivity sender = Phone.start(WeidaoChatActivity.class, intent);
		((EditText) sender.findViewById(R.id.chart_edite)).setText("青花碗还在吗");
		sender.findViewById(R.id.sendMess).performClick();
		Phone.settle();
		assertEquals("[青花碗还在吗]", texts(sender).toString());

		// the new user logs in on the hall tab: the queued message comes by push and raises the badge
		Phone.boot();
		Phone.login(mobile, "123456");
		MainActivity main = Phone.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		PushService push = Phone.startedService();
		TextView badge = (TextView) main.findViewById(R.id.unread_message);
		assertTrue(Phone.waitFor(() -> badge.getVisibility() == View.VISIBLE));
		assertEquals("1", badge.getText().toString());

		main.findViewById(R.id.index_weidao).performClick();
		Phone.settle();
		assertEquals(View.GONE, badge.getVisibility());
		ListView chats = (ListView) main.findViewById(R.id.list);
		View row = chats.getAdapter().getView(0, null, chats);
		assertEquals("收藏家老王", ((TextView) row.findViewById(R.id.weidao_dexin_title)).getText().toString());
		assertEquals("青花碗还在吗", ((TextView) row.findViewById(R.id.weidao_dexin_content)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.weidao_dexin_unread_num)).getText().toString());

		chats.performItemClick(row, 0, 0);
		WeidaoChatActivity chat = Phone.next(main);
		assertEquals("[青花碗还在吗]", texts(chat).toString());
		push.onDestroy();
	}

	/** The message texts the chat screen shows, oldest first. */
	private static List<String> texts(WeidaoChatActivity chat) {
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.chat_list)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tv = (TextView) adapter.getView(i, null, list).findViewById(R.id.chart_content);
			if (tv != null) {
				out.add(tv.getText().toString());
			}
		}
		return out;
	}
}
