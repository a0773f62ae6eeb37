/*
 * A dialog-sized screen that records the courier and tracking number for one order. onCreate
 * shrinks the window, reads the order state and number, and fills a map from courier display names
 * to codes. Tapping the courier field opens a popup with the same six names, and the chosen name
 * is written into that field. Confirm is active only for one order state: it validates both
 * inputs, maps the shown name to its code and starts the "checkLogisticMethod" request.
 * onPostExecute returns result 100 and closes when that request succeeds.
 */
package com.eldetix.mine;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldetix.BaseActivity;
import com.eldetix.R;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.Log;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;
import com.eldetix.view.PPCPopMenu;

import java.util.HashMap;
import java.util.Map;

public class WLActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_wl,tv_no;
	private EditText et_number;
	private Button btn_ok;
	/**
	 * Built anew on each tap of the courier field; it is a field so the item listener can read the
	 * picked entry.
	 */
	private PPCPopMenu popupWindow;
	/**
	 * Only the one value tested in onClick allows submitting; for any other state the confirm
	 * button does nothing.
	 */
	private String state;
	private String orderNumber;
	private String logistics_name;
	/**
	 * Keys are the names shown in tv_wl and values are the codes sent as fastMailName; keys must
	 * match the popup labels exactly for the lookup to find a code.
	 */
	private Map<String,String> map = new HashMap<String,String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_logistics);
		// The cast truncates: a 1080x1920 screen gives a 972x864 window.
		int widthPixels = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
		int heightPixels = (int) (getResources().getDisplayMetrics().heightPixels * 0.45);
		getWindow().setLayout(widthPixels,heightPixels);
		initializeViews();
		Intent intent = getIntent();
		state = intent.getStringExtra("state");
		orderNumber = intent.getStringExtra("orderNumber");
		Log.i("state="+state);
		map.put("圆通快递", "yuantong");
		map.put("中通快递", "zhongtong");
		map.put("韵达快递", "yunda");
		map.put("顺丰快递", "shunfeng");
		map.put("EMS快递", "ems");
		map.put("中铁快运", "zhongtie");
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A down event that isOutOfBounds flags is consumed here, so the base Activity
			// handling, which can close a dialog-style window on an outside tap, never receives
			// it.
			if (isOutOfBounds(this, event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
	private void initializeViews() {
		tv_wl = (TextView) findViewById(R.id.tv_wl);
		et_number = (EditText) findViewById(R.id.et_number);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		tv_no = (TextView) findViewById(R.id.tv_no);
		tv_no.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		
		btn_ok.setOnClickListener(this);
		tv_no.setOnClickListener(this);
		tv_wl.setOnClickListener(this);
	}
	@Override
	public void onPostExecute(String methodName, Result result) {
		// Results arrive keyed by method name; only a successful "checkLogisticMethod" is handled
		// here, and anything else is left to the superclass.
		super.onPostExecute(methodName, result);
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			if ("checkLogisticMethod".equals(methodName)) {
				Utils.shortToast(WLActivity.this, "运单录入成功");
				Intent intent = new Intent();
				// Code 100 with an empty intent tells the caller that the entry succeeded.
				this.setResult(100, intent);
				android.util.Log.i("111", "00000000");
				finish();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			if(state.equals("待发货")){
				if(tv_wl.getText().toString().trim().equals("")){
					Utils.shortToast(WLActivity.this, "请选择物流公司");
				}else if(et_number.getText().toString().trim().equals("")){
					Utils.shortToast(WLActivity.this, "请输入运单号码");
				}else{
					String logistics_number = et_number.getText().toString().trim();//物流单
					logistics_name = map.get(tv_wl.getText().toString().trim());
					Log.i("name="+logistics_name);
					// The typed tracking number is URL-encoded; the company code is a fixed word.
					logistics_number = Uri.encode(logistics_number);
					// For the courier shown as the first menu label with tracking "YT 123", this
					// builds "?fastMailName=yuantong&logisticsNumber=YT%20123&orderNumber=…"; the
					// order number is added unencoded.
					String param = "?fastMailName="+logistics_name+"&logisticsNumber="+logistics_number+"&orderNumber="+orderNumber;
					// The same method name is passed back to onPostExecute, which is how the
					// success branch recognises this request.
					new MyAsyncTask(WLActivity.this,"checkLogisticMethod").execute(param);
				}
			}
			break;
		case R.id.tv_no:
			finish();
			break;
		case R.id.tv_wl:
			popupWindow = new PPCPopMenu(this);
			String menu_item1 ="圆通快递";
			String menu_item2 ="中通快递";
			String menu_item3 ="韵达快递";
			String menu_item4 ="顺丰快递";
			String menu_item5 ="EMS快递";
			String menu_item6 ="中铁快运";
			popupWindow.addItems(new String[]{menu_item1,menu_item2,menu_item3,menu_item4,menu_item5,menu_item6});
			popupWindow.showAsDropDown(v);
			// The listener is attached after showing, which still works because item clicks can
			// only come later.
			popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Writing the label into tv_wl is what lets the confirm step look up the
					// courier code in map.
					tv_wl.setText(""+popupWindow.getItem(position));
					Log.i("pop="+popupWindow.getItem(position));
					popupWindow.dismiss();
				}
			});
			break;
		}
	}
}
