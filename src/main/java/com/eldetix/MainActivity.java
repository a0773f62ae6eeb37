/*
 * Hosts the app's bottom tab bar of five radio buttons and swaps a fragment into the
 * fragment_middle container for whichever tab is checked. The field currentChecked records the
 * shown tab: each switch unchecks it, replaces the fragment, then points currentChecked at the new
 * tab. Two tabs go through checkLogin first, and the outcome returns through onLogined with the
 * same tag string. The back key must be pressed twice within the exit countdown to finish. Chat
 * messages from the push service go to a registered listener on the UI thread, or else raise an
 * unread badge count.
 */
package com.eldetix;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.eldetix.data.DB;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.fragment.AuctionFragment;
import com.eldetix.fragment.BaoChengFragment;
import com.eldetix.fragment.BaseFragment;
import com.eldetix.fragment.HallFragment;
import com.eldetix.fragment.MineFragment;
import com.eldetix.fragment.WeiDaoFragment;
import com.eldetix.mqtt.PushService;
import com.eldetix.setting.UpdateManager;
import com.eldetix.util.CountDown;
import com.eldetix.util.Log;
import com.eldetix.util.MyData;
import com.eldetix.util.Utils;

public class MainActivity extends FragmentActivity implements CountDown.CompleteListener, ChatMessageListener,
		ViewTreeObserver.OnGlobalLayoutListener {
	public final static String TAG = MainActivity.class.getSimpleName();
	public final static int MSG_WHAT = 1;
	public final static int MSG_DELAY = 1000;
	/**
	 * Incremented and logged on every tick of TimerTask.
	 */
	public int duration = 0;

	private RadioButton weidao = null;
	private RadioButton me = null;
	public EditText middleEdit = null;
	private boolean isExit = false;

	public View titleBottomLine = null;
	/**
	 * Every tab listener reads this to uncheck the previous tab, so it must be non-null before any
	 * listener fires; it starts as the hall tab, matching the HallFragment added in onCreate.
	 */
	private RadioButton currentChecked = null;
	/**
	 * When this countdown completes, onComplete clears isExit, which closes the window for a
	 * second back press.
	 */
	private CountDown exitCountDown = null;
	/**
	 * While set, incoming chat messages are handed to it instead of counted on the unread badge.
	 */
	private ChatMessageListener chatMessageListener = null;
	private int unReadChats = 0;

	private View middleView = null;
	private int height = 0;

	private InputMethodManager iMM = null;
	private boolean leftState = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		DB.getInstance(this);// 创建数据库
		HallFragment fragment = new HallFragment();
		// Added rather than replaced because the container is empty at this point; the hall tab is
		// set as currentChecked in initializeViews to match.
		add(R.id.fragment_middle, fragment);
		initializeViews();
		exitCountDown = new CountDown(1, 1000, false);
		exitCountDown.setOnCompleteListener(this);

		iMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Only a logged-in user is registered for chat pushes here; otherwise registration waits
		// for a successful onLogined.
		if (UserInfoVo.getInstance(this).isLogged) {
			PushService.setOnChatMessageListener(this);
		}
		new UpdateManager(this).checkUpdate(true,
				"http://m.auction.example/app/download/update.xml");

	}

	@Override
	protected void onResume() {
		// isExit is set by OfflineActivity before it restarts this activity; checking the hall tab
		// brings the user back to the hall, and clearing the flag makes this happen once per
		// restart.
		if (UserInfoVo.getInstance(this).isExit) {
			((RadioButton)findViewById(R.id.index_dating)).setChecked(true);
			UserInfoVo.getInstance(this).isExit = false;
		}
		super.onResume();
	}

	private void initializeViews() {
		weidao = (RadioButton) findViewById(R.id.index_weidao);
		weidao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The previous tab is unchecked but currentChecked is left unchanged, so
					// onLogined can re-check it if login fails.
					currentChecked.setChecked(false);
					checkLogin("weidao");
				}
			}
		});
		final RadioButton hall = (RadioButton) findViewById(R.id.index_dating);
		currentChecked = hall;
		hall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking the previous tab fires its listener with isChecked false, which is
				// ignored; the currentChecked test stops a re-check of the shown tab from
				// rebuilding its fragment.
				if (isChecked && currentChecked != hall) {
					BaseFragment fragment = new HallFragment();
					currentChecked.setChecked(false);
					replace(R.id.fragment_middle, fragment);
					currentChecked = hall;
				}
			}
		});
		final RadioButton paipin = (RadioButton) findViewById(R.id.index_paipin);
		paipin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked && currentChecked != paipin) {
					BaseFragment fragment = new AuctionFragment();
					currentChecked.setChecked(false);
					replace(R.id.fragment_middle, fragment);
					currentChecked = paipin;
				}
			}
		});
		final RadioButton baocheng = (RadioButton) findViewById(R.id.index_faxian);
		baocheng.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked && currentChecked != baocheng) {
					BaseFragment fragment = new BaoChengFragment();
					currentChecked.setChecked(false);
					replace(R.id.fragment_middle, fragment);
					currentChecked = baocheng;
				}
			}
		});
		me = (RadioButton) findViewById(R.id.index_mine);
		me.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					currentChecked.setChecked(false);
					checkLogin("me");
				}
			}
		});
	}

	/**
	 * Passing null sends later messages back to the unread badge.
	 */
	public void setOnChatMessageListener(ChatMessageListener lis) {
		chatMessageListener = lis;
	}

	/**
	 * true shows the back icon on the title's left image, false shows the category icon.
	 */
	public void switchLeftImage(boolean isshow) {
		if (isshow) {
			Utils.setImage(this, "title_left_image", R.drawable.icon_back);
		} else {
			Utils.setImage(this, "title_left_image", R.drawable.icon_category_press);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// First press sets isExit, shows a toast and starts the countdown; a second press before
		// onComplete resets isExit finishes the activity. The key is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				Utils.shortToast(this, getString(R.string.exit_system));
				exitCountDown.start();
			} else {
				finish();
				exitCountDown.stop();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Slides the view from fromXValue pixels off its position back to it over 600 ms with an
	 * overshoot; for example -200 starts it 200 px to the left.
	 */
	private void doAnimation(final View view, float fromXValue) {
		TranslateAnimation animation = new TranslateAnimation(fromXValue, 0, 0, 0);
		animation.setInterpolator(new OvershootInterpolator());
		animation.setDuration(600);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// On end the animation is cleared and the view is laid out again at its own
				// current bounds.
				int left = view.getLeft();
				int top = view.getTop();
				int width = view.getWidth();
				int height = view.getHeight();
				view.clearAnimation();
				view.layout(left, top, left + width, top + height);
			}
		});
		view.startAnimation(animation);
	}

	/**
	 * Logs the running duration counter on each tick and does nothing on finish.
	 */
	public class TimerTask extends CountDownTimer {

		public TimerTask(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.e(duration++ + "");
		}
	}

	@Override
	public void onComplete() {
		// After this, the next back press shows the exit toast again instead of finishing.
		isExit = false;
		exitCountDown.stop();
	}

	@Override
	public void onCountSubtract(int countDown) {
	}

	@Override
	public void onMessageReceived(final MyData data) {
		// Push callbacks may arrive off the main thread, so the view updates are posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With a listener the message is delivered and the badge hidden; without one,
				// three messages in a row leave the badge showing 3.
				if (chatMessageListener != null) {
					chatMessageListener.onMessageReceived(data);
					unReadChats = 0;
					Utils.setVisibility(MainActivity.this, "unread_message", false);
				} else {
					Utils.setVisibility(MainActivity.this, "unread_message", true);
					unReadChats++;
					Utils.setEText(MainActivity.this, "unread_message", "" + unReadChats);
				}
			}
		});
	}

	@Override
	public void onLogined(boolean ret, String tag) {
		// After a successful login this activity starts receiving chat pushes, as onCreate does
		// for an already logged-in user.
		if (ret) {
			PushService.setOnChatMessageListener(this);
		}
		// The tags match the strings passed to checkLogin by the weidao and me listeners.
		if (tag.equals("weidao")) {
			if (ret) {
				BaseFragment fragment = new WeiDaoFragment();
				currentChecked.setChecked(false);
				replace(R.id.fragment_middle, fragment);
				unReadChats = 0;
				Utils.setVisibility(MainActivity.this, "unread_message", false);
				currentChecked = weidao;
			} else {
				// On failure the previous tab is checked again; its listener sees that it is still
				// currentChecked and keeps the current fragment, and the requested tab is
				// unchecked.
				currentChecked.setChecked(true);
				weidao.setChecked(false);
			}
		} else if (tag.equals("me")) {
			if (ret) {
				BaseFragment fragment = new MineFragment();
				replace(R.id.fragment_middle, fragment);
				currentChecked.setChecked(false);
				currentChecked = me;
			} else {
				currentChecked.setChecked(true);
				me.setChecked(false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// User info is saved before the activity is torn down.
		UserInfoVo.getInstance(this).saveUserInfo();
		super.onDestroy();
	}

	@Override
	public void onGlobalLayout() {
		// Posting defers the read until the view has a measured height, which is then shared
		// through Application.mHeight.
		middleView.post(new Runnable() {
			@Override
			public void run() {
				height = middleView.getHeight();
				Application.mHeight = height;
			}
		});
	}
}
