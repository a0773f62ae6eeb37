/*
 * Sets or changes the wallet payment password after checking the user with an SMS code sent to
 * their stored phone. onCreate reuses the registration layout and relabels its fields. It then
 * asks the server whether a password already exists, so the title reads "change" or "set". The
 * send-code button triggers "sendSMS", and its success starts CountDowner to lock the button for
 * 90 seconds. The commit button checks the code and passwords locally, then sends
 * "addPayPassword", whose success closes the screen.
 */
package com.eldetix.mine;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

/**
 * 设置支付密码
 */
public class SetPayPass extends BaseBizActivity implements View.OnClickListener {

	private EditText telephoneText = null;
	/**
	 * Holds the trimmed code taken from the verification field on the last commit tap.
	 */
	private String validateCode = null;

	private EditText verifyCodeText = null;
	private EditText password1Text = null;
	private EditText password2Text = null;
	private AlertDialog dialog = null;
	private Button sendButton = null;
	private TextView middleText;

	/**
	 * Length of the resend lockout in seconds; it sets both the timer duration and CountDowner's
	 * displayed counter.
	 */
	private static final int COUNTDOWNTIME = 90;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		initializeViews();
		String params = "?userId="
				+ UserInfoVo.getInstance(SetPayPass.this).userPid;
		new MyAsyncTask(SetPayPass.this, "existPayPassword").execute(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A press that isOutOfBounds reports as outside the window is consumed here instead of
			// being passed on to the default handling.
			if (isOutOfBounds(this, event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	private void initializeViews() {
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
		middleText = (TextView) findViewById(R.id.title_middle_text);
		leftImage.setImageResource(R.drawable.icon_back);
		rightImage.setVisibility(View.GONE);
		Utils.setDynamicSize(this, rightImage, 30, 30);
		
		leftImage.setOnClickListener(this);
		
		Button registButton = (Button) findViewById(R.id.register_commit);
		sendButton = (Button) findViewById(R.id.register_send_code);
		registButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		telephoneText = (EditText) findViewById(R.id.register_telephone);
		verifyCodeText = (EditText) findViewById(R.id.register_verify_code);
		password1Text = (EditText) findViewById(R.id.register_password1);
		password2Text = (EditText) findViewById(R.id.register_password2);
		// Both password fields accept at most six characters, through a numeric password keyboard;
		// together with the length check at commit, the password must have exactly six.
		password1Text
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		password2Text
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		password1Text.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		password2Text.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		password1Text.setHint(R.string.wallet_password);
		password2Text.setHint(R.string.wallet_password_repart);

		// Shows only the first three and last four digits, so "12345678901" becomes 123****8901.
		// The field is disabled because the code always goes to the stored number.
		telephoneText.setText(UserInfoVo.getInstance(this).telephone.substring(
				0, 3)
				+ "****"
				+ UserInfoVo
						.getInstance(SetPayPass.this).telephone.substring(7, 11));
		telephoneText.setEnabled(false);
	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			if ("sendSMS".equals(action)) {
				// COUNTDOWNTIME * 1000 gives 90000 ms in 1000 ms ticks; the send button stays
				// disabled from construction until onFinish.
				CountDowner downer = new CountDowner(COUNTDOWNTIME * 1000, 1000);
				downer.start();
			} else if ("addPayPassword".equals(action)) { // 修改/设置密码
				finish();
			} else if ("existPayPassword".equals(action)) {
				// 判断是否已经设置过支付密码
				if (result.resultKey.equals("true")) { // 已经设置过支付密码
					middleText.setText("修改密码");
				} else { // 没有设置过支付密码
					middleText.setText("支付密码");
				}
			}
		} else {
			if ("checkCaptcha".equals(action)) { // 比对验证码
				Utils.shortToast(this, "验证码有误");
			} else if ("registerUserInfo".equals(action)) {
				Utils.shortToast(this, result.resultMsg);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.register_send_code: {
			// The SMS goes to the full stored number, not to the masked text shown in the field.
			String params = "?mobile="
					+ UserInfoVo.getInstance(SetPayPass.this).telephone
					+ "&type=3";
			new MyAsyncTask(SetPayPass.this, "sendSMS").execute(params);
			break;
		}
		case R.id.register_commit: { // 提交按钮
			validateCode = verifyCodeText.getText().toString().trim();
			if (validateCode.equals("")) {
				Toast.makeText(this, "验证码为空", Toast.LENGTH_SHORT).show();
				return;
			}

			String password1 = password1Text.getText().toString().trim();
			String password2 = password2Text.getText().toString().trim();
			// An empty second field is caught here, and mismatched content is caught by the next
			// check.
			if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)
					|| password1.length() < 6) {
				Toast.makeText(this, "密码长度不符合要求", Toast.LENGTH_SHORT).show();
				return;
			}

			if (!password1.equals(password2)) {
				Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}

			new MyAsyncTask(this, "addPayPassword").execute("?userId="
					+ UserInfoVo.getInstance(SetPayPass.this).userPid
					+ "&password=" + password1 + "&&messageCode="
					+ validateCode);
			break;
		}
		}
	}

	public final class CountDowner extends CountDownTimer {
		/**
		 * Starts at 90 and is decremented before each display, so the first tick shows 89 and the
		 * counter then drops by one each second.
		 */
		private int mTime = COUNTDOWNTIME;

		public CountDowner(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			sendButton.setEnabled(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendButton.setText((--mTime) + "秒后重发");
		}

		@Override
		public void onFinish() {
			sendButton.setText("发送验证码");
			sendButton.setEnabled(true);
		}

	}
}
