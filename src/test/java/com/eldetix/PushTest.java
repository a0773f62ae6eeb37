package com.eldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.eldetix.data.Operator;
import com.eldetix.mqtt.PushService;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.MyData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A chat message the server pushes reaches PushService, is stored unread and handed to the chat listener. */
@RunWith(AppTestRunner.class)
public class PushTest {

	@Before
	public void setUp() throws Exception {
		Phone.boot();
	}

	@Test
	public void chatPushIsStoredAndHandedOn() throws Exception {
		Phone.login("13800000001", "123456");
		PushService push = Phone.startedService();
		assertTrue(Phone.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> PushService.ACTION_CONNECTED.equals(i.getAction()))));
		final MyData[] got = new MyData[1];
		PushService.setOnChatMessageListener(msg -> got[0] = msg);

		// user 2 writes to user 1
		MyAsyncTaskTest.Screen other = Phone.start(MyAsyncTaskTest.Screen.class,
				new Intent(RuntimeEnvironment.getApplication(), MyAsyncTaskTest.Screen.class));
		new MyAsyncTask(other, "sendFriendsMessage", false).execute("?userId=2&targetUserId=1&content=hello");

		assertTrue(Phone.waitFor(() -> got[0] != null));
		assertEquals("2", got[0].get(0).getString("fromUserId"));
		assertEquals("hello", got[0].get(0).getString("content"));
		assertEquals(1, Operator.getUnreadNum("2"));
		push.onDestroy();
	}
}
