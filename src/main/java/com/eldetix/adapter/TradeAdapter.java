/*
 * Feeds an expandable list with trades grouped by time. Each group row holds a groupTime label and
 * a groupValue string containing a JSON array of trades. Children are not stored: getChildrenCount
 * and getChild both reparse groupValue into a fresh MyData through getTradeList each time they are
 * called. Group and child views reuse recycled views through holder objects kept in their tags.
 * Child rows show the title, the price as currency, a status word and a reformatted createTime.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.eldetix.R;
import com.eldetix.util.MyRow;
import com.eldetix.util.MyData;
import com.eldetix.util.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private MyData mData;

	public TradeAdapter(Context mContext) {
		mInflater=LayoutInflater.from(mContext);
		mData=new MyData();
	}
	
	/**
	 * 设置适配器数据
	 */
	public void setData(MyData data){
		// A full replacement calls notifyDataSetInvalidated, while appending in addData only calls
		// notifyDataSetChanged.
		mData.clear();
		mData=data;
		notifyDataSetInvalidated();
	}
	
	/**
	 * 添加数据到适配器中
	 */
	public void addData(MyData data) {
		mData.addAll(data);
		notifyDataSetChanged();

	}

	@Override
	public int getGroupCount() {
		return mData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// JSON text that fails to parse yields 0 children; if parsing fails partway through, only
		// the rows read before the failure are counted.
		return getTradeList(mData.get(groupPosition).get("groupValue")).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		// A position of -1 gives an empty label instead of indexing the set.
		return (groupPosition == -1) ? "" : mData.get(groupPosition).getString("groupTime");
	}

	@Override
	public MyRow getChild(int groupPosition, int childPosition) {
		return getTradeList(mData.get(groupPosition).get("groupValue")).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		GroupHolder groupHolder;
		if (convertView == null) {
			groupHolder=new GroupHolder();
			convertView = mInflater.inflate(R.layout.item_trade_group, null);
			groupHolder.mGroupMonth=(TextView)convertView.findViewById(R.id.item_trade_month);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		
		String groupText = getGroup(groupPosition);
		groupHolder.mGroupMonth.setText(groupText);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		MyRow entity = getChild(groupPosition, childPosition);
		ChildHolder childHolder;
		
		if(convertView==null){
			childHolder=new ChildHolder();
			convertView=mInflater.inflate(R.layout.item_trade_child, null);
			childHolder.mChildName=(TextView)convertView.findViewById(R.id.item_trade_name);
			childHolder.mChildMoney=(TextView)convertView.findViewById(R.id.item_trade_price);
			childHolder.mChildStatus=(TextView)convertView.findViewById(R.id.item_trade_type);
			childHolder.mChildTime=(TextView)convertView.findViewById(R.id.item_trade_time);
			convertView.setTag(childHolder);
		}else{
			childHolder=(ChildHolder)convertView.getTag();
		}
		
		//交易标题
		childHolder.mChildName.setText(entity.getString("title"));
		// Shows two decimals and groups the integer digits in threes, so 1234.5 becomes ￥1,234.50.
		NumberFormat number=new DecimalFormat("￥#,###.00");
		String price=number.format(entity.getDouble("price"));
		//交易金额
		childHolder.mChildMoney.setText(price);
		//交易状态
		String tempStatus;
		// The status "0" maps to 成功, 1 maps to 失败, and any other value, for example 2, maps to
		// 等待结算.
		if("0".equals(entity.getString("status"))){
			tempStatus="成功";
		}else if(entity.getInt("status")==1){
			tempStatus="失败";
		}else{
			tempStatus="等待结算";
		}
		childHolder.mChildStatus.setText(tempStatus);
		//交易时间
		String timeTemp=Utils.getDisplayTime(entity.getString("createTime"), "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm");
		childHolder.mChildTime.setText(timeTemp);
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Maps trade types 0 to 3 to their display names and returns null for any other type.
	 */
	private String getTypeName(int type) {
		String typeName = null;
		switch (type) {
		case 0:
			typeName = "提现";
			break;
		case 1:
			typeName = "充值";
			break;
		case 2:
			typeName = "支付";
			break;
		case 3:
			typeName = "退款";
			break;

		}
		return typeName;
	}
	
	
	/**
	 * Parses the group's JSON array text into rows, one per object, copying each key with its
	 * value read as a string. The argument must be a String, otherwise the cast throws
	 * ClassCastException.
	 */
	private MyData getTradeList(Object json) {
		MyData data=new MyData();
	   	try {
			JSONArray array=new JSONArray((String)json);
			for(int i=0;i<array.length();i++){
				JSONObject jsonObject=array.getJSONObject(i);
				MyRow row=new MyRow();
				Iterator<?> it = jsonObject.keys();
		    	while(it.hasNext()){
		    		String name=it.next().toString();
		    		row.put(name, jsonObject.getString(name));
		    	}
		    	data.add(row);
			}

    	} catch (JSONException e) {
			// The exception is only printed, and the rows built before the failure are still
			// returned.
			e.printStackTrace();
		}
		return data;
	}
	
	public class GroupHolder{
		public TextView mGroupMonth;
	}
	
	public class ChildHolder{
		public TextView mChildName;
		public TextView mChildMoney;
		public TextView mChildStatus;
		public TextView mChildTime;
	}

}
