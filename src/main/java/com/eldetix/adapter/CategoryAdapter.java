/*
 * Lists categories, writing only each row's auctionTypeName into the name view. The stored context
 * is the same one the superclass receives.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.eldetix.R;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Utils;

public class CategoryAdapter extends BaseBizAdapter {

	private Context context;
	
	public CategoryAdapter(Context context, int layoutRes, MyData data) {
		super(context, layoutRes, data);
		this.context = context;
	}
	protected void display(int position, View convertView, MyRow o, ViewGroup... parent) {
		Utils.setEText(convertView, R.id.name, o.getString("auctionTypeName"));
	}
}
