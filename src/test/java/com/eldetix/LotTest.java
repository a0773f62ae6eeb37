/*
 * Covers the Items tab of MainActivity, SearchActivity and the lot detail screens
 * AuctionInfoActivity and MineAuctionInfoActivity. It checks listing and paging lots, choosing a
 * category from the popup, searching by name, favouriting, sharing, opening pictures, and the
 * status button. Lots are picked at run time from the grid adapters' MyRow items rather than by
 * fixed ids; lotsByStatus opens SearchActivity for the given categories and keeps one lot per
 * auctionStatus. Tests that favourite register a new random user first, so that user's favourite
 * state starts unticked. Every screen is started through Phone.start followed by a settle.
 */
package com.eldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eldetix.fragment.AuctionFragment;
import com.eldetix.mine.MineAuctionInfoActivity;
import com.eldetix.paipin.AuctionImageActivity;
import com.eldetix.paipin.AuctionInfoActivity;
import com.eldetix.paipin.SearchActivity;
import com.eldetix.util.MyRow;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Items tab (browse, category, search), SearchActivity, the lot's detail screens. */
@RunWith(AppTestRunner.class)
public class LotTest {

	@Before
	public void setUp() throws Exception {
		Phone.boot();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static MyRow row(GridView grid, int i) {
		// Treats the adapter's item as the MyRow the cell was built from; the cast fails if the
		// adapter holds another type.
		return (MyRow) grid.getAdapter().getItem(i);
	}

	/** A new user's phone number, registered (password 123456), not logged in. */
	private static String newUser() throws Exception {
		// "1379" plus a number from 1000000 to 9999999 gives an 11-digit mobile, distinct from
		// LiveRoomTest's "1371" bidders.
		String mobile = "1379" + (1000000 + new Random().nextInt(9000000));
		Phone.register(mobile);
		return mobile;
	}

	/** MainActivity on the Items tab (拍品). */
	private static MainActivity items() {
		MainActivity main = Phone.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		Phone.settle();
		((RadioButton) main.findViewById(R.id.index_paipin)).setChecked(true);
		Phone.settle();
		return main;
	}

	private static GridView grid(Activity main) {
		// The grid is the refreshable view inside the PullToRefreshGridView, so its count and
		// children are the lots themselves.
		return ((PullToRefreshGridView) main.findViewById(R.id.auction_list)).getRefreshableView();
	}

	/** Picks a row of the 分类 popup. */
	private static ListView category(MainActivity main, int position) {
		main.findViewById(R.id.title_left_text).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.category_list);
		// Clicks the row at position through the list's shadow. Position 0 is 所有拍品 and 2 is 书画, as
		// the browse test asserts. The list is returned so callers can check its labels.
		shadowOf(list).performItemClick(position);
		Phone.settle();
		return list;
	}

	/** The lot's detail as SearchAdapter opens it. */
	private static <T extends Activity> T detail(Class<T> cls, String auctionId, String extra, String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("auctionId", auctionId);
		// A null extra adds nothing beyond "auctionId".
		if (extra != null) {
			intent.putExtra(extra, value);
		}
		T a = Phone.start(cls, intent);
		Phone.settle();
		return a;
	}

