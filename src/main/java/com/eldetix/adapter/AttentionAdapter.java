/*
 * Fills a followed-session row with an image, a serial-number label, the start time and the name.
 * It also sets a status label whose text and color are chosen from spStatus.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldetix.R;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Utils;

public class AttentionAdapter extends BaseBizAdapter {

	public AttentionAdapter(Context mContext, int layoutRes, MyData data) {
		super(mContext, layoutRes, data);
	}

	protected void display(int position, View convertView, MyRow o, ViewGroup... parent) {

		// The delete icon goes in first as a placeholder, so a recycled view does not keep the
		// previous row's picture while the network image loads.
		Utils.setImage(convertView, R.id.render_image, R.drawable.icon_delete);
		Utils.setNetImage(mContext, o.getString("spImg")+"156_156", convertView, R.id.render_image);
		
		Utils.setEText(convertView, R.id.render_changci, "第" + o.getString("serialNumber") + "场");
		Utils.setEText(convertView, R.id.render_datetime, o.getString("auctionStartTime"));
		
		Utils.setEText(convertView, R.id.render_type, o.getString("spName"));
		TextView spStatusLabel = (TextView)convertView.findViewById(R.id.render_available);
		String spStatus = null;
		// Status values "0", "1" and "2" each pick a label and an RGB color. Any other value
		// leaves the text null and the color white, so the label shows no text.
		int color = Color.WHITE;
		if("0".equals(o.getString("spStatus"))) {
			spStatus = "预展中";
			color = Color.rgb(228, 82, 83);
		} else if("1".equals(o.getString("spStatus"))) {
			spStatus = "进行中";
			color = Color.rgb(255, 142, 27);
		} else if("2".equals(o.getString("spStatus"))) {
			spStatus = "已过期";
			color = Color.rgb(97, 97, 97);
		}
		spStatusLabel.setTextColor(color);
		spStatusLabel.setText(spStatus);
		
	}

}
