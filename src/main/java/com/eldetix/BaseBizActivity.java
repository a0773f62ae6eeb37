/*
 * Base class for business screens, built on BaseActivity. checkLogin either answers at once or
 * opens LoginActivity, and the answer comes back through onLogined in both cases. The other hooks
 * (menuSelected, listSelected, okProcessed, cancelProcessed, returnPhoto) are empty and are meant
 * to be overridden. showMenu wires a ListDialog to menuSelected.
 */
package com.eldetix;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.eldetix.entity.UserInfoVo;
import com.eldetix.util.ListDialog;

import java.io.File;

/**
 * 业务界面的基类：登录检查、菜单、对话框和拍照的回调
 */
public class BaseBizActivity extends BaseActivity {

	/**
	 * Request code used to recognise the LoginActivity result in onActivityResult.
	 */
	private static final int REQUEST_LOGIN = 0x101;

	/** 拍照时的输出文件 */
	protected File tempFile;

	/**
	 * Tag of the login check still waiting for an answer; a second checkLogin call before the
	 * first returns overwrites it.
	 */
	private String mLoginTag;

	/**
	 * 已登录时立即回调 onLogined(true, tag)；否则打开登录界面，结果回来后回调 onLogined
	 */
	public void checkLogin(String tag) {
		if (UserInfoVo.getInstance(this).isLogged) {
			onLogined(true, tag);
		} else {
			mLoginTag = tag;
			// The tag is saved before the login screen starts, because onActivityResult only gets
			// the result code and must hand the original tag back.
			startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
		}
	}

	/** checkLogin 的结果，子类重写 */
	public void onLogined(boolean ret, String tag) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN) {
			// Only LoginActivity.LOGIN_SUCCESS counts as logged in; any other result code yields
			// onLogined(false, tag).
			onLogined(resultCode == LoginActivity.LOGIN_SUCCESS, mLoginTag);
		}
	}

	/** 弹出菜单，选择的结果回调 menuSelected */
	protected void showMenu(View view, String[] items) {
		ListDialog dialog = new ListDialog(this);
		dialog.setOnSelectedListener(new ListDialog.OnSelectedListener() {
			@Override
			public void onSelected(View view, int index) {
				menuSelected(view, index);
			}
		});
		dialog.show(view, 0, items);
	}

	protected void menuSelected(View view, int index) {
	}

	protected void listSelected(View view, int position) {
	}

	protected void okProcessed(AlertDialog dialog, View view) {
	}

	protected void cancelProcessed(AlertDialog dialog, View view) {
	}

	protected void returnPhoto(Bitmap bitmap) {
	}
}
