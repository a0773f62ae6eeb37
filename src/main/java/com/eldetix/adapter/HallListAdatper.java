/*
 * Renders the auction hall list by inflating one item_hall_list row per MyRow straight into a
 * caller-supplied ViewGroup, instead of serving rows through a list adapter. The constructor,
 * setData and addData all end in initList, which clears the container and rebuilds every row, so
 * each update re-inflates the whole list. display fills one row and points its user block and
 * share icon at this object's onClick, which tells them apart by view id and reads back the tag
 * display stored. The image grid in each row is fed by the inner JigsawAdapter, and tapping any
 * cell opens SessionDetail for that row's spId.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.eldetix.R;
import com.eldetix.dating.ProfileDetail;
import com.eldetix.dating.SessionDetail;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Utils;
import com.eldetix.view.NoneScrollGridView;

/**
 * 大厅列表适配器
 *
 */

public class HallListAdatper implements View.OnClickListener {
	
	/**
	 * Container that receives the rows; JigsawAdapter also reads its width to size grid cells.
	 */
	private ViewGroup parent= null;
	private Context context;
	private MyData data= null;
	protected LayoutInflater inflater;
	
	public HallListAdatper(Context context,ViewGroup parent,MyData data){
		this.context= context;
		this.parent= parent;
		this.data= data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initList();
	}
	/**
	 * Empties the container before adding, so calling it again replaces the rows instead of
	 * duplicating them.
	 */
	private void initList(){
		parent.removeAllViews();
		for(final MyRow row : data){
			parent.addView(getView(row));
		}
	}
	private View getView(final MyRow row){
		// Inflated with no parent; initList attaches the row afterwards.
		View contentView = inflater.inflate(R.layout.item_hall_list, null);
		display(row,contentView);
		return contentView;
	}
	
