/*
 * Checks a user's profile screen against the stub server, with a freshly registered user logged in
 * before each test. open() starts ProfileDetail for a userId and runs Phone.settle() so the
 * profile's answer has filled the screen before anything is read. The first test follows, reopens
 * to see the fan count rise, unfollows through the title menu and its confirm dialog, then opens
 * the chat and dynamics screens through Phone.next. The second holds back the server's answer and
 * checks that the buttons do nothing meanwhile.
 */
package com.eldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldetix.dating.ProfileDetail;
import com.eldetix.mine.DynamicMainActivity;
import com.eldetix.stub.StubServer;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A user's profile: follow, unfollow after confirming, write to them, their dynamics. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() throws Exception {
		Phone.boot();
		// The prefix plus a number from 1000000 to 9999999 always gives eleven digits, e.g. 234
		// from nextInt makes "13921000234"; a random mobile keeps each run's registration apart
		// from earlier ones.
		String mobile = "1392" + (1000000 + new Random().nextInt(9000000));
		Phone.register(mobile);
		// Must follow register, whose fixed password is the "123456" used here.
		Phone.login(mobile, "123456");
	}

	@Test
	public void followUnfollowChatAndDynamics() throws Exception {
		ProfileDetail profile = open("4");
		assertEquals("玉缘堂", text(profile, R.id.profile_nickname));
		// Read before following, so the later count can be compared with fans + 1.
		int fans = Integer.parseInt(text(profile, R.id.profile_followed_num));

		profile.findViewById(R.id.profile_follow).performClick();
		Phone.settle();
		assertEquals("已关注", text(profile, R.id.profile_follow));
		// the server counts the new fan; the followed user is now a contact
		profile = open("4");
		// A new screen is opened because the count comes from the server's answer, not from the
		// screen that was tapped.
		assertEquals(fans + 1, Integer.parseInt(text(profile, R.id.profile_followed_num)));
		assertFalse(profile.findViewById(R.id.profile_follow).isEnabled());

		profile.findViewById(R.id.title_right_image).performClick();
		// Item 0 of the title menu opens the confirm dialog, which is then the latest dialog whose
		// positive button is pressed.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.settle();
		assertEquals("关注", text(profile, R.id.profile_follow));
		assertEquals(fans, Integer.parseInt(text(open("4"), R.id.profile_followed_num)));

		profile.findViewById(R.id.profile_send_msg).performClick();
		// Phone.next builds the activity the profile started last, so each tap has to come
		// straight before its next().
		Activity chat = Phone.next(profile);
		assertEquals("玉缘堂", text(chat, R.id.title_middle_text));
		profile.findViewById(R.id.profile_dynamic).performClick();
		DynamicMainActivity dynamics = Phone.next(profile);
		Phone.settle();
		assertEquals("玉缘堂", text(dynamics, R.id.tv_name));
		assertTrue(((ViewGroup) dynamics.findViewById(R.id.list)).getChildCount() > 0);
	}

	@Test
	public void beforeTheProfileArrivesTheButtonsWait() throws Exception {
		StubServer.stallNext(); // a slow network: the profile's answer has not come, then never does
		ProfileDetail profile = Phone.start(ProfileDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), ProfileDetail.class).putExtra("userId", "4"));
		// Kept before any tap, so a menu opened by the title button would make the latest dialog a
		// different instance.
		Dialog shown = ShadowDialog.getLatestDialog();
		profile.findViewById(R.id.profile_send_msg).performClick();
		profile.findViewById(R.id.profile_follow).performClick();
		profile.findViewById(R.id.title_right_image).performClick();
		Phone.settle();
		// A second tap after settle checks that send still starts nothing once the stalled call is
		// over.
		profile.findViewById(R.id.profile_send_msg).performClick();
		assertNull(shadowOf(profile).getNextStartedActivity());
		assertTrue(profile.findViewById(R.id.profile_follow).isEnabled());
		assertTrue(shown == ShadowDialog.getLatestDialog()); // no 取消关注 menu
	}

	/**
	 * Each call builds a new ProfileDetail; screens opened earlier keep what they showed.
	 */
	private static ProfileDetail open(String userId) {
		ProfileDetail profile = Phone.start(ProfileDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), ProfileDetail.class).putExtra("userId", userId));
		Phone.settle();
		return profile;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
