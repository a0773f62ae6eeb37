/*
 * Order details screen. onCreate shows the state text passed in the extras; each onResume then
 * fetches the order and showOrder redraws it. showOrder also decides which actions the buyer or
 * seller sees for the current state. Every action is a server call or another screen, and every
 * successful change is followed by a fresh findOrderInfoByOrderId request, so the screen always
 * shows the server's state. mState, mAddressId, mPayMoney and mWallet are set from responses and
 * read by the click handlers.
 */
package com.eldetix.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 订单详情。extras: orderNumber, orderState（"卖家文字;买家文字"）, stype（"0" 买家 / "1" 卖家）, id（订单 pid）。
 * 按状态提供后续操作：
 * 买家 待付款：选择地址（AddressList）、配送方式（saveLogisticMethod）、去付款（PayPasswordProtect）；
 * 买家 待发货/待收货：申请退款（ApplyRefund），待收货时确认收货（updOrderState State=5）；
 * 卖家 待发货：录入运单（WLActivity）；
 * 待收货/已完成：查看物流（LogisticsInformationActivity）。
 */
public class OrderInfoActivity extends BaseBizActivity implements View.OnClickListener {

	/**
	 * Request code for the address picker, checked in onActivityResult.
	 */
	private static final int REQUEST_ADDRESS = 1;

	private String mOrderNumber;
	private String mOrderId;
	private String mStype;
	private String mState;
	private String mUserPid;
	/**
	 * Starts empty, which the pay button treats as "no address chosen" until the order data says
	 * otherwise.
	 */
	private String mAddressId = "";
	private String mPayMoney;
	/**
	 * Shown and passed to the payment screen; it stays "0.00" until findUserWallet answers.
	 */
	private String mWallet = "0.00";

