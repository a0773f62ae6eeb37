/*
 * Walks an auction order through the app's screens under Robolectric with StubServer as the
 * backend. A freshly registered buyer wins a lot in the running session's live room and pays from
 * a credited wallet with a PIN. The fixed seller account then enters a waybill, and the buyer
 * either confirms receipt or asks for a refund. Tests switch users with Phone.login, so list,
 * detail and wallet checks reflect whoever is logged in at that moment. Helpers find the lot's row
 * by its auctionName in the pull-to-refresh list, and the helpers and tests call Phone.settle
 * after their clicks so that answers land before the next assertion.
 */
package com.eldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eldetix.adapter.OrderAdapter;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.imageloader.ImageGridSelector;
import com.eldetix.mine.AddressList;
import com.eldetix.mine.ApplyRefund;
import com.eldetix.mine.LogisticsInformationActivity;
import com.eldetix.mine.OrderFragmentActivity;
import com.eldetix.mine.OrderInfoActivity;
import com.eldetix.mine.OrderSellFragment;
import com.eldetix.mine.PayPasswordProtect;
import com.eldetix.mine.SetPayPass;
import com.eldetix.mine.WLActivity;
import com.eldetix.net.Connect;
import com.eldetix.stub.StubServer;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders as buyer and seller; the order detail: address, delivery, payment, waybill, tracking, refund. */
@RunWith(AppTestRunner.class)
public class OrderTest {
	/**
	 * sales() logs in with this mobile and the same fixed password every helper uses.
	 */
	private static final String SELLER = "13800000001"; // the running session's seller
	/**
	 * Bumped by each register(), so two users made in the same millisecond still get different
	 * mobiles.
	 */
	private static int sSerial;
	private Application app;

