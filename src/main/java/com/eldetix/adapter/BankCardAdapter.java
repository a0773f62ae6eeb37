/*
 * Shows bank card rows through BaseBizAdapter's display hook, using the bankAccount and
 * payeeCardNoShow values, and marks the first row in red as the default card. Every row's update
 * button gets the one listener passed to the constructor. The button's tag holds the row position,
 * which MyClickListener unboxes and hands to myOnClick.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldetix.R;
import com.eldetix.util.MyRow;
import com.eldetix.util.MyData;
import com.eldetix.util.Utils;

public class BankCardAdapter  extends BaseBizAdapter{

	private MyClickListener mListener;
	
	public BankCardAdapter(Context mContext, int mResourceId, MyData mData,
			MyClickListener mListener) {
		super(mContext, mResourceId, mData);
		this.mListener = mListener;
	}


	@Override
	protected void display(int position, View convertView, MyRow entity,
			ViewGroup... other) {
		
		Utils.setEText(convertView, R.id.tv_bankName,entity.getString("bankAccount"));
		Utils.setEText(convertView, R.id.tv_tailCode,entity.getString("payeeCardNoShow"));
		
		TextView tv_bankName = (TextView) convertView.findViewById(R.id.tv_bankName);
		TextView tv_tailCode = (TextView) convertView.findViewById(R.id.tv_tailCode);
		
		//更改默认银行卡颜色为红色
		if(position==0){
			// Both branches set colors, so a view that showed row 0 earlier does not keep the red
			// if it is reused for another row.
			tv_bankName.setTextColor(convertView.getResources().getColor(R.color.red_53));
			tv_tailCode.setTextColor(convertView.getResources().getColor(R.color.red_53));
		}else{
			// 其他卡用布局里的字色
			tv_bankName.setTextColor(Color.parseColor("#333333"));
			tv_tailCode.setTextColor(Color.parseColor("#999999"));
		}
		
		TextView btn_update = (TextView) convertView.findViewById(R.id.btn_update);
		btn_update.setOnClickListener(mListener);
		// The tag must be an Integer position, because MyClickListener casts it back with no
		// check.
		btn_update.setTag(position);
		
	}
	
	public abstract static class MyClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			// Any view given this listener without an Integer tag fails here with a cast or
			// null-unboxing exception.
			myOnClick((Integer)v.getTag(), v);
		}
		public abstract void myOnClick(int position, View v);
	}
}
