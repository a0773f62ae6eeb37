/*
 * Fills a saved-shop row: the delete icon is set first as a placeholder, then the ShopLogo image
 * loads over it from the network, and the collected name is shown.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.eldetix.R;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Utils;

public class CollectStoreAdapter extends BaseBizAdapter {

	public CollectStoreAdapter(Context mContext, int layoutRes, MyData data) {
		super(mContext, layoutRes, data);
	}

	protected void display(int position, View convertView, MyRow o, ViewGroup... parent) {
		Utils.setImage(convertView, R.id.img_head, R.drawable.icon_delete);
		Utils.setNetImage(mContext, o.getString("ShopLogo"), convertView, R.id.img_head);
		Utils.setEText(convertView, R.id.tv_name, o.getString("collectName"));
	}
}
