/*
 * Owns the recording dialog and switches its icon, volume image and label among the recording,
 * cancel and too-short states. showRecordingDialog must run first, because it creates the dialog
 * and binds the three views. Every other method does nothing unless that dialog exists and is
 * showing, so after dismiss later updates are ignored until the dialog is shown again.
 */
package com.eldetix.view.record;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetix.R;

public class DialogManager {
	/**
	 * Null before the first show and after dismiss; the guard in each method relies on this.
	 */
	private Dialog mDialog;

	private ImageView mLeftImage;
	private ImageView mRightImage;
	private TextView mLableBelow;

	private Context mContext;

	public DialogManager(Context context) {
		mContext = context;
	}

	public void showRecordingDialog() {
		// 先创建一个Dialog
		mDialog = new Dialog(mContext, R.style.DialogRecord);
		// 填充自定义View
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_record, null);
		// 将view添加进dialog中
		mDialog.setContentView(view);
		// 为Dialog指定组件
		mLeftImage = (ImageView) view.findViewById(R.id.id_dialog_recorder);
		mRightImage = (ImageView) view.findViewById(R.id.id_dialog_volume);
		mLableBelow = (TextView) view.findViewById(R.id.id_dialog_lable);
		// 显示Dialog
		mDialog.show();
	}

	public void recording() {
		// 判断Dialog显示再进行改变.
		if (mDialog != null && mDialog.isShowing()) {
			mLeftImage.setVisibility(View.VISIBLE);
			mRightImage.setVisibility(View.VISIBLE);
			mLableBelow.setVisibility(View.VISIBLE);

			mLeftImage.setImageResource(R.drawable.recorder);
			// The label uses the same state_cancel text as wantToCancel; only the icon and the
			// visible volume image differ.
			mLableBelow.setText(mContext.getResources().getString(
					R.string.state_cancel));
		}
	}

	public void wantToCancel() {
		if (mDialog != null && mDialog.isShowing()) {
			mLeftImage.setVisibility(View.VISIBLE);
			// Hides the volume image so that only the cancel icon and the label remain.
			mRightImage.setVisibility(View.GONE);
			mLableBelow.setVisibility(View.VISIBLE);

			mLeftImage.setImageResource(R.drawable.cancel);
			mLableBelow.setText(mContext.getResources().getString(
					R.string.state_cancel));

		}
	}

	public void shortRecord() {
		if (mDialog != null && mDialog.isShowing()) {
			mLeftImage.setVisibility(View.VISIBLE);
			// Like wantToCancel, this hides the volume image, but it shows the too-short icon and
			// text instead.
			mRightImage.setVisibility(View.GONE);
			mLableBelow.setVisibility(View.VISIBLE);

			mLeftImage.setImageResource(R.drawable.voice_to_short);
			mLableBelow.setText(mContext.getResources().getString(
					R.string.lable_short));

		}
	}

	public void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			// The dialog is cleared only when it was showing. A dialog that exists but is hidden
			// stays referenced until showRecordingDialog replaces it.
			mDialog = null;
		}
	}

	/**
	 * 根据音量等级改变音量图片
	 *
	 * @param level
	 */
	public void updateVolume(int level) {
		if (mDialog != null && mDialog.isShowing()) {
			Log.e("TAG", "Volume = " + level);

			// Looks up a drawable named "v" plus the level, so level 4 resolves to v4.
			// getIdentifier returns 0 when no such drawable exists.
			int resId = mContext.getResources().getIdentifier(
					"v" + level, "drawable", mContext.getPackageName());
			mRightImage.setImageResource(resId);
		}
	}

}
