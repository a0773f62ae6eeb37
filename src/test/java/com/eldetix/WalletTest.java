package com.eldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetix.cityselect.CitySelectActivity;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.mine.AddBankCard;
import com.eldetix.mine.Alipay_Wallet;
import com.eldetix.mine.ChooseBankInfoList;
import com.eldetix.mine.PayPasswordProtect;
import com.eldetix.mine.SetPayPass;
import com.eldetix.mine.ToBeAccount;
import com.eldetix.mine.TradeDetailActivity;
import com.eldetix.mine.TradeDetailList;
import com.eldetix.mine.WithdrawActivity;
import com.eldetix.net.Connect;
import com.eldetix.stub.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Bank card / Alipay account and withdrawal, payment password, transactions and pending income; the withdrawal's limits. */
@RunWith(AppTestRunner.class)
public class WalletTest {
	private static int sSerial;
	private Application app;

	@Before
	public void setUp() throws Exception {
		Phone.boot();
		app = RuntimeEnvironment.getApplication();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString().trim();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** A new user, logged in; returns the userPid. */
	private String user() throws Exception {
		String mobile = String.format("137%04d%04d", System.currentTimeMillis() % 10000, ++sSerial);
		Phone.register(mobile);
		Phone.login(mobile, "123456");
		return UserInfoVo.getInstance(app).userPid;
	}

	/** SetPayPass: the SMS code the stand-in sent, the PIN twice. */
	private SetPayPass setPin(String pin) {
		SetPayPass set = Phone.start(SetPayPass.class, new Intent(app, SetPayPass.class));
		Phone.settle();
		set.findViewById(R.id.register_send_code).performClick();
		Phone.settle();
		type(set, R.id.register_verify_code, StubServer.smsCode(UserInfoVo.getInstance(app).telephone, "3"));
		type(set, R.id.register_password1, pin);
		type(set, R.id.register_password2, pin);
		set.findViewById(R.id.register_commit).performClick();
		Phone.settle();
		return set;
	}

	/** Types the PIN on PayPasswordProtect and taps 确定. */
	private static PayPasswordProtect pay(PayPasswordProtect pay, String pin) {
		type(pay, R.id.et_password, pin);
		pay.findViewById(R.id.bt_pay).performClick();
		Phone.settle();
		return pay;
	}

	private Alipay_Wallet alipay(String sum) {
		Alipay_Wallet w = Phone.start(Alipay_Wallet.class, new Intent(app, Alipay_Wallet.class).putExtra("source", "alipay_wallet").putExtra("sum", sum));
		Phone.settle();
		return w;
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void bindACardAndAnAlipayAccountThenWithdraw() throws Exception {
		String me = user();
		setPin("135790");
		StubServer.creditWallet(me, 500);
		WithdrawActivity withdraw = Phone.start(WithdrawActivity.class, new Intent(app, WithdrawActivity.class).putExtra("sum", "500.00"));
		Phone.settle();
		ListView cards = (ListView) withdraw.findViewById(R.id.lv_bank_card);
		assertEquals(0, cards.getCount());

		// 添加银行卡：银行、开户地区从选择页来
		withdraw.findViewById(R.id.layout_add_bank).performClick();
		AddBankCard add = Phone.next(withdraw);
		Phone.settle();
		assertEquals("添加银行卡", text(add, R.id.title_middle_text));
		assertEquals("用户" + UserInfoVo.getInstance(app).telephone.substring(7), text(add, R.id.et_name));
		type(add, R.id.et_card, "6222020200112233");
		add.findViewById(R.id.rl_bank).performClick();
		ChooseBankInfoList banks = Phone.next(add);
		((ListView) banks.findViewById(R.id.lv_info)).performItemClick(null, 2, 2);
		Phone.back(banks, add);
		add.findViewById(R.id.rl_choose_city).performClick();
		CitySelectActivity city = Phone.next(add);
		ListView areas = (ListView) city.findViewById(R.id.lv_city);
		for (String name : new String[] { "浙江省", "杭州市", "上城区" })
			for (int i = 0; i < areas.getCount(); i++)
				if (name.equals(areas.getAdapter().getItem(i)))
					areas.performItemClick(null, i, i);
		Phone.back(city, add);
		type(add, R.id.et_branch, "杭州分行");
		add.findViewById(R.id.title_right_text).performClick();
		Phone.settle();
		assertTrue(add.isFinishing());
		Phone.resume(withdraw);
		assertEquals(1, cards.getCount());

		// 修改这张卡：表单带着存的值
		cards.getAdapter().getView(0, null, cards).findViewById(R.id.btn_update).performClick();
		add = Phone.next(withdraw);
		Phone.settle();
		assertEquals("编辑银行卡", text(add, R.id.title_middle_text));
		assertEquals("工商银行", text(add, R.id.tv_bank));
		assertEquals("浙江省杭州市上城区", text(add, R.id.tv_choose_city));
		type(add, R.id.et_branch, "杭州西湖支行（湖滨&龙翔桥）");
		add.findViewById(R.id.title_right_text).performClick();
		Phone.settle();
		Phone.resume(withdraw);
		View row = cards.getAdapter().getView(0, null, cards);
		assertEquals("工商银行", ((TextView) row.findViewById(R.id.tv_bankName)).getText());
		assertEquals("6222020200112233", ((TextView) row.findViewById(R.id.tv_tailCode)).getText());
		row.findViewById(R.id.btn_update).performClick();
		add = Phone.next(withdraw);
		Phone.settle();
		assertEquals("杭州西湖支行（湖滨&龙翔桥）", text(add, R.id.et_branch));

		// 选卡提现 300
		cards.performItemClick(null, 0, 0);
		Alipay_Wallet bank = Phone.next(withdraw);
		Phone.settle();
		assertEquals("工商银行", text(bank, R.id.tv_bankName));
		type(bank, R.id.et_money, "300");
		bank.findViewById(R.id.btn_submit).performClick();
		PayPasswordProtect pay = Phone.next(bank);
		assertEquals("余额提现", text(pay, R.id.title_middle_text));
		assertEquals("￥300.00", text(pay, R.id.tv_money));
		assertEquals("可用余额：￥500.00", text(pay, R.id.tv_remaining));
		assertTrue(pay(pay, "135790").isFinishing());
		assertEquals("200.00", StubServer.wallet(me));

		// 支付宝：先绑账号，再提现 150；再打开时账号已填好
		Alipay_Wallet ali = alipay("200.00");
		type(ali, R.id.et_al_account, "zhou+pay@example.com");
		type(ali, R.id.et_money, "150");
		ali.findViewById(R.id.btn_submit).performClick();
		Phone.settle();
		assertTrue(pay(Phone.next(ali), "135790").isFinishing());
		assertEquals("50.00", StubServer.wallet(me));
		assertEquals("zhou+pay@example.com", text(alipay("50.00"), R.id.et_al_account));

		// 第二张卡：默认卡（第一行，红字）的视图回收给它时，字色回到平常
		new Connect(app, "bindingBankAccount").bindingBankAccount("?userId=" + me + "&payeeCardNoShow=6228480011223344&bankAccount=农业银行");
		Phone.resume(withdraw);
		assertEquals(2, cards.getCount());
		View second = cards.getAdapter().getView(1, cards.getAdapter().getView(0, null, cards), cards);
		assertEquals(Color.parseColor("#333333"), ((TextView) second.findViewById(R.id.tv_bankName)).getCurrentTextColor());
		assertEquals(Color.parseColor("#999999"), ((TextView) second.findViewById(R.id.tv_tailCode)).getCurrentTextColor());
	}

	@Test
	public void setThenChangeThePaymentPassword() throws Exception {
		String me = user();
		SetPayPass set = setPin("111111");
		assertEquals("支付密码", text(set, R.id.title_middle_text));
		assertTrue(set.isFinishing());
		set = setPin("246810");
		assertEquals("修改密码", text(set, R.id.title_middle_text));
		assertTrue(set.isFinishing());

		StubServer.creditWallet(me, 20);
		String payId = (String) new Connect(app, "bindingAlipayAccount").bindingAlipayAccount("?userId=" + me + "&alipayAccount=me@example.com").resultKey;
		PayPasswordProtect pay = Phone.start(PayPasswordProtect.class, new Intent(app, PayPasswordProtect.class)
				.putExtra("type", "1").putExtra("payId", payId).putExtra("money", "20.0").putExtra("sum", "20.00").putExtra("tradeType", "withdraw"));
		assertFalse(pay(pay, "111111").isFinishing());
		assertEquals("支付密码不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(pay(pay, "246810").isFinishing());
		assertEquals("0.00", StubServer.wallet(me));
	}

	@Test
	public void transactionsByMonthAndPendingIncome() throws Exception {
		String me = user();
		setPin("135790");
		StubServer.creditWallet(me, 80);
		// 一笔支付宝提现，如 Alipay_Wallet 和 PayPasswordProtect 所发
		String payId = (String) new Connect(app, "bindingAlipayAccount").bindingAlipayAccount("?userId=" + me + "&alipayAccount=me@example.com").resultKey;
		new Connect(app, "withdrawals").withdrawals("?userId=" + me + "&paymentType=1&paymentId=" + payId + "&price=30.0&password=135790");

		TradeDetailList list = Phone.start(TradeDetailList.class, new Intent(app, TradeDetailList.class));
		Phone.settle();
		ExpandableListView lv = ((PullToRefreshExpandableListView) list.findViewById(R.id.trade_list)).getRefreshableView();
		assertEquals(1, lv.getExpandableListAdapter().getGroupCount());
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(new Date()), lv.getExpandableListAdapter().getGroup(0));
		assertEquals(2, lv.getExpandableListAdapter().getChildrenCount(0));
		View child = lv.getExpandableListAdapter().getChildView(0, 0, false, null, lv);
		assertEquals("提现", ((TextView) child.findViewById(R.id.item_trade_name)).getText());
		assertEquals("￥30.00", ((TextView) child.findViewById(R.id.item_trade_price)).getText());
		assertEquals("成功", ((TextView) child.findViewById(R.id.item_trade_type)).getText());

		list.onChildClick(lv, child, 0, 0, 0);
		TradeDetailActivity detail = Phone.next(list);
		Phone.settle();
		assertEquals("提现", text(detail, R.id.row0Text));
		assertEquals("￥30.00", text(detail, R.id.row1Right));
		assertEquals("提现", text(detail, R.id.row2Right));
		assertEquals("成功", text(detail, R.id.row3Right));
		assertEquals("提现机构", text(detail, R.id.row6Left));
		assertEquals("支付宝", text(detail, R.id.row6Right));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.row7Right).getVisibility());
		assertTrue(text(detail, R.id.row7Right).length() > 14);

		// 待入账：卖家玉缘堂已付款、未收货的两单
		Phone.login("13800000004", "123456");
		ToBeAccount bills = Phone.start(ToBeAccount.class, new Intent(app, ToBeAccount.class));
		Phone.settle();
		ListView rows = (ListView) bills.findViewById(R.id.account_list);
		assertEquals(2, rows.getCount());
		assertEquals("￥1,330.00", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_account_price)).getText());
		assertEquals("￥950.00", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.item_account_price)).getText());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void withdrawalAmountIsOneToTenThousand() throws Exception {
		user();
		Alipay_Wallet bank = Phone.start(Alipay_Wallet.class, new Intent(app, Alipay_Wallet.class).putExtra("source", "bank_pay")
				.putExtra("bankName", "工商银行").putExtra("payeeCard", "6222020200112233").putExtra("payId", "1").putExtra("sum", "0.00"));
		String[][] refused = { { "", "请输入提现金额" }, { "0.99", "提现金额不能小于1元" }, { "10000.01", "提现金额上限1万" } };
		for (String[] c : refused) {
			type(bank, R.id.et_money, c[0]);
			bank.findViewById(R.id.btn_submit).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(bank).getNextStartedActivity());
		}
		for (String ok : new String[] { "1", "10000" }) {
			type(bank, R.id.et_money, ok);
			bank.findViewById(R.id.btn_submit).performClick();
			assertEquals(ok + ".0", shadowOf(bank).getNextStartedActivity().getStringExtra("money"));
		}
	}

	@Test
	public void withdrawalWithoutFundsIsRefused() throws Exception {
		String me = user();
		setPin("135790");
		String payId = (String) new Connect(app, "bindingAlipayAccount").bindingAlipayAccount("?userId=" + me + "&alipayAccount=me@example.com").resultKey;
		PayPasswordProtect pay = Phone.start(PayPasswordProtect.class, new Intent(app, PayPasswordProtect.class)
				.putExtra("type", "1").putExtra("payId", payId).putExtra("money", "1.0").putExtra("sum", "0.00").putExtra("tradeType", "withdraw"));
		assertFalse(pay(pay, "135790").isFinishing());
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertEquals("0.00", StubServer.wallet(me));
	}
}
