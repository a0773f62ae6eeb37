/*
 * Base for fragments that receive list, menu, dialog, photo, date and network-reply callbacks
 * through IOperatable, with empty defaults for subclasses to override. It also keeps the host as a
 * BaseBizActivity and sends clicks registered by view id to onViewClick.
 */
package com.eldetix.fragment;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.eldetix.BaseBizActivity;
import com.eldetix.util.Result;

public class BaseFragment extends Fragment implements IOperatable {

	protected BaseBizActivity mActivity;

	protected boolean mPermission = true;

	public boolean getPermission() {
		return mPermission;
	}

	protected void setPermission() {
	}

	/**
	 * Searches the whole activity's views, so it works only after onActivityCreated has set
	 * mActivity and the id is present there.
	 */
	protected void setOnClickedListener(int id) {
		View v = mActivity.findViewById(id);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onViewClick(v);
			}
		});
	}

	/** 由子类重写，处理 setOnClickedListener 注册的点击事件 */
	protected void onViewClick(View v) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// mActivity is set before super, so a subclass that calls super first can already use it.
		// The cast requires the host to be a BaseBizActivity.
		mActivity = (BaseBizActivity) getActivity();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void listSelected(View view, int position) {
	}

	@Override
	public void menuSelected(View view, int id) {
	}

	@Override
	public void okProcessed(AlertDialog alertDialog, View myView) {
	}

	@Override
	public void cancelProcessed(AlertDialog alertDialog, View myView) {
	}

	@Override
	public void returnPhoto(Bitmap photo) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void dateSet(int id, int year, int monthOfYear, int dayOfMonth) {
	}

	@Override
	public void onPostExecute(String action, Result result) {
	}
}
