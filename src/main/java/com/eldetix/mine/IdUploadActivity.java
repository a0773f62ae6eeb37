/*
 * Lets the user type an ID card number and pick front and back photos from the gallery. When the
 * launching intent carries extra "0", it instead takes a 15-character business licence number and
 * one photo. Tapping an image view records which side is being picked and opens the system picker.
 * onActivityResult turns the picked content into a file path, stores it in array and shows a 100dp
 * thumbnail. The confirm text checks the input, returns the paths and number to the caller with
 * result code 200 (ID card) or 250 (licence), and finishes.
 */
package com.eldetix.mine;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.util.BitMapUtil;
import com.eldetix.util.IdCardVerification;
import com.eldetix.util.Utils;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 身份证照片上传
 */
public class IdUploadActivity extends BaseBizActivity implements View.OnClickListener {
	private ImageView idCardImg, idCardImg1;
	private EditText et_idcard;
	private boolean isFrontImage;
	private Intent intent = null;
	private String type = null;
	private String cardId = null;
	/**
	 * The chosen files by image view: the front (or the licence) at 0, the back at 1, null until
	 * picked. The user may confirm once the licence, or both sides of the ID card, are there.
	 */
	private ArrayList<File> array;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idupload);
		intent = getIntent();
		// Only whether this extra is null matters: non-null selects licence mode.
		type = intent.getStringExtra("0");
		cardId = intent.getStringExtra("cardId");
		// Starts with two null slots so that set(0) and set(1) work before any image is picked.
		array = new ArrayList<File>(Arrays.asList(new File[2]));
		Utils.dpToPx(this, 0.0);
		initializeViews();

	}
	private void initializeViews() {
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
		leftImage.setImageResource(R.drawable.icon_back);
		leftImage.setOnClickListener(this);
		rightImage.setVisibility(View.GONE);
		TextView title_right_text = (TextView) findViewById(R.id.title_right_text);
		title_right_text.setVisibility(View.VISIBLE);
		title_right_text.setText("确定");
		et_idcard = (EditText) findViewById(R.id.et_idcard);
		idCardImg = (ImageView) findViewById(R.id.idCardImg);
		idCardImg1 = (ImageView) findViewById(R.id.idCardImg1);
		idCardImg.setOnClickListener(this);
		idCardImg1.setOnClickListener(this);
		title_right_text.setOnClickListener(this);
		//资质证书
		if (type != null) {
			middleText.setText("营业执照");
			et_idcard.setHint("请输入营业执照号");
			idCardImg1.setVisibility(View.GONE);
			et_idcard.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });  
		} else {
			middleText.setText("身份证");
			et_idcard.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });  
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 is the gallery picker started by both image views; isFrontImage, set just
		// before launch, chooses the slot.
		if (RESULT_OK == resultCode && 2 == requestCode) {
			String path = null;
			ContentResolver cr = this.getContentResolver(); 
			Cursor cursor = cr.query(data.getData(), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			cursor.moveToFirst(); 
			if(cursor!=null){
				// The file path is read from the provider row's _data column.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			    cursor.close(); 
			}
			File file = new File(path);
			// A new pick of the same side replaces the earlier one.
			array.set(isFrontImage ? 0 : 1, file);
			try {
				if(isFrontImage){
					// The thumbnail is decoded at 100dp in both dimensions. If decoding throws,
					// the error is only printed: the file stays recorded in array, but the image
					// view keeps its old picture.
					Bitmap bitmap = BitMapUtil.getBitmap(String.valueOf(array.get(0)),Utils.dpToPx(this, 100.0), Utils.dpToPx(this, 100.0));
					idCardImg.setImageBitmap(bitmap);
				}else{
					Bitmap bitmap = BitMapUtil.getBitmap(String.valueOf(array.get(1)),Utils.dpToPx(this, 100.0), Utils.dpToPx(this, 100.0));
					idCardImg1.setImageBitmap(bitmap);
				}
			}catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_image:
			this.finish();
			break;
		case R.id.title_right_text:
			// 营业执照
			if (type != null) {
				if(et_idcard.getText().toString().trim().equals("")){
					Utils.shortToast(this, "请输入营业执照号码");
				}else if(et_idcard.getText().toString().trim().length()!=15){
					Utils.shortToast(this, "请输入正确的营业执照号码");
				}else if(array.get(0)!=null){
					Intent intent = new Intent();
					intent.putExtra("license", ""+String.valueOf(array.get(0)));
					intent.putExtra("cardId",et_idcard.getText().toString().trim());
					// 250 tells FamousHouseActivity to read "license" and "cardId" into its
					// licence fields.
					setResult(250, intent);
					finish();
				}else{
					Toast.makeText(this, "请上传营业执照", Toast.LENGTH_SHORT).show();
				}
			} else {
					//用于判断身份证格式 
				if (cardId != null) {
					IdCardVerification st = new IdCardVerification();
					try {
						st.IDCardValidate(et_idcard.getText().toString()
								.trim());
						// An empty return string counts as valid. Any other string is shown as the
						// error, and break leaves the switch without returning a result.
						if (!st.IDCardValidate(
								et_idcard.getText().toString().trim())
								.equals("")) {
							Utils.shortToast(
									this,
									st.IDCardValidate(et_idcard.getText()
											.toString().trim()));
							break;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
					// Confirming needs both slots filled, meaning both sides have been picked.
					if(!array.contains(null)){
						Intent intent = new Intent();
						intent.putExtra("idCardImg", ""+String.valueOf(array.get(0)));
	                    intent.putExtra("idCardImg1", ""+String.valueOf(array.get(1)));
						intent.putExtra("cardId",et_idcard.getText().toString().trim());
						setResult(200, intent);
						finish();
				}else{
					Toast.makeText(this, "请上传身份证正反两面", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.idCardImg:
			// Recorded before opening the picker because the picker result does not say which
			// image view started it.
			isFrontImage = true;
			Intent intent =new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 2);
			break;
		case R.id.idCardImg1:
			isFrontImage = false;
			Intent intent1 =new Intent();
			intent1.setType("image/*");
			intent1.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent1, 2);
			break;
		default:
			break;
		}
	}
}