	/**
	 * The share tag holds spId, the first image, spName and spIntroduce as one array, read by
	 * index in onClick.
	 */
	private void display(final MyRow row,View contentView){
		Utils.setEText(contentView, R.id.row1TextLeft, "【第"+row.getString("serialNumber")+"场】");
		Utils.setEText(contentView, R.id.row2TextLeft, row.getString("spName"));
		Utils.setEText(contentView, R.id.row2TextRight, "共"+row.getString("auctionCount")+"件");
		Utils.setNetImage(context, row.getString("userHeadImg"), contentView, R.id.row4ImageLeft);
		Utils.setEText(contentView, R.id.row4TextMiddle, row.getString("userName"));
		ImageView vipImage = (ImageView) contentView.findViewById(R.id.row4ImageVip);
		// Only the exact string "1" shows the badge; any other value hides it.
		if("1".equals(row.getString("userAuthentication"))){
			vipImage.setVisibility(View.VISIBLE);
		}else{
			vipImage.setVisibility(View.GONE);
		}
		TextView spStatusLabel= (TextView) contentView.findViewById(R.id.row1TextRight);
		
		View userInfo= contentView.findViewById(R.id.row4UserInfo);
		// The user id rides on the view tag, and onClick reads it back in the row4UserInfo case.
		userInfo.setTag(row.getString("userId"));
		userInfo.setOnClickListener(this);
		//(spId，图片数组第一张，spName，spIntroduce)
		View shareImage= contentView.findViewById(R.id.row4Share);
		// Split on commas, so for "a.jpg,b.jpg" data[0] is "a.jpg"; a value with no comma yields
		// one element holding the whole string.
		String[] data = row.getString("spImg").split(",");
		shareImage.setTag(new String[]{row.getString("spId"), data[0], row.getString("spName"), row.getString("spIntroduce")});
		shareImage.setOnClickListener(this);
		
		// Status "0" shows the start time in orange and "1" shows the in-progress text in red; any
		// other value leaves the label white with null text.
		int color= Color.WHITE;
		String spStatus= null;
		if("0".equals(row.getString("spStatus"))){
			spStatus="开拍时间："+row.getString("auctionStartTime");
			color= Color.rgb(255, 142, 27);
		}else  if("1".equals(row.getString("spStatus"))){
			spStatus="正在进行中";
			color= Color.rgb(228, 82, 83);
		}
		spStatusLabel.setTextColor(color);
		spStatusLabel.setText(spStatus);
		NoneScrollGridView gridView= (NoneScrollGridView) contentView.findViewById(R.id.row3GridView) ;
		// Every address in spImg becomes one grid cell.
		String[] data1 = row.getString("spImg").split(",");
		gridView.setAdapter(new JigsawAdapter(data1));
		// Any cell opens the session detail for the whole row, not for the tapped image; position
		// is ignored.
		gridView.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent(context, SessionDetail.class);
				intent.putExtra("spId", row.getString("spId"));
				context.startActivity(intent);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves both clickable views of every row, so the branch is picked by view
		// id and the row's data comes from the tag.
		switch (v.getId()) {
		case R.id.row4UserInfo:
			String userId= (String) v.getTag();
			Intent intent= new Intent(context, ProfileDetail.class);
			intent.putExtra("userId", userId);
			context.startActivity(intent);
			break;
		case R.id.row4Share:
			// Indexes follow the tag layout built in display: 0 spId, 1 first image, 2 name, 3
			// introduction.
			String[] shareInfo= (String[]) v.getTag();
			// The share SDK is initialised on every share tap, before the dialog is built.
			ShareSDK.initSDK(context);
			OnekeyShare oks = new OnekeyShare();
			oks.disableSSOWhenAuthorize();
			oks.setTitle(shareInfo[2]);
			// The share text is the introduction followed directly by the page address for this
			// spId; the same address is reused below as title, content and site link.
			oks.setText(shareInfo[3]+"http://m.auction-site.example/app/share/findSpInfoBySpId.do?spId="+shareInfo[0]);
			// Appends the same size suffix the grid cells use to the first image address.
			oks.setImageUrl(shareInfo[1]+"202_202");
			oks.setTitleUrl("http://m.auction-site.example/app/share/findSpInfoBySpId.do?spId="+shareInfo[0]);
			oks.setUrl("http://m.auction-site.example/app/share/findSpInfoBySpId.do?spId="+shareInfo[0]);
			oks.setSiteUrl("http://m.auction-site.example/app/share/findSpInfoBySpId.do?spId="+shareInfo[0]);
			oks.setSite("示例平台");
			oks.show(context);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Replaces the list and rebuilds every row.
	 */
	public void setData(MyData data){
		this.data= data;
		initList();
	}
	
	/**
	 * Appends to the current list in place, then rebuilds all rows, old ones included.
	 */
	public void addData(MyData data){
		this.data.addAll(data);
		initList();
	}
	
	 /**
	  * Holder for one grid cell; getView still calls findViewById on every bind.
	  */
	 public class ViewHolder {
	        public ImageView imageView;
	    }
	
	/**
	 * Grid adapter over one row's image addresses; it reads the outer context and parent, so it
	 * can only exist inside a HallListAdatper.
	 */
	public class JigsawAdapter extends BaseAdapter {	  
	    private LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    private String[] imageData;
	    public JigsawAdapter(String[] data) {
	        this.imageData = data;
	    }

	    @Override
	    public int getCount() {
	        return imageData.length;
	    }

	    @Override
	    public Object getItem(int position) {
	        return imageData[position];
	    }

	    @Override
	    public long getItemId(int position) {
	        return 0;
	    }

	    @Override
	    public View getView(int position, View contentView, ViewGroup group) {
	    	ViewHolder holder = null;
	        if (contentView == null) {
	        	holder= new ViewHolder();
	        	contentView = inflater.inflate(R.layout.item_single_image, null);
	        	// Cells are a third of the container width minus 10 px tall, so a 900 px container
	        	// gives 300 - 10 = 290; only newly inflated cells are sized, and recycled ones
	        	// keep their height.
	        	int width = parent.getWidth() / 3;
		        contentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, width - 10));
	            contentView.setTag(holder);
	        }else{
	        	holder = (ViewHolder) contentView.getTag();
	        }
	        holder.imageView = (ImageView) contentView.findViewById(R.id.jigsaw_image);
	        // Appends the size suffix to the address before loading.
	        Utils.setNetImage(context, imageData[position]+ "202_202", holder.imageView);
	        return contentView;
	    }
	}


}
