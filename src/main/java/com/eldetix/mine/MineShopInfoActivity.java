/*
 * Shows one shop's profile and uploads edits to it. onCreate requests the profile by the shopPid
 * extra, and onPostExecute fills the images and text rows and keeps the shop id plus a few raw
 * fields for later use. Taps open a text editor, the address screen or an image picker, each under
 * its own request code. onActivityResult stores each returned change in par under its server field
 * name and, whenever par is not empty, sends updateShopInfo with the shop id. A successful update
 * clears par, deletes the files in /sdcard/eldetix that held cropped images, and reloads the
 * profile so the screen shows the saved values.
 */
package com.eldetix.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.BitMapUtil;
import com.eldetix.util.DataCleanManager;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

import java.io.File;
import java.util.Calendar;

@SuppressLint("SdCardPath") public class MineShopInfoActivity extends BaseBizActivity implements View.OnClickListener {

	private ImageView img_bg, img_head;
	private RelativeLayout layout_head; // 头像。
	private TextView tv_name,tv_phone,tv_bp,tv_time,tv_area,tv_address,tv_signature; //信息
	private LinearLayout layout_name, layout_phone, layout_address, 
	layout_signature; // 行

	/**
	 * Set just before a picker opens and read in onActivityResult, because the logo picker and the
	 * background picker both return under request code 2. It decides whether the cropped file
	 * becomes shopImg or shopLogo.
	 */
	private boolean isBgImage; // 默认是上传头像。

