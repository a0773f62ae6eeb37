/*
 * Renders chat messages with one layout for the user's own messages and another for the other
 * party's, picked per row from the is_me flag. setIcons supplies the two icons and the userId that
 * display reads. Tapping the other party's avatar opens their profile with that userId. A
 * timestamp appears only when show_date is non-empty.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.eldetix.R;
import com.eldetix.dating.ProfileDetail;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Utils;
import com.eldetix.view.RoundImageViewZ;

import java.text.SimpleDateFormat;

public class ChatAdapter extends BaseBizAdapter {
	
	private String userIcon;
	private String myIcon;
	private String userId;
	
	public ChatAdapter(Context mContext, MyData data) {
		super(mContext, R.layout.item_weidao_other, data);
	}
	
	public void setIcons(String uIcon, String mIcon, String userId) {
		this.userIcon = uIcon;
		this.myIcon = mIcon;
		this.userId = userId;
	}
	
	/**
	 * Inflates a fresh view on every call, because a recycled view could have the other layout.
	 * mLayoutRes is overwritten for each row.
	 */
	public View getView(int position, View vi, ViewGroup parent) {
		LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MyRow row = mData.get(position);
		boolean isMe = row.getBoolean("is_me");
		if (isMe) {
			mLayoutRes = R.layout.item_weidao_me;
		} else {
			mLayoutRes = R.layout.item_weidao_other;
		}
		
		vi = inflator.inflate(mLayoutRes, null);
		display(position, vi, row);
		return vi;
	}

	protected void display(int position, View convertView, MyRow o, ViewGroup... parent) {
		boolean isMe = o.getBoolean("is_me");
		if (isMe) {
			Utils.setNetImage(mContext, myIcon, convertView, R.id.icon);
			// The progress bar and info icon of the most recently bound own message go into static
			// fields, which every instance shares.
			ViewHolder.send_progress = (ProgressBar) convertView.findViewById(R.id.send_progress);
			ViewHolder.info = (ImageView) convertView.findViewById(R.id.info);
		} else {
			RoundImageViewZ iv = (RoundImageViewZ) convertView.findViewById(R.id.icon);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ProfileDetail.class);
					intent.putExtra("userId", userId);
					mContext.startActivity(intent);
				}
			});
			Utils.setNetImage(mContext, userIcon, iv);
		}

		if (o.getString("show_date").equals("")) {
			Utils.setVisibility(convertView, R.id.date, false);
		} else {
			// The date field is parsed with the first pattern and reformatted as month-day
			// hour:minute, dropping the year and seconds. If parsing fails, date stays null and
			// that null is what gets displayed.
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm");
			String date = null;
			try {
				date = sdf2.format(sdf1.parse(o.getString("date")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			Utils.setVisibility(convertView, R.id.date, true);
			Utils.setEText(convertView, R.id.date, date);
		}
		Utils.setEText(convertView, R.id.chart_content, o.getString("content"));
		
	}
	
	public static class ViewHolder {
		public static ProgressBar send_progress;
		public static ImageView info;
	}

}
