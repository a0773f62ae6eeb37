/*
 * Shows the detail of one transaction. onCreate binds the row TextViews, then requests
 * findTransactionDetails using the id passed in the intent. When the result arrives in
 * onPostExecute, rows 0 to 4 get the title, formatted amount, status and time. The transaction
 * type then picks each row's label and decides which of rows 5 to 7 stay visible. initializeViews
 * must bind every row field before a result comes back, because onPostExecute writes to them
 * directly.
 */
package com.eldetix.mine;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 交易明细
 */
public class TradeDetailActivity extends BaseBizActivity implements OnClickListener{

	/**
	 * Row 0 holds only the title; rows 1 to 7 each pair a label (Left) with its value (Right), and
	 * onPostExecute sets the labels to suit the transaction type.
	 */
	private TextView mRow0Text;
	private TextView mRow1Left;
	private TextView mRow1Right;
	private TextView mRow2Left;
	private TextView mRow2Right;
	private TextView mRow3Left;
	private TextView mRow3Right;
	private TextView mRow4Left;
	private TextView mRow4Right;
	private TextView mRow5Left;
	private TextView mRow5Right;
	private TextView mRow6Left;
	private TextView mRow6Right;
	private TextView mRow7Left;
	private TextView mRow7Right;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_mx);
		initializeViews();
		// TradeDetailList puts the tapped child's "id" value under this key, and it is sent here
		// as the transactionDetailsId query parameter.
		String tradeId = getIntent().getStringExtra("id");
		String params = "?"+"transactionDetailsId="+tradeId;
		new MyAsyncTask(this, "findTransactionDetails", true).execute(params);
	}

	private void initializeViews() {
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		middleText.setText(getString(R.string.transaction_mingxi));
		leftImage.setOnClickListener(this);
		leftImage.setImageResource(R.drawable.icon_back);
		
		mRow0Text = (TextView) findViewById(R.id.row0Text);
		mRow1Left = (TextView) findViewById(R.id.row1Left);
		mRow1Right = (TextView) findViewById(R.id.row1Right);
		mRow2Left = (TextView) findViewById(R.id.row2Left);
		mRow2Right = (TextView) findViewById(R.id.row2Right);
		mRow3Left = (TextView) findViewById(R.id.row3Left);
		mRow3Right = (TextView) findViewById(R.id.row3Right);
		mRow4Left = (TextView) findViewById(R.id.row4Left);
		mRow4Right = (TextView) findViewById(R.id.row4Right);
		mRow5Left = (TextView) findViewById(R.id.row5Left);
		mRow5Right = (TextView) findViewById(R.id.row5Right);
		mRow6Left = (TextView) findViewById(R.id.row6Left);
		mRow6Right = (TextView) findViewById(R.id.row6Right);
		mRow7Left = (TextView) findViewById(R.id.row7Left);
		mRow7Right = (TextView) findViewById(R.id.row7Right);
	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		// Only a success code for the findTransactionDetails action changes the rows; any other
		// result leaves them untouched.
		if (Result.CODE_SUCCESS.equals(result.resultCode)){
			if ("findTransactionDetails".equals(action)){
				MyRow detail = result.data1;
				showView();
                String title ="";//标题
                int typeInt = detail.getInt("type");//交易类型
                double price = detail.getDouble("price");//金额
                String type="";
                String status="";
                
                mRow0Text.setText(detail.getString("title"));//标题
                
				// The pattern groups digits with commas and always prints two decimals, so a price
				// of 1234.5 shows as ￥1,234.50.
				NumberFormat nFromat = new DecimalFormat("￥##,###.00"); 
				mRow1Right.setText(nFromat.format(price));//金额
				// Status 0 maps to 成功 and 1 to 失败; every other value falls through to 处理中.
				if (detail.getInt("status") == 0)
					status = "成功";
				else if(detail.getInt("status") == 1)
					status = "失败";
				else
					status = "处理中";
				mRow3Right.setText(status);//交易状态
				
                mRow4Right.setText(detail.getString("createTime"));//时间

				// Each type sets its own labels and row visibility. A type other than 0 to 3
				// changes no labels and leaves type empty, so row 2 shows a blank value.
				switch (typeInt) {
				case 0://0：提现 
					type+="提现";//交易类型
					mRow1Left.setText("提现金额");
					mRow2Left.setText("类　　型");
					mRow3Left.setText("提现状态");
					mRow4Left.setText("提现申请时间");
					
					mRow5Left.setText("提现到账时间");
					mRow6Left.setText("提现机构");
					mRow7Left.setText("提现单号");
					mRow5Right.setText(detail.getString("paymentTime"));//提现到账时间只有状态为“成功”时才显示
					if(detail.getInt("status") != 0){//状态不为成功时
						mRow5Left.setVisibility(View.GONE);
						mRow5Right.setVisibility(View.GONE);
					}
					mRow6Right.setText(detail.getString("institution"));
					mRow7Right.setText(detail.getString("orderNum"));
					break;
				case 1://1：充值
					type+="充值";
					mRow2Left.setText("类　　型");
					mRow3Left.setText("状　　态");
					mRow4Left.setText("充值时间");
					mRow5Left.setText("充值机构");
					mRow6Left.setText("充值单号");
					mRow5Right.setText(detail.getString("institution"));
					mRow6Right.setText(detail.getString("orderNum"));
					title = detail.getString("title");
					// A recharge whose title contains 收款 is shown as a receipt. The type text is
					// replaced with 收款 rather than appended, the amount, time and number labels
					// change, and the institution row is hidden.
					if(title.contains("收款")){
						type="收款";
						mRow4Left.setText("时　　间");
						mRow6Left.setText("单　　号");
						mRow1Left.setText("收款金额");
					    mRow5Left.setVisibility(View.GONE);
						mRow5Right.setVisibility(View.GONE);
					}
					mRow7Left.setVisibility(View.GONE);
					mRow7Right.setVisibility(View.GONE);
					break;
				case 2://2：支付
					type+="支付";
					mRow1Left.setText("支付金额");
					mRow2Left.setText("类　　型");
					mRow3Left.setText("支付状态");
					mRow4Left.setText("支付时间");
					mRow5Left.setText("支付单号");
					// Only the payment type reformats createTime, overwriting the full time set
					// above with a form that has a two-digit year.
					String time = Utils.getDisplayTime(detail.getString("createTime"), "yyyy-MM-dd HH:mm:ss", "yy-MM-dd HH:mm:ss");
                    mRow4Right.setText(time);
					mRow5Right.setText(detail.getString("orderNum"));
					mRow6Left.setVisibility(View.GONE);
					mRow6Right.setVisibility(View.GONE);
					mRow7Left.setVisibility(View.GONE);
					mRow7Right.setVisibility(View.GONE);
					
					break;
				case 3://退款
					type+="退款";
					mRow1Left.setText("退款金额");
					mRow2Left.setText("类　　型");
					mRow3Left.setText("退款状态");
					mRow4Left.setText("退款时间");
					mRow5Left.setText("退款单号");
					mRow5Right.setText(detail.getString("orderNum"));
					mRow6Left.setVisibility(View.GONE);
					mRow6Right.setVisibility(View.GONE);
					mRow7Left.setVisibility(View.GONE);
					mRow7Right.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				// Set after the switch, because the receipt case overwrites type instead of
				// appending to it.
				mRow2Right.setText(type);//类　型
			}
		}
	}
	/**
	 * Runs at the start of each successful result, so rows 6 and 7 hidden by an earlier result are
	 * shown again before the switch decides whether to hide them.
	 */
	public void showView() {
		mRow6Left.setVisibility(View.VISIBLE);
		mRow6Right.setVisibility(View.VISIBLE);
		mRow7Left.setVisibility(View.VISIBLE);
		mRow7Right.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Only the title's back image is registered with this listener; tapping it closes the
		// screen.
		int id = v.getId();
		switch (id) {
		case R.id.title_left_image:
			finish();
			break;
		}
	}
}
