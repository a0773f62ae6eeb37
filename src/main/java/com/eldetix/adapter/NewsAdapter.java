/*
 * Shows news entries and opens NewsInfoActivity with the tapped row's id. Each whole row view
 * carries its position as a tag and has this adapter as its click listener.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldetix.R;
import com.eldetix.faxian.NewsInfoActivity;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Utils;

public class NewsAdapter extends BaseBizAdapter implements View.OnClickListener {

	private Context context= null;
	
	public NewsAdapter(Context context,int layoutRes, MyData data) {
		super(context,layoutRes,data);
		this.context= context;
	}

	@Override
	protected void display(int position, View convertView, MyRow o, ViewGroup... parent) {
		ImageView iv= (ImageView) convertView.findViewById(R.id.news_image);
		Utils.setNetImage(context, o.getString("informationImg"), iv);
		Utils.setEText(convertView, R.id.name,  o.getString("informationName"));
		Utils.setEText(convertView, R.id.scan_count,  o.getString("informationCount"));
		// A literal "null" reply count is shown as 0.
		Utils.setEText(convertView, R.id.replay_count,  "null".equals(o.getString("replyCount")) ? "0" : o.getString("replyCount"));
		// The tag is reset on every bind, so a recycled view always points at its current
		// position.
		convertView.setTag(position);
		convertView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int position= (Integer) v.getTag();
		// The id is read from mData at click time, using the position stored in the tag.
		String informationId=  mData.get(position).getString("id");
		Intent intent = new Intent(mContext, NewsInfoActivity.class);
		intent.putExtra("informationId", informationId);
		mContext.startActivity(intent);
	}

}
