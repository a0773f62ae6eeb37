/*
 * Feeds the live room message list. addData keeps the list bounded by dropping the oldest row, and
 * display picks colours per message type, drawing the signed-in user's own chat lines in blue.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldetix.R;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;

public class LiveRoomAdapter extends  BaseBizAdapter{

	/**
	 * Cap on held messages; once the size exceeds it, each new row evicts the head before it is
	 * appended.
	 */
	private static final int LIST_COUNT= 200;
	
	public LiveRoomAdapter(Context context, MyData data) {
		super(context, R.layout.item_live_room,data);
	}

	@Override
	public void addData(MyRow row) {
		// Removes at most one row per add, so a list already above the cap keeps the same length.
		if(mData.size() > LIST_COUNT){
			mData.remove(0);
		}
		super.addData(row);
	}

	@Override
	protected void display(int position, View convertView, MyRow o, ViewGroup... parent) {
		TextView time= (TextView) convertView.findViewById(R.id.time);
		TextView name= (TextView) convertView.findViewById(R.id.user_name);
		TextView content= (TextView) convertView.findViewById(R.id.content);
		int type= o.getInt("messageType");
		int color= Color.TRANSPARENT;
		//1为普通消息，2为拍品出价消息，其他为系统消息
		String date= o.getString("time");
		String nameText= o.getString("user_name");
		// Keeps the text from the first space on, so "yyyy-MM-dd HH:mm" shows as " HH:mm" with a
		// leading space; the time value must contain a space.
		date= date.substring(date.indexOf(" "),date.length());
		if(type== 1){
			time.setText(date);
			name.setTextColor(color);
			// Own messages are found by comparing display names with the cached user's name, so
			// another user with the same name is also drawn in blue.
			if(nameText.equals(UserInfoVo.getInstance(mContext).userName)){
				color= mContext.getResources().getColor(R.color.text_blue);
			}else color= Color.BLACK;
			name.setTextColor(color);
			name.setText(nameText);
			content.setTextColor(color);
			content.setText(o.getString("content"));
		}else if(type== 2){
			color=mContext.getResources().getColor(R.color.red_53);
			time.setText(date);
			name.setTextColor(Color.BLACK);
			name.setText(o.getString("user_name"));
			content.setTextColor(color);
			content.setText(o.getString("content"));
		}else{
			color= mContext.getResources().getColor(R.color.red_53);
			time.setText(date);
			name.setTextColor(color);
			name.setText(o.getString("user_name"));
			content.setTextColor(Color.BLACK);
			content.setText(o.getString("content"));
		}
		
	}


}