	/** One lot id per auctionStatus, from SearchActivity's grid for these categories. */
	private static Map<String, MyRow> lotsByStatus(String... typeIds) {
		Map<String, MyRow> lots = new HashMap<String, MyRow>();
		for (String typeId : typeIds) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
					.putExtra("auctionTypeId", typeId).putExtra("auctionTypeName", "-");
			GridView grid = (GridView) Phone.start(SearchActivity.class, intent).findViewById(R.id.search_auction_list);
			Phone.settle();
			for (int i = 0; i < grid.getCount(); i++) {
				// Each lot is stored under its status, so later lots overwrite earlier ones. A
				// status maps to the last lot seen across the categories in the order given, and a
				// status no grid shows is absent, so get returns null.
				lots.put(row(grid, i).getString("auctionStatus"), row(grid, i));
			}
		}
		return lots;
	}

	@Test
	public void browseFilterAndSearchLots() throws Exception {
		MainActivity main = items();
		AuctionFragment tab = (AuctionFragment) main.getFragment(R.id.fragment_middle);
		GridView grid = grid(main);
		// The first page holds ten lots. Calling onPullUpToRefresh directly, with null, instead of
		// dragging, adds the second page to make 20.
		assertEquals(10, grid.getCount());
		View cell = grid.getChildAt(0);
		assertEquals(row(grid, 0).getString("auctionName"), text(cell, R.id.search_paipin_name));
		assertEquals("起拍价：¥" + row(grid, 0).getString("startPrice"), text(cell, R.id.search_paipin_price));
		tab.onPullUpToRefresh(null); // 上拉: the next page is added
		Phone.settle();
		assertEquals(20, grid.getCount());

		ListView categories = category(main, 2);
		assertEquals("所有拍品", categories.getAdapter().getItem(0));
		assertEquals("书画", categories.getAdapter().getItem(2));
		// 分类多于图标（六个）时，第七行照样画出
		List<String> seven = Arrays.asList("所有拍品", "瓷器", "书画", "玉器", "杂项", "钱币", "邮票");
		// WindowAdapter is an inner class, so it is created through the tab instance. Position 6
		// is the seventh label, 邮票, one more than there are icons.
		assertEquals("邮票", text(tab.new WindowAdapter(main, seven).getView(6, null, categories), R.id.auction_category_name));
		// Choosing 书画 leaves six lots, each with auctionTypeId "2".
		assertEquals(6, grid.getCount());
		for (int i = 0; i < grid.getCount(); i++) {
			assertEquals("2", row(grid, i).getString("auctionTypeId"));
		}

		tab.getView().findViewById(R.id.title_right_text).performClick(); // 搜索 opens the field
		// a name no lot has: the empty view; pulled up past the end: 已加载全部数据
		tab.middleEdit.setText("无此拍品");
		tab.getView().findViewById(R.id.title_right_text).performClick();
		Phone.settle();
		// A search with no matches shows auction_no_data, and the following pull-up finds nothing
		// more and shows the all-loaded toast.
		assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.auction_no_data).getVisibility());
		tab.onPullUpToRefresh(null);
		Phone.settle();
		assertEquals("已加载全部数据", ShadowToast.getTextOfLatestToast());

		tab.middleEdit.setText("青花");
		tab.getView().findViewById(R.id.title_right_text).performClick();
		Phone.settle();
		// A real name search returns at least seven lots, each containing the word. The detail
		// opened from the second cell shows that cell's name.
		assertTrue(grid.getCount() >= 7);
		for (int i = 0; i < grid.getCount(); i++) {
			assertTrue(row(grid, i).getString("auctionName").contains("青花"));
		}
		grid.getChildAt(1).performClick();
		AuctionInfoActivity info = Phone.next(main);
		Phone.settle();
		assertEquals(row(grid, 1).getString("auctionName"), text(info.getWindow().getDecorView(), R.id.auction_name));
	}

	@Test
	public void searchScreenFromItsIntent() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.putExtra("auctionTypeId", "2").putExtra("auctionTypeName", "书画");
		SearchActivity search = Phone.start(SearchActivity.class, intent);
		Phone.settle();
		GridView grid = (GridView) search.findViewById(R.id.search_auction_list);
		// The intent's type id alone selects 书画's six lots, and its type name fills the search
		// field.
		assertEquals(6, grid.getCount());
		assertEquals("书画", text(search.getWindow().getDecorView(), R.id.paipin_search_txt));

		((EditText) search.findViewById(R.id.paipin_search_txt)).setText("青花");
		search.findViewById(R.id.paipin_search).performClick();
		Phone.settle();
		// More than two results shows the search replaced the list with a full page of ten.
		assertTrue(grid.getCount() > 2); // a page of ten, not the first two
		for (int i = 0; i < grid.getCount(); i++) {
			assertTrue(row(grid, i).getString("auctionName").contains("青花"));
		}

		// the typed name is one value, "&" and all: no lot has it, and the grid keeps what it showed
		Object shown = grid.getAdapter();
		((EditText) search.findViewById(R.id.paipin_search_txt)).setText("山水&青花");
		search.findViewById(R.id.paipin_search).performClick();
		Phone.settle();
		assertTrue(shown == grid.getAdapter());
	}

	@Test
	public void lotDetailFavouriteShareAndPictures() throws Exception {
		String mobile = newUser();
		MainActivity main = items();
		category(main, 2);
		MyRow lot = row(grid(main), 0);
		grid(main).getChildAt(0).performClick();
		AuctionInfoActivity info = Phone.next(main);
		Phone.settle();
		View screen = info.getWindow().getDecorView();
		assertEquals(lot.getString("auctionName"), text(screen, R.id.auction_name));
		// The market price comes from the lot's "price" field, not from "startPrice".
		assertEquals("市场价：¥" + lot.getString("price"), text(screen, R.id.auction_start_price));
		assertEquals("墨香阁", text(screen, R.id.user_name));

		// 收藏 asks for the login first, then registers the favourite
		info.save.performClick();
		// The user is not logged in, so 收藏 starts LoginActivity first. After logging in,
		// Phone.back returns to the same detail, which then shows the box ticked and the success
		// toast.
		LoginActivity login = Phone.next(info);
		((EditText) login.findViewById(R.id.login_account)).setText(mobile);
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		Phone.settle();
		Phone.back(login, info);
		assertTrue(info.save.isChecked());
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// A freshly started detail for the same lot reads the favourite state anew and shows it
		// ticked.
		assertTrue(detail(AuctionInfoActivity.class, lot.getString("id"), null, null).save.isChecked());

		info.save.performClick();
		Phone.settle();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(detail(AuctionInfoActivity.class, lot.getString("id"), null, null).save.isChecked());

		info.findViewById(R.id.paipin_render).performClick();
		// paipin_render opens the share dialog, titled with the lot name.
		assertEquals(lot.getString("auctionName"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		((ViewPager) info.findViewById(R.id.paipin_image)).getChildAt(1).performClick();
		AuctionImageActivity pictures = Phone.next(info);
		// Clicking the second picture opens AuctionImageActivity at index 1, and the second URL it
		// is given is the lot's img1 value followed by "img1".
		assertEquals(1, ((ViewPager) pictures.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(lot.getString("img1") + "img1", pictures.getIntent().getStringArrayExtra("image_urls")[1]);
	}

	@Test
	public void mineLotDetailFavourite() throws Exception {
		Phone.login(newUser(), "123456");
		// Takes a lot with status 4 from category 3; if no such lot were listed, get would return
		// null and getString would throw.
		MyRow lot = lotsByStatus("3").get("4");
		// as CollectMainActivity opens it
		MineAuctionInfoActivity mine = detail(MineAuctionInfoActivity.class, lot.getString("id"), "type", "1");
		View screen = mine.getWindow().getDecorView();
		assertEquals(lot.getString("auctionName"), text(screen, R.id.paipin_name));
		assertEquals("玉缘堂", text(screen, R.id.dating_session_contractor_name));
		// The user is new, so the box starts unticked.
		assertFalse(mine.save.isChecked());

		mine.save.performClick();
		Phone.settle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(detail(MineAuctionInfoActivity.class, lot.getString("id"), null, null).save.isChecked());
		mine.save.performClick();
		Phone.settle();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(detail(MineAuctionInfoActivity.class, lot.getString("id"), null, null).save.isChecked());

		mine.findViewById(R.id.paipin_share).performClick();
		assertEquals(lot.getString("auctionName"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		((ViewPager) mine.findViewById(R.id.paipin_image)).getChildAt(0).performClick();
		// Clicking the first picture passes "image_index" 0; -1 is only the default for a missing
		// extra.
		assertEquals(0, Phone.<AuctionImageActivity>next(mine).getIntent().getIntExtra("image_index", -1));
	}

	@Test
	public void favouriteBoxFollowsEachAnswer() throws Exception {
		String lot = lotsByStatus("2").get("1").getString("id");

		// not logged in (from a shop): the register fails, the box goes back, no success toast
		MineAuctionInfoActivity shopItem = detail(MineAuctionInfoActivity.class, lot, null, null);
		shopItem.save.performClick();
		Phone.settle();
		// With no login, the register call fails, so the box is unticked again and no success
		// toast is shown.
		assertFalse(shopItem.save.isChecked());
		assertFalse(ShadowToast.showedToast("收藏成功"));

		Phone.login(newUser(), "123456");
		// Both screens are opened before any favourite exists, so each starts unticked. The first
		// one then registers the favourite.
		AuctionInfoActivity first = detail(AuctionInfoActivity.class, lot, null, null);
		AuctionInfoActivity second = detail(AuctionInfoActivity.class, lot, null, null);
		assertFalse(first.save.isChecked()); // fandConllectInfo 000000: not collected
		first.save.performClick();
		Phone.settle();
		assertTrue(first.save.isChecked());

		// fandConllectInfo 000001: collected; the box is ticked without registering again
		assertTrue(detail(AuctionInfoActivity.class, lot, null, null).save.isChecked());
		// A second fresh screen shows the tick too, so reading the state does not flip it.
		assertTrue(detail(AuctionInfoActivity.class, lot, null, null).save.isChecked());

		// registerCollectInfo 000001 (already collected on the other screen): the box goes back
		second.save.performClick();
		Phone.settle();
		// The second screen still shows unticked, so its click registers again. That answer is
		// "already collected", and the box goes back to unticked.
		assertFalse(second.save.isChecked());
	}

	@Test
	public void statusButtonFollowsAuctionStatus() throws Exception {
		Phone.login(newUser(), "123456");
		// The order matters: lotsByStatus lets later categories overwrite, so passing "2" last
		// makes the status 1 lot come from 书画.
		Map<String, MyRow> lots = lotsByStatus("1", "3", "2"); // status 1 from 书画: its session has not begun
		Map<String, String> texts = new HashMap<String, String>();
		for (String status : new String[] { "1", "2", "3", "4" }) {
			AuctionInfoActivity info = detail(AuctionInfoActivity.class, lots.get(status).getString("id"), null, null);
			texts.put(status, text(info.getWindow().getDecorView(), R.id.paipin_aucting));
			info.findViewById(R.id.paipin_aucting).performClick();
			Phone.settle();
			Intent started = shadowOf(info).getNextStartedActivity();
			// Only a status 2 lot's button starts LiveRoomActivity, with the lot's spId. Every
			// other status starts nothing, and status 1 instead adds a reminder and shows its
			// toast.
			if ("2".equals(status)) {
				assertEquals(LiveRoomActivity.class.getName(), started.getComponent().getClassName());
				assertEquals(lots.get(status).getString("spId"), started.getStringExtra("spId"));
			} else {
				assertNull(status, started);
			}
			if ("1".equals(status)) {
				assertEquals("添加提醒成功", ShadowToast.getTextOfLatestToast());
			}
		}
		// The status 1 button shows a start time as two-digit month 月, day 日, then hours:minutes.
		assertTrue(texts.get("1"), texts.get("1").matches("\\d\\d月\\d\\d日 \\d\\d:\\d\\d"));
		assertEquals("进入拍卖会场", texts.get("2"));
		assertEquals("已流拍", texts.get("3"));
		assertEquals("已成交", texts.get("4"));

		// opened from the live room: the button does nothing
		AuctionInfoActivity fromRoom = detail(AuctionInfoActivity.class, lots.get("2").getString("id"), "from", "liveRoom");
		fromRoom.findViewById(R.id.paipin_aucting).performClick();
		Phone.settle();
		// With "from" set to "liveRoom", the status 2 lot's button starts nothing, although it
		// would otherwise enter the room.
		assertNull(shadowOf(fromRoom).getNextStartedActivity());
	}
}
