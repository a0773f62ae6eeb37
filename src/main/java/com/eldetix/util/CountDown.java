/*
 * Counts down from a start value on a java.util.Timer thread and reports each step to a listener
 * on the Handler's thread. The timer task only decrements curCount and posts message 1 for a tick
 * or 0 when the count is done; the Handler calls the listener and then either resets the count to
 * totalCount or stops. curCount is written by both threads.
 */
package com.eldetix.util;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计数
 * 
 * @file CountDown.java
 */
public class CountDown {
	private CompleteListener listener;

	private Handler handler;
	private Timer timer;
	private TimerTask task;

	private int curCount; // 计数
	private int gap; // 减数间隔(ms)
	private boolean isLoop; // true-循环
	private int totalCount;

	/**
	 * constructor
	 * 
	 * @param count
	 *            计数
	 * @param gap
	 *            减数间隔(ms)
	 * @param isLoop
	 *            true-循环 false-执行一次
	 */
	public CountDown(int count, int gap, boolean isLoop) {
		this.curCount = count;
		this.totalCount = count;
		this.gap = gap;
		this.isLoop = isLoop;

		// Handler() binds to the Looper of the thread running this constructor, so construct on a
		// thread that has one, such as the main thread.
		initHandler();
	}

	private void initCountDown() {
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				subtractCount();
			}
		};
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					listener.onComplete();
					if (isLoop) {
						setCount(totalCount);
					} else {
						stop();
					}
					break;
				case 1:
					listener.onCountSubtract(curCount);
					break;
				}
			}
		};
	}

	private void subtractCount() {
		curCount -= 1;
		Log.i("curCount = " + curCount);

		// With no listener set, nothing is posted, so the count keeps falling below zero and the
		// timer is never stopped.
		if (null == listener) {
			return;
		}

		// With count 3 and gap 1000, ticks at 1s and 2s report 2 and 1, and the tick at 3s reports
		// completion.
		if (curCount <= 0) {
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	public void setOnCompleteListener(CompleteListener listener) {
		this.listener = listener;
	}

	public void setCount(int count) {
		this.curCount = count;
	}

	public int getCount() {
		return this.curCount;
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	/**
	 * 结束
	 */
	public void stop() {
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 启动倒记数
	 */
	public void start() {
		initCountDown();
		// Each start builds a new Timer, and the first decrement comes one gap later, not right
		// away.
		timer.schedule(task, gap, gap);
	}

	/**
	 * 设置是否循环倒记数
	 */
	public void setLoop(boolean _loop) {
		isLoop = _loop;
	}

	public interface CompleteListener {
		public void onComplete();

		public void onCountSubtract(int count);
	}
}
