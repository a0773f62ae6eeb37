/*
 * Collects a real name, an ID card number and uploaded card images, and submits them as a
 * certification request. onCreate reads the signed-in user's id and phone from UserInfoVo, takes
 * the starting name from the launching intent and asks the server for the user's status.
 * onPostExecute routes each reply by its action string. Tapping the name or ID rows opens child
 * screens, and onActivityResult writes their results back into the fields; the apply button checks
 * those fields before sending them as registerUserVIP.
 */
package com.eldetix.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.IdCardVerification;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

import java.text.ParseException;

public class ApplyCertificationActivity extends BaseBizActivity implements View.OnClickListener {
	private TextView tv_name, tv_idcard, tv_phone, tv_statusType;
	private LinearLayout layout_name, layout_uploading;
	private Button btn_apply;
	/**
	 * idCardImg and idCardImg1 are set only from the upload screen's result, and statusType only
	 * from the status reply.
	 */
	private String userId, phone, name, idCardImg, statusType;
	private String idCardImg1 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_certification);
		userId = UserInfoVo.getInstance(this).userPid;
		phone = UserInfoVo.getInstance(this).telephone;
		name = getIntent().getStringExtra("userName");
		initializeViews();

		// The status lookup is keyed only by the user id, and its reply fills tv_statusType.
		String params = "?userPid=" + userId;
		new MyAsyncTask(this, "findUserInfoByUserPid").execute(params);
	}

	private void initializeViews() {
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
		leftImage.setImageResource(R.drawable.icon_back);
		leftImage.setOnClickListener(this);
		middleText.setText("申请认证");
		rightImage.setVisibility(View.GONE);
		tv_statusType = (TextView) findViewById(R.id.tv_statusType);
		tv_idcard = (TextView) findViewById(R.id.tv_idcard);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_name = (TextView) findViewById(R.id.tv_name);
		// Displayed texts carry a trailing space; onClick trims them when reading them back, so
		// the space never reaches a request or a child screen.
		tv_name.setText(name + " ");
		layout_name = (LinearLayout) findViewById(R.id.layout_name);
		layout_uploading = (LinearLayout) findViewById(R.id.layout_uploading);
		layout_name.setOnClickListener(this);
		layout_uploading.setOnClickListener(this);
		btn_apply = (Button) findViewById(R.id.btn_apply);
		btn_apply.setOnClickListener(this);
		tv_phone.setPadding(0, 0, Utils.dpToPx(this, 10), 0);
		tv_phone.setText(phone + " ");
		findViewById(R.id.view_4).setVisibility(View.GONE);
	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		// Only the two actions below are handled. A failure code shows a toast, and any other code
		// is ignored here.
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			if ("registerUserVIP".equals(action)) {
				// After a successful submission the inputs and the button stop taking clicks, and
				// result code 100 with code_v=ok tells the launching screen that the request went
				// through.
				layout_name.setClickable(false);
				layout_uploading.setClickable(false);
				btn_apply.setClickable(false);
				btn_apply.setText("提交成功正在审核");
				setResult(100, new Intent().putExtra("code_v", "ok"));
			} else if (action.equals("findUserInfoByUserPid")) {
				// Appending an empty string turns the map value into text, so a missing key shows
				// as null.
				statusType = result.data1.get("statusType") + "";
				tv_statusType.setText(statusType + " ");
			}
		} else if (result.resultCode.equals(Result.CODE_FAILURE)) {
			Utils.shortToast(this, "访问服务器失败");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.layout_name:
			Intent intent1 = new Intent(this, RenameActivity.class);
			intent1.putExtra("name", tv_name.getText().toString().trim());
			// onActivityResult does not check these request codes (100 here, 200 below); it
			// matches the child's result code instead.
			startActivityForResult(intent1, 100);
			break;
		case R.id.layout_uploading:
			Intent intent2 = new Intent(this, IdUploadActivity.class);
			intent2.putExtra("cardId", tv_idcard.getText().toString().trim());
			startActivityForResult(intent2, 200);
			break;
		case R.id.btn_apply:
			// Checks run in order, and the first failure shows a toast and stops: an empty name,
			// then an ID number the validator rejects (it returns an empty string when the number
			// is valid, otherwise the message shown), then no idCardImg from the upload screen.
			String name = tv_name.getText().toString().trim();
			String card = tv_idcard.getText().toString().trim();
			if (name.equals("")) {
				Toast.makeText(this, "请修改真实姓名", Toast.LENGTH_SHORT).show();
				break;
			}
			IdCardVerification validator = new IdCardVerification();
			try {
				validator.IDCardValidate(card);
				if (!validator.IDCardValidate(card).equals("")) {
					Utils.shortToast(this, validator.IDCardValidate(card));
					break;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (idCardImg == null && idCardImg == null) {
				Toast.makeText(this, "请上传身份证", Toast.LENGTH_SHORT).show();
				break;
			}

			// idCardImg1 may still be null here, since only idCardImg is required above.
			MyRow params = new MyRow();
			params.put("userId", userId);
			params.put("trueName", name);
			params.put("idCard", card);
			params.put("idCardImg", idCardImg);
			params.put("idCardImg1", idCardImg1);
			new MyAsyncTask(this, "registerUserVIP").execute(params);

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Expects the child to return an Intent with extras under these result codes: result 100
		// carries the new name, and 200 carries the card number and both image values.
		if (100 == resultCode) {
			String rename = data.getExtras().getString("rename");
			tv_name.setText(rename + " ");
		}
		if (200 == resultCode) {
			String rename = data.getExtras().getString("cardId");
			tv_idcard.setText(rename + " ");
			idCardImg = data.getExtras().getString("idCardImg");
			idCardImg1 = data.getExtras().getString("idCardImg1");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
