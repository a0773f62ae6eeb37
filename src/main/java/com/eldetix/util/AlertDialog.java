/*
 * Dialog that applies the given theme and shows the given layout as its content from construction.
 */
package com.eldetix.util;

import android.app.Dialog;
import android.content.Context;

/**
 * 使用自定义布局和样式的对话框.
 */
public class AlertDialog extends Dialog {

	public AlertDialog(Context context, int layoutResId, int themeResId) {
		super(context, themeResId);
		setContentView(layoutResId);
	}
}
