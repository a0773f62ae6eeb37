/*
 * Lists orders with a per-row state button whose clicks go to the MyClickListener passed in, with
 * the row position carried in the button's tag. sType decides which part of a ";"-separated
 * orderState is shown; the state and btn_state fields only hold the row currently being bound.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.eldetix.R;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Utils;

public class OrderAdapter extends BaseBizAdapter {
	private String sType = "2";

	private Button btn_state;
	
	private String state;
	private MyClickListener mListener;
	public OrderAdapter(Context context, int layoutRes, MyData data, MyClickListener listener) {
		super(context, layoutRes, data);
		this.mListener = listener;
	}

	public String getsType() {
		return sType;
	}

	public void setsType(String sType) {
		this.sType = sType;
	}

	@Override
	protected void display(int position, View convertView, MyRow o, ViewGroup... parent) {
		Utils.setImage(convertView, R.id.img_head, R.drawable.icon_delete);
		Utils.setNetImage(mContext, o.getString("auctionimg") + "156_156", convertView, R.id.img_head);
		Utils.setEText(convertView, R.id.tv_name, o.getString("auctionName"));
		Utils.setEText(convertView, R.id.tv_money, o.getString("orderPrice"));
		state = o.getString("orderState");
		btn_state=(Button) convertView.findViewById(R.id.btn_state);
		// With orderState "A;B", sType "0" shows B, "1" shows A, and any other sType shows "A;B"
		// unchanged; the first two need a ';' in the value.
		if (getsType().equals("0")) {
			state = state.split(";")[1];
			Utils.setEText(convertView, R.id.btn_state, state);
		} else if(getsType().equals("1")){
			state = state.split(";")[0];
			Utils.setEText(convertView, R.id.btn_state, state);
		}else{
			Utils.setEText(convertView, R.id.btn_state, o.getString("orderState"));
		}
		
		/*
		 * 已完成的状态隐藏按钮，否则设置点击监听
		 */
		if(state.equals("已完成")){
			btn_state.setVisibility(View.GONE);
		}else{
			btn_state.setVisibility(View.VISIBLE);
			btn_state.setOnClickListener(mListener);
			// MyClickListener turns this tag back into the position.
			btn_state.setTag(position);
		}
	}
	
	/**
	 * Base for the listener the caller supplies; it unboxes the Integer tag and forwards it along
	 * with the view, so it works only on views whose tag is a position.
	 */
	public static abstract class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			myOnClick(position, v);
		}
		public abstract void myOnClick(int position, View v);
	}
}
