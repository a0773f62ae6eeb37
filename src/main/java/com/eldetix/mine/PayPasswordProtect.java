/*
 * Shows a wallet confirmation screen that either pays an order from the balance or withdraws money
 * to an account, depending on the "tradeType" extra. The amount, account id and a starting balance
 * arrive as intent extras, and initializeViews fills the header from them. For payments it also
 * asks the server for the live balance. Tapping pay sends the entered password with a "walletPay"
 * or "withdrawals" request. onPostExecute routes each reply by its action name and closes the
 * screen after a successful payment or withdrawal.
 */
package com.eldetix.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;
import com.eldetix.view.PasswordView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 支付密码界面
 */
public class PayPasswordProtect extends BaseBizActivity implements
		View.OnClickListener {
	// 支付界面控件对象
	private TextView tv_money;
	private PasswordView et_password;
	private TextView tv_remaining;
	private Button bt_pay;
	private Button bt_cancle;

	private String paymentId; // 提现账号id
	private String money; // 提现金额
	/**
	 * Decides both the title and which request bt_pay sends; only the exact value "payment"
	 * selects the payment path, and any other value, including null, means withdrawal.
	 */
	private String mTradeType; // 余额操作类型

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_protect);
		paymentId = getIntent().getStringExtra("payId");
		money = getIntent().getStringExtra("money");
		initializeViews();
	}

	private void initializeViews() {
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		TextView rightText = (TextView) findViewById(R.id.title_right_text);

		mTradeType = getIntent().getStringExtra("tradeType");
		if ("payment".equals(mTradeType)) {
			middleText.setText("余额支付");
			// For payments the "sum" extra shown below is only a first value, and the
			// "findUserWallet" reply later overwrites it with the server balance.
			String params = "?userId=" + UserInfoVo.getInstance(this).userPid;
			new MyAsyncTask(this, "findUserWallet").execute(params);
		} else {
			middleText.setText("余额提现");
		}
		leftImage.setVisibility(View.GONE);
		rightImage.setVisibility(View.GONE);
		rightText.setVisibility(View.GONE);
		tv_money = (TextView)findViewById(R.id.tv_money);
		
		et_password = (PasswordView) findViewById(R.id.et_password);
		tv_remaining = (TextView) findViewById(R.id.tv_remaining);
		bt_pay = (Button) findViewById(R.id.bt_pay);
		bt_cancle = (Button) findViewById(R.id.bt_cancle);
		bt_pay.setOnClickListener(this);
		bt_cancle.setOnClickListener(this);

		DecimalFormat myFormat = new DecimalFormat();
		// The pattern groups digits by three and always keeps two decimals, so an amount of
		// "12345.6" is shown as 12,345.60.
		myFormat.applyPattern("##,##0.00");
		tv_money.setText("￥"+myFormat.format(Double.parseDouble(getIntent().getStringExtra("money"))));
		tv_remaining.setText("可用余额：￥"+getIntent().getStringExtra("sum"));

	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			if ("findUserWallet".equals(action)) {
				double balance = result.data1.getDouble("wallet");
				NumberFormat f = new DecimalFormat("##,##0.00");
				String money = f.format(balance);
				tv_remaining.setText("可用余额：￥" + money);
			} else {
				if ("withdrawals".equals(action)) {
					UserInfoVo.getInstance(this).needsReload = true;
				} else if("walletPay".equals(action)){
					Utils.shortToast(this, "支付成功，等待卖家发货。");
				}
				finish();
			}

		} else if (Result.CODE_FAILURE.equals(result.resultCode)) {
			// Only a failed payment shows a message; a failed withdrawal leaves the screen open
			// without one.
			if("walletPay".equals(action)){
				Utils.shortToast(this, "支付密码不正确");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_pay:
			if (et_password.getEditNumber().equals("")) {
				Utils.shortToast(PayPasswordProtect.this, "请输入支付密码");
			} else {
				// 网络请求
				if("payment".equals(mTradeType)){
					String userId = UserInfoVo.getInstance(this).userPid;
					String orderNum = getIntent().getStringExtra("orderNum");
					String params = "?userId=" + userId + "&orderNum=" + orderNum
							+ "&payPrice=" + money + "&password="
							+ et_password.getEditNumber();
					new MyAsyncTask(this, "walletPay", false).execute(params);
				}else{
					String type;
					// Any type other than "0" is sent as paymentType 1.
					if (getIntent().getStringExtra("type").equals("0")) {
						type = "0";
					} else {
						type = "1";
					}
					String params = "?userId="
							+ UserInfoVo.getInstance(this).userPid
							+ "&paymentType=" + type + "&paymentId="
							+ paymentId + "&price=" + money + "&password="
							+ et_password.getEditNumber();
					new MyAsyncTask(this, "withdrawals").execute(params);
				}
			}
			break;
		case R.id.bt_cancle:
			finish();
			break;
		}
	}

}
