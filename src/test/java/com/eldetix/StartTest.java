package com.eldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.eldetix.data.Operator;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.mqtt.PushService;
import com.eldetix.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** J1: the start — splash, first-run welcome, the hall; auto-login with offline messages; a refused login. */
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
	public void firstRunGoesThroughWelcomeToTheHall() throws Exception {
		SplashActivity splash = splash();
		Phone.idleFor(2000);
		WelcomeActivity welcome = Phone.next(splash);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		Phone.settle();
		welcome.findViewById(R.id.btn_start).performClick();
		MainActivity main = Phone.next(welcome);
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
	public void loggedInStartLogsInAgainAndFetchesContacts() throws Exception {
		Phone.login("13800000002", "123456");
		Operator.setContactList(new com.eldetix.util.MyData());
		Phone.boot();

		SplashActivity splash = splash();
		Phone.settle();
		assertTrue(UserInfoVo.getInstance(splash).isLoged);
		PushService push = Phone.startedService();
		assertNotNull(push);
		assertFalse(Operator.getContactList().isEmpty());
		assertTrue(splash.isFinishing());
		push.onDestroy();
	}

	@Test
	public void refusedLoginIsCleared() throws Exception {
		UserInfoVo vo = UserInfoVo.getInstance(RuntimeEnvironment.getApplication());
		vo.setUserInfo("100003", "13800000003", "x", "wrong-password", "3", "", "");
		vo.setLoginState(true);
		Utils.saveSetting(RuntimeEnvironment.getApplication(), "verCode", 1);
		Phone.boot();

		SplashActivity splash = splash();
		Phone.settle();
		assertFalse(UserInfoVo.getInstance(splash).isLoged);
		assertEquals(MainActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
