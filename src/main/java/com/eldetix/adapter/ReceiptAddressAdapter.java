/*
 * Fills address rows through BaseBizAdapter's display hook with the recipient's name and an
 * address made by joining the province, city, district and street fields with no separator between
 * them. A default-address marker is shown only on the row whose defaultId is 0.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldetix.R;
import com.eldetix.util.MyRow;
import com.eldetix.util.MyData;
import com.eldetix.util.Utils;

public class ReceiptAddressAdapter extends BaseBizAdapter {

	public ReceiptAddressAdapter(Context mContext, int mResourceId,
			MyData mData) {
		super(mContext, mResourceId, mData);
	}

	@Override
	protected void display(int position, View convertView, MyRow entity,
			ViewGroup... other) {

		//设置收货人
		Utils.setEText(convertView, R.id.tv_name,entity.getString("userName"));
		//设置收货人地址
		Utils.setEText(convertView, R.id.tv_address,entity.getString("provinceName")+
				entity.getString("cityName")+entity.getString("districtName")+entity.getString("addressName"));
		//设置是否展示默认地址
		ImageView iv_default = (ImageView) convertView.findViewById(R.id.iv_default);
		// A defaultId of "0" shows the marker and any other value hides it. Setting the visibility
		// in both branches keeps a reused view from carrying over the previous row's marker.
		if(entity.getString("defaultId").equals("0")){
			iv_default.setVisibility(View.VISIBLE);
		}else{
			iv_default.setVisibility(View.GONE);
		}
	}
}
