/*
 * Binds one address row: the user name, one address line joined from the province, city, district
 * and address fields with no separator, and a marker image shown only when defaultId is "0".
 */
package com.eldetix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldetix.R;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Utils;

public class Add_Address_Adapter extends BaseBizAdapter {

	public Add_Address_Adapter(Context mContext, int layoutRes, MyData data) {
		super(mContext, layoutRes, data);
	}
	protected void display(int position, View convertView, MyRow o, ViewGroup... parent) {
		Utils.setEText(convertView, R.id.tv_name, o.getString("userName"));
		Utils.setEText(convertView, R.id.tv_address, 
				o.getString("provinceName")+o.getString("cityName")+o.getString("districtName")+o.getString("addressName"));
		ImageView iv_default = (ImageView)convertView.findViewById(R.id.iv_default);
	
		// Both branches set the visibility, so a recycled row view never keeps the marker state of
		// the row it showed before.
		if (o.getString("defaultId").equals("0")) {
			iv_default.setVisibility(View.VISIBLE);
		}else{
			iv_default.setVisibility(View.GONE);
		}
	}

}
