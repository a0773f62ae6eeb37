/*
 * Fills a saved-item row: a placeholder and then a network image, the collected name, and the
 * collection time in Chinese date form without seconds.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.eldetix.R;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Utils;

public class CollectBadyAdapter extends BaseBizAdapter {

	public CollectBadyAdapter(Context mContext, int layoutRes, MyData data) {
		super(mContext, layoutRes, data);
	}

	protected void display(int position, View convertView, MyRow o, ViewGroup... parent) {
		Utils.setImage(convertView, R.id.img_head, R.drawable.icon_delete);
		Utils.setNetImage(mContext, o.getString("auctionImg")+"156_156", convertView, R.id.img_head);
		Utils.setEText(convertView, R.id.tv_name, o.getString("collectName"));
		// The first two hyphens become 年 and 月 and the first space becomes 日 plus a space, so a
		// yyyy-MM-dd HH:mm:ss value turns into year年MM月dd日 HH:mm:ss. The seconds are then cut off
		// at the last colon.
		String _time = o.getString("collectTime").replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日 ");
		//去掉秒
		String collect_time = _time.substring(0, _time.lastIndexOf(':'));
		Utils.setEText(convertView, R.id.tv_time, collect_time);
	}
}
