/*
 * Covers the Discover tab, opened through the discover helper. The banners and the paged news list
 * are checked, including a failed pull-up, the end of the list and one article's share text. On
 * the shop side it follows a category's shop list into one shop, follows that shop before and
 * after a login, and checks both the local contact list and the fan count. The follow and unfollow
 * rules are then checked for one shop, SHOP, against its owner's contact rows. New users get
 * numbers from the file's own counter with the prefix 177, so they do not clash with AccountTest's
 * 137 numbers.
 */
package com.eldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetix.adapter.ShopAuctionListAdapter;
import com.eldetix.dating.SessionDetail;
import com.eldetix.data.Operator;
import com.eldetix.faxian.NewsInfoActivity;
import com.eldetix.faxian.ShopDetailActivity;
import com.eldetix.faxian.ShopInfoActivity;
import com.eldetix.faxian.ShopListActivity;
import com.eldetix.mine.MineAuctionInfoActivity;
import com.eldetix.stub.StubServer;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Discover: banners and news; shops: list, shop page, follow, menu, consult; follow rules. */
@RunWith(AppTestRunner.class)
public class DiscoverTest {
	/** 玉缘堂 (shop 2, category 1) and its owner */
	private static final String SHOP = "2", OWNER = "4";

	@Before
	public void setUp() throws Exception {
		Phone.boot();
	}

