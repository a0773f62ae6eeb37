/*
 * Robolectric tests of the 我的 seller screens: shop application, favourites, own lots, sessions and
 * the shop, plus the rules of publishing lots and sessions. Most tests seed the server directly
 * through Connect (registerShop, addLot, createSpecialPerformanceInfo, addSpAcountInfo), then open
 * the screens with mine() and walk them with Phone.next, back and resume. StubServer.passReview
 * and StubServer.unreachable change how the server answers partway through a test. Touch helpers
 * (longPress, turn, dragOnto, swipeDelete, pullUp) build MotionEvents by hand and advance the main
 * looper with Phone.idleFor, so gestures that depend on timeouts actually fire.
 */
package com.eldetix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eldetix.adapter.MineSpAdapter;
import com.eldetix.cityselect.CitySelectActivity;
import com.eldetix.dating.AddAuction;
import com.eldetix.dating.AddAuctionList;
import com.eldetix.dating.AddPerformance;
import com.eldetix.dating.AddSpFinish;
import com.eldetix.dating.AuctionCatagoryActivity;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.mine.CollectMainActivity;
import com.eldetix.mine.DragDropSort;
import com.eldetix.mine.Explain;
import com.eldetix.mine.FamousHouseActivity;
import com.eldetix.mine.IdUploadActivity;
import com.eldetix.mine.MineAuctionActivity;
import com.eldetix.mine.MineAuctionInfoActivity;
import com.eldetix.mine.MineShopActivity;
import com.eldetix.mine.MineShopInfoActivity;
import com.eldetix.mine.MineSpActivity;
import com.eldetix.mine.ReAddressActivity;
import com.eldetix.mine.RenameActivity;
import com.eldetix.mine.SellerEntry;
import com.eldetix.net.Connect;
import com.eldetix.stub.StubServer;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的：名店入驻、收藏、拍品、专场、店铺，和发布拍品、专场的规则。 */
@RunWith(AppTestRunner.class)
public class MineTest {
	/**
	 * Source of the random part of each new user's mobile number.
	 */
	private static final Random RANDOM = new Random();

	@Before
	public void setUp() throws Exception {
		Phone.boot();
	}

	@Test
	public void famousShop_applyThenSellerEntryShowsReview() throws Exception {
		newUser();
		MainActivity main = mine();
		// For a user without a shop this row opens Explain, whose button leads on to
		// FamousHouseActivity.
		main.findViewById(R.id.tv_store).performClick();
		Explain explain = Phone.next(main);
		explain.findViewById(R.id.btn_apply).performClick();
		FamousHouseActivity apply = Phone.next(explain);
		Phone.settle();
		assertEquals("普通会员", text(apply, R.id.tv_statusType));
		rename(apply, R.id.layout_name, "张三丰");
		rename(apply, R.id.layout_famous, "钧瓷名店");
		apply.findViewById(R.id.layout_uploading).performClick();
		IdUploadActivity card = Phone.next(apply);
		// The card screen needs the ID number and both pictures before it hands them back.
		type(card, R.id.et_idcard, "410402198001011236");
		card.findViewById(R.id.idCardImg).performClick();
		Phone.pick(card, Color.LTGRAY);
		card.findViewById(R.id.idCardImg1).performClick();
		Phone.pick(card, Color.GRAY);
		card.findViewById(R.id.title_right_text).performClick();
		Phone.back(card, apply);
		apply.findViewById(R.id.layout_4).performClick();
		ReAddressActivity area = Phone.next(apply);
		area.findViewById(R.id.tv_area).performClick();
		CitySelectActivity city = Phone.next(area);
		ListView places = city.findViewById(R.id.lv_city);
		for (int level = 0; level < 3; level++) { // 省、市、区县各选第一个
			places.performItemClick(null, 0, 0);
		}
		Phone.back(city, area);
		area.findViewById(R.id.title_right_text).performClick();
		Phone.back(area, apply);
		apply.findViewById(R.id.btn_apply).performClick();
		Phone.settle();
		// After submitting, the apply button itself reads as under review.
		assertEquals("提交成功正在审核", text(apply, R.id.btn_apply));

		// 卖家入口（没有页面启动它）：从它的 intent 打开，店铺审核中
		SellerEntry entry = Phone.start(SellerEntry.class, new Intent(RuntimeEnvironment.getApplication(), SellerEntry.class)
				.putExtra("userType", 0).putExtra("state", -1));
		Phone.settle();
		// With userType 0 and state -1 the entry shows 名店入驻, and tapping enter only toasts 审核中.
		assertEquals("名店入驻", text(entry, R.id.id_seller_entry_text));
		entry.findViewById(R.id.id_seller_entry_enter).performClick();
		assertEquals("审核中", ShadowToast.getTextOfLatestToast());

		// 营业执照号（没有页面这样打开它）：从它的 intent 打开，带着原来的号，结果码 350 带回新号
		RenameActivity licence = Phone.start(RenameActivity.class, new Intent(RuntimeEnvironment.getApplication(), RenameActivity.class)
				.putExtra("zzid", "4104"));
		assertEquals("营业执照", text(licence, R.id.title_middle_text));
		assertEquals("4104", text(licence, R.id.et_name));
		type(licence, R.id.et_name, "410402000012345");
		licence.findViewById(R.id.title_right_text).performClick();
		// The licence mode ends with code 350 rather than RESULT_OK, and the typed number rides
		// back as zzid.
		assertEquals(350, shadowOf(licence).getResultCode());
		assertEquals("410402000012345", shadowOf(licence).getResultIntent().getStringExtra("zzid"));
	}

