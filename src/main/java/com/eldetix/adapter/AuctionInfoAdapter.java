/*
 * Shows auction items as an image, a name and a starting price, and opens the auction detail
 * screen when a row is tapped. display stores the item id as the row view's tag and registers the
 * adapter itself as the click listener; onClick reads that tag back and passes it on as the
 * auctionId extra.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.eldetix.R;
import com.eldetix.mine.MineAuctionInfoActivity;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Utils;

public class AuctionInfoAdapter extends BaseBizAdapter implements View.OnClickListener {

	/**
	 * The same context the superclass receives, used both for image loading and to start the
	 * detail activity.
	 */
	private Context context;
	
	public AuctionInfoAdapter(Context context, int layoutRes, MyData data) {
		super(context, layoutRes, data);
		this.context = context;
	}
	protected void display(int position, View convertView, MyRow o, ViewGroup... parent) {
		Utils.setNetImage(context, o.getString("img1")+"280_280", convertView, R.id.search_auction);
		Utils.setEText(convertView, R.id.search_paipin_name, o.getString("auctionName"));
		Utils.setEText(convertView, R.id.search_paipin_price, "起拍价："+o.getString("startPrice"));
		
		convertView.setTag(o.getString("id"));
		convertView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		String auctionId = (String)view.getTag();
		Intent intent = new Intent(context, MineAuctionInfoActivity.class);
		intent.putExtra("auctionId", auctionId);
		context.startActivity(intent);
	}
}
