/*
 * Shows auction items as an image, a name and a price. Each image's height is scaled to a third of
 * the screen width, and the item id is stored as the row view's tag.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldetix.R;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Utils;

public class DragDropAdapter extends BaseBizAdapter {

	private Context context;
	private int mWindowWidth = 0;
	
	public DragDropAdapter(Context context, int layoutRes, MyData data) {
		super(context, layoutRes, data);
		this.context = context;
		// The screen width is read once, when the adapter is built, and reused for every row.
		mWindowWidth = Utils.getScreenWidth(context);
	}
	protected void display(int position, View convertView, MyRow o, ViewGroup... parent) {
		Utils.setNetImage(context, o.getString("img1")+"280_280", convertView, R.id.search_auction);
		Utils.setEText(convertView, R.id.search_paipin_name, o.getString("auctionName"));
		Utils.setEText(convertView, R.id.search_paipin_price, o.getString("price"));
		
		ImageView auctionImage = (ImageView)convertView.findViewById(R.id.search_auction);
		// The width fills the parent. The height is a third of the screen width minus 10 pixels;
		// for example, a 1080-pixel width gives 350.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, mWindowWidth/3-10);
		auctionImage.setLayoutParams(lp);
		
		View view = convertView.findViewById(R.id.view);
		// The separator view is hidden at positions 0, 3, 6 and so on, the first item of each
		// group of three.
		if (position%3 == 0) {
			view.setVisibility(View.GONE);
		}
		
		convertView.setTag(o.getString("id"));
	}
}
