/*
 * Base list adapter over a MyData list of MyRow records. getView inflates the layout only when no
 * view is offered for reuse, then hands the row to the subclass's display. The mutators change
 * mData and then call notifyDataSetChanged so the attached list redraws. cacheBitmap is a MyRow
 * used as a map of bitmaps, which recycleBitmapCache recycles and empties.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

abstract public class BaseBizAdapter extends BaseAdapter {

	protected MyData mData;
	protected int mLayoutRes;
	protected Context mContext;
	protected MyRow cacheBitmap = new MyRow();

	public BaseBizAdapter(Context mContext, int layoutRes, MyData data) {
		this.mData = data;
		this.mContext = mContext;
		this.mLayoutRes = layoutRes;
	}

	protected void setItemLayout(int layout) {
		this.mLayoutRes = layout;
	}

	@Override
	public int getCount() {
		// A null list counts as zero items. The other methods index mData directly and need it
		// set.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {		
		return mData.get(position);

	};

	@Override
	public long getItemId(int position) {
		return position;

	};

	/**
	 * Reused views reach display as they are, so each display must set every field it relies on,
	 * visibility included.
	 */
	public View getView(int position, View vi, ViewGroup parent) {

		LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (vi == null)
			vi = inflator.inflate(mLayoutRes, null);
		MyRow row = mData.get(position);
		display(position, vi, row, parent);
		return vi;
	}

	public void setData(MyData data) {
		if (data != null) {
			// The old list object is emptied before the reference is swapped, so any other holder
			// of it sees it cleared. Null input is ignored.
			mData.clear();
			mData = data;
			notifyDataSetChanged();
		}
	}

	public MyData getData() {
		return mData;
	}

	public void addData(MyRow row) {
		mData.add(row);
		notifyDataSetChanged();
	}

	public void addData(ArrayList<MyRow> data) {

		notifyDataSetChanged();
	}

	public void addData(int index, MyRow row) {
		mData.add(index, row);
		notifyDataSetChanged();
	}

	public void addData(MyData data) {
		// A null argument counts as an empty list: the data stays the same, but listeners are
		// still notified.
		if (data == null) {
			data = new MyData();
		}
		
		mData.addAll(data);
		notifyDataSetChanged();
	}

	public void addData(int index, MyData data) {
		mData.addAll(index, data);
		notifyDataSetChanged();
	}

	public void deleteItem(int position) {
		mData.remove(position);
		notifyDataSetChanged();
	}

	public void clearData() {
		mData.clear();
		notifyDataSetChanged();
	}

	public void recycleBitmap(String pic) {
		for (MyRow od : mData) {
			Bitmap bmp = (Bitmap) od.get(pic);
			bmp.recycle();
		}
		mData.clear();
	}

	abstract protected void display(int position, View convertView, MyRow o, ViewGroup... parent);
	
	public void recycleBitmapCache() {
		Iterator<Map.Entry<String, Object>> iter = cacheBitmap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			Bitmap val = (Bitmap) entry.getValue();
			val.recycle();
		}
		cacheBitmap.clear();
		System.gc();
	}
}
