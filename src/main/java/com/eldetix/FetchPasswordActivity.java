/*
 * Runs the password-recovery screen. The send button requests an SMS code, the commit button
 * checks that code, and a new password is submitted only after a check succeeds. Each network step
 * runs as a MyAsyncTask tagged with an action string, and onPostExecute dispatches on that tag. A
 * successful sendSMS starts a CountDowner that locks the send button for COUNTDOWNTIME seconds. A
 * successful updatePassowrd opens LoginActivity with the phone number and closes this screen.
 */
package com.eldetix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

/**
 * @Description: 找回密码
 */
public class FetchPasswordActivity extends BaseActivity implements View.OnClickListener{

	private EditText telephoneText = null;
	private EditText verifyCodeText = null;
	private EditText password1Text = null;
	private EditText password2Text = null;
	
	private AlertDialog dialog = null;
	private Button sendButton = null;
	/**
	 * Countdown length in seconds: it is multiplied by 1000 for the timer and is also the
	 * counter's start value.
	 */
	private static final int COUNTDOWNTIME = 90;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the registration layout, so the view ids below carry register_ prefixes.
		setContentView(R.layout.activity_regist);
		initializeViews();
	}

	private void initializeViews() {
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
		TextView  middleText = (TextView)  findViewById(R.id.title_middle_text);
		
		leftImage.setImageResource(R.drawable.icon_back);
		rightImage.setImageResource(R.drawable.ic_login_close);
		rightImage.setVisibility(View.VISIBLE);
		Utils.setDynamicSize(this, rightImage, 30,30);
		
		leftImage.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		middleText.setText("找回密码");
		
		sendButton = (Button)findViewById(R.id.register_send_code);
		telephoneText = (EditText)findViewById(R.id.register_telephone);
		verifyCodeText= (EditText)findViewById(R.id.register_verify_code);
		password1Text = (EditText)findViewById(R.id.register_password1);
		password2Text = (EditText)findViewById(R.id.register_password2);
		Button commitButton = (Button)findViewById(R.id.register_commit);
		sendButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
	}
	
	@Override
	public void onPostExecute(String action,Result result){
		super.onPostExecute(action, result);
		// Failed results get no handling of their own here beyond the base class call.
		if(Result.CODE_SUCCESS.equals(result.resultCode)){
			// A successful validateCode result has no effect; the other actions are matched below.
			if(!"validateCode".equals(action)){

				if("updatePassowrd".equals(action)){
					Intent intent = new Intent(this,LoginActivity.class);
					intent.putExtra("telephone", telephoneText.getText().toString().trim());
					startActivity(intent);
					finish();
				}else if("sendSMS".equals(action)){
			    	//获取验证码，设置验证码可获取时间
			    	CountDowner  downer = new CountDowner(COUNTDOWNTIME*1000,1000);
			    	downer.start();
			    }else if("checkCaptcha".equals(action)){
			    	
			    	String password1 = password1Text.getText().toString().trim();
					String password2 = password2Text.getText().toString().trim();
					// Both fields must be non-empty and the first must be at least 6 characters
					// long, since the 0 < test adds nothing; for example '12345' fails here, while
					// '123456' entered twice reaches the equality check.
					if(!(TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)) && (0 < password1.length() && 6 <= password1.length())){
						if(!password1.equals(password2)){
							Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
							return;
						}
						String mobile = telephoneText.getText().toString().trim();
						String params = "?mobile=" + mobile + "&password="+Uri.encode(password1);
						new MyAsyncTask(this,"updatePassowrd",true).execute(params);						
					}else{
						Toast.makeText(this, "密码长度不符合要求", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
		case R.id.title_left_image:
			intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.title_right_image:
			finish();
			break;
			
		case R.id.register_send_code:
			//获取验证码
			String telephone = telephoneText.getText().toString().trim();
			if(TextUtils.isEmpty(telephone))
				showAlertDialog();
			else{
				//获取验证码，设置验证码可获取时间
				String params = "?mobile=" + telephone + "&type=2";
				new MyAsyncTask(this,"sendSMS").execute(params);
			}
			break;
		case R.id.register_commit:
				//校验验证码
				String m = telephoneText.getText().toString().trim();
				// The same code is checked twice, first with type=1 and then with type=2, each as
				// its own checkCaptcha task; every successful reply reaches the password step in
				// onPostExecute.
				String p = "?mobile=" + m + "&messageCode="+
						   verifyCodeText.getText().toString().trim()+"&type=1";
				new MyAsyncTask(this,"checkCaptcha",false).execute(p);
				
				p = "?mobile=" + m + "&messageCode="+
				   verifyCodeText.getText().toString().trim() + "&type=2";
				new MyAsyncTask(this,"checkCaptcha",false).execute(p);
			break;
		}
	}
	
    private void showAlertDialog(){
    	dialog = new AlertDialog.Builder(this).create();
    	dialog.setCancelable(true);
    	dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The custom layout is set after show() so that it replaces the content the AlertDialog
        // builds while showing.
        dialog.setContentView(R.layout.dialog_alert);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//收起键盘
		InputMethodManager inputMgr = (InputMethodManager)
				this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * 验证码重发倒计时
	 */
	public final class CountDowner extends CountDownTimer{

		/**
		 * Seconds left as shown on the button; the value drops before it is displayed, so the
		 * first tick reads 89.
		 */
		private int mTime;
		public CountDowner(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			mTime = COUNTDOWNTIME;
			// The send button is disabled as soon as the timer is built, before start() is called.
			sendButton.setEnabled(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendButton.setText(--mTime + "秒后重发");
		}

		@Override
		public void onFinish() {
			// Restores the label and re-enables the button so another code can be requested.
			sendButton.setText("发送验证码");
			sendButton.setEnabled(true);
		}	
	}
}
