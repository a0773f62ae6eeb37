/*
 * Shows the signed-in user's profile and sends the user's edits back to the server. onCreate
 * requests the profile, and onPostExecute fills the views from the reply. onClick opens editor
 * screens, an image picker with cropping, or a sex popup. onActivityResult and the popup gather
 * changes into the shared param row and send them as one update. Pending edits stay in param until
 * an update succeeds, so a failed update is sent again with the next change.
 */
package com.eldetix.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.BitMapUtil;
import com.eldetix.util.DataCleanManager;
import com.eldetix.util.Log;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

import java.io.File;
import java.util.Calendar;

/***
 * 个人信息界面
 */
@SuppressLint("SdCardPath")
public class PersonInfoMainActivity extends BaseBizActivity implements View.OnClickListener {

	/**
	 * Set by onClick just before the picker opens and read in onActivityResult. Both pickers use
	 * request code 2, so this flag is the only thing that tells the two results apart.
	 */
	private boolean pickingBackground	; // 是否选择了背景图, true:背景; false:头像
	private PopupWindow popupWindow;
	private RelativeLayout layout_head;
	private LinearLayout layout_name;
	private LinearLayout layout_address;
	private LinearLayout layout_sex;
	private LinearLayout layout_area;
	private LinearLayout layout_signature;
	private ImageView img_bg;
	private ImageView img_head;
	private TextView tv_name;
	private TextView tv_sex;
	private RadioButton rb1;
	private RadioButton rb2;
	private TextView tv_bc;
	private TextView tv_signature;
	private String address;
	private TextView tv_area;
	private String area;
	private String userId=null;
	/**
	 * Holds the field changes not yet confirmed by the server. It is cleared only in onPostExecute
	 * after "updUserInfoByUserPid" succeeds.
	 */
	private MyRow param=new MyRow();
	private String userPid=null;
	/**
	 * Keep the image URLs from the last profile load, so the old cached bitmap can be evicted when
	 * the user replaces the picture.
	 */
	private String head="";
	private String background="";
	/**
	 * Returned to the caller on back. It carries "code_person" = "ok" only once an update has
	 * succeeded.
	 */
	private Intent intent_info=new Intent();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		// userId, the local account id, is sent with every request. userPid is filled later from
		// the server's "userId" field.
		userId=UserInfoVo.getInstance(this).userPid;
		initializeViews();
		String params="?userPid="+userId;
		// The reply comes back asynchronously through onPostExecute with this action name.
		new MyAsyncTask(this,"findUserInfoByUserPid").execute(params);
	}

	/***
	 * 初始化控件
	 */
	private void initializeViews() {
		
		ImageView leftImage=(ImageView) findViewById(R.id.title_left_image);
		TextView middleText=(TextView) findViewById(R.id.title_middle_text);
		ImageView rightImage=(ImageView) findViewById(R.id.title_right_image);
		leftImage.setImageResource(R.drawable.icon_back);
		middleText.setText("个人信息");
		rightImage.setVisibility(View.GONE);
		
		img_bg = (ImageView) this.findViewById(R.id.img_bg);
		img_head = (ImageView) this.findViewById(R.id.img_head);
		layout_head = (RelativeLayout) this.findViewById(R.id.layout_head);
		layout_name = (LinearLayout) this.findViewById(R.id.layout_name);
		layout_address = (LinearLayout) this.findViewById(R.id.layout_address);
		layout_sex = (LinearLayout) this.findViewById(R.id.layout_sex);
		layout_area = (LinearLayout) this.findViewById(R.id.layout_area);
		layout_signature = (LinearLayout) this.findViewById(R.id.layout_signature);
		tv_name = (TextView) this.findViewById(R.id.tv_name);
		tv_bc = (TextView) this.findViewById(R.id.tv_bc);
		tv_sex = (TextView) this.findViewById(R.id.tv_sex);
		tv_area = (TextView) this.findViewById(R.id.tv_area);
		tv_signature=(TextView) this.findViewById(R.id.tv_signature);
		//设置监听器
		leftImage.setOnClickListener(this);
		img_bg.setOnClickListener(this);
		layout_head.setOnClickListener(this);
		layout_name.setOnClickListener(this);
		layout_address.setOnClickListener(this);
		layout_sex.setOnClickListener(this);
		layout_area.setOnClickListener(this);
		layout_signature.setOnClickListener(this);
		//设置背景图片与窗口的比例
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int windowsHeight = metric.heightPixels;
		ImageView production_factory = (ImageView) this.findViewById(R.id.img_bg);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) production_factory.getLayoutParams();
		// The background image gets a third of the screen height, for example 640 px on a 1920 px
		// screen. onActivityResult decodes the new background to the same height.
		params.height = windowsHeight / 3;
		production_factory.setLayoutParams(params);

	}
	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		String code=result.resultCode;
		if(code.equals(Result.CODE_SUCCESS)){//成功
			if(action.equals("findUserInfoByUserPid")){//查询用户信息
				// The ""+ concatenation turns a missing value into the text "null" rather than a
				// null reference.
				Utils.setNetImage(this, ""+ result.data1.get("headImg"), img_head);
				Utils.setNetImage(this, ""+ result.data1.get("userImg"), img_bg);
				head=""+ result.data1.get("headImg");
				background=""+ result.data1.get("userImg");
				// The trailing space is part of the shown text. Later reads of these views call
				// trim() before comparing or passing the value on.
				tv_name.setText(result.data1.get("userName")+" ");					
				tv_bc.setText(result.data1.get("userId")+" ");					
				tv_sex.setText(result.data1.get("userSex")+" ");					
						
				// A signature or city whose value is the text "null" is shown as empty instead.
				if(result.data1.get("userSignature").equals("null")){	
					tv_signature.setText("");					
				}else{
					tv_signature.setText(result.data1.get("userSignature")+" ");	
				}
				// The address is stored with a trailing space but is never displayed here.
				address=result.data1.get("userAddress")+" ";
				if(result.data1.get("userCity").equals("null")){					
					area = "";
					tv_area.setText("");	
				}else{
					// area is passed to ReAddressActivity so the picker can start from the current
					// city.
					area = ""+result.data1.get("userCity");	
					tv_area.setText(result.data1.get("userCity")+" ");	
				}
				userPid=""+result.data1.get("userId");
				 
				
		
			}else if(action.equals("updUserInfoByUserPid")){
				// Clearing param after a successful update means the next request carries only new
				// edits. The cropped images under /sdcard/eldetix are deleted here because they
				// have now been sent.
				param.clear();
				File file = new File("/sdcard/eldetix");
				DataCleanManager.deleteFilesByDirectory(file);
				// The result becomes visible to the caller only when the user leaves through the
				// back button in the title bar.
				intent_info.putExtra("code_person", "ok");
				
			}
		}else if(code.equals(Result.CODE_FAILURE)){
			Utils.shortToast(this, "访问服务器失败");
		}
		
	}


	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_left_image://返回
			// Result code 200 is always sent. Whether anything changed is signalled only by the
			// "code_person" extra.
			setResult(200, intent_info);
			finish();
			break;
		case R.id.layout_area: //地区
			intent = new Intent(this, ReAddressActivity.class);
			intent.putExtra("source", "个人");
			intent.putExtra("area", area);
			// The chosen city comes back to onActivityResult with result code 350.
			startActivityForResult(intent, 350);
			break;
		case R.id.layout_address://地址
			intent = new Intent(this, MineAddressList.class);
			// Started without a result request, so this screen gets no reply from it.
			startActivity(intent);
			break;
		case R.id.layout_name://姓名
			intent = new Intent(this, RenameActivity.class);
			intent.putExtra("mineName", tv_name.getText().toString().trim());
			// RenameActivity reports a new name with result code 100 and a new signature with
			// result code 200. onActivityResult branches on those result codes.
			startActivityForResult(intent, 100);
			break;
		case R.id.img_bg://背景图
			pickingBackground = true;    
			intent = new Intent(); 
			 /* 开启Pictures画面Type设定为image */ 
			 intent.setType("image/*"); 
			 // The "crop", aspect and output extras ask the picking app to crop the image and
			 // write a JPEG to tempFile. A 7:5 crop is used for the background.
			 intent.putExtra("crop", "true"); 
			 /* 使用get content启动一个Activity */ 
			 intent.setAction(Intent.ACTION_GET_CONTENT); 
			 intent.putExtra("aspectX", 7); 
			 intent.putExtra("aspectY", 5); 
			 intent.setType("image/*"); 
			 // The file name is the current time in milliseconds, so each pick writes a new file.
			 // All files in this folder are deleted after a successful update.
			 tempFile = new File("/sdcard/eldetix/"+ Calendar.getInstance().getTimeInMillis() +".jpg"); 
			 File temp = new File("/sdcard/eldetix/"); 
			 if(!temp.exists()){ 
				 // mkdir creates only the last folder level, so this works only if /sdcard already
				 // exists.
				 temp.mkdir(); 
			  } 
			 intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile)); 
			 intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString()); 
			 Intent wrapperIntent = Intent.createChooser(intent, "选择图片"); 
			 startActivityForResult(wrapperIntent, 2); 
			break;
		case R.id.layout_head://头像
			pickingBackground = false; 
			intent = new Intent(); 
			  /* 开启Pictures画面Type设定为image */ 
			  intent.setType("image/*"); 
			  intent.putExtra("crop", "true"); 
			  /* 使用get content启动一个Activity */ 
			  intent.setAction(Intent.ACTION_GET_CONTENT); 
			  // The avatar is cropped to a square (1:1).
			  intent.putExtra("aspectX", 1); 
			  intent.putExtra("aspectY", 1); 
			  intent.setType("image/*"); 
			  tempFile = new File("/sdcard/eldetix/"+ Calendar.getInstance().getTimeInMillis() +".jpg");
			  temp = new File("/sdcard/eldetix/"); 
			 if(!temp.exists()){ 
				 temp.mkdir(); 
			  } 
			  intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile)); 
			  intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString()); 
			 Intent wrapperIntent1 = Intent.createChooser(intent, "选择图片"); 
			  startActivityForResult(wrapperIntent1, 2);
			break;
		case R.id.layout_sex://性别
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View contentView = layoutInflater.inflate(R.layout.pop_bs, null);
			// The popup is 250 px wide in raw pixels, not dp. The background drawable together
			// with focusable lets a touch outside the popup dismiss it.
			popupWindow = new PopupWindow(contentView, 250, LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
			rb1 = (RadioButton) contentView.findViewById(R.id.rb1);
			rb2 = (RadioButton) contentView.findViewById(R.id.rb2);
			rb1.setText("男");
			rb2.setText("女");
			if(tv_sex.getText().toString().trim().equals("男")){
				rb1.setChecked(true);
			}else if(tv_sex.getText().toString().trim().equals("女")){
				rb2.setChecked(true);
			}else{
				// If the current text is neither value, for example empty or "null", male is
				// preselected.
				rb1.setChecked(true);
			}
			
			RadioGroup rg = (RadioGroup) contentView.findViewById(R.id.rg);
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.rb1:
						popupWindow.dismiss();
						tv_sex.setText(rb1.getText());
						// Sex is sent as 0 for male and 1 for female. It is sent at once, together
						// with any edits still pending in param.
						param.put("userSex", 0);
						param.put("userPid", userId);
						Log.i(""+param);
						new MyAsyncTask(PersonInfoMainActivity.this,"updUserInfoByUserPid").execute(param);
						break;
					case R.id.rb2:
						popupWindow.dismiss();
						tv_sex.setText(rb2.getText());
						param.put("userSex", 1);
						param.put("userPid", userId);
						Log.i(""+param);
						new MyAsyncTask(PersonInfoMainActivity.this,"updUserInfoByUserPid").execute(param);
						break;

					}
				}
			});
			break;
		case R.id.layout_signature://签名
			intent = new Intent(this, RenameActivity.class);
			intent.putExtra("signature",tv_signature.getText().toString().trim());
			startActivityForResult(intent, 200);
			break;
		default:
			break;
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap;
		// Only request code 2 comes from the image picker. The other branches key on result codes
		// set by the editor screens.
		if(Activity.RESULT_OK == resultCode && 2 == requestCode) {
	        if(pickingBackground) {
	        	// The image is decoded to the screen width and one third of the screen height, the
	        	// same size initializeViews gives img_bg.
	        	bitmap=BitMapUtil.getBitmap(tempFile.getAbsolutePath(),getWindowManager().getDefaultDisplay().getWidth(),
    					getWindowManager().getDefaultDisplay().getHeight()/3);
	        	img_bg.setImageBitmap(bitmap);
    			// The local file path is what goes into the update, so the cropped file must still
    			// exist when the request is sent.
    			param.put("userImg", tempFile.getAbsolutePath());
    			Utils.removeBitmapFromMemCache(background);
    			
	        } else {
	        	// The avatar is decoded to a 35 dp square, about 105 px at a density of 3.
	        	bitmap=BitMapUtil.getBitmap(tempFile.getAbsolutePath(),Utils.dpToPx(this, 35), Utils.dpToPx(this, 35));
    			img_head.setImageBitmap(bitmap);
    			param.put("headImg", tempFile.getAbsolutePath());
    			Utils.removeBitmapFromMemCache(head);
	        }
	     }
		// These branches do not check requestCode, so a result code of 100, 200, 300 or 350 from
		// any child screen is read here. Each branch expects data with extras.
		if(100==resultCode){
			String rename=data.getExtras().getString("mineName");
			tv_name.setText(rename);
			param.put("userName", rename);
		}
		if(200==resultCode){
			String rename=data.getExtras().getString("signature");
			tv_signature.setText(rename);
			param.put("userSignature", rename);
		}
		if(300==resultCode){
			String address=data.getExtras().getString("address");
			// The address is only stored for the update and is not shown on this screen.
			param.put("userAddress", address);
		}
		if(350==resultCode){
            String area=data.getExtras().getString("area");
            tv_area.setText(area);
            param.put("userCity", area);
		}
		Log.i(""+param);
		// An update is sent only when something is pending. That includes edits left over from an
		// earlier failed update, even if this result changed nothing, for example after a
		// cancelled pick.
		if(param.size()!=0){
			android.util.Log.i("111", "param="+param);
			// userPid is added after the size check, so an empty param never triggers a request.
			param.put("userPid", userId);
			new MyAsyncTask(PersonInfoMainActivity.this,"updUserInfoByUserPid").execute(param);
		}
		
	}
	

	
	

	
}