	private ImageView img_head;
	private TextView tv_state, tv_name, tv_person, tv_address, tv_money, tv_time, tv_order_number,
			tv_pay_type, tv_transportation, tv_pay_money, tv_cash_back, tv_freight, tv_account;
	private Button btn_go;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);
		mOrderNumber = getIntent().getStringExtra("orderNumber");
		mOrderId = getIntent().getStringExtra("id");
		mStype = getIntent().getStringExtra("stype");
		mUserPid = UserInfoVo.getInstance(this).userPid;
		initializeViews();
		// Shows the state from the extras straight away, before the fetch in onResume replaces it.
		mState = stateText(getIntent().getStringExtra("orderState"));
		tv_state.setText(mState);
	}

	/** 每次回到本页都重新取订单，付款、录入运单、退款后显示新的状态 */
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume also covers the first display, because onResume runs after
		// onCreate.
		String params = "?orderPid=" + mOrderId + "&userPid=" + mUserPid;
		new MyAsyncTask(this, "findOrderInfoByOrderId").execute(params);
	}

	private void initializeViews() {
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		leftImage.setImageResource(R.drawable.icon_back);
		leftImage.setOnClickListener(this);
		middleText.setText("订单详情");

		img_head = (ImageView) findViewById(R.id.img_head);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_person = (TextView) findViewById(R.id.tv_person);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_order_number = (TextView) findViewById(R.id.tv_order_number);
		tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
		tv_transportation = (TextView) findViewById(R.id.tv_transportation);
		tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
		tv_cash_back = (TextView) findViewById(R.id.tv_cash_back);
		tv_freight = (TextView) findViewById(R.id.tv_freight);
		tv_account = (TextView) findViewById(R.id.tv_account);
		btn_go = (Button) findViewById(R.id.btn_go);

		tv_order_number.setText(mOrderNumber);
		tv_pay_type.setText("余额支付");

		findViewById(R.id.layout_choose_address).setOnClickListener(this);
		findViewById(R.id.layout_transportation).setOnClickListener(this);
		tv_cash_back.setOnClickListener(this);
		btn_go.setOnClickListener(this);
	}

	/** 与 OrderAdapter 相同：stype "0"（买家）取 ";" 后面，"1"（卖家）取前面 */
	private String stateText(String orderState) {
		// Example: "A;B" gives "B" to a buyer (stype "0") and "A" to a seller. A value with no ";"
		// is shown as it is to both.
		String[] s = orderState.split(";");
		if (s.length < 2) {
			return orderState;
		}
		return "0".equals(mStype) ? s[1] : s[0];
	}

	private boolean isBuyer() {
		return "0".equals(mStype);
	}

	private void showOrder(MyRow o) {
		mState = stateText(o.getString("orderState"));
		mAddressId = o.getString("userAddressId");
		mPayMoney = o.getString("paymentPrice");

		tv_state.setText(mState);
		// The image URL gets "156_156" appended to the auctionimg value before it is loaded.
		Utils.setNetImage(this, o.getString("auctionimg") + "156_156", img_head);
		tv_name.setText(o.getString("auctionName"));
		// An empty userAddressId means no address is attached yet, so a prompt takes the place of
		// the name and phone.
		if ("".equals(mAddressId)) {
			tv_person.setText("请选择收货地址");
			tv_address.setText("");
		} else {
			tv_person.setText(o.getString("userName") + "  " + o.getString("userTel"));
			tv_address.setText(o.getString("userAddress"));
		}
		tv_money.setText("￥" + o.getString("orderPrice"));
		tv_order_number.setText(o.getString("orderNumber"));
		tv_time.setText(o.getString("createTime"));
		tv_transportation.setText(o.getString("logisticsMethod"));
		tv_freight.setText("￥" + o.getString("freight"));
		tv_pay_money.setText("￥" + mPayMoney);

		// All optional views are reset first so that a state change after a refetch never leaves
		// an old button or link visible.
		tv_account.setVisibility(View.GONE);
		tv_cash_back.setVisibility(View.GONE);
		btn_go.setVisibility(View.VISIBLE);
		if (isBuyer() && "待付款".equals(mState)) {
			btn_go.setText("去付款");
			tv_account.setVisibility(View.VISIBLE);
			// The wallet is only fetched when the buyer still has to pay, because it is only shown
			// and passed on in that state.
			new MyAsyncTask(this, "findUserWallet", false).execute("?userId=" + mUserPid);
		} else if (isBuyer() && "待发货".equals(mState)) {
			btn_go.setVisibility(View.GONE);
			tv_cash_back.setVisibility(View.VISIBLE);
		} else if (isBuyer() && "待收货".equals(mState)) {
			btn_go.setText("确认收货");
			tv_cash_back.setVisibility(View.VISIBLE);
		} else if (!isBuyer() && "待发货".equals(mState)) {
			btn_go.setText("录入运单");
		} else if (!isBuyer() && "待收货".equals(mState)) {
			btn_go.setText("查看物流");
		} else {
			btn_go.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			if ("findOrderInfoByOrderId".equals(action)) {
				showOrder(result.data1);
			} else if ("findUserWallet".equals(action)) {
				// Example: a wallet of 1234.5 is formatted as "1,234.50", and 0 as "0.00".
				NumberFormat f = new DecimalFormat("##,##0.00");
				mWallet = f.format(result.data1.getDouble("wallet"));
				tv_account.setText("账户余额：￥" + mWallet);
			} else if ("saveLogisticMethod".equals(action) || "registerOrderAdderss".equals(action)) {
				// Saving the shipping method or the address changes the order, so it is fetched
				// again to show the stored values.
				new MyAsyncTask(this, "findOrderInfoByOrderId", false)
						.execute("?orderPid=" + mOrderId + "&userPid=" + mUserPid);
			} else if ("updOrderState".equals(action)) {
				Utils.shortToast(this, "确认收货完成");
				new MyAsyncTask(this, "findOrderInfoByOrderId", false)
						.execute("?orderPid=" + mOrderId + "&userPid=" + mUserPid);
			}
		} else if (Result.CODE_FAILURE.equals(result.resultCode)) {
			Utils.shortToast(this, "访问服务器失败");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.layout_choose_address:
			// The address can only be changed by the buyer before payment; in other states the
			// click is ignored.
			if (isBuyer() && "待付款".equals(mState)) {
				intent = new Intent(this, AddressList.class);
				intent.putExtra("source", "choose");
				intent.putExtra("userAddressId", mAddressId);
				startActivityForResult(intent, REQUEST_ADDRESS);
			}
			break;
		case R.id.layout_transportation:
			if (isBuyer() && "待付款".equals(mState)) {
				chooseLogistics();
			} else if ("待收货".equals(mState) || "已完成".equals(mState)) {
				showLogistics();
			}
			break;
		case R.id.tv_cash_back:
			intent = new Intent(this, ApplyRefund.class);
			intent.putExtra("orderNum", mOrderNumber);
			startActivity(intent);
			break;
		case R.id.btn_go:
			if (isBuyer() && "待付款".equals(mState)) {
				// Payment is blocked until an address is attached, so PayPasswordProtect always
				// gets an order with an address.
				if ("".equals(mAddressId)) {
					Utils.shortToast(this, "请选择收货地址");
					break;
				}
				intent = new Intent(this, PayPasswordProtect.class);
				intent.putExtra("tradeType", "payment");
				intent.putExtra("orderNum", mOrderNumber);
				intent.putExtra("money", mPayMoney);
				// The balance goes to the payment screen as formatted text, which can still be the
				// default "0.00" if the wallet request has not answered.
				intent.putExtra("sum", mWallet);
				startActivity(intent);
			} else if (isBuyer() && "待收货".equals(mState)) {
				// State 5 is the code this screen sends for confirming receipt; success shows a
				// toast and refetches the order.
				String param = "?orderPid=" + mOrderId + "&State=" + 5;
				new MyAsyncTask(this, "updOrderState").execute(param);
			} else if (!isBuyer() && "待发货".equals(mState)) {
				intent = new Intent(this, WLActivity.class);
				intent.putExtra("state", "待发货");
				intent.putExtra("orderNumber", mOrderNumber);
				startActivity(intent);
			} else if (!isBuyer() && "待收货".equals(mState)) {
				showLogistics();
			}
			break;
		default:
			break;
		}
	}

	private void showLogistics() {
		Intent intent = new Intent(this, LogisticsInformationActivity.class);
		intent.putExtra("orderNumber", mOrderNumber);
		startActivity(intent);
	}

	/** 配送方式：邮寄快递或者当面自提 */
	private void chooseLogistics() {
		final String[] items = new String[] { "邮寄快递", "当面自提" };
		new AlertDialog.Builder(this)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen label text itself is sent as logisticsMethod, so the server
						// stores "邮寄快递" or "当面自提" as written.
						String param = "?orderNumber=" + mOrderNumber + "&logisticsMethod="
								+ items[which] + "&userId=" + mUserPid;
						new MyAsyncTask(OrderInfoActivity.this, "saveLogisticMethod").execute(param);
						dialog.dismiss();
					}
				}).show();
	}

	/** AddressList（source "choose"）点选地址后 RESULT_OK 返回 id，登记为本订单的收货地址 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as backing out of the list, leaves the order's address unchanged.
		if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK) {
			String params = "?orderPid=" + mOrderId + "&addressPid=" + data.getStringExtra("id")
					+ "&userPid=" + mUserPid;
			new MyAsyncTask(this, "registerOrderAdderss").execute(params);
		}
	}
}
