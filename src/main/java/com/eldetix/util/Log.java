/*
 * Wraps android.util.Log with one fixed tag. String.valueOf makes a null message print as the text
 * null instead of failing.
 */
package com.eldetix.util;

/**
 * 日志输出，统一使用一个标签，调用处只传内容.
 */
public final class Log {
	private static final String TAG = "eldetix";

	private Log() {
	}

	public static void d(String msg) {
		android.util.Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}
}