	@Test
	public void favourites_openAndSwipeDelete() throws Exception {
		String me = newUser();
		// Takes the first two lots of the hall and favourites both on the server, with collectType
		// 2, before any screen opens.
		MyData hall = new Connect(RuntimeEnvironment.getApplication(), "findAuctionAll").findAuctionAll("?page=1&pageSize=2").data;
		for (MyRow lot : hall) {
			new Connect(RuntimeEnvironment.getApplication(), "registerCollectInfo")
					.registerCollectInfo("?collectUserPid=" + me + "&collectId=" + lot.getString("id") + "&collectType=2");
		}
		// The second lot was favourited last, so it is expected at the top of the list.
		String last = hall.get(1).getString("auctionName"), first = hall.get(0).getString("auctionName");
		MainActivity main = mine();
		main.findViewById(R.id.tv_saves).performClick();
		CollectMainActivity saves = Phone.next(main);
		Phone.settle();
		ListView list = saves.findViewById(R.id.attention_list);
		assertEquals(2, list.getCount());
		assertEquals(last, text(list.getChildAt(0), R.id.tv_name)); // 新收藏的在前

		list.performItemClick(list.getChildAt(0), 0, 0);
		MineAuctionInfoActivity detail = Phone.next(saves);
		Phone.settle();
		assertEquals(last, text(detail, R.id.paipin_name));
		// The detail shows the favourite box ticked for a lot the user has saved.
		assertTrue(((CheckBox) detail.findViewById(R.id.paipin_save)).isChecked());
		// 又开了另一件的详情后，在前一页翻到第二张图：前一页的指示点跟着走
		list.performItemClick(list.getChildAt(1), 1, 1);
		Phone.next(saves);
		Phone.settle();
		((ViewPager) detail.findViewById(R.id.paipin_image)).setCurrentItem(1);
		ImageView dot = (ImageView) ((ViewGroup) detail.findViewById(R.id.linearlayout_indicator)).getChildAt(1);
		// The second indicator dot of the first detail now shows the selected drawable.
		assertEquals(R.drawable.tag_indicator_selected, shadowOf(dot.getDrawable()).getCreatedFromResId());

		// Swiping away the top row removes the last-favourited lot, leaving the first one.
		swipeDelete(list, 0);
		Phone.settle();
		assertEquals(1, list.getCount());
		assertEquals(first, text(list.getChildAt(0), R.id.tv_name));
	}

	@Test
	public void myItems_addEditAndDelete() throws Exception {
		newUser();
		MainActivity main = mine();
		main.findViewById(R.id.tv_auction).performClick();
		MineAuctionActivity items = Phone.next(main);
		Phone.settle();
		// The new user has no lots yet.
		assertEquals("共0件商品", text(items, R.id.mine_auction_count));

		items.findViewById(R.id.title_right_image).performClick();
		AddAuction add = Phone.next(items);
		fill(add, "青花小碗", "500", "2000", 2);
		add.findViewById(R.id.title_right_text).performClick();
		Phone.settle();
		// A form that passes every check closes after saving.
		assertTrue(add.isFinishing());
		Phone.resume(items);
		assertEquals("共1件商品", text(items, R.id.mine_auction_count));
		ListView list = items.findViewById(R.id.mine_auction_list);
		assertEquals("青花小碗", text(list.getChildAt(0), R.id.mine_auction_name));

		// 长按“修改宝贝”：表单带着原来的内容，改名后保存
		String pictures = ((MyRow) list.getAdapter().getItem(0)).getString("img1");
		byte[] second = bytes(pictures + "img1");
		longPress(items, list, 0, 0);
		AddAuction edit = Phone.next(items);
		Phone.settle();
		assertEquals("青花小碗", text(edit, R.id.add_auction_name));
		assertEquals("瓷器", text(edit, R.id.add_auction_catagory_name));
		ViewGroup images = edit.findViewById(R.id.image_parent);
		// Two server pictures plus the add slot.
		assertEquals(3, images.getChildCount());
		images.getChildAt(0).performClick(); // a picture from the server, tapped away
		// Tapping a picture removes it, so one child fewer.
		assertEquals(2, images.getChildCount());
		// Child 1 is now the add slot; picking fills it, and a new slot follows.
		images.getChildAt(1).performClick(); // a new one in its place
		Phone.pick(edit, Color.GREEN);
		assertEquals(3, images.getChildCount());
		type(edit, R.id.add_auction_name, "青花缠枝小碗");
		edit.findViewById(R.id.title_right_text).performClick();
		Phone.settle();
		assertTrue(edit.isFinishing());
		Phone.resume(items);
		assertEquals("青花缠枝小碗", text(list.getChildAt(0), R.id.mine_auction_name));
		assertArrayEquals(second, bytes(pictures + "img0")); // the one tapped away is gone, not the last

		// 长按“删除宝贝”
		longPress(items, list, 0, 1);
		Phone.settle();
		assertEquals("共0件商品", text(items, R.id.mine_auction_count));
	}

