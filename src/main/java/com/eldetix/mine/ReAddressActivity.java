/*
 * Edits or creates an address in a mode picked by the "source" extra. initializeViews hides or
 * fills fields for that mode and keeps the starting values. The title-bar right action then does
 * one of two things: it hands the edited text back to the caller through setResult with code 300,
 * 350 or 400, or it checks every field and sends them through MyAsyncTask, and onPostExecute
 * closes the screen on success. The area comes from CitySelectActivity. Leaving through the title
 * image or the back key compares the fields with the starting values and asks before throwing away
 * changes.
 */
package com.eldetix.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.cityselect.City;
import com.eldetix.cityselect.CitySelectActivity;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.IosAlertView;
import com.eldetix.util.Log;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

public class ReAddressActivity extends BaseBizActivity implements
		View.OnClickListener {
	private TextView tv_area;
	private EditText et_yzbm;
	private EditText et_person;
	private EditText et_phone;
	private EditText et_address;
	private Button btn_default;
	private Intent intent;
	/**
	 * Starts as "" but onCreate overwrites it from the extras, so it is null when the caller sent
	 * no "address" extra; that null picks branches in initializeViews and onClick.
	 */
	private String address = "";
	private String area = "";
	private String source;
	private String addressId;
	/**
	 * Request map filled just before a submit and passed to MyAsyncTask.
	 */
	private MyRow param = new MyRow();
	/**
	 * Province, town and district are set only in the "修改" mode from extras, or after
	 * CitySelectActivity returns a choice.
	 */
	private String province;
	private String town;
	private String district;
	/**
	 * Handed to CitySelectActivity as the "city" extra; null until a selection has come back.
	 */
	private City city;
	/**
	 * Filled only in the "修改" mode and sent unchanged in the update request.
	 */
	private String defaultAddress;
	private String address_Id;
	/**
	 * name, tel and yzbm hold the starting values for the unsaved-changes check; they stay ""
	 * outside the "修改" mode, so a new address counts as unchanged while its fields are empty.
	 */
	private String name = "";
	private String tel = "";
	private String yzbm = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_mine_address);
		// Kept in a field because initializeViews reads further extras from it.
		intent = getIntent();
		address = intent.getStringExtra("address");
		area = intent.getStringExtra("area");
		source = intent.getStringExtra("source");
		addressId =intent.getStringExtra("addressId");
		initializeViews();
	}

	private void initializeViews() {
		LinearLayout layout_person = (LinearLayout) findViewById(R.id.layout_person);
		LinearLayout layout_phone = (LinearLayout) findViewById(R.id.layout_phone);
		LinearLayout layout_yzbm = (LinearLayout) findViewById(R.id.layout_yzbm);
		LinearLayout layout_address = (LinearLayout) findViewById(R.id.layout_address);
		
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		TextView rightText = (TextView) findViewById(R.id.title_right_text);
		et_person = (EditText) findViewById(R.id.et_person);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_yzbm = (EditText) findViewById(R.id.et_yzbm);
		tv_area = (TextView) findViewById(R.id.tv_area);
		et_address = (EditText) findViewById(R.id.et_address);
		btn_default = (Button) findViewById(R.id.btn_default);
		btn_default.setOnClickListener(this);
		tv_area.setOnClickListener(this);
		leftImage.setOnClickListener(this);
		rightText.setOnClickListener(this);
		
		middleText.setText("修改地址");
		
		// Branch order matters: a "个人" caller that sends an address gets street-only editing even
		// if it also sends an area; the area-only layout is used only when address is null.
		if (source.equals("店铺")) {
			layout_person.setVisibility(View.GONE);
			layout_phone.setVisibility(View.GONE);
			layout_yzbm.setVisibility(View.GONE);
			et_address.setText(address);
			tv_area.setText(area);
		} else if (source.equals("个人") && address != null) {
			et_address.setText(address);
			if(et_address.getText().toString().trim() != null){
				// Puts the cursor after the prefilled street text.
				et_address.setSelection(intent.getStringExtra("address").length());
			}
		} else if (source.equals("个人") && area != null) {
			layout_person.setVisibility(View.GONE);
			layout_phone.setVisibility(View.GONE);
			layout_yzbm.setVisibility(View.GONE);
			layout_address.setVisibility(View.GONE);
			tv_area.setText(area);
		} else if(source.equals("新增")){
			middleText.setText("新增地址");
		}else if(source.equals("修改")){
			btn_default.setVisibility(View.VISIBLE);
			province = intent.getStringExtra("province");
			town = intent.getStringExtra("city");
			district = intent.getStringExtra("district");
			defaultAddress = intent
					.getStringExtra("defaultAddress");
			address_Id = intent.getStringExtra("address_Id");
			Log.i("town="+town);
			tv_area.setText(province + town+ district);
			et_address.setText(intent.getStringExtra("address"));
			et_person.setText(intent.getStringExtra("userName"));
			et_phone.setText(intent.getStringExtra("userTel"));
			et_yzbm.setText(intent.getStringExtra("zipCode"));
			name = intent.getStringExtra("userName");
			tel = intent.getStringExtra("userTel");
			yzbm = intent.getStringExtra("zipCode");
			area = province + town + district;
			address = intent.getStringExtra("address");
		} else if(source.equals("入驻")){
			if (area != null){
				layout_person.setVisibility(View.GONE);
				layout_phone.setVisibility(View.GONE);
				layout_yzbm.setVisibility(View.GONE);
				layout_address.setVisibility(View.GONE);
				tv_area.setText(area);
			}
		}
	}

	
	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		// Only success and failure codes react; any other code shows nothing and leaves the screen
		// open.
		String code = result.resultCode;
		if (code.equals(Result.CODE_SUCCESS)) {
			if (action.equals("registerAddressInfo")) {
				Utils.shortToast(this, "保存信息成功");
                 finish();				
			}else if(action.equals("updUserAddress")){
				Utils.shortToast(this, "信息修改成功");
				finish();
			}else if(action.equals("updAddressDefault")){
				finish();
			}
		} else if (result.resultCode.equals(Result.CODE_FAILURE)) {
			Utils.shortToast(this, "访问服务器失败");
		} 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			if(source.equals("新增")||source.equals("修改")){
				// If any starting value is null, for example the caller sent no address extra,
				// there is nothing to compare against and the screen closes without asking.
				if(name != null && tel != null && yzbm != null && address !=null && area !=null){
					// Compares trimmed field text with the starting values; one differing field is
					// enough to show the confirm dialog.
					if (name.equals(et_person.getText().toString().trim())
							&& tel.equals(et_phone.getText().toString().trim())
							&& yzbm.equals(et_yzbm.getText().toString().trim())
							&& address.equals(et_address.getText().toString()
									.trim())
							&& area.equals(tv_area.getText().toString().trim())) {
						finish();
					} else {
						dialog();
					}
				}else{
					finish();
				}
			}else{
				finish();
			}
			break;
		case R.id.title_right_text:
			//店铺地址
			if (source.equals("店铺")) {
				Intent intent = new Intent();
				intent.putExtra("address", et_address.getText().toString()
						.trim());
				intent.putExtra("area", tv_area.getText().toString().trim());
				intent.putExtra("province", province);
				intent.putExtra("town", town);
				intent.putExtra("district", district);
				// The caller tells the modes apart by result code: 350 carries area and its parts
				// (shared by "店铺" and area-only "个人"), 300 carries only the street, 400 only the
				// area.
				setResult(350, intent);
				finish();
				// 修改个人街道信息
			} else if (source.equals("个人") && address != null) {
				Intent intent = new Intent();
				intent.putExtra("address", et_address.getText().toString()
						.trim());
				setResult(300, intent);
				finish();
				// 修改个人地址信息
			} else if (source.equals("个人") && area != null) {
				Intent intent = new Intent();
				intent.putExtra("area", tv_area.getText().toString().trim());
				intent.putExtra("province", province);
				intent.putExtra("town", town);
				intent.putExtra("district", district);
				setResult(350, intent);
				finish();
				//店铺入驻列表的地址
			} else if (source.equals("入驻") && area != null){
				Intent intent = new Intent();
				intent.putExtra("area", tv_area.getText().toString().trim());
				setResult(400, intent);
				finish();
			} else {
				// These locals shadow the fields, so validation reads the current input while the
				// fields keep the starting values for the back check.
				String name = et_person.getText().toString().trim();
				String phone = et_phone.getText().toString().trim();
				String yzbm = et_yzbm.getText().toString().trim();
				String area = tv_area.getText().toString().trim();
				String address = et_address.getText().toString().trim();
				// Checks run in order and stop at the first failure with a toast; length()<2 also
				// catches the empty case, so a single-character name fails here.
				if(name.equals("") || name.length()<2){
					Utils.shortToast(this, "姓名不少于两个字符");
				}else if(phone.equals("")){
					Utils.shortToast(this, "请输入手机号码");
				}else if(!Utils.isMobileNO(phone)){
					Utils.shortToast(this, "请输入正确的手机号码");
				}else if(area.equals("")){
					Utils.shortToast(this, "请选择地区");
				}else if(address.equals("") || address.length()<2){
					Utils.shortToast(this, "街道信息不少于两个字符");
				}else if(yzbm.equals("")){
					Utils.shortToast(this, "请输入邮政编码");
				}else if(!Utils.isZipNO(yzbm)){
					Utils.shortToast(this, "请输入正确的邮政编码");
				}else{
					//区分修改个人地址信息 和修改地址
					if(source.equals("修改")){
						param.put("userPid", "" + UserInfoVo.getInstance(this).userPid);
						param.put("provinceName", "" + province);
						param.put("cityName", "" + town);
						param.put("districtName", "" + district);
						param.put("addressName", "" + address);
						param.put("addressPid", address_Id);
						param.put("defaultAddress", defaultAddress);
						param.put("userName", name);
						param.put("userTel", phone);
						param.put("zipCode", yzbm);
						Log.i("修改的param=" + param);
						new MyAsyncTask(this, "updUserAddress").execute(param);
					}else{
						param.put("userPid", "" + UserInfoVo.getInstance(this).userPid);
						param.put("provinceName", "" + province);
						param.put("cityName", "" + town);
						param.put("districtName", "" + district);
						param.put("addressName", "" + address);
						param.put("userName", name);
						param.put("userTel", phone);
						param.put("zipCode", yzbm);
						Log.i("param=" + param);
						new MyAsyncTask(this, "registerAddressInfo").execute(param);
					}
				}
			}
			break;
			//选择地区
		case R.id.tv_area:
			Intent in = new Intent(ReAddressActivity.this,CitySelectActivity.class);
			in.putExtra("city", city);
			// Request code 1 is the one onActivityResult matches.
			startActivityForResult(in, 1);
			break;
			//设置默认
		case R.id.btn_default:
			// This action sends its parameters as a query string instead of a MyRow.
			String param ="?userPid="+UserInfoVo.getInstance(this).userPid+"&addressPid="+addressId;
			new MyAsyncTask(this, "updAddressDefault").execute(param);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 8 for request 1 is used; any other return leaves the area and its parts
		// unchanged.
		if (resultCode == 8 && requestCode == 1) {
			city = data.getParcelableExtra("city");
			tv_area.setText(city.getProvince() + city.getCity()
					+ city.getDistrict());
			province = city.getProvince();
			town = city.getCity();
			district = city.getDistrict();
		}
	}
	
	AlertDialog dialog;
	/**
	 * Confirm closes the screen and dismisses the dialog; cancel only dismisses, keeping the
	 * edits.
	 */
	protected void dialog() {
		IosAlertView.Builder ibuilder = new IosAlertView.Builder(this);
		ibuilder.setTitle("提示");
		ibuilder.setMessage("确认要放弃此次编辑?");
		ibuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				ReAddressActivity.this.finish();
				dialogInterface.dismiss();
			}
		});
		ibuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});

		ibuilder.create().show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// getRepeatCount()==0 reacts only to the first back event of a press. Unlike the title-bar
		// handler, this check runs for every source, not just "新增" and "修改".
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(name != null && tel != null && yzbm != null && address !=null && area !=null){
				if (name.equals(et_person.getText().toString().trim())
						&& tel.equals(et_phone.getText().toString().trim())
						&& yzbm.equals(et_yzbm.getText().toString().trim())
						&& address.equals(et_address.getText().toString()
								.trim())
						&& area.equals(tv_area.getText().toString().trim())) {
					finish();
				} else {
					dialog();
				}
			}else{
				finish();
			}
		}

		// Reports the key as not handled by this method, whatever branch ran.
		return false;
	}
}
