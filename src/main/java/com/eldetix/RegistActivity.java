/*
 * Registers an account for a mobile number. The send-code button requests an SMS and locks itself
 * for 90 seconds; the commit button checks the number, the code and two matching passwords of at
 * least six characters, then asks the server to verify the code. Steps chain through onPostExecute
 * by action name: a successful checkCaptcha sends registerUserInfo, whose success opens
 * LoginActivity with the number filled in. Any non-success result shows the server's message as a
 * toast.
 */
package com.eldetix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.Log;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Lockout length in seconds for the send-code button.
	 */
	private final static int COUNTDOWNTIME = 90;

	private EditText telephoneText = null;
	private String validateCode = null;
	private EditText verifyCodeText = null;
	private EditText password1Text = null;
	private EditText password2Text = null;
	private AlertDialog dialog = null;
	/**
	 * Kept as a field because CountDowner disables and relabels it.
	 */
	private Button sendButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		initializeViews();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void initializeViews() {
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		leftImage.setImageResource(R.drawable.icon_back);
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setImageResource(R.drawable.ic_login_close);
		Utils.setDynamicSize(this, rightImage, 30, 30);
		middleText.setText("注册");
		leftImage.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		Button registButton = (Button) findViewById(R.id.register_commit);
		sendButton = (Button) findViewById(R.id.register_send_code);
		registButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		
		telephoneText = (EditText) findViewById(R.id.register_telephone);
		verifyCodeText = (EditText) findViewById(R.id.register_verify_code);
		password1Text = (EditText) findViewById(R.id.register_password1);
		password2Text = (EditText) findViewById(R.id.register_password2);
		// A caller can pass the number so the user does not type it again.
		if (getIntent().getStringExtra("telephone") != null) {
			telephoneText.setText(getIntent().getStringExtra("telephone"));
		}
	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			if ("validateCode".equals(action)) {
			} else if ("checkCaptcha".equals(action)) {
				// The passwords are read and checked again because the fields can change between
				// pressing commit and the server's reply.
				String password1 = password1Text.getText().toString().trim();
				String password2 = password2Text.getText().toString().trim();
				if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)
						|| password1.length() < 6) {
					Toast.makeText(this, "密码长度不符合要求", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (!password1.equals(password2)) {
					Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
					return;
				}
				String args = "?mobile=" + telephoneText.getText().toString().trim()
						+"&password="+Uri.encode(password1);
				new MyAsyncTask(this, "registerUserInfo").execute(args);
				
			} else if ("sendSMS".equals(action)) {
				// 90 times 1000 gives a 90000 ms countdown ticking once a second.
				CountDowner countDowner = new CountDowner(COUNTDOWNTIME * 1000, 1000);
				countDowner.start();
			} else if ("registerUserInfo".equals(action)){
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("telephone", telephoneText.getText().toString().trim());
				startActivity(intent);
				finish();
			}
		} else {
			Utils.shortToast(this, result.resultMsg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			// The back arrow returns to login, while the close image only finishes this screen.
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		case R.id.title_right_image:
			finish();
			break;
		case R.id.register_commit:
			String telephone = telephoneText.getText().toString().trim();
			if (!Utils.isMobileNO(telephone)) {
				Utils.shortToast(this, "请输入正确的手机号码");
				break;
			}
			validateCode = verifyCodeText.getText().toString().trim();
			if (validateCode.equals("")) {
				Toast.makeText(RegistActivity.this, "验证码为空", Toast.LENGTH_SHORT).show();
				break;
			}
			String password1 = password1Text.getText().toString().trim();
			String password2 = password2Text.getText().toString().trim();
			if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)
					|| password1.length() < 6) {
				Toast.makeText(RegistActivity.this, "密码长度不符合要求", Toast.LENGTH_SHORT).show();
				break;
			}
			
			if (!password1.equals(password2)) {
				Toast.makeText(RegistActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
				break;
			}
			Log.e("validateCode = "+validateCode);
			new MyAsyncTask(this, "checkCaptcha")
					.execute("?mobile=" + telephoneText.getText().toString().trim()
							+ "&type=" + 1 + "&messageCode=" + validateCode);
			break;
		case R.id.register_send_code:
			telephone = telephoneText.getText().toString().trim();
			// Only emptiness is checked before sending; an empty number shows the alert dialog
			// instead.
			if (TextUtils.isEmpty(telephone)) {
				showAlertDialog();
				break;
			}
			new MyAsyncTask(this, "sendSMS").execute("?mobile=" + telephone + "&type=" + 1);
			break;
		default:
			break;
		}
	}

	private void showAlertDialog() {
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// Set after show because an AlertDialog builds its own content when first shown, which
		// would replace content set earlier.
		dialog.setContentView(R.layout.dialog_alert);
	}
	
	public final class CountDowner extends CountDownTimer {
		/**
		 * Starts at 90 and drops by one per tick, so the label reads 89, 88 and so on down from
		 * the first tick.
		 */
		private int mTime = COUNTDOWNTIME;

		public CountDowner(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// Disabled in the constructor so the button locks as soon as the timer is made, before
			// the first tick.
			sendButton.setEnabled(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendButton.setText((--mTime) + "秒后重发");
		}

		@Override
		public void onFinish() {
			// The original label and the enabled state come back once the 90 seconds end.
			sendButton.setText("发送验证码");
			sendButton.setEnabled(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
