/*
 * A single-field editor screen that serves several profile and shop fields. The caller puts one of
 * nine string extras on the launching intent. The first non-null extra, checked in a fixed order,
 * picks the mode. That mode sets the title, the prefilled text, the input type and the length cap,
 * and on confirm it picks the validation, the result extra key and the result code. onCreate must
 * store the intent and the name before initializeViews runs, and onClick checks the same extras
 * again in the same order so that all three methods agree on the mode.
 */
package com.eldetix.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.util.Utils;

public class RenameActivity extends BaseBizActivity implements View.OnClickListener{
	/**
	 * The one edit box that every mode shares; onClick reads its trimmed text as the value to
	 * return.
	 */
	private EditText et_name;
	/**
	 * Starting text for the edit box, taken from the first extra that onCreate finds.
	 */
	private String name;
	/**
	 * The launching intent, kept so initializeViews and onClick can test the same extras that
	 * onCreate tested.
	 */
	private Intent intent = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rename);	
		intent = getIntent();
		// The order of this chain sets priority: if a caller puts both "name" and "phone", the
		// screen opens in real-name mode.
		if(intent.getStringExtra("famousname")!=null){
			name = intent.getStringExtra("famousname");
		}else if(intent.getStringExtra("name")!=null){
			name = intent.getStringExtra("name");
		}else if(intent.getStringExtra("shopName")!=null){
			name = intent.getStringExtra("shopName");
		}else if(intent.getStringExtra("shopPhone")!=null){
			name = intent.getStringExtra("shopPhone");
		}else if(intent.getStringExtra("presentation")!=null){
			name = intent.getStringExtra("presentation");
		}else if(intent.getStringExtra("mineName")!=null){
			name = intent.getStringExtra("mineName");
		}else if(intent.getStringExtra("signature")!=null){
			name = intent.getStringExtra("signature");
		}else if(intent.getStringExtra("zzid")!=null){
			name = intent.getStringExtra("zzid");
		}else if(intent.getStringExtra("phone")!=null){
			name = intent.getStringExtra("phone");
		}
		// This runs last because initializeViews prefills the box from name.
		initializeViews();
	}
	private void initializeViews() {
		// The title bar's left image cancels and its right text confirms; both go to onClick.
		ImageView btn_dismiss = (ImageView) findViewById(R.id.title_left_image);
		TextView title = (TextView) findViewById(R.id.title_middle_text);
		TextView btn_ok = (TextView) findViewById(R.id.title_right_text);
		
		btn_dismiss.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.et_name);
		
		if(intent.getStringExtra("famousname")!=null){
			title.setText("名店招牌");
			if(et_name.getText().toString().trim()!=null){
			et_name.setText(name);
			}
			// The filter is set after setText, so it caps only later typing and does not cut the
			// prefilled text; setFilters also replaces any filters from the layout.
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		}else if(intent.getStringExtra("name")!=null){
			title.setText("真实姓名");
			if(et_name.getText().toString().trim()!=null){
			et_name.setText(name);
			}
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		}else if(intent.getStringExtra("shopName")!=null){
			title.setText("店铺名称");
			if(et_name.getText().toString().trim()!=null){
			et_name.setText(name);
			}
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		}else if(intent.getStringExtra("shopPhone")!=null){
			title.setText("联系电话");
			// The phone class brings up the dial pad.
			et_name.setInputType(InputType.TYPE_CLASS_PHONE);
			if(et_name.getText().toString().trim()!=null){
			et_name.setText(name);
			}
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		}else if(intent.getStringExtra("presentation")!=null){
			title.setText("店铺介绍");
			if(et_name.getText().toString().trim()!=null){
			et_name.setText(name);
			}
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
		}else if(intent.getStringExtra("mineName")!=null){
			title.setText("我的名字");
			if(et_name.getText().toString().trim()!=null){
			et_name.setText(name);
			}
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		}else if(intent.getStringExtra("signature")!=null){
			title.setText("个性签名");
			if(et_name.getText().toString().trim()!=null){
			et_name.setText(name);
			}
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
		}else if(intent.getStringExtra("zzid")!=null){
			title.setText("营业执照");
			// In this mode the prefill is set with no check around it, unlike the other modes.
			et_name.setText(name);
			// A licence number has 15 characters, as IdUploadActivity checks it.
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		}else if(intent.getStringExtra("phone")!=null){
			title.setText("手机号码");
			// This matches shop-phone mode: phone keyboard, 11-character cap, and the same check
			// in onClick.
			et_name.setInputType(InputType.TYPE_CLASS_PHONE);
			if(et_name.getText().toString().trim()!=null){
			et_name.setText(name);
			}
			et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			// The screen finishes without setResult, so the caller gets the default cancelled
			// result and no data.
			finish();
			break;

		case R.id.title_right_text:
			if (this.intent.getStringExtra("famousname") != null) {
				// Both checks use the trimmed text, so "  a " becomes "a" with length 1 and only
				// the toast is shown.
				if (!TextUtils.isEmpty(et_name.getText().toString().trim())&&(et_name.getText().toString().trim().length()>=2)) {
					// This local intent hides the field of the same name and carries only the
					// result back.
					Intent intent = new Intent();
					intent.putExtra("famousname", et_name.getText().toString().trim());
					// Result codes identify the field to the caller: 150 sign, 100 real name and
					// my name, 200 shop name and signature, 250 shop phone, 300 intro, 350
					// licence number, 50 phone.
					this.setResult(150, intent);
					this.finish();
				}else{
					Utils.shortToast(RenameActivity.this, "名店招牌不少于两个字符");
				}
			} else if (this.intent.getStringExtra("name") != null) {
				if (!TextUtils.isEmpty(et_name.getText().toString().trim())&&(et_name.getText().toString().trim().length()>=2)) {	
					Intent intent = new Intent();
					// The result key here is "rename", not the "name" key that started this mode.
					intent.putExtra("rename", et_name.getText().toString().trim());
					this.setResult(100, intent);
					this.finish();
				}else{
					Utils.shortToast(RenameActivity.this, "姓名不少于两个字符");
				}
			} else if (this.intent.getStringExtra("shopName") != null) {
				if (!TextUtils.isEmpty(et_name.getText().toString().trim())&&(et_name.getText().toString().trim().length()>=2)) {	
					Intent intent = new Intent();
					intent.putExtra("shopName", et_name.getText().toString().trim());
					this.setResult(200, intent);
					this.finish();
				}else{
					Utils.shortToast(RenameActivity.this, "店铺名称不少于两个字符");
				}
			} else if (this.intent.getStringExtra("shopPhone") != null) {
				if (et_name.getText().toString().trim()!=null) {
					// Utils.isMobileNO alone decides whether the text is accepted, so its rule
					// also sets what a shop phone may be.
					if(Utils.isMobileNO(et_name.getText().toString().trim())){
						Intent intent = new Intent();
						intent.putExtra("shopPhone", et_name.getText().toString().trim());
						this.setResult(250, intent);
						this.finish();
					}else{
						Utils.shortToast(RenameActivity.this, "请输入正确的手机号码");
					}
				}
			} else if (this.intent.getStringExtra("presentation") != null) {
				if (!TextUtils.isEmpty(et_name.getText().toString().trim())&&(et_name.getText().toString().trim().length()>=2)) {	
					Intent intent = new Intent();
					intent.putExtra("presentation", et_name.getText().toString().trim());
					this.setResult(300, intent);
					this.finish();
				}else{
					Utils.shortToast(RenameActivity.this, "店铺介绍不少于两个字符");
				}
			} else if (this.intent.getStringExtra("mineName") != null) {
				if (!TextUtils.isEmpty(et_name.getText().toString().trim())&&(et_name.getText().toString().trim().length()>=2)) {	
					Intent intent = new Intent();
					intent.putExtra("mineName", et_name.getText().toString().trim());
					this.setResult(100, intent);
					this.finish();
				}else{
					Utils.shortToast(RenameActivity.this, "姓名不少于两个字符");
				}
			} else if (this.intent.getStringExtra("signature") != null) {
				// Signature mode has no minimum length, so an empty signature is returned with
				// code 200.
				if (et_name.getText().toString().trim()!=null) {
					Intent intent = new Intent();
					intent.putExtra("signature", et_name.getText().toString().trim());
					this.setResult(200, intent);
					this.finish();
				}
			} else if (this.intent.getStringExtra("zzid") != null) {
				// The licence number is optional, so any text, even an empty one, is returned.
				Intent intent = new Intent();
				intent.putExtra("zzid", et_name.getText().toString().trim());
				this.setResult(350, intent);
				this.finish();
			} else if (this.intent.getStringExtra("phone") != null) {
				// Phone mode validates only through Utils.isMobileNO and returns code 50.
				if(Utils.isMobileNO(et_name.getText().toString().trim())){
						Intent intent = new Intent();
						intent.putExtra("phone", et_name.getText().toString().trim());
						this.setResult(50, intent);
						this.finish();
				}else{
					Utils.shortToast(RenameActivity.this, "请输入正确的手机号码");
				}
			} 
			// If none of the extras is present, confirm does nothing and the screen stays open.
			break;	
		default:
			break;
		}
	}
}
