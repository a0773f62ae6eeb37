package com.eldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldetix.entity.UserInfoVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A login is saved in the preferences, read back by the next start, and cleared on logout. */
@RunWith(AppTestRunner.class)
public class UserInfoVoTest {

	@Before
	public void setUp() throws Exception {
		Phone.boot();
	}

	@Test
	public void loginIsSavedReadAgainAndCleared() throws Exception {
		UserInfoVo vo = UserInfoVo.getInstance(RuntimeEnvironment.getApplication());
		vo.setUserInfo("100001", "13800000001", "张三", "secret", "u1", "http://x/h.png", "dev1");
		vo.setLoginState(true);

		Phone.boot(); // the app starts again
		vo = UserInfoVo.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(vo.isLoged);
		assertEquals("u1", vo.userPid);
		assertEquals("13800000001", vo.telephone);
		assertEquals("secret", vo.password);
		assertEquals("dev1", vo.deviceId);

		vo.clearUserInfo();
		Phone.boot();
		vo = UserInfoVo.getInstance(RuntimeEnvironment.getApplication());
		assertFalse(vo.isLoged);
		assertEquals("", vo.userPid);
	}
}
