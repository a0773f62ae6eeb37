/*
 * Lets the user pick a bank card for a withdrawal. The card list is fetched with findBankAccount
 * for the current user and shown through a BankCardAdapter, which is rebuilt on each successful
 * result. Tapping a row sends that card's bankAccount, payeeCardNoShow and bankCardId, plus the
 * incoming "sum" extra, to Alipay_Wallet with source bank_pay. The adapter's click callback opens
 * AddBankCard for that card, and the add-bank layout opens AddBankCard with no card.
 */
package com.eldetix.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.adapter.BankCardAdapter;
import com.eldetix.adapter.BankCardAdapter.MyClickListener;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.Result;

public class WithdrawActivity extends BaseBizActivity implements OnClickListener, OnItemClickListener {
	
	private ListView lv_bank_card;
	private BankCardAdapter adapter;
	
	/**
	 * Handed to each new adapter, which calls it with a row position; that card's bankCardId goes
	 * to AddBankCard as payId.
	 */
	private MyClickListener mListener = new MyClickListener() {
		@Override
		public void myOnClick(int position, View v) {
			Intent intent = new Intent(WithdrawActivity.this,AddBankCard.class);
			intent.putExtra("payId", adapter.getData().get(position).getString("bankCardId"));
			WithdrawActivity.this.startActivity(intent);
		} 
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_activity);
		initializeViews();
		// The first fetch happens here; onResume fetches again only when needsReload is set.
		new MyAsyncTask(this,"findBankAccount").execute("?userId="+UserInfoVo.getInstance(this).userPid);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is fetched again on resume only while needsReload is set; otherwise a card added in
		// AddBankCard does not appear until the screen is reopened.
		if (UserInfoVo.getInstance(this).needsReload){
			new MyAsyncTask(this,"findBankAccount").execute("?userId="+UserInfoVo.getInstance(this).userPid);
		}
	}

	private void initializeViews() {
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		TextView rightText = (TextView) findViewById(R.id.title_right_text);
		
		middleText.setText("银行卡选择");
		leftImage.setImageResource(R.drawable.icon_back);
		leftImage.setOnClickListener(this);
		rightImage.setVisibility(View.GONE);
		rightText.setVisibility(View.GONE);
		
		findViewById(R.id.layout_add_bank).setOnClickListener(this);
		
		lv_bank_card = (ListView) findViewById(R.id.lv_bank_card);
		lv_bank_card.setOnItemClickListener(this);
	};

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action,result);
		if (Result.CODE_SUCCESS.equals(result.resultCode)){
			if ("findBankAccount".equals(action)){
				// The adapter is replaced rather than updated, and both click paths read cards
				// through adapter.getData(), so positions refer to the latest list.
				adapter = new BankCardAdapter(this, R.layout.item_bank_info, result.data, mListener);
				lv_bank_card.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.title_left_image:
			finish();
			break;
		case R.id.layout_add_bank:
			Intent intent = new Intent(this,AddBankCard.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this,Alipay_Wallet.class);
		//提现传用source表示	
		intent.putExtra("source","bank_pay");
		intent.putExtra("bankName", adapter.getData().get(position).getString("bankAccount"));
		intent.putExtra("payeeCard", adapter.getData().get(position).getString("payeeCardNoShow"));
		intent.putExtra("payId", adapter.getData().get(position).getString("bankCardId"));
		// sum is forwarded unchanged from the intent that started this screen.
		intent.putExtra("sum",getIntent().getStringExtra("sum"));
		startActivity(intent);
		
	}

}
