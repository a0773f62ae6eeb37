/*
 * Shows logistics tracking entries, one row per MyRow, filling only the time and context text; the
 * caller picks the layout, which must contain tv_log_time and tv_log_context.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.eldetix.R;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Utils;

public class LogisticsAdapter extends BaseBizAdapter{

	public LogisticsAdapter(Context context, int layoutRes, MyData data) {
		super(context, layoutRes,data);
	}
	@Override
	protected void display(int position, View convertView, MyRow o, ViewGroup... parent) {
		Utils.setEText(convertView, R.id.tv_log_time, o.getString("time"));
		Utils.setEText(convertView, R.id.tv_log_context,  o.getString("context"));
		
	}


}
