/*
 * Shows a phone-number prompt in a window sized as a dialog, which neither the back key nor an
 * outside tap closes. The next button checks the number and sends it as the "validateCode"
 * request. On success it opens RegistActivity with the number and closes. On any other result it
 * shows the server message.
 */
package com.eldetix.mine;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldetix.BaseActivity;
import com.eldetix.R;
import com.eldetix.RegistActivity;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

/**
 * 商铺注册界面1
 */
public class RegistShopActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_shop);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 90% of screen width and 45% of height, e.g. 1080×1920 gives a 972×864 window.
		int poup_with = (int)(dm.widthPixels * 0.9);
		int poup_height = (int)(dm.heightPixels * 0.45);
		getWindow().setLayout(poup_with, poup_height);
		
		initializeViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallowing back leaves the account link and a successful check as the only ways to
		// close.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {    
            //如果点了对话框外部  
			if (isOutOfBounds(this, event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	private EditText registPhone = null;  // 手机号码
	private String telephone = null;

	private void initializeViews() {
		registPhone = (EditText)findViewById(R.id.regist_edit_phone);
		TextView registAccount = (TextView)findViewById(R.id.regist_text_account);
		Button registButton = (Button)findViewById(R.id.registe_button_next);

		registAccount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		registAccount.setOnClickListener(this);
		registButton.setOnClickListener(this);
	}

	/**
	 * 异步请求结果
	 */
	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			if ("validateCode".equals(action)) {
				Intent intent = new Intent(this, RegistActivity.class);
				intent.putExtra("telephone", telephone);
				startActivity(intent);
				finish();
			}
		} else {
			// Any non-success result for any action shows the server's resultMsg.
			Utils.shortToast(this, result.resultMsg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.registe_button_next:
				// Stored before validation so onPostExecute can forward the same number to
				// RegistActivity.
				telephone = registPhone.getText().toString().trim();
				if (!Utils.isMobileNO(registPhone.getText().toString().trim())) {
					Utils.shortToast(this, "请输入正确的手机号码");
				} else {
					String params = "?mobile=" + telephone;
					new MyAsyncTask(this, "validateCode").execute(params);
				}
				break;
				case R.id.regist_text_account:
					finish();
					break;
			default:
				break;
		}
	}
}