	@Test
	public void mySessions_publishWithSixLots() throws Exception {
		String me = newUser();
		// Five lots on the server; the form adds a sixth, reaching the six a session needs.
		for (int i = 1; i <= 5; i++) {
			addLot(me, "粉彩杯" + i);
		}
		MainActivity main = mine();
		main.findViewById(R.id.tv_special).performClick();
		MineSpActivity sessions = Phone.next(main);
		Phone.settle();
		sessions.findViewById(R.id.title_right_text).performClick(); // 申请
		AddPerformance form = Phone.next(sessions);
		type(form, R.id.add_sp_name, "新春粉彩&青花专场");
		type(form, R.id.add_sp_description, "清末民国粉彩杯盏");
		form.findViewById(R.id.add_sp_starttime).performClick();
		// The start time is chosen on a wheel inside a popup window.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		turn(popup.findViewById(R.id.wheelDate), 1); // 明天，默认 10:00
		String start = text(form, R.id.add_sp_starttime);
		assertTrue(start, start.endsWith("10:00"));
		form.findViewById(R.id.commit_button).performClick();
		Phone.settle();
		AddAuctionList lots = Phone.next(form);
		// Kept to name the session when the hall check at the end fails.
		String spId = lots.getIntent().getStringExtra("spId");
		assertEquals("新春粉彩&青花专场", text(lots, R.id.echo_spName));

		// “添加拍品”：新拍品
		lots.findViewById(R.id.add_auction_image).performClick();
		// Item 0 of the add dialog opens a blank AddAuction for a new lot.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AddAuction add = Phone.next(lots);
		fill(add, "粉彩盖碗", "800", "3000", 2);
		add.findViewById(R.id.title_right_text).performClick();
		Phone.settle();
		Phone.back(add, lots);
		// “添加已有宝贝”：挑五件
		lots.findViewById(R.id.add_auction_image).performClick();
		// Item 1 opens the user's own lots to pick from.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		MineAuctionActivity picker = Phone.next(lots);
		Phone.settle();
		ListView mine = picker.findViewById(R.id.mine_auction_list);
		for (int i = 0; i < mine.getCount(); i++) {
			// Only the five seeded cups are ticked; with the lot just made, that is six.
			if (text(row(mine, i), R.id.mine_auction_name).startsWith("粉彩杯")) {
				mine.performItemClick(row(mine, i), i, i);
			}
		}
		picker.findViewById(R.id.title_right_text).performClick(); // 确定
		Phone.back(picker, lots);
		assertEquals("已添加6件拍品", text(lots, R.id.add_auction_stat));
		lots.findViewById(R.id.commitChange).performClick();
		Phone.settle();
		// A session with six lots submits and opens AddSpFinish.
		assertTrue(Phone.next(lots) instanceof AddSpFinish);

		// 我的专场“审核中”里有它；审核通过后大厅里有它
		((RadioButton) sessions.findViewById(R.id.rb_1)).setChecked(true);
		Phone.settle();
		TextView row = find(sessions.findViewById(R.id.pull_refresh_list), "新春粉彩&青花专场");
		assertEquals("审核中", text((View) row.getParent(), R.id.tv_check_state));
		// 行视图回收：驳回的行给了审核中的行，成交数照常显示；再给已通过、在拍的行，状态不留上一行的字
		MyData three = new MyData();
		// Each pair is auditingStatus and spStatus for one row: rejected, under review, and passed
		// and live.
		for (String[] status : new String[][] { { "3", "0" }, { "2", "0" }, { "1", "1" } }) {
			MyRow sp = new MyRow();
			sp.put("spStartTime", "2099-01-01 10:00:00");
			sp.put("auditingStatus", status[0]);
			sp.put("spStatus", status[1]);
			three.add(sp);
		}
		MineSpAdapter rows = new MineSpAdapter(sessions, R.layout.item_mine_sp, three, 2);
		// Row 1 is drawn into the view already used for row 0, as a recycling list would do.
		View recycled = rows.getView(1, rows.getView(0, null, null), null);
		assertEquals("审核中", text(recycled, R.id.tv_check_state));
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.tv_cj).getVisibility());
		// The passed-and-live row reuses that view and must show no review text.
		assertEquals("", text(rows.getView(2, recycled, null), R.id.tv_check_state));
		StubServer.passReview();
		MainActivity hall = Phone.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		Phone.settle();
		// After the review passes, a fresh MainActivity lists the session in its middle fragment.
		assertTrue(spId, find(hall.findViewById(R.id.fragment_middle), "新春粉彩&青花专场") != null);
	}

	@Test
	public void myShop_shelveReorderAndDecorate() throws Exception {
		String me = newUser();
		// A shop registered and passed on the server changes the store row to 我的店铺 and opens the
		// shop itself.
		registerShop(me, "汝窑小铺");
		StubServer.passReview();
		addLot(me, "天青盏");
		addLot(me, "月白瓶");
		MainActivity main = mine();
		assertEquals("我的店铺", text(main, R.id.tv_store));
		main.findViewById(R.id.tv_store).performClick();
		MineShopActivity shop = Phone.next(main);
		Phone.settle();
		assertEquals("汝窑小铺", text(shop, R.id.tv_name));
		// Lots exist but none is shelved yet.
		assertEquals("共0件商品", text(shop, R.id.tv_count));

		// 菜单“宝贝上架”：全选，上架
		menu(shop, R.id.tv_down);
		MineAuctionActivity up = Phone.next(shop);
		Phone.settle();
		// The shelving list shows both unshelved lots.
		assertEquals("共2件商品", text(up, R.id.mine_auction_count));
		ListView ups = up.findViewById(R.id.mine_auction_list);
		ups.performItemClick(row(ups, 0), 0, 0); // 选一件，离开再回来：列表重取，选择也清掉
		assertEquals(View.VISIBLE, up.findViewById(R.id.badge_move).getVisibility());
		Phone.resume(up);
		assertEquals(View.GONE, up.findViewById(R.id.badge_move).getVisibility());
		up.findViewById(R.id.all_selected).performClick();
		up.findViewById(R.id.title_right_text).performClick();
		Phone.settle();
		// Both lots are shelved, so none remain to shelve.
		assertEquals(0, ((ListView) up.findViewById(R.id.mine_auction_list)).getCount());
		Phone.resume(shop);
		assertEquals("共2件商品", text(shop, R.id.tv_count));
		GridView grid = shop.findViewById(R.id.auction_list);
		// The first lot added comes first in the shop grid.
		assertEquals("天青盏", text(grid.getChildAt(0), R.id.search_paipin_name));

		// 菜单“拍品排序”：把第一件拖到第二件上
		menu(shop, R.id.tv_sort);
		DragDropSort sort = Phone.next(shop);
		Phone.settle();
		GridView drag = sort.findViewById(R.id.dragGridView);
		dragOnto(drag, drag.getChildAt(0), drag.getChildAt(1));
		Phone.settle();
		Phone.resume(shop);
		// After the drag the order is swapped.
		assertEquals("月白瓶", text(grid.getChildAt(0), R.id.search_paipin_name));

		// 装修：店招（图片）、店名、地址
		shop.findViewById(R.id.rel_layout).performClick();
		MineShopInfoActivity info = Phone.next(shop);
		Phone.settle();
		info.findViewById(R.id.layout_head).performClick();
		Phone.pick(info, Color.GREEN);
		info.findViewById(R.id.layout_name).performClick();
		RenameActivity rename = Phone.next(info);
		type(rename, R.id.et_name, "汝窑雅集");
		rename.findViewById(R.id.title_right_text).performClick();
		Phone.back(rename, info);
		info.findViewById(R.id.layout_address).performClick();
		ReAddressActivity address = Phone.next(info);
		type(address, R.id.et_address, "清凉寺街8号");
		address.findViewById(R.id.title_right_text).performClick();
		Phone.back(address, info);
		// The name row shows a trailing space; this text helper does not trim, so the space is
		// part of what is checked.
		assertEquals("汝窑雅集 ", text(info, R.id.tv_name));
		// The shop is read straight from the server to check that the address and an http logo URL
		// were saved.
		MyRow saved = new Connect(info, "findShopInfoAndAuctionByshopId")
				.findShopInfoAndAuctionByshopId("?shopId=" + shop.getIntent().getStringExtra("shopPid")).data1;
		assertEquals("清凉寺街8号", saved.getString("shopAddress"));
		assertTrue(saved.getString("shopLogo").startsWith("http"));
		Phone.resume(shop);
		// The shop title, loaded again on resume, has no trailing space.
		assertEquals("汝窑雅集", text(shop, R.id.tv_name));
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void myShop_pullUpAfterReturningGetsTheSecondPage() throws Exception {
		String me = newUser();
		registerShop(me, "钧窑小铺");
		StubServer.passReview();
		// Eleven lots, shelved all at once below, are one more than the grid's first page of 10.
		for (int i = 1; i <= 11; i++) {
			addLot(me, "钧瓷杯" + i);
		}
		MainActivity main = mine();
		main.findViewById(R.id.tv_store).performClick();
		MineShopActivity shop = Phone.next(main);
		Phone.settle();
		menu(shop, R.id.tv_down);
		MineAuctionActivity up = Phone.next(shop);
		Phone.settle();
		up.findViewById(R.id.all_selected).performClick();
		up.findViewById(R.id.title_right_text).performClick();
		Phone.settle();
		Phone.resume(shop);
		GridView grid = shop.findViewById(R.id.auction_list);
		PullToRefreshScrollView pull = shop.findViewById(R.id.pull_refresh_scrollview);
		// First page only.
		assertEquals(10, grid.getAdapter().getCount());
		pullUp(pull);
		assertEquals(12, grid.getAdapter().getCount()); // 第二页一件，补一个空格
		// 离开再回来：网格回到第一页，上拉又是第二页
		Phone.resume(shop);
		assertEquals(10, grid.getAdapter().getCount());
		pullUp(pull);
		assertEquals(12, grid.getAdapter().getCount());
	}

	@Test
	public void mySessions_draftsOpenAloneAndPagingFollowsTabAndFailure() throws Exception {
		String me = newUser();
		for (int i = 1; i <= 12; i++) {
			new Connect(RuntimeEnvironment.getApplication(), "createSpecialPerformanceInfo").createSpecialPerformanceInfo(
					"?userId=" + me + "&spName=草稿专场" + i + "&spIntroduce=未提交&auctionStartTime=2099-01-01 10:00:00");
		}
		MainActivity main = mine();
		main.findViewById(R.id.tv_special).performClick();
		MineSpActivity sessions = Phone.next(main);
		Phone.settle();
		PullToRefreshListView pull = sessions.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		// 点一个草稿，回来再点另一个：编辑页只拿到点的这一个（新的在前，位置 0 是列表头）
		for (int i = 1; i <= 2; i++) {
			list.performItemClick(null, i, i);
			// Reading the next started intent consumes it, so the second loop sees only its own
			// tap.
			ArrayList<?> picked = (ArrayList<?>) shadowOf(sessions).getNextStartedActivity().getSerializableExtra("arrayList");
			assertEquals(1, picked.size());
			// Newest first and position 0 is the header, so position 1 is 草稿专场12 and position 2 is
			// 草稿专场11.
			assertEquals("草稿专场" + (13 - i), ((HashMap<?, ?>) picked.get(0)).get("spName"));
		}

		// rows() counts without the header: one page of 10.
		assertEquals(10, rows(list));
		pullUp(pull);
		assertEquals(12, rows(list));
		// 换到“审核中”（未通过的，也是这 12 个）：从第一页起，上拉是第二页
		((RadioButton) sessions.findViewById(R.id.rb_1)).setChecked(true);
		Phone.settle();
		assertEquals(10, rows(list));
		pullUp(pull);
		assertEquals(12, rows(list));
		// 上拉没连上：再拉还是第二页
		((RadioButton) sessions.findViewById(R.id.rb_all)).setChecked(true);
		Phone.settle();
		StubServer.unreachable();
		pullUp(pull);
		// The failed pull adds nothing and leaves the next pull on page two.
		assertEquals(10, rows(list));
		Thread.sleep(2000);
		pullUp(pull);
		// After the pause the same pull brings the second page.
		assertEquals(12, rows(list));
	}

	@Test
	public void addAuction_pricesAboveTheirLimitsAreRefused() throws Exception {
		newUser();
		AddAuction add = Phone.start(AddAuction.class, new Intent(RuntimeEnvironment.getApplication(), AddAuction.class)
				.putExtra("type", "addAuction"));
		// Each step fixes the field refused before it, so each price limit is met in turn: start
		// price 10000, market price 1000000, freight 10000.
		fill(add, "汝窑洗", "10001", "1000000", 2);
		assertRefused(add, "起拍价应不高于10000元");
		type(add, R.id.add_auction_price, "10000");
		type(add, R.id.add_auction_market_price, "1000001");
		assertRefused(add, "市场价应不高于100,0000元");
		type(add, R.id.add_auction_market_price, "1000000");
		((CheckBox) add.findViewById(R.id.add_auction_no_fee)).setChecked(false);
		assertRefused(add, "请填写运费项");
		type(add, R.id.add_auction_fee, "10001");
		assertRefused(add, "运费应不高于10000元");
		type(add, R.id.add_auction_fee, "10000"); // 三个价格都在上限上：可以提交
		add.findViewById(R.id.title_right_text).performClick();
		Phone.settle();
		assertTrue(add.isFinishing());
	}

	@Test
	public void addAuction_takesTwoToSixPictures() throws Exception {
		newUser();
		AddAuction add = Phone.start(AddAuction.class, new Intent(RuntimeEnvironment.getApplication(), AddAuction.class)
				.putExtra("type", "addAuction"));
		// One picture is below the minimum.
		fill(add, "哥窑盘", "500", "2000", 1);
		assertRefused(add, "请至少选择两张图片");
		LinearLayout images = add.findViewById(R.id.image_parent);
		// a gallery row with no file path adds nothing; one with the path in _data, not in column 1, is added
		images.getChildAt(1).performClick();
		// A null file gives a provider row with no path, so the count stays at one picture plus
		// the slot.
		Phone.pickFromProvider(add, null);
		assertEquals(2, images.getChildCount());
		images.getChildAt(1).performClick();
		Phone.pickFromProvider(add, Phone.picture(File.createTempFile("picture", ".jpg"), Color.CYAN));
		assertEquals(3, images.getChildCount());
		// Four more picks make six pictures, and the slot is then child 6.
		for (int i = 2; i < 6; i++) {
			images.getChildAt(images.getChildCount() - 1).performClick();
			Phone.pick(add, Color.rgb(30 * i, 30, 30));
		}
		View more = images.getChildAt(6);
		assertEquals(View.GONE, more.getVisibility()); // 六张后不能再加
		images.getChildAt(0).performClick(); // 点一张去掉
		assertEquals(View.VISIBLE, more.getVisibility());
		// Five pictures plus the slot showing again.
		assertEquals(6, images.getChildCount());
	}

	@Test
	public void addAuctionList_needsSixLots() throws Exception {
		String me = newUser();
		for (int i = 1; i <= 5; i++) {
			addLot(me, "定窑碗" + i);
		}
		MyRow sp = new Connect(RuntimeEnvironment.getApplication(), "createSpecialPerformanceInfo").createSpecialPerformanceInfo(
				"?userId=" + me + "&spName=定窑专场&spIntroduce=白瓷&auctionStartTime=2099-01-01 10:00:00").data1;
		AddAuctionList lots = Phone.start(AddAuctionList.class, new Intent(RuntimeEnvironment.getApplication(), AddAuctionList.class)
				.putExtra("type", "addAuction").putExtra("spId", sp.getString("spId")).putExtra("spName", "定窑专场"));
		lots.findViewById(R.id.add_auction_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		MineAuctionActivity picker = Phone.next(lots);
		Phone.settle();
		ListView mine = picker.findViewById(R.id.mine_auction_list);
		for (int i = 0; i < mine.getCount(); i++) {
			// All five of the user's lots are ticked.
			mine.performItemClick(row(mine, i), i, i);
		}
		picker.findViewById(R.id.title_right_text).performClick();
		Phone.back(picker, lots);
		assertEquals("已添加5件拍品", text(lots, R.id.add_auction_stat));
		lots.findViewById(R.id.commitChange).performClick();
		Phone.settle();
		assertEquals("请至少添加六件拍品", ShadowToast.getTextOfLatestToast());
		// The refusal starts no next screen.
		assertEquals(null, shadowOf(lots).getNextStartedActivity());
	}

	@Test
	public void sessionLots_editedFromTheList() throws Exception {
		String me = newUser();
		StringBuilder ids = new StringBuilder();
		for (int i = 1; i <= 6; i++) {
			// The query repeats acutionId, spelled as the server takes it, once for each of the
			// six lots.
			ids.append("&acutionId=").append(addLot(me, "影青盏" + i));
		}
		String spId = new Connect(RuntimeEnvironment.getApplication(), "createSpecialPerformanceInfo").createSpecialPerformanceInfo(
				"?userId=" + me + "&spName=影青专场&spIntroduce=宋瓷&auctionStartTime=2099-01-01 10:00:00").data1.getString("spId");
		new Connect(RuntimeEnvironment.getApplication(), "addSpAcountInfo").addSpAcountInfo("?userId=" + me + "&spId=" + spId + ids);
		AddAuctionList lots = Phone.start(AddAuctionList.class, new Intent(RuntimeEnvironment.getApplication(), AddAuctionList.class)
				.putExtra("type", "upAuction").putExtra("spId", spId));
		Phone.settle();
		// In upAuction mode the list shows the lots already in the session.
		ListView list = lots.findViewById(R.id.list_added_paipin);
		assertEquals(6, list.getCount());

		// a lot opened for editing keeps its category
		list.getChildAt(0).performClick();
		AddAuction edit = Phone.next(lots);
		Phone.settle();
		assertEquals("瓷器", text(edit, R.id.add_auction_catagory_name));

		// back from a saved edit (needsReload set): the list is fetched again, each lot listed once
		UserInfoVo.getInstance(lots).needsReload = true;
		Phone.resume(lots);
		// Six again, not twelve: reloading replaces the list rather than appending to it.
		assertEquals(6, list.getCount());
	}

	// ------------------------------------------------------------------ helpers

	/** A new user, registered with an SMS code and logged in; returns its userPid. */
	private static String newUser() throws Exception {
		// 10000000 plus a value below 90000000 is always eight digits, so the mobile number has
		// 11, for example 139 followed by 12345678.
		String mobile = "139" + (10000000 + RANDOM.nextInt(90000000));
		Phone.register(mobile);
		Phone.login(mobile, "123456");
		// The login fills the UserInfoVo singleton, whose userPid is returned.
		return UserInfoVo.getInstance(RuntimeEnvironment.getApplication()).userPid;
	}

	/** Applies for a shop straight at the server, with the two ID card pictures, as FamousHouseActivity does. */
	private static void registerShop(String userPid, String name) throws Exception {
		HashMap<String, Object> shop = new HashMap<String, Object>();
		shop.put("userId", userPid);
		shop.put("shopName", name);
		shop.put("shopUserName", "张三");
		shop.put("shopTel", "13900000000");
		shop.put("shopCity", "河南平顶山");
		shop.put("identityProveId", "410402198001011234");
		// Each ID card side is a freshly written picture file whose path is sent with the request.
		shop.put("sfImgs", Phone.picture(File.createTempFile("idcard", ".jpg"), Color.GRAY).getPath());
		shop.put("sfImgs1", Phone.picture(File.createTempFile("idcard", ".jpg"), Color.DKGRAY).getPath());
		// The seed must succeed, so later failures point at the screens, not the setup.
		assertEquals(Result.CODE_SUCCESS,
				new Connect(RuntimeEnvironment.getApplication(), "registerShopInfo").registerShopInfo(shop).resultCode);
	}

	/** Adds a lot of the user's own straight at the server (two pictures), as AddAuction would; returns its id. */
	private static String addLot(String userPid, String name) throws Exception {
		HashMap<String, Object> lot = new HashMap<String, Object>();
		lot.put("userId", userPid);
		lot.put("auctionName", name);
		lot.put("auctionDesc", name + "，一件");
		// Category 1 is what the edit tests later read as 瓷器.
		lot.put("auctionTypeId", "1");
		lot.put("startPrice", "300");
		lot.put("price", "1000");
		lot.put("freight", "0");
		lot.put("attachments", Phone.picture(File.createTempFile("lot", ".jpg"), Color.RED).getPath());
		lot.put("img1", Phone.picture(File.createTempFile("lot", ".jpg"), Color.BLUE).getPath());
		Result added = new Connect(RuntimeEnvironment.getApplication(), "addAuctionInfo").addAuctionInfo(lot);
		assertEquals(Result.CODE_SUCCESS, added.resultCode);
		// The new lot's id comes back in data1 and feeds session links.
		return added.data1.getString("id");
	}

	/** MainActivity on its "我的" tab. */
	private static MainActivity mine() {
		MainActivity main = Phone.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		((RadioButton) main.findViewById(R.id.index_mine)).setChecked(true);
		Phone.settle();
		return main;
	}

	/** Fills AddAuction as a user does: texts, the first category on AuctionCatagoryActivity, pictures, 包邮. */
	private static void fill(AddAuction add, String name, String startPrice, String marketPrice, int pictures) throws Exception {
		type(add, R.id.add_auction_name, name);
		type(add, R.id.add_auction_desc, name + "，品相完好");
		add.findViewById(R.id.add_auction_catagory).performClick();
		AuctionCatagoryActivity types = Phone.next(add);
		Phone.settle();
		ListView list = types.findViewById(R.id.auction_catagory_list);
		// Always the first category, which the edit tests expect to read back as 瓷器.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Phone.back(types, add);
		LinearLayout images = add.findViewById(R.id.image_parent);
		for (int i = 0; i < pictures; i++) {
			// The last child of image_parent is the add slot, so each pick appends before it; i=0
			// gives rgb(0,80,160) and i=1 gives rgb(40,80,160), so the pictures differ.
			images.getChildAt(images.getChildCount() - 1).performClick();
			Phone.pick(add, Color.rgb(40 * i, 80, 160));
		}
		type(add, R.id.add_auction_price, startPrice);
		type(add, R.id.add_auction_market_price, marketPrice);
		((CheckBox) add.findViewById(R.id.add_auction_no_fee)).setChecked(true);
	}

	/** The bytes the stand-in serves at this address. */
	private static byte[] bytes(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Holds a finger on a row of the list until the long press, lifts it and picks an item of the menu dialog it opened. */
	private static void longPress(Activity screen, ListView list, int position, int item) {
		Phone.idleFor(100); // the list lays out its new rows first
		View row = list.getChildAt(position);
		// The middle of the row in the list's own coordinates.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		Phone.idleFor(ViewConfiguration.getTapTimeout()); // the tap check posts the long-press check
		// The long-press timeout passes with the finger still down, so the long click fires before
		// the finger lifts.
		Phone.idleFor(ViewConfiguration.getLongPressTimeout());
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		Phone.idleFor(100);
		assertNull(shadowOf(screen).peekNextStartedActivity()); // 只开菜单，不开详情
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The item index picks the menu entry: 0 edits and 1 deletes, as the callers use them.
		shadowOf(dialog).clickOnItem(item);
	}

	/** Scrolls the list to its end and pulls up (上拉加载); settles the answer. */
	private static void pullUp(PullToRefreshBase<?> pull) {
		Phone.idleFor(1000); // a smooth scroll of the last answer comes to rest
		View inner = pull.getRefreshableView();
		// A ListView is moved to its last row; any other view (the shop's scroll view) is scrolled
		// by a large offset toward its end.
		if (inner instanceof ListView) {
			((ListView) inner).setSelection(((ListView) inner).getCount() - 1);
		} else {
			inner.scrollTo(0, 100000);
		}
		Phone.idleFor(100);
		// The finger moves from y 300 to 0: an upward drag at the bottom, read as pull-up to load
		// more.
		Phone.drag(pull, 100, 300, 100, 0);
		Phone.settle();
	}

	/** The rows of the list's own adapter (without the pull-to-refresh header). */
	private static int rows(ListView list) {
		// The list's adapter is a HeaderViewListAdapter around the real one, so the header row is
		// left out of the count.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Turns a wheel by rows (up = later items) with a slow finger, and lets it come to rest. */
	private static void turn(View wheel, int rows) {
		Phone.settle();
		// With a height of 500, step is 100 and a one-row turn moves the finger 100 up.
		int step = wheel.getHeight() / 5; // five rows are shown
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int k = 1; k <= 10; k++) {
			// Ten moves, 300 ms apart, are slow enough to scroll without a fling; at k=5 the
			// finger is half a step up.
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 * k, MotionEvent.ACTION_MOVE, x, y - step * rows * k / 10f, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 3300, MotionEvent.ACTION_UP, x, y - step * rows, 0));
		// Lets the wheel settle on the row and update the shown time.
		Phone.idleFor(1000);
	}

	/** Opens the title bar menu of MineShopActivity and taps one of its entries. */
	private static void menu(MineShopActivity shop, int entry) {
		shop.findViewById(R.id.title_right_image).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
	}

	/** Long-presses an item of the grid, drags it onto another one and lifts the finger. */
	private static void dragOnto(GridView grid, View from, View to) {
		long t = SystemClock.uptimeMillis();
		float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
		float x2 = to.getLeft() + to.getWidth() / 2f, y2 = to.getTop() + to.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding past the long-press timeout starts the drag before the finger moves.
		Phone.idleFor(ViewConfiguration.getLongPressTimeout() + 100);
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, x2, y2, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** Taps 确定 on AddAuction: the check shows its message and the form stays open. */
	private static void assertRefused(AddAuction add, String message) {
		add.findViewById(R.id.title_right_text).performClick();
		Phone.settle();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		// The form must not close after a refusal.
		assertTrue(!add.isFinishing());
	}

	/** Opens RenameActivity from a row of the screen, types the text, confirms, and hands the result back. */
	private static void rename(Activity screen, int row, String text) throws Exception {
		screen.findViewById(row).performClick();
		RenameActivity rename = Phone.next(screen);
		type(rename, R.id.et_name, text);
		rename.findViewById(R.id.title_right_text).performClick();
		Phone.back(rename, screen);
	}

	/** Swipes a row of the list to the left until its menu shows, then taps the menu's first button (删除). */
	private static void swipeDelete(ListView list, int position) {
		View row = list.getChildAt(position);
		// Starts 10 px inside the row's right edge.
		float y = row.getTop() + row.getHeight() / 2f, x = row.getRight() - 10;
		// Dragging half the row's width to the left opens the row's menu.
		Phone.drag(list, x, y, x - row.getWidth() / 2f, y);
		long t = SystemClock.uptimeMillis();
		// A tap where the finger started now lands on the revealed first button.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The list's row view at this position, scrolled into sight. */
	private static View row(ListView list, int position) {
		list.setSelection(position);
		Phone.idleFor(100);
		// getChildAt counts from the first visible row, so the scrolled position is turned into a
		// child index.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The TextView under root that shows exactly this text, or null. */
	private static TextView find(View root, String text) {
		// Depth-first search that returns the first exact match, so when the name appears twice
		// the earlier view in tree order wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		// Not trimmed, unlike its MineInfoTest namesake, so spaces around the text are part of
		// what is compared.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
