package com.eldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.eldetix.dating.SessionDetail;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.Connect;
import com.eldetix.stub.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** My dynamics: the badge on 我的, the feed with its end, an item opens its session and counts as read by its reader. */
@RunWith(AppTestRunner.class)
public class DynamicTest {

	@Before
	public void setUp() throws Exception {
		Phone.boot();
	}

	@Test
	public void feedOpensSessionAndLowersTheBadge() throws Exception {
		Phone.login("13800000003", "123456");
		MainActivity main = Phone.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// The badge must start above zero, or opening one post could not be seen to lower it.
		int unread = dynamicBadge(main);
		assertTrue(unread > 0);

		main.findViewById(R.id.layout_move).performClick();
		Activity feed = Phone.next(main);
		Phone.settle();
		assertEquals("收藏家老王", ((TextView) feed.findViewById(R.id.tv_name)).getText().toString());
		List<String> names = names(feed);
		assertTrue(names.toString(), names.contains("玉器铜器专场"));

		// pulled up at the end: a pull that fails keeps the page, then the next page is empty
		Phone.idleFor(100); // a frame: the feed laid out
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) feed.findViewById(R.id.pull_refresh_scrollview);
		scroll.getRefreshableView().scrollTo(0, 100000);
		// The first pull-up fails, so the page number stays at 1 instead of moving to 2.
		StubServer.unreachable();
		Phone.drag(scroll, scroll.getWidth() / 2, scroll.getHeight() - 50, scroll.getWidth() / 2, scroll.getHeight() - 450);
		Phone.settle();
		assertEquals(1, (int) ReflectionHelpers.getField(feed, "page"));
		Thread.sleep(2000);
		scroll.getRefreshableView().scrollTo(0, 100000);
		Phone.drag(scroll, scroll.getWidth() / 2, scroll.getHeight() - 50, scroll.getWidth() / 2, scroll.getHeight() - 450);
		Phone.settle();
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		// The empty page adds no rows, so the names are the same list as before both pulls.
		assertEquals(names, names(feed));

		// the oldest post (each post is followed by a spacer)
		ViewGroup list = (ViewGroup) feed.findViewById(R.id.list);
		// Each post is followed by a spacer, so the last post is the child at count - 2.
		GridView images = (GridView) list.getChildAt(list.getChildCount() - 2).findViewById(R.id.row3GridView);
		images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
		SessionDetail session = Phone.next(feed);
		Phone.settle();
		assertEquals(names.get(names.size() - 1), ((TextView) session.findViewById(R.id.session_name)).getText().toString());
		// Leaving 我的 makes the click in dynamicBadge a real tab switch, so the badge is read
		// again.
		main.findViewById(R.id.index_dating).performClick();
		Phone.settle();
		assertEquals(unread - 1, dynamicBadge(main));

		// what 老王 read is still unread for another follower of 玉缘堂 (4), a new user: each post counts
		String mobile = "1378" + (1000000 + new Random().nextInt(9000000));
		// A fresh number each run, 1378 plus seven digits (11 in all), so this user has read
		// nothing yet.
		Phone.register(mobile);
		Phone.login(mobile, "123456");
		new Connect(RuntimeEnvironment.getApplication(), "registerFans")
				.registerFans("?targetUserId=4&userId=" + UserInfoVo.getInstance(main).userPid);
		main = Phone.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		int count = dynamicBadge(main);
		main.findViewById(R.id.layout_move).performClick();
		feed = Phone.next(main);
		Phone.settle();
		assertTrue(names(feed).contains("玉器铜器专场"));
		// Every listed post counts once in this user's badge.
		assertEquals(names(feed).size(), count);
	}

	/** Opens 我的 and reads the dynamics badge (0 when hidden). */
	private static int dynamicBadge(MainActivity main) {
		main.findViewById(R.id.index_mine).performClick();
		Phone.settle();
		TextView badge = (TextView) main.findViewById(R.id.badge_move);
		// A hidden badge reads as 0. A visible one must hold a plain number, or parseInt throws.
		return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
	}

	/**
	 * Rows without tv_content, such as the spacers, are skipped.
	 */
	private static List<String> names(Activity feed) {
		ViewGroup list = (ViewGroup) feed.findViewById(R.id.list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_content);
			if (tv != null) {
				out.add(tv.getText().toString());
			}
		}
		return out;
	}
}
