/*
 * Withdrawal form with two modes set by the "source" extra: "alipay_wallet" withdraws to an Alipay
 * account and "bank_pay" to a bank card given in the extras. It first loads the user's name; in
 * Alipay mode that result starts a second request for the saved Alipay account. On submit the
 * amount must be between 1 and 10000. Alipay mode then binds the account and, once that succeeds,
 * opens PayPasswordProtect with type "1"; bank mode opens it right away with type "0" and the
 * incoming payId. onNewIntent refreshes the bank labels from a newly delivered intent.
 */
package com.eldetix.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

/**
 * 支付宝钱包提现
 * 
 */
public class Alipay_Wallet extends BaseBizActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_alipay_activity);
		// sum is not used for checks here; it is only passed on to PayPasswordProtect.
		sum = getIntent().getStringExtra("sum");
		initializeViews();
		String params = "?userId=" + UserInfoVo.getInstance(this).userPid;
		new MyAsyncTask(Alipay_Wallet.this, "findUserName").execute(params);
	}

	private TextView tv_bankName, tv_tailCode;
	private EditText et_money, et_name, et_al_account;
	/**
	 * Set on submit and read again when bindingAlipayAccount returns, so the amount sent on is the
	 * one from the submit that started the bind.
	 */
	private double money;
	private String sum;
	/**
	 * Holds the saved Alipay account from findAlipayAccount; it starts empty, so alipayId is only
	 * there after that load.
	 */
	private MyRow row = new MyRow();

	private void initializeViews() {
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		TextView rightText = (TextView) findViewById(R.id.title_right_text);
		middleText.setText("提现");
		leftImage.setImageResource(R.drawable.icon_back);
		leftImage.setOnClickListener(this);
		rightImage.setVisibility(View.GONE);
		rightText.setVisibility(View.GONE);

		tv_bankName = (TextView) findViewById(R.id.tv_bankName);
		tv_tailCode = (TextView) findViewById(R.id.tv_tailCode);
		// The source extra is required, because calling equals on a missing one throws
		// NullPointerException.
		if (getIntent().getStringExtra("source").equals("alipay_wallet")) {
			this.findViewById(R.id.rl_bank_info).setVisibility(View.GONE);
			this.findViewById(R.id.view_1).setVisibility(View.GONE);
			this.findViewById(R.id.view_2).setVisibility(View.GONE);

			this.findViewById(R.id.ll_name).setVisibility(View.VISIBLE);
			this.findViewById(R.id.tv_hint1).setVisibility(View.VISIBLE);
			this.findViewById(R.id.ll_al_account).setVisibility(View.VISIBLE);
			this.findViewById(R.id.tv_hint1).setVisibility(View.VISIBLE);

		} else if (getIntent().getStringExtra("source").equals("bank_pay")) {

			// In bank mode the bank name and card tail come from the launching intent.
			tv_bankName.setText(getIntent().getStringExtra("bankName"));
			tv_tailCode.setText(getIntent().getStringExtra("payeeCard"));
		}
		et_name = (EditText) findViewById(R.id.et_name);
		et_al_account = (EditText) findViewById(R.id.et_al_account);
		this.findViewById(R.id.rl_bank_info).setOnClickListener(this);
		et_money = (EditText) findViewById(R.id.et_money);
		this.findViewById(R.id.btn_submit).setOnClickListener(this);

		Utils.setPricePoint(et_money);
	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			if ("findUserName".equals(action)) {
				// The name is set first; in Alipay mode it is then replaced by alipayName when
				// findAlipayAccount returns.
				et_name.setText(result.resultKey.toString());
				if (getIntent().getStringExtra("source")
						.equals("alipay_wallet")) {
					String params = "?userId="
							+ UserInfoVo.getInstance(Alipay_Wallet.this).userPid;
					new MyAsyncTask(Alipay_Wallet.this, "findAlipayAccount")
							.execute(params);
				}
			} else if ("findAlipayAccount".equals(action)) {
				row = result.data1;
				et_name.setText(row.getString("alipayName"));
				et_al_account.setText(row.getString("alipayAccount"));
			} else if ("bindingAlipayAccount".equals(action)) {
				Intent intent1 = new Intent(this, PayPasswordProtect.class);
				// The amount goes out as the double's text, so an input of 50 becomes "50.0".
				intent1.putExtra("money", "" + money);
				intent1.putExtra("tradeType", "withdraw");
				intent1.putExtra("sum", getIntent().getStringExtra("sum"));
				// The id returned by the bind is used when present; otherwise the alipayId from
				// the saved account is sent.
				String id = (String) result.resultKey;
				if (id != null) {
					intent1.putExtra("payId", id);
				} else {
					intent1.putExtra("payId", row.getString("alipayId"));
				}

				intent1.putExtra("type", "1");
				startActivity(intent1);
				finish();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, including the source checks on submit, read the
		// new intent's extras.
		setIntent(intent);
		tv_bankName.setText(getIntent().getStringExtra("bankName"));
		tv_tailCode.setText(getIntent().getStringExtra("payeeCard"));
		Log.i("111", "111=" + getIntent().getStringExtra("bankName"));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;

		case R.id.rl_bank_info:
			Intent intent = new Intent(Alipay_Wallet.this,
					WithdrawActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_submit:
			String str = et_al_account.getText().toString().trim();
			if (et_money.getText().toString().trim().equals("")) {
				Utils.shortToast(Alipay_Wallet.this, "请输入提现金额");
				break;
			} else {
				// parseDouble on the trimmed text: "0.5" is below 1 and rejected, "10000" passes,
				// and "10000.01" is rejected; text that is not a number throws
				// NumberFormatException.
				money = Double.parseDouble(et_money.getText().toString().trim());
				if (money < 1) {
					Utils.shortToast(Alipay_Wallet.this, "提现金额不能小于1元");
					break;
				} else if (money > 10000) {
					Utils.shortToast(Alipay_Wallet.this, "提现金额上限1万");
					break;
				} else

					if (getIntent().getStringExtra("source").equals(
							"alipay_wallet")) {
						if (str.equals("")) {
							Utils.shortToast(Alipay_Wallet.this, "请输入支付宝钱包账号");
							break;
						} else {
							// Only the account is URL-encoded before it goes into the query
							// string.
							str = Uri.encode(str);
							String params = "?userId="
									+ UserInfoVo.getInstance(
											Alipay_Wallet.this).userPid
									+ "&alipayAccount=" + str;
							new MyAsyncTask(Alipay_Wallet.this,
									"bindingAlipayAccount").execute(params);
						}

					} else {
						if (et_money.getText().toString().trim().equals("")) {
							Utils.shortToast(Alipay_Wallet.this, "请输入提现金额");
							break;
						} else {
							if (money < 1) {
								Utils.shortToast(Alipay_Wallet.this,
										"提现金额不能小于1元");
								break;
							} else if (money > 10000) {
								Utils.shortToast(Alipay_Wallet.this, "提现金额上限1万");
								break;
							} else {
								// Bank mode skips any bind request and sends type "0" with the
								// payId it was launched with.
								Intent intent1 = new Intent(Alipay_Wallet.this,
										PayPasswordProtect.class);
								intent1.putExtra("type", "0");
								intent1.putExtra("money", "" + money);
								intent1.putExtra("sum", sum);
								intent1.putExtra("payId",
										getIntent().getStringExtra("payId"));
								startActivity(intent1);
								finish();
							}
						}

					}
			}
			break;
		default:
			break;
		}

	}

}
