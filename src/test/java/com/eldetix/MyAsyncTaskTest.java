/*
 * Drives MyAsyncTask end to end against StubServer and checks how each outcome lands in a Result.
 * A good login and a listing come back with data, a wrong password gives CODE_FAILURE with a
 * message, and an unreachable server and a stalled reply give the two network codes. Screen is a
 * BaseActivity that stores whatever onPostExecute receives, and call() clears that field, runs the
 * task, and polls until it is set again.
 */
package com.eldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.eldetix.net.MyAsyncTask;
import com.eldetix.stub.StubServer;
import com.eldetix.util.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** MyAsyncTask + Connect: the server's answer, and a dropped or stalled connection, become Result codes. */
@RunWith(AppTestRunner.class)
public class MyAsyncTaskTest {

	/** A screen that keeps what MyAsyncTask hands back. */
	public static class Screen extends BaseActivity {
		Result result;

		@Override
		public void onPostExecute(String action, Result result) {
			this.result = result;
		}
	}

	private Screen screen;

	@Before
	public void setUp() throws Exception {
		Phone.boot();
		screen = Phone.start(Screen.class, new Intent(RuntimeEnvironment.getApplication(), Screen.class));
	}

	private Result call(String action, String params) {
		// Clearing first matters: waitFor watches for a non-null result, so a value left over from
		// the previous call would end the wait at once and return the old answer.
		screen.result = null;
		new MyAsyncTask(screen, action, false).execute(params);
		Phone.waitFor(() -> screen.result != null);
		return screen.result;
	}

	@Test
	public void answersBecomeSuccessOrFailure() {
		Result ok = call("loginUserInfo", "?mobile=13800000004&password=123456&clientId=");
		assertEquals(Result.CODE_SUCCESS, ok.resultCode);
		assertEquals("4", ok.data1.getString("id"));

		Result refused = call("loginUserInfo", "?mobile=13800000004&password=bad&clientId=");
		assertEquals(Result.CODE_FAILURE, refused.resultCode);
		assertFalse(refused.resultMsg.isEmpty());

		Result list = call("findSpecialPerformanceAll", "?page=1&pageSize=10");
		assertNotNull(list.data);
		assertFalse(list.data.isEmpty());
	}

	@Test
	public void droppedConnectionIsUnreachableAndStallIsTimeout() {
		StubServer.unreachable();
		assertEquals(Result.CODE_NETWORK_INVISIBLE, call("findSpecialPerformanceAll", "?page=1&pageSize=10").resultCode);

		StubServer.stallNext();
		assertEquals(Result.CODE_NETWORK_TIMEOUT, call("findSpecialPerformanceAll", "?page=1&pageSize=10").resultCode);
	}
}