	@Before
	public void setUp() throws Exception {
		Phone.boot();
		app = RuntimeEnvironment.getApplication();
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void myOrdersByTabThenConfirmReceipt() throws Exception {
		// register() leaves the new buyer logged in, so win() bids as that buyer.
		String buyer = register();
		String lot = win();
		OrderFragmentActivity orders = orders();
		assertEquals("我的购入", text(orders, R.id.title_middle_text));
		assertEquals("待付款", state(orders, lot));
		// The single unpaid order shows as 1 on both unread_num1 and unread_num2, while
		// unread_num4 stays hidden.
		assertEquals("1", text(orders, R.id.unread_num1));
		assertEquals("1", text(orders, R.id.unread_num2));
		assertEquals(View.GONE, orders.findViewById(R.id.unread_num4).getVisibility());

		MyRow order = row(orders, lot);
		setPin("135790");
		// The wallet gets exactly paymentPrice, the same string pay() passes as money, so the PIN
		// entry below can go through.
		StubServer.creditWallet(UserInfoVo.getInstance(app).userPid, order.getDouble("paymentPrice"));
		// isFinishing is the success signal: in the rules test, refused payments leave
		// PayPasswordProtect open.
		assertTrue(enter(pay(order), "135790").isFinishing());

		// the seller: title popup → 我的卖出, 待发货 tab, the row's button → WLActivity
		OrderFragmentActivity sales = sales();
		// rb_0 switches the seller list to the tab where the paid order now reads 待发货.
		sales.findViewById(R.id.rb_0).performClick();
		Phone.settle();
		assertEquals("待发货", state(sales, lot));
		// rowView builds a fresh row from the adapter, so this click runs the listener the adapter
		// put on btn_state without the list being laid out.
		rowView(sales, lot).findViewById(R.id.btn_state).performClick();
		waybill(Phone.next(sales));

		// Back to the buyer, who must see the shipped order under 待收货.
		Phone.login(buyer, "123456");
		orders = orders();
		orders.findViewById(R.id.rb_2).performClick();
		Phone.settle();
		assertEquals("待收货", state(orders, lot));
		assertEquals("1", text(orders, R.id.unread_num4));
		// Pulling up at the end of the page loads nothing more, so the count checked after the
		// confirm is the whole tab.
		pullUp(orders); // 没有更多
		rowView(orders, lot).findViewById(R.id.btn_state).performClick();
		Phone.settle();
		assertEquals("确认收货完成", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(orders)); // 重取的还是待收货这一页：这一单已不在其中
		// With nothing left to receive, badge 4 is hidden again.
		assertEquals(View.GONE, orders.findViewById(R.id.unread_num4).getVisibility());
		orders.findViewById(R.id.rb_all).performClick();
		Phone.settle();
		assertEquals("已完成", state(orders, lot));

		// 已完成那行的视图回收给未完成的订单：按钮照常显示
		MyRow unpaid = (MyRow) row(orders, lot).clone();
		unpaid.put("orderState", "待付款");
		MyData two = new MyData();
		two.add(row(orders, lot));
		two.add(unpaid);
		OrderAdapter rows = new OrderAdapter(orders, R.layout.item_order, two, null);
		// The inner getView renders row 0 with no view to reuse; its result is passed as
		// convertView for row 1, which is the recycling under test.
		View recycled = rows.getView(1, rows.getView(0, null, list(orders)), list(orders));
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.btn_state).getVisibility());
	}

	@Test
	public void orderDetailFromPaymentToReceipt() throws Exception {
		String buyer = register();
		String me = UserInfoVo.getInstance(app).userPid;
		String lot = win();
		address(me); // added after the lot was won, so the order has none yet
		setPin("246810");
		OrderInfoActivity info = detail(orders(), lot);
		// substring(1) drops the leading currency sign so the figure can be parsed and credited
		// later.
		String price = text(info, R.id.tv_pay_money).substring(1);
		assertEquals("待付款", text(info, R.id.tv_state));
		// The new buyer has not been credited yet, so the balance reads zero.
		assertEquals("账户余额：￥0.00", text(info, R.id.tv_account));
		assertEquals("请选择收货地址", text(info, R.id.tv_person));

		info.findViewById(R.id.layout_choose_address).performClick();
		// Under Robolectric the click only records the intent, so the test starts AddressList
		// itself and later feeds its result back with that same intent.
		Intent toList = shadowOf(info).getNextStartedActivity();
		AddressList list = Phone.start(AddressList.class, toList);
		Phone.settle();
		assertEquals("选择地址", text(list, R.id.title_middle_text));
		((ListView) list.findViewById(R.id.lv_address)).performItemClick(null, 0, 0);
		// receiveResult hands the list's result code and intent to info as if AddressList had
		// returned normally.
		shadowOf(info).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		Phone.settle();
		assertEquals("周小白  13912345678", text(info, R.id.tv_person));

		info.findViewById(R.id.layout_transportation).performClick();
		// Item 0 of the delivery dialog is the mail option checked on the next lines.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Phone.settle();
		assertEquals("邮寄快递", text(info, R.id.tv_transportation));

		// Crediting exactly the displayed price is why the wallet reads 0.00 after paying.
		StubServer.creditWallet(me, Double.parseDouble(price));
		info.findViewById(R.id.btn_go).performClick();
		PayPasswordProtect pay = Phone.next(info);
		Phone.settle();
		assertEquals("余额支付", text(pay, R.id.title_middle_text));
		// The remaining balance line must end with the amount being paid, minus its currency sign.
		assertTrue(text(pay, R.id.tv_remaining).endsWith(text(pay, R.id.tv_money).substring(1)));
		assertTrue(enter(pay, "246810").isFinishing());
		assertEquals("支付成功，等待卖家发货。", ShadowToast.getTextOfLatestToast());
		assertEquals("0.00", StubServer.wallet(me));
		// Phone.resume brings info back to the front so it shows the order's new state.
		Phone.resume(info);
		assertEquals("待发货", text(info, R.id.tv_state));
		// The refund entry is visible once paid; the rules test clicks it from this same state.
		assertEquals(View.VISIBLE, info.findViewById(R.id.tv_cash_back).getVisibility());

		// the seller: 我的卖出 → the order → 录入运单
		OrderFragmentActivity sales = sales();
		OrderInfoActivity sold = detail(sales, lot);
		assertEquals("待发货", text(sold, R.id.tv_state));
		// For the seller the detail's main button reads 录入运单 and leads to WLActivity.
		assertEquals("录入运单", text(sold, R.id.btn_go));
		sold.findViewById(R.id.btn_go).performClick();
		waybill(Phone.next(sold));

		Phone.login(buyer, "123456");
		info = detail(orders(), lot);
		assertEquals("待收货", text(info, R.id.tv_state));
		info.findViewById(R.id.layout_transportation).performClick();
		LogisticsInformationActivity track = Phone.next(info);
		Phone.settle();
		ListAdapter steps = ((ListView) track.findViewById(R.id.lv_log_info)).getAdapter();
		// Tracking lists the courier's newest step first and, second, the shipping entry built
		// from the courier and waybill number entered by waybill().
		assertEquals("【顺丰速运】快件已揽收", ((MyRow) steps.getItem(0)).getString("context"));
		assertEquals("卖家已发货，顺丰速运 运单号 SF1234567890", ((MyRow) steps.getItem(1)).getString("context"));

		// The same detail screen, now on the buyer's side, offers 确认收货 on its main button.
		assertEquals("确认收货", text(info, R.id.btn_go));
		info.findViewById(R.id.btn_go).performClick();
		Phone.settle();
		assertEquals("确认收货完成", ShadowToast.getTextOfLatestToast());
		assertEquals("已完成", text(info, R.id.tv_state));
	}

	// ---------------------------------------------------------------- rules

	/** walletPay refuses a payment without funds and one with a wrong PIN; a refund pays back the amount for the receipt state. */
	@Test
	public void paymentNeedsFundsAndThePinRefundFollowsReceipt() throws Exception {
		register();
		String me = UserInfoVo.getInstance(app).userPid;
		String lot = win();
		setPin("112233");
		MyRow order = row(orders(), lot);
		// Right PIN, empty wallet: the screen stays open with the toast asserted next.
		PayPasswordProtect pay = enter(pay(order), "112233");
		assertFalse(pay.isFinishing());
		assertEquals("支付密码不正确", ShadowToast.getTextOfLatestToast());
		StubServer.creditWallet(me, order.getDouble("paymentPrice"));
		// Now funded but with the digits reversed: still refused, and the wallet still holds the
		// full paymentPrice.
		assertFalse(enter(pay, "332211").isFinishing());
		assertEquals(order.getString("paymentPrice"), StubServer.wallet(me));
		assertTrue(enter(pay, "112233").isFinishing());

		OrderInfoActivity info = detail(orders(), lot);
		assertEquals("待发货", text(info, R.id.tv_state));
		info.findViewById(R.id.tv_cash_back).performClick();
		ApplyRefund refund = Phone.next(info);
		Phone.settle();
		refund.findViewById(R.id.id_refund_receipt).performClick();
		popup().findViewById(R.id.id_refund_pop_receipt).performClick();
		// With the received option the refund amount is the full paymentPrice.
		assertEquals("￥" + order.getString("paymentPrice"), text(refund, R.id.id_refund_money));
		refund.findViewById(R.id.id_refund_receipt).performClick();
		popup().findViewById(R.id.id_refund_pop_no_receipt).performClick();
		// orderPrice formatted to two decimals, e.g. 100.0 becomes "100.00", the form both the
		// refund screen and the wallet use.
		String withoutFreight = String.format("%.2f", order.getDouble("orderPrice"));
		assertEquals("￥" + withoutFreight, text(refund, R.id.id_refund_money));
		refund.findViewById(R.id.id_refund_reason).performClick();
		popup().findViewById(R.id.id_refund_rea_noreceipt).performClick();
		((EditText) refund.findViewById(R.id.id_refund_reason_edit)).setText("迟迟不发货");

		refund.findViewById(R.id.id_refund_add).performClick();
		// Item 0 of the image-source dialog starts ImageGridSelector, whose result returns paths
		// under the imagePath extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(refund).getNextStartedActivity();
		assertEquals(ImageGridSelector.class.getName(), pick.getComponent().getClassName());
		ArrayList<String> paths = new ArrayList<>();
		paths.add(photo());
		shadowOf(refund).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imagePath", paths));
		// 相机：照片写进给它的文件，返回时不带 intent
		refund.findViewById(R.id.id_refund_add).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(refund).getNextStartedActivity();
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// If the camera intent carries an EXTRA_OUTPUT uri the gray picture goes where the app
		// expects it; otherwise it goes to a temp file.
		Phone.picture(out != null ? new File(out.getPath()) : File.createTempFile("photo", ".jpg"), Color.GRAY);
		shadowOf(refund).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(3, ((ViewGroup) refund.findViewById(R.id.id_refund_wrapper)).getChildCount()); // 两张图和添加按钮
		refund.findViewById(R.id.id_refund_commit).performClick();
		Phone.settle();
		assertTrue(refund.isFinishing());
		// The wallet was emptied by the payment, so after the refund it holds exactly
		// withoutFreight.
		assertEquals(withoutFreight, StubServer.wallet(me));
		Phone.resume(info);
		// After the refund commit, resuming the detail shows 已退款.
		assertEquals("已退款", text(info, R.id.tv_state));
	}

	// ---------------------------------------------------------------- helpers

	/** A new user, logged in; returns the mobile */
	private static String register() throws Exception {
		// Mobile is 135, then the last four digits of the clock's milliseconds, then a four-digit
		// serial: time ending 4321 with serial 7 gives 13543210007, eleven digits while sSerial
		// stays below 10000.
		String mobile = String.format("135%04d%04d", System.currentTimeMillis() % 10000, ++sSerial);
		Phone.register(mobile);
		Phone.login(mobile, "123456");
		return mobile;
	}

	/** A receipt address, saved as ReAddressActivity does */
	private void address(String userPid) throws Exception {
		MyRow a = new MyRow();
		a.put("userPid", userPid);
		a.put("userName", "周小白");
		a.put("userTel", "13912345678");
		a.put("provinceName", "上海");
		a.put("cityName", "上海市");
		a.put("districtName", "黄浦区");
		a.put("addressName", "南京东路1号");
		a.put("zipCode", "200001");
		// The Connect is built with the same action name it then calls, as the other helpers do.
		new Connect(app, "registerAddressInfo").registerAddressInfo(a);
	}

	/** The logged-in user bids in the running session's room and wins when the lot ends; returns the lot's name */
	private String win() throws Exception {
		String spId = null;
		// No break, so the last session on the first page with spStatus 1 wins; if none matches,
		// spId stays null and goes into the room intent as null.
		for (MyRow sp : new Connect(app, "findSpecialPerformanceAll").findSpecialPerformanceAll("?page=1&pageSize=10").data) {
			if ("1".equals(sp.getString("spStatus"))) {
				spId = sp.getString("spId");
			}
		}
		LiveRoomActivity room = Phone.start(LiveRoomActivity.class, new Intent(app, LiveRoomActivity.class).putExtra("spId", spId));
		Phone.settle();
		// The lot name is read before bidding; later lookups match it against each order's
		// auctionName.
		String lot = text(room, R.id.name);
		room.findViewById(R.id.btn_bid).performClick();
		Phone.settle();
		// Moving the room on ends the lot, so the single bid wins and an order exists for the
		// buyer.
		StubServer.moveRoomOn(spId);
		return lot;
	}

	/** SetPayPass with the SMS code the stand-in sent */
	private void setPin(String pin) {
		SetPayPass set = Phone.start(SetPayPass.class, new Intent(app, SetPayPass.class));
		set.findViewById(R.id.register_send_code).performClick();
		Phone.settle();
		((EditText) set.findViewById(R.id.register_verify_code)).setText(StubServer.smsCode(UserInfoVo.getInstance(app).telephone, "3"));
		((EditText) set.findViewById(R.id.register_password1)).setText(pin);
		((EditText) set.findViewById(R.id.register_password2)).setText(pin);
		set.findViewById(R.id.register_commit).performClick();
		Phone.settle();
		// SetPayPass finishes only after the new PIN is accepted, which the payment steps rely on.
		assertTrue(set.isFinishing());
	}

	/** Me tab → 订单 */
	private OrderFragmentActivity orders() throws Exception {
		MainActivity main = Phone.start(MainActivity.class, new Intent(app, MainActivity.class));
		((RadioButton) main.findViewById(R.id.index_mine)).setChecked(true);
		Phone.settle();
		main.findViewById(R.id.layout_order).performClick();
		OrderFragmentActivity orders = Phone.next(main);
		Phone.settle();
		return orders;
	}

	/** The seller's orders: title popup → 我的卖出 */
	private OrderFragmentActivity sales() throws Exception {
		Phone.login(SELLER, "123456");
		OrderFragmentActivity orders = orders();
		orders.findViewById(R.id.title_middle_text).performClick();
		// rb2 in the title popup switches the list to the seller's side.
		popup().findViewById(R.id.rb2).performClick();
		Phone.settle();
		assertEquals("我的卖出", text(orders, R.id.title_middle_text));
		assertTrue(orders.getFragment(R.id.fragment_middle) instanceof OrderSellFragment);
		return orders;
	}

	/** WLActivity: courier from the PPCPopMenu, waybill number, OK */
	private void waybill(WLActivity wl) {
		wl.findViewById(R.id.tv_wl).performClick();
		((ListView) popup()).performItemClick(null, 3, 3);
		assertEquals("顺丰快递", text(wl, R.id.tv_wl));
		((EditText) wl.findViewById(R.id.et_number)).setText("SF1234567890");
		wl.findViewById(R.id.btn_ok).performClick();
		Phone.settle();
		assertEquals("运单录入成功", ShadowToast.getTextOfLatestToast());
		assertTrue(wl.isFinishing());
	}

	/** PayPasswordProtect for an order, as OrderInfoActivity starts it */
	private PayPasswordProtect pay(MyRow order) {
		// money is the paymentPrice string, so wallet credits in the tests must equal it; sum is
		// fixed at 0.00.
		Intent intent = new Intent(app, PayPasswordProtect.class).putExtra("tradeType", "payment")
				.putExtra("orderNum", order.getString("orderNumber")).putExtra("money", order.getString("paymentPrice"))
				.putExtra("sum", "0.00");
		PayPasswordProtect pay = Phone.start(PayPasswordProtect.class, intent);
		Phone.settle();
		return pay;
	}

	/**
	 * Types the PIN, taps pay and settles, then returns the same screen so callers can check
	 * isFinishing or try again.
	 */
	private static PayPasswordProtect enter(PayPasswordProtect pay, String pin) {
		((EditText) pay.findViewById(R.id.et_password)).setText(pin);
		pay.findViewById(R.id.bt_pay).performClick();
		Phone.settle();
		return pay;
	}

	/** A row → OrderInfoActivity */
	private static OrderInfoActivity detail(OrderFragmentActivity orders, String lot) throws Exception {
		// The position comes from the header-wrapped adapter, so it already accounts for the
		// pull-to-refresh header.
		list(orders).performItemClick(null, position(orders, lot), 0);
		OrderInfoActivity info = Phone.next(orders);
		Phone.settle();
		return info;
	}

	/** Scrolls the list to its end and pulls up (上拉加载); settles the answer. */
	private static void pullUp(Activity orders) {
		// Selecting the last item puts the list at its end, and idleFor lets that scroll settle
		// before the drag starts.
		list(orders).setSelection(list(orders).getCount() - 1);
		Phone.idleFor(100);
		Phone.drag(orders.findViewById(R.id.pull_refresh_list), 100, 300, 100, 0);
		Phone.settle();
	}

	/** The orders the list shows (without the pull-to-refresh header) */
	private static int rows(Activity orders) {
		// The refreshable view wraps the app's adapter in a HeaderViewListAdapter; counting the
		// wrapped one leaves the header out, so an empty page reads 0.
		return ((HeaderViewListAdapter) list(orders).getAdapter()).getWrappedAdapter().getCount();
	}

	private static ListView list(Activity orders) {
		return ((PullToRefreshListView) orders.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** The list position (after the header) of the lot's order */
	private static int position(Activity orders, String lot) {
		ListAdapter adapter = list(orders).getAdapter();
		// First match wins; items that are not MyRow, such as the header, are skipped, and a null
		// adapter ends the loop at once so the lookup fails with AssertionError.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof MyRow && lot.equals(((MyRow) adapter.getItem(i)).getString("auctionName"))) {
				return i;
			}
		}
		throw new AssertionError("no order for " + lot);
	}

	private static MyRow row(Activity orders, String lot) {
		return (MyRow) list(orders).getAdapter().getItem(position(orders, lot));
	}

	private static View rowView(Activity orders, String lot) {
		// Passing no convertView makes the adapter build a fresh row view for this lookup.
		return list(orders).getAdapter().getView(position(orders, lot), null, list(orders));
	}

	/** The state text on the row's button */
	private static String state(Activity orders, String lot) {
		return ((TextView) rowView(orders, lot).findViewById(R.id.btn_state)).getText().toString();
	}

	private View popup() {
		// The latest popup window shown anywhere in the app, so call this right after the click
		// that opens it.
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	/** A picture in the phone's storage */
	private String photo() throws Exception {
		File f = new File(app.getCacheDir(), "voucher.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 60 by 60 PNG is enough for the refund screen to accept and show as a voucher
			// image.
			Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getAbsolutePath();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