	private String shopPid = null;
	private String userId = null;
	/**
	 * Pending edits, keyed by server field names. They pile up across several edits until a
	 * successful updateShopInfo clears them, so after a failed upload the same fields are sent
	 * again with the next change.
	 */
	private MyRow par = new MyRow(); // 上传选项

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_info);
		
		userId = UserInfoVo.getInstance(this).userPid;
		
		initializeViews();
		
		// 请求信息
		new MyAsyncTask(this, "findShopInfoAndAuctionByshopId").execute("?shopId="+getIntent().getStringExtra("shopPid"));
	}

	private void initializeViews() {
		// 头部按钮
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
		leftImage.setImageResource(R.drawable.icon_back);
		leftImage.setOnClickListener(this);
		middleText.setText("店铺装修");
		rightImage.setVisibility(View.GONE);

		img_bg = (ImageView) findViewById(R.id.img_bg);
		layout_head = (RelativeLayout) findViewById(R.id.layout_head);
		layout_name = (LinearLayout) findViewById(R.id.layout_name);
		layout_phone = (LinearLayout) findViewById(R.id.layout_phone);
		layout_address = (LinearLayout) findViewById(R.id.layout_address);
		layout_signature = (LinearLayout) findViewById(R.id.layout_signature);
		
		img_head = (ImageView) findViewById(R.id.img_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_bp = (TextView) findViewById(R.id.tv_bp);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_signature = (TextView) findViewById(R.id.tv_signature);

		img_bg.setOnClickListener(this);
		layout_head.setOnClickListener(this);
		layout_name.setOnClickListener(this);
		layout_phone.setOnClickListener(this);
		layout_address.setOnClickListener(this);
		layout_signature.setOnClickListener(this);

		// 控制窗口
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int windowsHeight = metric.heightPixels;
		// 货物图片高度。
		ImageView production_factory = (ImageView) findViewById(R.id.img_bg);
		// The cast needs the background image to sit in a LinearLayout; any other parent gives a
		// ClassCastException here.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) production_factory.getLayoutParams();

		// One third of the screen height: a 1920 px tall screen gives 640 px. onActivityResult
		// decodes a new background at this same height.
		params.height = windowsHeight / 3;
		production_factory.setLayoutParams(params);
	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		
		String code = result.resultCode;
		// On a failed result nothing changes, so the text rows and par keep their values.
		if (code.equals(Result.CODE_SUCCESS)) {
			if(action.equals("findShopInfoAndAuctionByshopId")) {
				// 店铺Id
				shopPid = result.data1.get("shopId")+"";
				//头像
				Utils.setNetImage(this, result.data1.get("shopLogo")+"", img_head);
				// 背景
				if(result.data1.get("shopImg")==null) {
					img_bg.setImageResource(R.drawable.bg_store);
				}else {
					Utils.setNetImage(this, result.data1.get("shopImg")+"", img_bg);
				}
				
				// 店铺名称
				tv_name.setText(result.data1.get("shopName") + " ");
				// 卖家电话
				tv_phone.setText(result.data1.get("shopTel") + " ");
				tv_bp.setText(result.data1.get("shopNumber") + " ");
				// 创始时间
				tv_time.setText(result.data1.get("shopTime").toString().substring(0, 11).replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日 "));
				// 所属地区
				tv_area.setText(result.data1.get("shopCity") + " ");
				// 详细地址
				tv_address.setText(result.data1.get("shopAddress") + " ");
				// 店铺介绍
				tv_signature.setText(result.data1.get("shopIntroduction") + " ");
				
				// Raw values, without the trailing space the text rows add, passed to the address
				// screen and used as the keys whose cached bitmaps are dropped when a new logo or
				// background is picked. The background key is taken from userImg.
				area = result.data1.get("shopCity") + " " ;
				shopLogo = result.data1.get("shopLogo") +"" ;
				background = result.data1.get("userImg") +"" ;
				address = result.data1.get("shopAddress") +"" ;
				
			}else if (action.equals("updateShopInfo")) {
				// The edits are saved, so they are dropped, and the folder holding the cropped
				// uploads is emptied.
				par.clear();
				File file = new File("/sdcard/eldetix");  
				DataCleanManager.deleteFilesByDirectory(file );
				// 请求信息
				String param = "?shopId="+shopPid;
				// Reloads through the same action, by the shop's id as in onCreate, so the screen
				// shows the saved values.
				new MyAsyncTask(this, "findShopInfoAndAuctionByshopId",false).execute(param);
			}
		}
	}

	private String area ;
	private String shopLogo ;
	private String address ;
	private String background ;
	
	@Override
	public void onClick(View v) {
		Intent innerIntent;

		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;

		/* 装修店面上面的四行跳转。*/
		case R.id.layout_name:
			// Each text editor gets the current trimmed text and its own request code: 200 for the
			// name, 250 for the phone and 300 for the introduction. The address screen uses 350.
			innerIntent = new Intent(MineShopInfoActivity.this, RenameActivity.class);
			innerIntent.putExtra("shopName", tv_name.getText().toString().trim());
			startActivityForResult(innerIntent, 200);
			break;

		case R.id.layout_phone:
			innerIntent = new Intent(MineShopInfoActivity.this, RenameActivity.class);
			innerIntent.putExtra("shopPhone", tv_phone.getText().toString().trim());
			startActivityForResult(innerIntent, 250);
			break;

		case R.id.layout_address: // 上传地区。
			innerIntent = new Intent(MineShopInfoActivity.this, ReAddressActivity.class);
			// Gets the stored raw address and city rather than the TextView text. The value 店铺 for
			// source marks the edit as a shop address.
			innerIntent.putExtra("address",	address);//获取详细地址
			innerIntent.putExtra("source", "店铺");
			innerIntent.putExtra("area",	area);//area是所属地区。
			startActivityForResult(innerIntent, 350);
			break;

		case R.id.layout_signature:
			innerIntent = new Intent(MineShopInfoActivity.this, RenameActivity.class);
			innerIntent.putExtra("presentation", tv_signature.getText().toString().trim());
			startActivityForResult(innerIntent, 300);
			break;

		/* 跳转到裁剪图片窗口。 */
		case R.id.img_bg: // 店铺背景图片。
		{
			isBgImage = true;
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// The background is cropped at 7:5; the logo picker asks for 1:1.
			intent.putExtra("aspectX", 7).putExtra("aspectY", 5);
			intent.setType("image/*");
			// A new file named by the current time in milliseconds receives the crop through
			// EXTRA_OUTPUT, and onActivityResult reads it back through tempFile.
			tempFile = new File("/sdcard/eldetix/" + Calendar.getInstance().getTimeInMillis() + ".jpg");
			File temp=new File("/sdcard/eldetix/");
			// mkdir creates only the last folder, so it succeeds only when /sdcard already exists.
			if(!temp.exists())temp.mkdir();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());	
			Intent choseOrTakePicIntent = Intent.createChooser(intent, "选择图片");
			// Uses the same request code 2 as the logo picker; isBgImage tells the two apart.
			startActivityForResult(choseOrTakePicIntent, 2);

			break;
		}

		case R.id.layout_head: { // 上传头像。
			isBgImage = false;

			Intent intent = new Intent();
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.putExtra("aspectX", 1).putExtra("aspectY", 1);
			intent.setType("image/*");
			tempFile = new File("/sdcard/eldetix/" + Calendar.getInstance().getTimeInMillis() + ".jpg");
			File temp=new File("/sdcard/eldetix/");
			if(!temp.exists()) temp.mkdir();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			intent.putExtra("outputFormat",	Bitmap.CompressFormat.JPEG.toString());		
			Intent choseOrTakePicIntent = Intent.createChooser(intent, "选择图片");
			startActivityForResult(choseOrTakePicIntent, 2);

			break;
		}

		default:
			break;

		}
	}

	/* 上传修改：
	 * 1、修改头像。
	 * 2、店铺名称。
	 * 3、店铺背景。
	 * 4、卖家电话。
	 * 5、店铺介绍。
	 * 6、店铺地址。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The if below is the only statement this condition controls.
		if (RESULT_OK == resultCode && 2 == requestCode)  // 背景修改或者头像修改。
			if (isBgImage) { //背景修改。
				// Decoded at the screen width and one third of the screen height, the size
				// initializeViews gave the view.
				Bitmap bitmap = BitMapUtil.getBitmap(tempFile.getAbsolutePath(), getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight() / 3);
				img_bg.setImageBitmap(bitmap);
				par.put("shopImg", tempFile.getAbsolutePath());
				// Drops the bitmap cached under the old background value, so a later load of that
				// key is not served from memory.
				Utils.removeBitmapFromMemCache(background);
			}else { //头像修改。
				// Decoded for a 35 dp square.
				Bitmap bitmap = BitMapUtil.getBitmap(tempFile.getAbsolutePath(), Utils.dpToPx(this, 35.0), Utils.dpToPx(this, 35.0));
				img_head.setImageBitmap(bitmap);
				par.put("shopLogo", tempFile.getAbsolutePath());
				// Drops the bitmap cached under the old logo URL.
				Utils.removeBitmapFromMemCache(shopLogo);
			}

		// These branches compare resultCode, not requestCode. Each one runs only when the child
		// screen finishes with 200, 250, 300 or 350 as its result code, and it reads the edited
		// text from the extras.
		if (200 == resultCode) { //店铺名称
			String rename = data.getExtras().getString("shopName");
			tv_name.setText(rename); //店铺名称
			par.put("shopName", rename);
		}
		
		if (250 == resultCode) { //卖家电话
			String rename = data.getExtras().getString("shopPhone");
			tv_phone.setText(rename); // 卖家电话
			par.put("shopTel", rename);
		}

		if (300 == resultCode) { //店铺介绍
			String rename = data.getExtras().getString("presentation");
			tv_signature.setText(rename); // 店铺介绍
			par.put("shopIntroduction", rename);
		}

		// The address screen returns two strings. Both are queued: address as shopAddress and area
		// as shopCity.
		if (350 == resultCode) { //修改店铺位置，其中包括两个字符串。
			String rearea = data.getExtras().getString("area");
			String readdress = data.getExtras().getString("address");
			tv_address.setText(rearea); // 店铺地址
			par.put("shopAddress", readdress); // 详细地址
			par.put("shopCity", rearea); //所属地址
		}
		
		// Runs after every return, cancelled ones included. Because shopId stays in par until an
		// update succeeds, after a failed upload any later return sends the queued fields again.
		if(par.size() != 0) { //上传接口。
			par.put("shopId", shopPid);
			Log.i("111", "par=" + par);
			new MyAsyncTask(this, "updateShopInfo").execute(par); // 上传编辑后的内容。
		}
	}
}
