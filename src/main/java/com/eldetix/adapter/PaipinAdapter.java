/*
 * Shows auction item search results in item_search and opens AuctionInfoActivity with the tapped
 * item's id. Each row view stores its position as a tag, and onClick resolves that position
 * against mData when the tap happens.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.eldetix.R;
import com.eldetix.paipin.AuctionInfoActivity;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Utils;

public class PaipinAdapter extends BaseBizAdapter implements View.OnClickListener {

	public PaipinAdapter(Context context, MyData data ) {
		super(context, R.layout.item_search,data);
	}

	@Override
	protected void display(int position, View convertView, MyRow o, ViewGroup... parent) {
		// Appends the size suffix to img1 before loading.
		Utils.setNetImage(mContext, o.getString("img1")+ "280_280", convertView, R.id.search_auction);
		Utils.setEText(convertView, R.id.search_paipin_name, o.getString("auctionName"));
		Utils.setEText(convertView, R.id.search_paipin_price, "市场价:" + o.getString("price"));
		convertView.setTag(position);
		convertView.setOnClickListener(this);
	}
	
	@Override
	public void onClick( View v) {
		int position= (Integer) v.getTag();
		// The id is read from the live list at click time, not captured at bind.
		String auctionId=  mData.get(position).getString("id");
		Intent intent = new Intent(mContext, AuctionInfoActivity.class);
		intent.putExtra("auctionId", auctionId);
		mContext.startActivity(intent);
	}

}
