/*
 * Shows one auction session, chosen by the "spId" intent extra: its title, start time, host and a
 * two-column grid of its lots, all filled from a single findAuctionAllBySpId reply. The session's
 * spStatus picks the role of the bottom button. Status 0 asks for login with "addRender" and then
 * sends addRemindInfo. Status 1 asks for login with "liveRoom", sends joinLiveRoom, and opens
 * LiveRoomActivity when that succeeds. Any other status shows an expired label. When opened with a
 * "pid" extra, the screen also marks that dynamic as read. AuctionAdapter builds the grid cells,
 * and tapping a cell opens that lot's details.
 */
package com.eldetix.dating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.LiveRoomActivity;
import com.eldetix.R;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.paipin.AuctionInfoActivity;
import com.eldetix.util.AlertDialog;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;
import com.eldetix.view.RoundImageViewZ;

/**
 * 场次详情
 */
public class SessionDetail extends BaseBizActivity implements View.OnClickListener {

	/**
	 * The session id, sent with the detail, live-room and reminder requests.
	 */
	private String spId 			= null;
	/**
	 * Present only when the screen was opened from a dynamic. It decides whether updDynamicByPid
	 * is sent.
	 */
	private String pid				= null;
	private TextView session_name	= null;//场次名称
	private TextView start_time 	= null;
	private TextView product_count 	= null;
	private TextView user_name 		= null;
	private TextView description	= null;
	private RoundImageViewZ user_image	= null;
	private GridView gridView		= null;
	private ImageView rightImage 	= null;//右上角更多
	private TextView middleText 	= null;
	private View browserUserInfo 	= null;
	private TextView textView 		= null;//进入直播或提醒
	/**
	 * Read once in onCreate. The requests sent from onLogined read UserInfoVo again instead of
	 * using this field.
	 */
	private String userId 			= null;
	private AlertDialog dialog 		= null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session_detail);
		userId = UserInfoVo.getInstance(this).userPid;
		spId = getIntent().getStringExtra("spId");
		pid = getIntent().getStringExtra("pid");
		
		dialog = new AlertDialog(this,R.layout.dialog_add_attention,R.style.DialogStyle);
		
		initializeViews();
		
		// 查询场次信息及拍品
		String params = "?spId=" + spId + "&page=1&pageSize=10";
		new MyAsyncTask(this, "findAuctionAllBySpId").execute(params);
		//如果是动态过来，将动态设为已读
		if(pid!=null){
			new MyAsyncTask(this, "updDynamicByPid").execute("?dynamicPid="+pid);
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initializeViews() {
		ImageView leftiImage = (ImageView) findViewById(R.id.title_left_image);
		middleText = (TextView) findViewById(R.id.title_middle_text);
		rightImage = (ImageView)findViewById(R.id.title_right_image);
		TextView rightText = (TextView) findViewById(R.id.title_right_text);
		
		leftiImage.setImageResource(R.drawable.icon_back);
		rightText.setVisibility(View.GONE);
		leftiImage.setOnClickListener(this);

		session_name = (TextView)findViewById(R.id.session_name);
		start_time = (TextView)findViewById(R.id.start_time);
		product_count = (TextView)findViewById(R.id.product_count);
		description = (TextView)findViewById(R.id.description);
		user_name = (TextView)findViewById(R.id.user_name);
		user_image = (RoundImageViewZ) findViewById(R.id.user_image);
		gridView = (GridView)findViewById(R.id.product_grid);
		textView = (TextView)findViewById(R.id.enter_or_wait);
		browserUserInfo = findViewById(R.id.user_info);
	}

	public void onPostExecute(String action, final Result result) {
		super.onPostExecute(action, result);

		// Every branch needs a successful result; a failed reply leaves the screen unchanged.
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			if ("findAuctionAllBySpId".equals(action)) {
				middleText.setText(getString(R.string.sp_number, result.data1.getString("serialNumber")));
				if(result.data1.getInt("spStatus")==0){
					//未开始显示按钮为添加提醒
					textView.setText(R.string.add_remind);
					textView.setBackgroundResource(R.drawable.shape_rc_orange);
					// Sends the click to onClick's enter_or_wait case, which asks for login with
					// the "addRender" tag.
					textView.setOnClickListener(this);
					rightImage.setVisibility(View.GONE);
				}else if(result.data1.getInt("spStatus")==1){
					//开始显示按钮为进入拍卖，点击进入直播页面
					textView.setText(R.string.jinrupaimai);
					textView.setBackgroundResource(R.drawable.shape_rc_button_line);
					// For a running session this listener replaces the activity-level one, so a
					// click asks for login with "liveRoom" instead.
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							checkLogin("liveRoom");
						}
					});
					rightImage.setVisibility(View.GONE);
					rightImage.setOnClickListener(null);
				}else{
					textView.setText(R.string.yiguoqi);
					textView.setBackgroundResource(R.drawable.shape_rc_orange);
				}
				session_name.setText(result.data1.getString("spName"));
				start_time.setText(result.data1.getString("auctionStartTime"));
				product_count.setText(getString(R.string.total_count, result.data1.getString("auctionCount")));//拍品总数
				description.setText(result.data1.getString("spIntroduce"));
				user_name.setText(result.data2.getString("userName"));
				Utils.setNetImage(this, result.data2.getString("headImg"), user_image);
				browserUserInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SessionDetail.this,ProfileDetail.class);
						// The host's "id" from data2 becomes the "userId" extra that ProfileDetail
						// loads.
						intent.putExtra("userId", result.data2.getString("id"));
						startActivity(intent);
					}
				});
				
				// A new adapter is built for each successful reply, from the lot rows in
				// result.data.
				AuctionAdapter adapter = new AuctionAdapter(this, result.data);
				gridView.setAdapter(adapter);
			} else if ("joinLiveRoom".equals(action)) {
				// 直播直接进入
				Intent intent = new Intent(this, LiveRoomActivity.class);
				intent.putExtra("spId", spId);
				startActivity(intent);
			}else if(action.equals("updDynamicByPid")){
				
			}
		}
	}

	@Override
	public void onLogined(boolean ret, String tag) {
		// The "liveRoom" tag is handled only when login succeeded. Any other tag must also be
		// "addRender" to send the reminder request.
		if(tag.equals("liveRoom")){			
			if (ret) {
				String params = "?userId=" + UserInfoVo.getInstance(this).userPid+ "&spId=" + spId;
				new MyAsyncTask(this, "joinLiveRoom", true).execute(params);
			}
		}else{
			// It is sent only when login succeeded, with the pid of the user now logged in.
			if (ret&&tag.equals("addRender")) {
				// 添加开拍提醒
				String params = "?userId=" + UserInfoVo.getInstance(this).userPid + "&spId="+spId;
				new MyAsyncTask(this, "addRemindInfo").execute(params);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.enter_or_wait:
			checkLogin("addRender");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Adapts the lot rows into square-ish grid cells sized from the grid's width, with border
	 * lines drawn only between cells.
	 */
	public class AuctionAdapter extends BaseAdapter {

		private LayoutInflater mInflater 		= null;
		private Context mContext 				= null;
		private int mWindowWidth 				= 0; 
		private MyData mData 					= null;
		
		public AuctionAdapter(Context context, MyData data) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContext = context;
			mData = data;

			mWindowWidth = Utils.getScreenWidth(context) - Utils.dpToPx(context, 24.0);
		}

		public int getCount() {
			// A null data set gives an empty grid instead of an exception.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		
		/**
		 * Attached as the tag of each newly inflated cell. Its fields are looked up again on every
		 * getView call, recycled or not.
		 */
		public class ViewHolder {
			public ImageView auctionImage;
			public TextView auctionName;
			public TextView auctionPrice;
			public TextView auctionStatus;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final MyRow o = mData.get(position);
			
			ViewHolder holder = null;
			
			// Each cell is half the parent's width. For a 720 px wide grid, a cell is 360 px wide
			// and 360 px plus 60 dp tall.
			int width = parent.getWidth() / 2;
			if (convertView == null) {
				holder = new ViewHolder();
				
				// Inflated without a parent, so the layout params are set by hand on the next
				// line.
				convertView = mInflater.inflate(R.layout.item_search, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(width, width + Utils.dpToPx(mContext, 60.0)));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			View lineTop = convertView.findViewById(R.id.view_line_top);
			View lineBot = convertView.findViewById(R.id.view_line_bot);
			View lineLef = convertView.findViewById(R.id.view_line_lef);
			View lineRig = convertView.findViewById(R.id.view_line_rig);
			// Borders follow a two-column layout. The bottom line is always hidden, the top line
			// is hidden on the first row, the left line is hidden in the left column and the right
			// line is hidden in the right column. For example, position 3 shows its top and left
			// lines but not its right line.
			lineBot.setVisibility(View.GONE);
			if (position == 0 || position == 1) {
				lineTop.setVisibility(View.GONE);
			} else {
				lineTop.setVisibility(View.VISIBLE);
			}
			if (position % 2 == 0) {
				lineLef.setVisibility(View.GONE);
			} else {
				lineLef.setVisibility(View.VISIBLE);
			}
			if (position % 2 == 1) {
				lineRig.setVisibility(View.GONE);
			} else {
				lineRig.setVisibility(View.VISIBLE);
			}
			
			holder.auctionImage = (ImageView) convertView.findViewById(R.id.search_auction);
			
			holder.auctionName = (TextView) convertView.findViewById(R.id.search_paipin_name);
			holder.auctionPrice = (TextView) convertView.findViewById(R.id.search_paipin_price);
			holder.auctionStatus = (TextView) convertView.findViewById(R.id.search_auction_status);
			
			holder.auctionName.setText(o.getString("auctionName"));
			String status = o.getString("auctionStatus");
			if ("1".equals(status)) {
				holder.auctionStatus.setText("即将拍卖");
				holder.auctionStatus.setBackgroundResource(R.drawable.shape_rc_cyan);
			} else if ("2".equals(status)) {
				holder.auctionStatus.setText("拍卖中");
				holder.auctionStatus.setBackgroundResource(R.drawable.shape_rc_gray);
			} else if ("3".equals(status)) {
				holder.auctionStatus.setText("已流拍");
				holder.auctionStatus.setBackgroundResource(R.drawable.shape_rc_gray);
			} else if ("4".equals(status)) {
				holder.auctionStatus.setText("已成交");
				holder.auctionStatus.setBackgroundResource(R.drawable.shape_rc_gray);
			} else {
				// Status values other than 1 to 4 hide the label.
				holder.auctionStatus.setVisibility(View.GONE);
			}
			
			// The price string resource is filled with startPrice and parsed as HTML so its markup
			// is rendered.
			holder.auctionPrice.setText(Html.fromHtml(getString(R.string.qipai_price, o.getString("startPrice"))));
			
			// The image is as wide as the cell and 10 px shorter than the cell width, so 350 px
			// for a 360 px cell, with a 5 dp margin on each side.
			holder.auctionImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width-10));
			
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.auctionImage.getLayoutParams();
			int margin = Utils.dpToPx(mContext, 5.0);
			p.setMargins(margin, margin, margin, margin);

			// The image address is img1 with "202_202" appended.
			Utils.setNetImage(mContext, o.getString("img1")+"202_202", convertView, R.id.search_auction);

			// Tapping a cell opens AuctionInfoActivity for that lot's "id".
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SessionDetail.this,AuctionInfoActivity.class);
					intent.putExtra("auctionId", o.getString("id"));
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	}
}
