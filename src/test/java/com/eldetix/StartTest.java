/*
 * Checks SplashActivity's start: where it leads and the work it does first. Each test sets saved
 * state, then calls Phone.boot(), which clears the login held in memory, so the splash must read
 * what was saved. The first run passes through the welcome pages to MainActivity, which shows the
 * published update, and a second start goes straight to MainActivity. A saved login is logged in
 * again, with contacts fetched, PushService started and messages sent while the app was closed
 * counted as unread; a saved login with a wrong password is cleared.
 */
package com.eldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetix.data.Operator;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.mqtt.PushService;
import com.eldetix.net.Connect;
import com.eldetix.stub.StubServer;
import com.eldetix.util.IosAlertView;
import com.eldetix.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start — splash, first-run welcome, the hall; auto-login with offline messages; a refused login. */
@RunWith(AppTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Phone.boot();
	}

	private static SplashActivity splash() {
		return Phone.start(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
	}

	@Test
	public void firstRunGoesThroughWelcomeToTheHallWhichOffersAnUpdate() throws Exception {
		StubServer.publishUpdate("2", "新增拍品搜索", "not a package".getBytes());
		SplashActivity splash = splash();
		// Runs the main looper's clock on 2000 ms, after which the splash has started its next
		// screen.
		Phone.idleFor(2000);
		WelcomeActivity welcome = Phone.next(splash);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.pager);
		// The start button is on the last page.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		Phone.settle();
		welcome.findViewById(R.id.btn_start).performClick();
		MainActivity main = Phone.next(welcome);
		// Any shown IosAlertView counts, as another dialog may be the latest one.
		assertTrue(Phone.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof IosAlertView && d.isShowing())));
		StubServer.publishUpdate("1", "已是最新版本", null); // the other starts see no update
		Phone.settle();

		LinearLayout sessions = (LinearLayout) main.findViewById(R.id.list);
		assertTrue(sessions.getChildCount() > 0);

		// the next start skips the welcome pages
		Phone.boot();
		splash = splash();
		Phone.idleFor(2000);
		assertEquals(MainActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedInStartLogsInAgainFetchesContactsAndShowsOfflineMessages() throws Exception {
		Phone.login("13800000002", "123456");
		// Emptied, so the non-empty check later shows the start fetched the contacts.
		Operator.setContactList(new com.eldetix.util.MyData());
		Utils.saveSetting(RuntimeEnvironment.getApplication(), "verCode", 1);
		// the app is closed: 老王 writes twice
		Connect connect = new Connect(RuntimeEnvironment.getApplication(), "sendFriendsMessage");
		connect.sendFriendsMessage("?userId=3&targetUserId=2&content=在吗");
		// Two messages to user 2, sent before the app starts, so they must arrive as offline
		// messages.
		connect.sendFriendsMessage("?userId=3&targetUserId=2&content=那幅山水还卖吗");
		Phone.boot();

		SplashActivity splash = splash();
		Phone.settle();
		// The saved login was used again after boot cleared it.
		assertTrue(UserInfoVo.getInstance(splash).isLogged);
		assertFalse(Operator.getContactList().isEmpty());
		assertTrue(splash.isFinishing());
		MainActivity main = Phone.next(splash);
		PushService push = Phone.startedService();
		assertNotNull(push);
		TextView badge = (TextView) main.findViewById(R.id.unread_message);
		// The badge reaches "2", one for each message sent while the app was closed.
		assertTrue(Phone.waitFor(() -> "2".equals(badge.getText().toString())));
		assertEquals(View.VISIBLE, badge.getVisibility());

		main.findViewById(R.id.index_weidao).performClick();
		Phone.settle();
		ListView chats = (ListView) main.findViewById(R.id.list);
		// The first row is built straight from the adapter: it shows the latest message and both
		// unread.
		View row = chats.getAdapter().getView(0, null, chats);
		assertEquals("那幅山水还卖吗", ((TextView) row.findViewById(R.id.weidao_dexin_content)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.weidao_dexin_unread_num)).getText().toString());
		// Stops the service so it does not run on into the next test.
		push.onDestroy();
	}

	@Test
	public void refusedLoginIsCleared() throws Exception {
		UserInfoVo vo = UserInfoVo.getInstance(RuntimeEnvironment.getApplication());
		// The saved password is one the server refuses.
		vo.setUserInfo("100003", "13800000003", "x", "wrong-password", "3", "", "");
		vo.setLoginState(true);
		Utils.saveSetting(RuntimeEnvironment.getApplication(), "verCode", 1);
		Phone.boot();

		SplashActivity splash = splash();
		Phone.settle();
		// The refused login is cleared, and the splash still goes on to MainActivity.
		assertFalse(UserInfoVo.getInstance(splash).isLogged);
		assertEquals(MainActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