	@Test
	public void discoverShowsBannersPagesNewsAndOpensAnArticle() throws Exception {
		MainActivity main = discover();
		ViewPager banners = (ViewPager) main.findViewById(R.id.new_top_vp);
		ListView news = (ListView) main.findViewById(R.id.news_list);
		// The first load gives three banners and a first page of ten news rows.
		assertEquals(3, banners.getAdapter().getCount());
		assertEquals(10, news.getAdapter().getCount());

		StubServer.unreachable(); // 上拉失败：下次上拉还是第二页
		// With the server unreachable, the pull-up adds nothing, and the next pull still asks for
		// page two.
		pullUp(main.findViewById(R.id.news_pull_refresh_scrollview));
		assertEquals(10, news.getAdapter().getCount());
		Thread.sleep(2000);
		pullUp(main.findViewById(R.id.news_pull_refresh_scrollview));
		// Page two holds one row, so the list grows from 10 to 11.
		assertEquals(11, news.getAdapter().getCount());
		pullUp(main.findViewById(R.id.news_pull_refresh_scrollview));
		// The third pull-up finds no page three: a toast, and the count stays the same.
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		assertEquals(11, news.getAdapter().getCount());

		// the last article opened and closed: the list comes back with each row once
		news.getAdapter().getView(10, null, news).performClick();
		assertEquals(NewsInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// When main resumes after the article, the list is loaded again. The id set checks that
		// this replaced the rows instead of appending them: 11 rows, 11 distinct ids.
		Phone.resume(main);
		Set<String> ids = new HashSet<>();
		for (int i = 0; i < news.getAdapter().getCount(); i++)
			ids.add(((MyRow) news.getAdapter().getItem(i)).getString("id"));
		assertEquals(11, news.getAdapter().getCount());
		assertEquals(11, ids.size());

		// The second banner links to a sale session, and the intent carries a non-empty spId.
		banners.getChildAt(1).performClick();
		Intent session = shadowOf(main).getNextStartedActivity();
		assertEquals(SessionDetail.class.getName(), session.getComponent().getClassName());
		assertFalse(session.getStringExtra("spId").isEmpty());

		banners.getChildAt(0).performClick();
		NewsInfoActivity article = Phone.next(main);
		Phone.settle();
		assertEquals("春季拍卖会青花瓷成交创新高", text(article, R.id.news_title));
		assertTrue(text(article, R.id.news_infor_detail).contains("成交率达九成"));
		article.findViewById(R.id.title_right_text).performClick();
		// The share dialog's message is the title followed directly by the article's share link.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("春季拍卖会青花瓷成交创新高http://m.shop.example/app/share/newsSharing.do?informationId=1"));

		// an article not come yet (slow network), then not at all: 分享 has nothing to share
		StubServer.stallNext();
		// The next answer is held back, so the article opens with nothing loaded.
		banners.getChildAt(0).performClick();
		NewsInfoActivity unread = Phone.next(main);
		// The last share dialog is noted before the clicks, so that any new dialog would show up
		// as a different object.
		AlertDialog shared = ShadowAlertDialog.getLatestAlertDialog();
		unread.findViewById(R.id.title_right_text).performClick();
		Phone.settle();
		unread.findViewById(R.id.title_right_text).performClick();
		// Share was tapped both before and after the settle and opened no dialog either time.
		assertTrue(shared == ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void shopOfACategoryIsFollowedAfterLoginAndTheSellerConsulted() throws Exception {
		// The user is registered but not logged in, so the later follow has to go through a login.
		String mobile = newUser();
		MainActivity main = discover();
		assertEquals("珠宝玉器", text(main, R.id.bc_zbyq));
		main.findViewById(R.id.bc_zbyq).performClick();
		ShopListActivity list = Phone.next(main);
		Phone.settle();
		assertEquals("珠宝玉器", text(list, R.id.title_middle_text));
		// The category's shop list has one banner of its own.
		assertEquals(1, ((ViewPager) list.findViewById(R.id.new_top_vp)).getAdapter().getCount());
		ListView shops = (ListView) list.findViewById(R.id.store_list);
		assertEquals("玉缘堂", ((MyRow) shops.getAdapter().getItem(0)).getString("shopName"));

		shops.performItemClick(shops.getChildAt(0), 0, 0);
		ShopInfoActivity shop = Phone.next(list);
		Phone.settle();
		assertEquals("玉缘堂", text(shop, R.id.shop_name));
		// The fan count is noted now so that the follow can be checked as exactly one more.
		int fans = Integer.parseInt(text(shop, R.id.fans_num));
		GridView lots = (GridView) shop.findViewById(R.id.store_auction_list);
		lots.getChildAt(0).performClick();
		assertEquals(MineAuctionInfoActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		// 格子回收：补位的空格子给了拍品，拍品照常显示；拍品的格子给了空格子，点它不打开拍品
		MyData cells = new MyData();
		cells.add(new MyRow());
		cells.get(0).put("id", "");
		cells.add((MyRow) lots.getAdapter().getItem(0));
		ShopAuctionListAdapter cellAdapter = new ShopAuctionListAdapter(shop, R.layout.item_shop_list, cells);
		// Position 1 is drawn into the view made for the empty cell, and the lot's name and
		// auction views have to be visible again.
		View cell = cellAdapter.getView(1, cellAdapter.getView(0, null, lots), lots);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.search_paipin_name).getVisibility());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.search_auction).getVisibility());
		// Position 0 is then drawn into the lot's view, and clicking it must not open the lot.
		cellAdapter.getView(0, cell, lots).performClick();
		assertNull(shadowOf(shop).getNextStartedActivity());

		// 未登录点关注：先登录，回来后关注
		shop.findViewById(R.id.store_concert).performClick();
		// A peek keeps the login intent both for Phone.next and for the result passed back below.
		Intent toLogin = shadowOf(shop).peekNextStartedActivityForResult().intent;
		LoginActivity login = Phone.next(shop);
		((EditText) login.findViewById(R.id.login_account)).setText(mobile);
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		Phone.settle();
		// Once LOGIN_SUCCESS is back, the shop page carries out the follow that was asked for
		// before the login.
		shadowOf(shop).receiveResult(toLogin, LoginActivity.LOGIN_SUCCESS, null);
		Phone.settle();
		assertEquals(String.valueOf(fans + 1), text(shop, R.id.fans_num));
		// The follow also adds the owner to the local contacts, once.
		assertEquals(1, contactRows(OWNER));

		// Item 2 of the title menu opens the shop's details, whose start date includes a trailing
		// space.
		menu(shop, 2);
		ShopDetailActivity detail = Phone.next(shop);
		assertEquals("2015年03月08日 ", text(detail, R.id.shop_detail_start));

		shop.findViewById(R.id.consult).performClick();
		Intent chat = shadowOf(shop).getNextStartedActivity();
		assertEquals(WeidaoChatActivity.class.getName(), chat.getComponent().getClassName());
		// Consulting opens a chat with the owner's id and the shop's name as the user name.
		assertEquals(OWNER, chat.getStringExtra("userId"));
		assertEquals("玉缘堂", chat.getStringExtra("userName"));
	}

