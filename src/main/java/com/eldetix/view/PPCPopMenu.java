/*
 * Shows a fixed-width white list of strings in a popup under an anchor view. Items from addItems
 * go into the list that backs the ArrayAdapter, and notifying the adapter also updates a menu that
 * is already showing. Clicks go straight to the ListView's listener, and the click position
 * indexes the same list that getItem reads.
 */
package com.eldetix.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 下拉选择菜单：addItems 放入选项，showAsDropDown 在控件下方弹出，点选一项回调 OnItemClickListener
 */
public class PPCPopMenu extends PopupWindow {
	private ArrayList<String> mItems = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private ListView mListView;

	public PPCPopMenu(Context context) {
		super(context);
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, mItems);
		mListView = new ListView(context);
		mListView.setAdapter(mAdapter);
		mListView.setBackgroundColor(Color.WHITE);
		setContentView(mListView);
		// The width is 150 dp, for example 300 px at density 2, and the height follows the list.
		setWidth((int) (150 * context.getResources().getDisplayMetrics().density));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 点外面可关闭
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void addItems(String[] items) {
		// Each call appends after the earlier items, and a null array throws.
		mItems.addAll(Arrays.asList(items));
		mAdapter.notifyDataSetChanged();
	}

	public Object getItem(int position) {
		// A position outside the list throws.
		return mItems.get(position);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}
}
