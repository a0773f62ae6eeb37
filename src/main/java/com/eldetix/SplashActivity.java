/*
 * Decides where the app goes after launch. With a stored login it logs in again using the saved
 * phone number, password and device id. On success it starts the push service, loads the contact
 * list and fetches offline messages before choosing the next screen. Without a login it waits two
 * seconds and picks a screen directly. The stored "verCode" setting is compared with the installed
 * version code, so a first launch or an upgrade shows WelcomeActivity once and later launches go
 * to MainActivity. A broadcast for the push service's connected action also triggers the
 * offline-message fetch.
 */
package com.eldetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.telephony.TelephonyManager;

import com.eldetix.data.DB;
import com.eldetix.data.Operator;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.mqtt.PushService;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

public class SplashActivity extends BaseBizActivity {

	private TelephonyManager mManager;
	private MqttConnectionReceiver mMqttReceiver;
	private Handler handler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// permitAll lifts every StrictMode thread check, so disk and network calls on the main
		// thread are not reported.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);

		}

		mManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		final UserInfoVo vo = UserInfoVo.getInstance(this);
		// The logout request for the stored user id and client id goes out before the new login;
		// only the login result steers navigation in onPostExecute.
		if (vo.isLogged) {
			// exitUser

			new MyAsyncTask(this, "exitUser", false).execute("?userId=" + UserInfoVo.getInstance(this).userPid + "&clientId=" + UserInfoVo.getInstance(this).deviceId);
			final String params = "?mobile=" + vo.telephone + "&password="
					+ Uri.encode(vo.password) + "&clientId=" + mManager.getDeviceId();
			new MyAsyncTask(this, "loginUserInfo", false).execute(params);


		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// -1 is treated as having no stored version code, meaning first launch: the
					// current code is saved and the welcome screen is shown.
					if (Utils.getPreferencesInt(SplashActivity.this, "verCode") == -1) {
						Utils.saveSetting(SplashActivity.this, "verCode",getVersionCode(SplashActivity.this));
						startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
						SplashActivity.this.finish();
					} else {
						startActivity(new Intent(SplashActivity.this, MainActivity.class));
						SplashActivity.this.finish();
					}
				}
			}, 2000);
		}
		
		// Registered here and unregistered in onDestroy, so each connected broadcast while this
		// activity lives asks for offline messages again.
		mMqttReceiver = new MqttConnectionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PushService.ACTION_CONNECTED);
		registerReceiver(mMqttReceiver, filter);
	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		if ("loginUserInfo".equals(action)) {
			if (Result.CODE_SUCCESS.equals(result.resultCode)) {
				PushService.actionStart(this);
				String params = "?userId="
						+ UserInfoVo.getInstance(this).userPid;
				new MyAsyncTask(this, "findFansAll", false).execute(params);
				doConfirmLogin();

			} else if (Result.CODE_FAILURE.equals(result.resultCode)) {
				UserInfoVo.getInstance(this).clearUserInfo();
				startActivity(new Intent(this, MainActivity.class));
				finish();
			} else {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
		} else if ("findFansAll".equals(action)) {
			if (Result.CODE_SUCCESS.equals(result.resultCode)) {
				DB.getInstance(this);
				Operator.setContactList(result.data);
			}
			// Example: saved 3 and installed 3 goes to MainActivity; saved 3 and installed 4
			// stores 4 and shows WelcomeActivity. This runs whether or not the contact list
			// loaded.
			if (Utils.getPreferencesInt(this, "verCode") == getVersionCode(this)) {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			} else {
				Utils.saveSetting(this, "verCode",getVersionCode(this));
				startActivity(new Intent(this, WelcomeActivity.class));
				finish();
			}
		} else if ("getOffLineMessage".equals(action)) {
			// A failure here signs the user out: it clears the stored info, stops the push service
			// and returns to MainActivity.
			if (Result.CODE_FAILURE.equals(result.resultCode)) {
				UserInfoVo.getInstance(this).clearUserInfo();
				startActivity(new Intent(this, MainActivity.class));
				PushService.actionStop(this);
				finish();
			}
		}
	}

	// 拉取离线消息
	public void doConfirmLogin() {
		String params = "?userId=" + UserInfoVo.getInstance(this).userPid;
		new MyAsyncTask(this, "getOffLineMessage", false).execute(params);
	}

	private static final int MSG_WHAT = 1;

	/**
	 * Returns 0 when the package lookup fails.
	 */
	public static int getVersionCode(Context ctx) {
		int version = 0;
		try {
			final PackageInfo packageInfo = ctx.getPackageManager()
					.getPackageInfo(ctx.getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;

	}

	public class MqttConnectionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			doConfirmLogin();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mMqttReceiver);
		super.onDestroy();
	}
}
