/*
 * Logs a user in with an eleven-character account and a password, then loads their contacts before
 * closing with LOGIN_SUCCESS. A successful login stores the user profile, marks the user logged in
 * and starts PushService. A receiver listening for the push connection broadcast then asks for
 * offline messages, and if that request fails it clears the stored user and stops the push
 * service. The register and find-password buttons open those screens and close this one, and the
 * close button returns RESULT_CANCELED.
 */
package com.eldetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldetix.data.DB;
import com.eldetix.data.Operator;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.mqtt.PushService;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Result code set after the contact list is stored.
	 */
	public static final int LOGIN_SUCCESS = 0x100;
	private EditText login_account = null;
	private EditText login_password = null;
	/**
	 * Starts as the extra's key, and initializeViews overwrites it with the passed number, which
	 * may be null.
	 */
	private String telephone = "telephone";
	private String password = null;
	private String account = null;
	private TelephonyManager manager = null;
	private InputMethodManager imm = null;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only works while this screen
	 * exists.
	 */
	private MqttConnectionReceiver mMqttReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		initializeViews();
		mMqttReceiver = new MqttConnectionReceiver();
		IntentFilter filter = new IntentFilter(PushService.ACTION_CONNECTED);
		registerReceiver(mMqttReceiver, filter);
		
	}

	private void initializeViews() {
		View leftImage = findViewById(R.id.title_left_image);
		leftImage.setVisibility(View.GONE);
		ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
		TextView centerText = ((TextView) findViewById(R.id.title_middle_text));
		centerText.setText("登录");
		rightImage.setImageResource(R.drawable.ic_login_close);
		rightImage.setVisibility(View.VISIBLE);
		Utils.setDynamicSize(this, rightImage, 30, 30);
		rightImage.setOnClickListener(this);
		telephone = getIntent().getStringExtra(telephone);
		login_account = ((EditText) findViewById(R.id.login_account));
		login_password = ((EditText) findViewById(R.id.login_password));
		login_account.setText(telephone == null ? "" : telephone);
		TextView find_pwd = (TextView) findViewById(R.id.find_pwd);
		Button button = (Button) findViewById(R.id.login);
		View login_register = findViewById(R.id.login_register);
		login_register.setOnClickListener(this);
		find_pwd.setText(Html.fromHtml(getResources().getString(
				R.string.find_pass)));
		find_pwd.setOnClickListener(this);
		button.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// When isOutOfBounds reports the touch, the down event is consumed and not handled
			// further.
			if (isOutOfBounds(this, event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View view) {
		// The keyboard is hidden before any button action, including the ones that close the
		// screen.
		imm.hideSoftInputFromWindow(login_password.getWindowToken(), 0);
		switch (view.getId()) {
		case R.id.title_right_image:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.login_register:
			Intent register = new Intent(this, RegistActivity.class);
			this.startActivity(register);
			finish();
			break;
		case R.id.find_pwd:
			Intent findPass = new Intent(this, FetchPasswordActivity.class);
			this.startActivity(findPass);
			finish();
			break;
		case R.id.login:// 登陆操作
			account = login_account.getText().toString().trim();
			password = login_password.getText().toString().trim();
			// The account must be exactly 11 characters after trimming, and the password must not
			// be empty; otherwise a toast is shown and no request is sent.
			if (account.length() != 11 || TextUtils.isEmpty(password)) {
				Toast.makeText(this,
						this.getResources().getString(R.string.verify_fail),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Only the password is URL-encoded. The device id from TelephonyManager is sent as the
			// client id.
			String params = "?mobile=" + account + "&password=" + Uri.encode(password)
					+ "&clientId=" + manager.getDeviceId();
			MyAsyncTask task = new MyAsyncTask(this, "loginUserInfo");
			task.execute(params);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		if ("loginUserInfo".equals(action)) {
			// The profile is saved from the reply's id, userName, userId, headImg and clientId
			// fields, together with the typed account and password.
			if (Result.CODE_SUCCESS.equals(result.resultCode)) {
				String userPid = result.data1.getString("id");
				String nickName = result.data1.getString("userName");
				String baoCheng = result.data1.getString("userId");
				String headImg = result.data1.getString("headImg");
				String deviceId = result.data1.getString("clientId");
				UserInfoVo.getInstance(this).setUserInfo(baoCheng, account,
						nickName, password, userPid, headImg, deviceId);
				UserInfoVo.getInstance(this).setLoginState(true);
				PushService.actionStart(this);
				String params = "?userId="
						+ UserInfoVo.getInstance(this).userPid;
				// Fetches the user's contacts; the screen closes only after that reply succeeds.
				MyAsyncTask task = new MyAsyncTask(this, "findFansAll", false);
				task.execute(params);
			}
		} else if ("findFansAll".equals(action)) {
			if (Result.CODE_SUCCESS.equals(result.resultCode)) {
				// The DB singleton is obtained before Operator stores the contacts.
				DB.getInstance(this);
				Operator.setContactList(result.data);
				setResult(LOGIN_SUCCESS);
				finish();
			}
		} else if ("getOffLineMessage".equals(action)) {
			// A failed offline-message check undoes the login: the stored user is cleared and the
			// push service is stopped.
			if (Result.CODE_FAILURE.equals(result.resultCode)) {
				UserInfoVo.getInstance(this).clearUserInfo();
				PushService.actionStop(this);
			}
		}
	}

	/**
	 * Requests offline messages for the stored user id; onPostExecute handles the reply.
	 */
	public void doConfirmLogin() {
		String params = "?userId=" + UserInfoVo.getInstance(this).userPid;
		MyAsyncTask task = new MyAsyncTask(this, "getOffLineMessage");
		task.execute(params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imm.hideSoftInputFromInputMethod(login_password.getWindowToken(), 0);
		unregisterReceiver(mMqttReceiver);
	}
	
	/**
	 * Fires on each PushService.ACTION_CONNECTED broadcast, so every push connection triggers the
	 * offline-message check.
	 */
	public class MqttConnectionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			doConfirmLogin();
		}
	}
}