	@Test
	public void unfollowRemovesTheContactAndFollowingAgainAddsItBack() throws Exception {
		ShopInfoActivity shop = shopAsNewUser();
		int fans = Integer.parseInt(text(shop, R.id.fans_num));
		shop.findViewById(R.id.store_concert).performClick();
		Phone.settle();
		assertEquals(1, contactRows(OWNER));

		// Item 0 of the menu unfollows: a toast, the owner's contact is removed, the icon goes
		// back and the fan count returns to its earlier value.
		menu(shop, 0);
		Phone.settle();
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
		assertEquals(0, contactRows(OWNER));
		assertEquals(R.drawable.icon_concert, icon(shop));
		assertEquals(String.valueOf(fans), text(shop, R.id.fans_num));

		// A second follow brings back both the contact and the extra fan.
		shop.findViewById(R.id.store_concert).performClick();
		Phone.settle();
		assertEquals(1, contactRows(OWNER));
		assertEquals(R.drawable.icon_concerted, icon(shop));
		assertEquals(String.valueOf(fans + 1), text(shop, R.id.fans_num));
	}

	@Test
	public void aShopFollowedBeforeShowsSoAndASecondFollowIsRefusedWithoutASecondContact() throws Exception {
		ShopInfoActivity first = shopAsNewUser();
		assertEquals(R.drawable.icon_concert, icon(first));
		first.findViewById(R.id.store_concert).performClick();
		Phone.settle();

		// A fresh ShopInfoActivity for the same shop must get the followed state from the server.
		ShopInfoActivity again = Phone.start(ShopInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity.class).putExtra("shopId", SHOP));
		Phone.settle();
		assertEquals(R.drawable.icon_concerted, icon(again));
		String fans = text(again, R.id.fans_num);
		// Following again is refused with a toast; the fan count stays the same and no second
		// contact row is added.
		again.findViewById(R.id.store_concert).performClick();
		Phone.settle();
		assertEquals("已关注该商铺", ShadowToast.getTextOfLatestToast());
		assertEquals(fans, text(again, R.id.fans_num));
		assertEquals(1, contactRows(OWNER));
	}

	// ------------------------------------------------------------------ helpers

	/** MainActivity's 发现 tab */
	private static MainActivity discover() throws Exception {
		// Opening 发现 needs a settle for the banners and news to load.
		MainActivity main = Phone.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.index_faxian).performClick();
		Phone.settle();
		return main;
	}

	/** A new user logged in, on 玉缘堂's page */
	private static ShopInfoActivity shopAsNewUser() throws Exception {
		// newUser only registers, so the login is done here before the shop page opens.
		Phone.login(newUser(), "123456");
		ShopInfoActivity shop = Phone.start(ShopInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity.class).putExtra("shopId", SHOP));
		Phone.settle();
		return shop;
	}

	/**
	 * A separate counter from AccountTest's, used with the prefix 177.
	 */
	private static int sSerial;

	/** A new user (password 123456) */
	private static String newUser() throws Exception {
		// Same layout as AccountTest.freshMobile: "177", four clock digits and the counter padded
		// to four digits, for example 17748210001.
		String mobile = String.format("177%04d%04d", System.currentTimeMillis() % 10000, ++sSerial);
		Phone.register(mobile);
		return mobile;
	}

	/** 右上角菜单（faxian_menu）选第 index 项 */
	private static void menu(ShopInfoActivity shop, int index) {
		// The title text opens the menu as an AlertDialog, and clickOnItem picks by position in
		// it.
		shop.findViewById(R.id.title_right_text).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(index);
	}

	/**
	 * Counts matching rows rather than testing presence, so a duplicate contact would show up as
	 * 2.
	 */
	private static int contactRows(String userId) {
		int n = 0;
		for (MyRow row : Operator.getContactList())
			if (userId.equals(row.getString("targetUserId")))
				n++;
		return n;
	}

	private static int icon(ShopInfoActivity shop) {
		// Compares icons by the drawable resource they were created from, such as icon_concert or
		// icon_concerted.
		return shadowOf(((ImageView) shop.findViewById(R.id.store_concert)).getDrawable()).getCreatedFromResId();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Scrolls to the list's end and pulls up (上拉加载); settles the answer. */
	private static void pullUp(View v) {
		((PullToRefreshScrollView) v).getRefreshableView().scrollTo(0, 100000);
		// A drag from y 300 up to 0 pulls past the end, which triggers the page load that the
		// settle then completes.
		Phone.drag(v, 100, 300, 100, 0);
		Phone.settle();
	}
}
