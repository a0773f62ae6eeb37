/*
 * Opens four screens, with no login, through open(), which starts the activity and settles its
 * startup work, and checks that each has a view its code binds. A layout that fails to inflate or
 * an exception in onCreate fails the test.
 */
package com.eldetix;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.eldetix.dating.AddAuction;
import com.eldetix.setting.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Screens open with their layouts and the views their code binds. */
@RunWith(AppTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() throws Exception {
		Phone.boot();
	}

	private static Activity open(Class<? extends Activity> cls) {
		Activity a = Phone.start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
		Phone.settle();
		return a;
	}

	@Test
	public void formScreensOpen() {
		assertNotNull(open(SettingsActivity.class).findViewById(R.id.title_middle_text));
		assertNotNull(open(LoginActivity.class).findViewById(R.id.login_account));
		assertNotNull(open(RegistActivity.class).findViewById(R.id.title_middle_text));
		assertNotNull(open(AddAuction.class).findViewById(R.id.title_middle_text));
	}
}
