/*
 * Binds shop rows to the item_store layout: logo, name, introduction, city, collection count and
 * auction count. Introduction and city show "-" when the row holds the text "null".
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

/**
 *店铺的列表
 */
public class ShopAdapter extends BaseBizAdapter {
    public ShopAdapter( Context context,MyData data) {
        super(context, R.layout.item_store, data);
    }
    @Override
    protected void display(int position, View convertView, MyRow row, ViewGroup... parent) {
        ImageView iv = (ImageView) convertView.findViewById(R.id.logo);
        Utils.setNetImage(mContext, row.getString("shopLogo"), iv);
        Utils.setEText(convertView, R.id.store_name, row.getString("shopName"));
        // Only the four-letter string "null" is replaced; a real null or an empty string passes
        // through to setEText unchanged.
        Utils.setEText(convertView,R.id.store_intrpduce,"null".equals(row.getString("shopIntroduction"))?"-":row.getString("shopIntroduction"));
        Utils.setEText(convertView,R.id.store_area,"null".equals(row.getString("shopCity"))?"-":row.getString("shopCity"));
        Utils.setEText(convertView,R.id.store_collection,row.getString("collectionCount"));
        Utils.setEText(convertView,R.id.tv_count,row.getString("auctionCount"));
    }
}
