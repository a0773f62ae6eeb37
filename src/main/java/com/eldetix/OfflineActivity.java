/*
 * Shows a dialog-sized window with one button that finishes it and returns to MainActivity with
 * clear-top. The "type" extra picks the behaviour: "7" swaps the button and message texts and
 * passes reload=yes, while "6" tells the server the user exited, clears local user info and stops
 * the push service.
 */
package com.eldetix;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldetix.entity.UserInfoVo;
import com.eldetix.mqtt.PushService;
import com.eldetix.net.MyAsyncTask;

public class OfflineActivity extends BaseActivity implements View.OnClickListener {
	private String mExtra = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);
		mExtra = getIntent().getStringExtra("type");
		DisplayMetrics display = getResources().getDisplayMetrics();
		// On a 1080 by 1920 screen this gives a 972 by 576 window.
		int width = (int) (display.widthPixels * 0.9);
		int height = (int) (display.heightPixels * 0.3);
		getWindow().setLayout(width, height);

		Button offline = (Button) findViewById(R.id.offline_button);
		TextView mMessage = (TextView) findViewById(R.id.offline_msg);
		if ("7".equals(mExtra)) {
			offline.setText("知道啦！");
			mMessage.setText(getString(R.string.offline_new));
		}

		offline.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches outside the window are swallowed, so it cannot be dismissed by tapping outside.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Skipping the superclass keeps the back key from closing the window; the button is the
		// only way out.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		finish();
		Intent intent = new Intent(this, MainActivity.class);
		if ("6".equals(mExtra)) {
			String args = "?userId=" + UserInfoVo.getInstance(this).userPid + "&clientId="
					+ UserInfoVo.getInstance(this).deviceId;
			new MyAsyncTask(this, "exitUser", false).execute(args);
			UserInfoVo.getInstance(this).clearUserInfo();
			PushService.actionStop(this);
		} else if ("7".equals(mExtra)) {
			intent.putExtra("reload", "yes");
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// This flag makes MainActivity.onResume reselect its hall tab.
		UserInfoVo.getInstance(this).isExit = true;
		startActivity(intent);
	}
}
