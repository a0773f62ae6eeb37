/*
 * Lets the user add a new bank card or edit a saved one, depending on whether the launching intent
 * carries a payId extra. In edit mode it loads the saved card with findBankAccountById; otherwise
 * it only prefills the account holder name with findUserName. The bank and region are picked in
 * other screens and come back through onActivityResult. Saving checks the fields, sends
 * bindingBankAccount, and on success sets needsReload on the shared UserInfoVo and closes the
 * screen.
 */
package com.eldetix.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.cityselect.City;
import com.eldetix.cityselect.CitySelectActivity;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

public class AddBankCard extends BaseBizActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank);
		// Views are looked up before any request starts, because onPostExecute writes results into
		// the fields assigned there.
		initializeViews();
		// The payId extra decides the mode here, in the title text and in the save request.
		if (getIntent().getStringExtra("payId") != null) {
			String params = "?userId="
					+ UserInfoVo.getInstance(AddBankCard.this).userPid
					+ "&bankCardId=" + getIntent().getStringExtra("payId");
			new MyAsyncTask(AddBankCard.this, "findBankAccountById")
					.execute(params);
		} else {
			String params = "?userId="
					+ UserInfoVo.getInstance(AddBankCard.this).userPid;
			new MyAsyncTask(AddBankCard.this, "findUserName").execute(params);
		}

	}

	private RelativeLayout rl_bank;
	private EditText et_card, et_name, et_branch;
	private TextView tv_bank, tv_choose_city;
	private RelativeLayout rl_choose_city;

	private void initializeViews() {
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		TextView rightText = (TextView) findViewById(R.id.title_right_text);
		if (getIntent().getStringExtra("payId") != null) {
			middleText.setText("编辑银行卡");
		} else {
			middleText.setText("添加银行卡");
		}
		rightText.setText("确定");
		leftImage.setImageResource(R.drawable.icon_back);
		rightImage.setVisibility(View.GONE);
		rightText.setVisibility(View.VISIBLE);
		leftImage.setOnClickListener(this);
		rightText.setOnClickListener(this);

		et_card = (EditText) findViewById(R.id.et_card);
		rl_bank = (RelativeLayout) findViewById(R.id.rl_bank);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		rl_bank.setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.et_name);
		et_branch = (EditText) findViewById(R.id.et_branch);

		rl_choose_city = (RelativeLayout) findViewById(R.id.rl_choose_city);
		tv_choose_city = (TextView) findViewById(R.id.tv_choose_city);
		rl_choose_city.setOnClickListener(this);

	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		// Only successful results are handled here; any other result code leaves the form as it
		// is.
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			if ("findUserName".equals(action)) {
				// For findUserName the name comes back in resultKey, not in a data row.
				et_name.setText(result.resultKey.toString());
			} else if ("bindingBankAccount".equals(action)) {
				UserInfoVo.getInstance(this).needsReload = true;
				finish();
			} else if ("findBankAccountById".equals(action)) {
				et_name.setText(result.data1.getString("userName"));
				et_card.setText(result.data1.getString("payeeCardNoShow"));
				tv_bank.setText(result.data1.getString("bankAccount"));
				et_branch.setText(result.data1.getString("bankBranchAccount"));
				tv_choose_city.setText(result.data1.getString("bankCity"));
			}
		}
	}

	/**
	 * city is the last place picked in CitySelectActivity and is sent back to it on the next open;
	 * it stays null until a pick returns.
	 */
	private City city;
	private String city_name;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;

		case R.id.rl_bank:
			Intent bankIntent = new Intent(AddBankCard.this, ChooseBankInfoList.class);
			bankIntent.putExtra("source", "1");
			// Request code 200 is matched in onActivityResult to read the chosen bank name.
			startActivityForResult(bankIntent, 200);
			break;

		case R.id.rl_choose_city:
			Intent intent1 = new Intent(this, CitySelectActivity.class);
			intent1.putExtra("city", city);
			startActivityForResult(intent1, 1);
			break;
		case R.id.title_right_text:
			// Checks run in order, and the first one that fails shows a toast and breaks out, so
			// no request is sent.
			String name = et_name.getText().toString().trim();
			String card = et_card.getText().toString().trim();
			String bank = tv_bank.getText().toString().trim();
			String branch = et_branch.getText().toString().trim();
			if (card.equals("")) {
				Utils.shortToast(this, "请输入银行卡号");
				break;
			}
			// Length is counted after trimming, so "123456789" (9 chars) is rejected and
			// "1234567890" passes; there is no upper bound or digit check.
			if (card.length() < 10) {
				Utils.shortToast(this, "请输入正确的银行卡号位数");
				break;
			}
			if (bank.equals("")) {
				Utils.shortToast(this, "请选择开户银行");
				break;
			}
			if (branch.equals("")) {
				Utils.shortToast(this, "请输入开户支行");
				break;
			}
			// The region counts as unset while the label still shows its placeholder text, which
			// also lets a bankCity loaded in edit mode pass.
			if (tv_choose_city.getText().toString().trim().equals("选择城市")) {
				Utils.shortToast(this, "请输入开户地区");
				break;
			}
			// Without a pick in this session the label text is used as loaded; after a pick it is
			// used only when the city part is non-null, otherwise add_city stays null.
			String add_city = null;
			if (city != null) {
				if (city.getCity() != null) {
					add_city = tv_choose_city.getText().toString().trim();
				}
			} else {
				add_city = tv_choose_city.getText().toString().trim();

			}
			// The typed values are URL-encoded before they go into the query string.
			card = Uri.encode(card);
			branch = Uri.encode(branch);
			String str = "?userId="
					+ UserInfoVo.getInstance(this).userPid
					+ "&payeeCardNoShow="
					+ card
					+ "&bankAccount="
					+ bank
					+ "&bankCity="
					+ add_city
					+"&bankBranchAccount="
					+ branch;
			// In edit mode the same action also carries bankAccountId, so the save applies to the
			// loaded card.
			if (getIntent().getStringExtra("payId") != null) {
				new MyAsyncTask(this, "bindingBankAccount").execute(str
						+ "&bankAccountId="
						+ getIntent().getStringExtra("payId"));
			} else {
				new MyAsyncTask(this, "bindingBankAccount").execute(str);
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 8 from the city picker is read, and data is expected to be present with
		// it.
		if (8 == resultCode) {
			if (requestCode == 1) {
				city = data.getParcelableExtra("city");
				// The label joins the parts with no separator, so province "P", city "C" and
				// district "D" show as "PCD".
				tv_choose_city.setText(city.getProvince() + city.getCity()
						+ city.getDistrict());
				city_name = city.getProvince() + city.getCity()
						+ city.getDistrict();
			}
		}
		// A bank name is taken whatever the result code, as long as data came back; with no data
		// the label keeps its old text.
		if (requestCode == 200 && data != null) {
			tv_bank.setText(data.getStringExtra("bank"));
		}
	}

}
