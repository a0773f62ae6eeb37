/*
 * Base adapter for lists backed by a database Cursor. newView inflates the layout resource and
 * bindView hands over to the subclass's display. getItem copies one cursor row into a MyRow that
 * maps column names to string values. cacheBitmap and recycleBitmapCache manage a bitmap map in
 * the same way as the list-backed base adapter.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.eldetix.util.MyRow;

import java.util.Iterator;
import java.util.Map;

abstract public class BaseCursorAdapter extends CursorAdapter {
	protected int mLayout;
	protected LayoutInflater mInflater;
	protected Context mContext;
	protected MyRow cacheBitmap = new MyRow();

	public BaseCursorAdapter(Context context, Cursor c, int layout) {
		// The true argument is CursorAdapter's autoRequery flag, so the cursor is requeried when
		// its content changes.
		super(context, c, true);
		mContext = context;
		mLayout = layout;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View convertView = mInflater.inflate(mLayout, null);
		return convertView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		display(view, context, cursor);
	}

	abstract public void display(View view, Context context, Cursor cursor);

	@Override
	public Object getItem(int position) {
		MyRow row = new MyRow();
		Cursor c = getCursor();
		// The cursor position is saved and restored, so reading any row here does not move the
		// cursor that binding relies on.
		int old = c.getPosition();
		c.moveToPosition(position);
		// Every column is read as a string, whatever its stored type.
		for (int i = 0; i < c.getColumnCount(); i++) {
			row.put(c.getColumnName(i), c.getString(i));
		}
		c.moveToPosition(old);
		return row;
	}

	public void updateAdapter() {
		getCursor().requery();
		notifyDataSetChanged();
	}

	public void changeAdapterCursor(Cursor cursor) {
		changeCursor(cursor);
		notifyDataSetChanged();
	}

	protected String getString(Cursor cursor, String name) {
		int index = cursor.getColumnIndex(name);
		return cursor.getString(index);
	}
	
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
