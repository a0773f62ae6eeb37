/*
 * Binds account rows to list items that show an order number, a currency-formatted collection
 * amount and an expected collection date. Rows arrive through setData, which swaps in a new set,
 * or through addData, which appends to the held set. Each of these calls refreshes the list.
 * getView keeps a ViewHolder in each inflated view's tag, so the three TextView lookups run only
 * when a view is first inflated and are skipped when a recycled view comes back.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldetix.R;
import com.eldetix.util.MyRow;
import com.eldetix.util.MyData;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class AccountAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private MyData mData;
	
	/**
	 * Starts with an empty set so that getCount, getView and addData have something to work on
	 * before the first setData call.
	 */
	public AccountAdapter(Context mContext) {
		mInflater=LayoutInflater.from(mContext);
		mData=new MyData();
	}

	/**
	 * 设置BaseAdapter数据
	 */
	public void setData(MyData data){
		// The incoming set replaces the field outright; clear() runs on the old set first, and is
		// skipped when the caller passes the set already held, so that set is not emptied.
		if(mData!=null){
			if(mData!=data){
				mData.clear();
			}
			mData=data;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 添加数据到BaseAdapter中
	 */
	public void addData(MyData data){
		mData.addAll(data);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null set passed to setData ends up here, and the list then shows no rows.
		return mData==null?0:mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids move when rows are inserted or removed ahead
		// of a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		MyRow entity=mData.get(position);
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.item_account, null);
			viewHolder.mBillNo=(TextView)convertView.findViewById(R.id.item_account_no);
			viewHolder.mBillMoney=(TextView)convertView.findViewById(R.id.item_account_price);
			viewHolder.mBillDate=(TextView)convertView.findViewById(R.id.item_account_date);
			convertView.setTag(viewHolder);
	
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}

		viewHolder.mBillNo.setText("订单编号："+entity.getString("orderNumber"));
		
		// The grouping pattern puts a comma every three integer digits and always shows two
		// decimals, so 1234.5 is shown as ￥1,234.50.
		NumberFormat number=new DecimalFormat("￥##,###.00");

		// collectionPrice is held as text; parseDouble throws NumberFormatException when it is
		// empty or not numeric.
		String price=number.format(Double.parseDouble(entity.getString("collectionPrice")));
		
		viewHolder.mBillMoney.setText(price);
		viewHolder.mBillDate.setText("预计入账日期："+entity.getString("collectionDate"));
		
		return convertView;
	}
	
	/**
	 * Caches the item's three TextViews on the view's tag so that rebinding a recycled view skips
	 * findViewById.
	 */
	public class ViewHolder{
		public TextView mBillNo;
		public TextView mBillMoney;
		public TextView mBillDate;
	}

}
