/*
 * Lists auction items, each with a checkbox, and keeps the selection in a SparseBooleanArray keyed
 * by list position rather than by item. checkAll, check and the toggle variant create that array
 * on first use, and getView applies it only once it exists. Only checkAll refreshes the list
 * afterwards, so callers of the check methods must call notifyDataSetChanged themselves.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.eldetix.R;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class MyAuctionAdapter extends BaseAdapter {

	protected Context mContext;
	private LayoutInflater mInflater;
	protected int mLayoutRes;
	protected MyData mData;
	private CheckedTextView select;
    private ImageView img1,mine_auction_buyed;
	private SparseBooleanArray booleanArray;
	protected LayoutInflater inflater;

	public MyAuctionAdapter(Context context, int layoutRes, MyData data) {
		this.mData = data;
		this.mContext = context;
		this.mLayoutRes = layoutRes;
		mInflater = LayoutInflater.from(context);
	}

	protected void setItemLayout(int layout) {
		this.mLayoutRes = layout;
	}

	@Override
	public int getCount() {
		// A null list counts as zero items.
		return (mData != null) ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public static class ViewHolder {
		public CheckedTextView select;
		public ImageView mine_auction_buyed;
	}
	
	protected MyRow cacheBitmap= new MyRow();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A view without a tag is treated as new, so only views built here are reused.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_mine_auction, null);
			viewHolder.select = (CheckedTextView) convertView.findViewById(R.id.mine_auction_select);
			// Hook for subclasses to fill extra holder fields; the base returns the holder
			// unchanged.
			viewHolder= initViewHolder(viewHolder);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyRow row= mData.get(position);
		Utils.setImage(convertView, R.id.render_image, R.drawable.icon_delete);
		// Appends the size suffix to img1 before loading.
		Utils.setNetImage(mContext, row.getString("img1")+ "156_156", convertView, R.id.mine_auction_Image);
		
		Utils.setEText(convertView, R.id.mine_auction_name, row.getString("auctionName"));
		Utils.setEText(convertView, R.id.mine_auction_price, row.getString("price"));
		// Selection is applied only after one of the check methods has created the array.
		if(booleanArray != null){
			viewHolder.select.setChecked(booleanArray.get(position));
		}
		return convertView;
	}
	
	public ViewHolder initViewHolder(ViewHolder viewHolder){
		return viewHolder;
	}
	
	
	public void setData(MyData data){
		// A null argument is ignored; otherwise the old list is emptied in place before the new
		// one is adopted, so any other holder of the old list sees it cleared.
		if(data!= null){
			mData.clear();
			mData= data;
			this.notifyDataSetChanged();
		}
	}
	
	public MyData getmData() {
		return mData;
	}

	public void addData(MyRow row){
		mData.add(row);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Appends in place to the current list.
	 */
	public void addData(MyData data){
		mData.addAll(data);
		this.notifyDataSetChanged();
	}
	
	public void checkAll(boolean isCheck){
		if(this.booleanArray == null){
			this.booleanArray = new SparseBooleanArray();
		}
		// Marks positions 0 to count-1, so with 5 items it writes keys 0 to 4; rows added later
		// read as unchecked.
		int totalCount= getCount();
		for(int i =0;i < totalCount;i++){
			this.booleanArray.put(i, isCheck);
		}
		this.notifyDataSetChanged();
	}
	
	public void check(int position,boolean isCheck){
		if(this.booleanArray == null){
			this.booleanArray = new SparseBooleanArray();
		}
		// No refresh here; the caller must redraw.
		this.booleanArray.put(position, isCheck);
	}
	
	public void check(int position){
		if(this.booleanArray == null){
			this.booleanArray = new SparseBooleanArray();
		}
		// Toggles the position: an absent key reads as false, so the first call on a position
		// checks it.
		this.booleanArray.put(position, !this.booleanArray.get(position));
	}
	
	/**
	 * Returns null until one of the check methods has run.
	 */
	public SparseBooleanArray getBooleanArray() {
		return booleanArray;
	}
	
	private Map<Integer, Boolean> selectedMap = new HashMap<Integer, Boolean>();

}
