/*
 * Lists the user's own auction sessions, and stateCode, set at construction or through
 * setStateCode, decides which status label display shows. Under state 2 the audit status takes
 * precedence over the session status, under state 3 only the preview status is shown, and a
 * rejected row replaces the deal count with the rejection reason.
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

/**
 * 我的拍卖
 *
 */
public class MineSpAdapter extends BaseBizAdapter{
	
	String auctionCount;
	String dealCount;
	int stateCode;
	
	public MineSpAdapter(Context context, int layoutRes, MyData data, int stateCode) {
		super(context, layoutRes, data);
		this.stateCode = stateCode;
	}

	public int getStateCode() {
		return stateCode;
	}

	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}

	@Override
	protected void display(int position, View convertView, MyRow o, ViewGroup... parent) {
		Utils.setEText(convertView, R.id.tv_ect, "【第"+o.getString("serialNumber")+"场】");
		// Turns "yyyy-MM-dd HH:mm:ss" into "yyyy年MM月dd日 HH:mm:ss" by replacing the first two
		// dashes and then the first space; the next line's cut drops the seconds.
		String _time =o.getString("spStartTime").replaceFirst("-", "年").replaceFirst("-", "月")
				.replaceFirst(" ", "日 ");
		String sp_time = _time.substring(0, _time.lastIndexOf(':'));
		Utils.setEText(convertView, R.id.tv_time, sp_time);
		// A placeholder drawable goes in first, so a recycled row does not show the previous image
		// while the network load runs.
		Utils.setImage(convertView, R.id.img_head, R.drawable.icon_delete);
		Utils.setNetImage(mContext, o.getString("spAuctionImg")+ "230_172", convertView, R.id.img_head);
		Utils.setEText(convertView, R.id.tv_name, o.getString("spName"));
		TextView tv_check_state=(TextView) convertView.findViewById(R.id.tv_check_state);
		TextView tv_cj=(TextView) convertView.findViewById(R.id.tv_cj);
		TextView tv_chengjiaocount=(TextView) convertView.findViewById(R.id.tv_chengjiaocount);
		// 回收的行先复原：状态空着，成交数显示
		tv_check_state.setText("");
		tv_cj.setVisibility(View.VISIBLE);
		tv_chengjiaocount.setVisibility(View.VISIBLE);
		// Checks run in order and stop at the first match, so spStatus "0" shows 预展中 only when
		// auditingStatus is none of "0", "2" or "3".
		if(stateCode==2){
			if(o.getString("auditingStatus").equals("2")){//审核中
				tv_check_state.setText("审核中");
				tv_check_state.setTextColor(Color.RED);
			}
			else if(o.getString("auditingStatus").equals("3")){//已驳回
				tv_check_state.setText("已驳回");
				tv_check_state.setTextColor(Color.GRAY);
				tv_cj.setVisibility(View.GONE);
				tv_chengjiaocount.setVisibility(View.GONE);
			}
			else if(o.getString("auditingStatus").equals("0")){//未提交
				tv_check_state.setText("未提交");
				tv_check_state.setTextColor(Color.GRAY);
			}
			else if(o.getString("spStatus").equals("0")){//预展中
				tv_check_state.setText("预展中");
				tv_check_state.setTextColor(Color.RED);
			}
		}else if(stateCode==3){
			if(o.getString("spStatus").equals("0")){//预展中
				tv_check_state.setText("预展中");
				tv_check_state.setTextColor(Color.RED);
			}
		}
		
		// Rejection is judged by auditingStatus alone, whatever stateCode is.
		if(o.getString("auditingStatus").equals("3")){
			Utils.setEText(convertView, R.id.tv_chengjiao, "原因："+o.getString("auditingOpinion"));
		}
		else{
			Utils.setEText(convertView, R.id.tv_chengjiao, o.getString("dealCount"));
		}
		
		
		
		// The literal string "null" is shown as 0.
		if(o.getString("auctionCount").equals("null")){
			auctionCount = "0";
		}else{
			 auctionCount= (o.getString("auctionCount"));
		}
		if(o.getString("dealCount").equals("null")){
			dealCount = "0";
		}else{
			 dealCount =o.getString("dealCount");
		}
		
		
		Utils.setEText(convertView, R.id.tv_count, auctionCount );
		
	}


}
