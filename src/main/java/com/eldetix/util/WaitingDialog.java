/*
 * A spinner progress dialog with a default message from resources that cannot be closed by tapping
 * outside it.
 */
package com.eldetix.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.eldetix.R;

/**
 * 等待时刻调用的dialog
 * 显示默认的等待提示文字，可以使用.setMessage(string)更改内容
 */
public class WaitingDialog extends ProgressDialog {
	public WaitingDialog(Context context) {
		super(context);
		this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.setMessage(context.getString(R.string.process_dialog_message));
		// Only outside taps are blocked; the back key still cancels, as the Dialog default allows.
		this.setCanceledOnTouchOutside(false);
	}
}
