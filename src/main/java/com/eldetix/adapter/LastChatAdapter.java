/*
 * Binds one row of a recent-chat cursor to item_weidao, reading columns by fixed index: 4 as the
 * icon address, 3 and 5 as the two text lines, 7 through Utils.getDisplayTime, and 6 as the unread
 * count.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetix.R;
import com.eldetix.util.Utils;

public class LastChatAdapter extends BaseCursorAdapter{

	public LastChatAdapter(Context context, Cursor c) {
		super(context, c, R.layout.item_weidao);
	}
	@Override
	public void display(View v, Context context, Cursor cursor) {
		ImageView iv= (ImageView) v.findViewById(R.id.weidao_dexin_item_icon);
		Utils.setNetImage(mContext, cursor.getString(4),iv);
		
		Utils.setEText(v, R.id.weidao_dexin_title, cursor.getString(3));
		Utils.setEText(v, R.id.weidao_dexin_content, cursor.getString(5));
		Utils.setEText(v, R.id.weidao_dexin_time, Utils.getDisplayTime(cursor.getString(7)));
		// The badge shows only for a count above zero; the text is set in both branches, so a
		// recycled row never keeps a stale number.
		if(cursor.getInt(6)>0){
			((TextView)v.findViewById(R.id.weidao_dexin_unread_num)).setVisibility(View.VISIBLE);
			Utils.setEText(v, R.id.weidao_dexin_unread_num, cursor.getString(6));
		}else{
			((TextView)v.findViewById(R.id.weidao_dexin_unread_num)).setVisibility(View.GONE);
			Utils.setEText(v, R.id.weidao_dexin_unread_num, cursor.getString(6));
		}
	}
}
