/*
 * Renders live auction room messages into item_live_room rows through BaseBizAdapter's display
 * hook. Each row's messageType picks one of three styles: type 1 is a chat line, type 2 is a bid
 * shown as an amount, and any other type is shown as a host message. A chat sender's name is
 * compared with the current user's name or shop name from UserInfoVo, and matching lines are shown
 * in blue. addData bounds the list by dropping the oldest row before it appends a new one.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldetix.R;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.util.MyRow;
import com.eldetix.util.MyData;
import com.eldetix.util.Utils;
import com.eldetix.view.RoundImageViewZ;

public class LiveShowAdapter extends BaseBizAdapter {

	/**
	 * The removal happens only once the size is above this cap, so the list settles at 201 rows:
	 * with 201 held, each add drops one row and then appends one.
	 */
	private static final int LIST_COUNT=200;
	private String hostName;
	
	public LiveShowAdapter(Context context,MyData data){
		super(context, R.layout.item_live_room, data);
	}
	
	public void setHostName(String name){
		this.hostName=name;
	}
	
	/**
	 * 添加DataRow
	 */
	@Override
	public void addData(MyRow data){
		if(mData.size()>LIST_COUNT)
			mData.remove(0);
		super.addData(data);
	}
 
	@Override
	protected void display(int position, View convertView, MyRow entity, ViewGroup... other) {
		
		RoundImageViewZ image=(RoundImageViewZ)convertView.findViewById(R.id.id_live_image);
		TextView time=(TextView)convertView.findViewById(R.id.id_live_time);
		TextView userName=(TextView)convertView.findViewById(R.id.user_name);
		TextView content=(TextView)convertView.findViewById(R.id.id_live_content);
		
		int messageType=entity.getInt("messageType");
		int fromUserType=entity.getInt("fromUserType");
		String name=entity.getString("fromUserName");
		String tempTime=entity.getString("createDate");
		// Takes the text from the first space to the end, leading space included, which leaves the
		// time part after a date. A createDate with no space gives -1 and makes substring throw.
		String showTime=tempTime.substring(tempTime.indexOf(" "), tempTime.length());
		String userKey=null;
		// fromUserType 0 compares against the logged-in user's userName, and any other value
		// compares against the shop name.
		if(fromUserType==0)
			userKey=UserInfoVo.getInstance(mContext).userName;
		else
			userKey=UserInfoVo.getInstance(mContext).shopName;
		
		String headImage=entity.getString("headImage");
		// Null or empty headImage falls back to the default avatar.
		if(TextUtils.isEmpty(headImage)){
			image.setImageResource(R.drawable.ic_default_user);
		}else{
			Utils.setNetImage(mContext, headImage, image);
		}
		
		if(messageType==1){
			
			time.setText(showTime);
			time.setTextColor(mContext.getResources().getColor(R.color.gray_99));
			
			int nameColor;
			int contentColor;
			
			// name is dereferenced here, so chat rows need a non-null fromUserName.
			if(name.equals(userKey)){
				nameColor=contentColor=mContext.getResources().getColor(R.color.text_blue);
			}else if("主持人".equals(name)){
				nameColor=mContext.getResources().getColor(R.color.red_53);
				contentColor=mContext.getResources().getColor(R.color.black);
				image.setImageResource(R.drawable.ic_live_host);
				
			}else{
				nameColor=contentColor=mContext.getResources().getColor(R.color.black);
			}

			userName.setTextColor(nameColor);
			userName.setText(name);
			
			content.setTextColor(contentColor);
			content.setText(entity.getString("message"));
			
		}else if(messageType==2){
			
			int priceColor=mContext.getResources().getColor(R.color.red_53);
			
			time.setText(showTime);
			time.setTextColor(mContext.getResources().getColor(R.color.gray_99));
		
			userName.setTextColor(mContext.getResources().getColor(R.color.black));
			userName.setText(name);
		
			content.setTextColor(priceColor);
			// The bid amount is wrapped as 出价：amount元 in red, with the sender's name in black.
			content.setText("出价："+entity.getString("message")+"元");
		
		}else{
			// Every type other than 1 and 2, including 0, is shown under the fixed name 主持人 with
			// the host icon, whatever fromUserName holds.
			int nameColor=mContext.getResources().getColor(R.color.red_53);
			int contentColor=mContext.getResources().getColor(R.color.black);
			
			userName.setTextColor(nameColor);
			time.setTextColor(mContext.getResources().getColor(R.color.gray_99));
			content.setTextColor(contentColor);

			userName.setText("主持人");
			time.setText(showTime);
			content.setText(entity.getString("message"));
			image.setImageResource(R.drawable.ic_live_host);

		}
	}


}
