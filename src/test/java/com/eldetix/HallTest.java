/*
 * Drives the hall screen of MainActivity, and the LobbyFragment swapped in for it, through
 * Robolectric by reading views by id and dragging the pull-to-refresh views. Each test opens
 * MainActivity through hall(), then finds rows by session name, clicks the parts of a row, and
 * checks what was started or shown. The helpers share no state. The paging test reads each
 * fragment's private page counter by reflection, so it depends on the field names page and mPage.
 */
package com.eldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetix.adapter.HallListAdatper;
import com.eldetix.dating.ProfileDetail;
import com.eldetix.dating.SessionDetail;
import com.eldetix.fragment.LobbyFragment;
import com.eldetix.stub.StubServer;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The hall (HallFragment) and its second version LobbyFragment; paging past the last page. */
@RunWith(AppTestRunner.class)
public class HallTest {

	@Before
	public void setUp() throws Exception {
		Phone.boot();
	}

	private static MainActivity hall() {
		// Callers read the hall's rows as soon as this returns, so the settle has to come after
		// start and before any lookup of R.id.list.
		MainActivity main = Phone.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		Phone.settle();
		return main;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The hall row of the session with that name. */
	private static View row(LinearLayout list, String spName) {
		// Matches the row2TextLeft text exactly and returns the first child that matches. Throwing
		// an AssertionError that names the session, rather than returning null, keeps callers from
		// failing later on a null row.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), R.id.row2TextLeft).equals(spName)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + spName);
	}

	/** Timer threads now running (LobbyAdapter's count-ups) */
	private static long timers() {
		// Counts every live JVM thread whose name starts with "Timer-", the default name
		// java.util.Timer gives its thread. Timers from elsewhere in the process are counted too,
		// so callers compare two counts rather than expect a fixed number.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	/** Scrolls to the end and pulls up; settles the answer. */
	private static void pullUp(PullToRefreshScrollView pull) {
		// Scrolling to a y far past any content leaves the scroll view at its bottom, so the
		// upward drag that follows starts from the end of the list.
		pull.getRefreshableView().scrollTo(0, 100000);
		// Drags at x 100 from y 300 up to y 0, the reverse of the pull-down gesture used in the
		// first test.
		Phone.drag(pull, 100, 300, 100, 0);
		Phone.settle();
	}

	@Test
	public void hallListsSessionsRefreshesAndOpensThem() throws Exception {
		MainActivity main = hall();
		LinearLayout list = main.findViewById(R.id.list);
		View running = row(list, "青花瓷器专场");
		assertEquals("【第1场】", text(running, R.id.row1TextLeft));
		assertEquals("正在进行中", text(running, R.id.row1TextRight));
		assertEquals("青瓷斋", text(running, R.id.row4TextMiddle));
		assertEquals(3, ((GridView) running.findViewById(R.id.row3GridView)).getChildCount());
		assertTrue(text(row(list, "紫砂茶器专场"), R.id.row1TextRight).startsWith("开拍时间：20"));

		// 下拉刷新：同样的专场，行重建
		Phone.drag(main.findViewById(R.id.pull_refresh_scrollview), 100, 0, 100, 300);
		Phone.settle();
		// assertNotSame shows the refresh built a new view for the same session rather than
		// reusing the old one, so the stale reference is replaced by a fresh lookup.
		assertNotSame(running, row(list, "青花瓷器专场"));
		running = row(list, "青花瓷器专场");

		GridView thumbs = running.findViewById(R.id.row3GridView);
		// Clicking the second thumbnail opens SessionDetail; Phone.next returns the activity that
		// main started.
		thumbs.performItemClick(thumbs.getChildAt(1), 1, 0);
		SessionDetail detail = Phone.next(main);
		Phone.settle();
		assertEquals("青花瓷器专场", text(detail.getWindow().getDecorView(), R.id.session_name));

		running.findViewById(R.id.row4UserInfo).performClick();
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(ProfileDetail.class.getName(), profile.getComponent().getClassName());
		// The shop link on the row passes the seller's id to ProfileDetail as the "userId" string
		// extra.
		assertEquals("1", profile.getStringExtra("userId"));

		running.findViewById(R.id.row4Share).performClick();
		assertEquals("青花瓷器专场", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// 名称带 "--"、简介为空的专场：分享的名称、文字都对
		MyRow sp = new MyRow();
		sp.put("spId", "77");
		sp.put("spImg", "http://img/a,http://img/b");
		sp.put("spName", "明清--青花");
		sp.put("spIntroduce", "");
		MyData one = new MyData();
		one.add(sp);
		LinearLayout rows = new LinearLayout(main);
		// The adapter's constructor fills the given LinearLayout, so the share button is reached
		// through rows; the adapter object itself is not kept.
		new HallListAdatper(main, rows, one);
		rows.getChildAt(0).findViewById(R.id.row4Share).performClick();
		ShadowAlertDialog share = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("明清--青花", share.getTitle());
		// The share message starts with the share page address for the row's spId, 77 here, even
		// though spIntroduce is empty.
		assertTrue(share.getMessage().toString().startsWith("http://m.auction-site.example/app/share/findSpInfoBySpId.do?spId=77"));
	}

	@Test
	public void lobbyShowsBannersAndFiltersByStatus() throws Exception {
		MainActivity main = hall();
		// replace puts LobbyFragment into the same fragment_middle container, and the settle lets
		// it load its banners and rows.
		main.replace(R.id.fragment_middle, new LobbyFragment());
		Phone.settle();
		ViewPager banners = main.findViewById(R.id.id_lobby_viewpager);
		assertEquals(2, banners.getAdapter().getCount());
		assertEquals("青花瓷器专场", text(banners.getChildAt(0), R.id.id_lobby_tip_text));
		LinearLayout list = main.findViewById(R.id.id_lobby_wrapper);
		assertEquals("青花瓷器专场", text(list.getChildAt(0), R.id.id_lobby_sp_name));
		assertTrue(text(list.getChildAt(0), R.id.id_lobby_end_time).startsWith("已持续："));

		// 下拉刷新重建各行：旧行的计时线程停掉，不越积越多
		long timers = timers();
		Phone.drag(main.findViewById(R.id.id_lobby_pullable), 100, 0, 100, 300);
		Phone.settle();
		assertTrue(text(list.getChildAt(0), R.id.id_lobby_end_time).startsWith("已持续："));
		assertTrue(Phone.waitFor(() -> timers() <= timers));

		// 筛选“预展”：只剩未开拍的专场
		main.findViewById(R.id.title_left_text).performClick();
		// The popup read here is the latest one, the status menu that the title click just opened.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.id_pop_to_show).performClick();
		Phone.settle();
		assertEquals("预展", text(main.getWindow().getDecorView(), R.id.title_left_text));
		// Two rows remain after the filter, and each end_time ends with the start label instead of
		// the elapsed-time label the running session showed.
		assertEquals(2, list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			assertTrue(text(list.getChildAt(i), R.id.id_lobby_end_time).endsWith("开拍"));
		}
	}

	/** Pulling up past the last page, or a failed pull-up, steps the page back to the last one loaded. */
	@Test
	public void emptyPageStepsBack() throws Exception {
		MainActivity main = hall();
		// Kept as Object because it is only read by reflection.
		Object hall = main.getFragment(R.id.fragment_middle);
		StubServer.unreachable(); // 上拉失败
		pullUp(main.findViewById(R.id.pull_refresh_scrollview));
		// The failed pull-up leaves the counter back at 1, the last page that loaded.
		assertEquals(1, (int) ReflectionHelpers.getField(hall, "page"));
		// Waits two seconds of real time, not only a looper settle, before the second pull-up.
		Thread.sleep(2000);
		pullUp(main.findViewById(R.id.pull_refresh_scrollview));
		assertEquals("亲，没有更多啦！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, (int) ReflectionHelpers.getField(hall, "page"));
		// A pull past the last page shows the no-more toast, keeps the counter at 1 and keeps all
		// four rows of the first page.
		assertEquals(4, ((LinearLayout) main.findViewById(R.id.list)).getChildCount());

		LobbyFragment lobby = new LobbyFragment();
		main.replace(R.id.fragment_middle, lobby);
		Phone.settle();
		StubServer.unreachable();
		pullUp(main.findViewById(R.id.id_lobby_pullable));
		// LobbyFragment keeps its counter in mPage and uses a different no-more toast, but it
		// follows the same step-back rule as the hall.
		assertEquals(1, (int) ReflectionHelpers.getField(lobby, "mPage"));
		Thread.sleep(2000);
		pullUp(main.findViewById(R.id.id_lobby_pullable));
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		assertEquals(1, (int) ReflectionHelpers.getField(lobby, "mPage"));
	}
}
