/*
 * Shows a single-choice list dialog. Tapping an item passes the listener the view that was given
 * to show, together with the item's index, and then dismisses the dialog. One show takes item
 * strings and an optional title; the other takes an array resource id and always sets a title.
 */
package com.eldetix.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 只是单一文本展示的dialog小类
 */
public class ListDialog {

	/**
	 * 读取列表时选择处理接口
	 */
	private OnSelectedListener onSelectedListener;
	private Context context;

	/**
	 * 对话框的单击监听器接口函数定义
	 */
	public interface OnSelectedListener {
		/**
		 * 实现该接口，即实现了该函数，在对话框被选中时，所做的工作
		 * @param view
		 * @param index
		 */
		public void onSelected(View view, int index);
	}


	//构造函数，初始化内容
	public ListDialog(Context c) {
		this.context = c;
	}

	public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
		this.onSelectedListener = onSelectedListener;
	}
	
	public void show(final View view, int resIdTitle, String[] captions) {
		android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(context);
		// A resIdTitle of 0 or less leaves the dialog without a title.
		if (resIdTitle > 0) {
			ad.setTitle(resIdTitle);
		}
		ad.setItems(captions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (onSelectedListener != null) {
					onSelectedListener.onSelected(view,which);
				}
				dialog.dismiss();
			}
		});
		Dialog d = ad.create();
		d.show();
	}

	public void show(final View view, int resIdTitle, int listId) {
		// Unlike the String[] variant, this one sets the title even when resIdTitle is 0 or less.
		Dialog dialog = new android.app.AlertDialog.Builder(context).setTitle(resIdTitle).setItems(listId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (onSelectedListener != null) {
					onSelectedListener.onSelected(view,which);
				}
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}
}
