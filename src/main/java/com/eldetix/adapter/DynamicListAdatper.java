/*
 * Builds a vertical list by hand: initList empties the parent ViewGroup, then for each MyRow
 * inflates and fills an item view followed by a 20-pixel gray spacer. Each item shows a day label
 * taken from formatDisplayTime, the spName text and a grid of images from the comma-separated
 * auctionImg value, drawn by the inner JigsawAdapter. setData and addData both rebuild every view
 * through initList.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetix.R;
import com.eldetix.dating.SessionDetail;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Utils;
import com.eldetix.view.NoneScrollGridView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DynamicListAdatper {

	private Context context;
	private ViewGroup parent = null;
	private MyData data = null;
	protected LayoutInflater inflater;

	public DynamicListAdatper(Context context, ViewGroup parent, MyData data) {
		this.context = context;
		this.parent = parent;
		this.data = data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Views are built right away, so data must be non-null at construction.
		initList();
	}

	private void initList() {
		parent.removeAllViews();
		for (MyRow row : data) {
			parent.addView(getView(row));
			TextView textView = new TextView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 20);
			textView.setLayoutParams(lp);
			textView.setBackgroundColor(context.getResources().getColor(R.color.gray));
			parent.addView(textView);
		}

	}

	private View getView(MyRow row) {
		View contentView = inflater.inflate(R.layout.item_dynamic_list, null);
		display(row, contentView);
		return contentView;
	}

	private void display(final MyRow o, View contentView) {
		TextView tv_day = (TextView) contentView.findViewById(R.id.tv_day);
		TextView tv_month = (TextView) contentView.findViewById(R.id.tv_month);
		// Characters 5 to 9 of a yyyy-MM-dd HH:mm:ss value are MM-dd, which is split into month
		// and day. A shorter string makes substring throw.
		String[] time = o.getString("dynPostedTime").substring(5, 10).split("-");
		Log.i("111","display="+ formatDisplayTime(o.getString("dynPostedTime"), "yyyy-MM-dd HH:mm:ss"));
		// The label from formatDisplayTime chooses the layout: the today and yesterday labels
		// replace the day text and hide the month view, while any other result shows the month and
		// day numbers.
		if (formatDisplayTime(o.getString("dynPostedTime"), "yyyy-MM-dd HH:mm:ss").equals("今天")) {
			tv_day.setText("今天");
			tv_month.setVisibility(View.GONE);
		}else if (formatDisplayTime(o.getString("dynPostedTime"), "yyyy-MM-dd HH:mm:ss").equals("昨天")) {
			tv_day.setText("昨天");
			tv_month.setVisibility(View.GONE);
		}else{
			tv_month.setText(time[0] + "月");
			tv_day.setText(time[1]);
		}

		Utils.setEText(contentView, R.id.tv_content, o.getString("spName"));
		NoneScrollGridView gridView = (NoneScrollGridView) contentView.findViewById(R.id.row3GridView);

		final String [] data = o.getString("auctionImg").split(",");
		gridView.setAdapter(new JigsawAdapter(data));
		
		// Every cell opens the same session detail, passing the row's spPId and pid whatever image
		// was tapped.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, SessionDetail.class);
				intent.putExtra("spId", o.getString("spPId"));
				intent.putExtra("pid", o.getString("pid"));
				context.startActivity(intent);
				
			}
		});
		
	}

	public class ViewHolder {
		public ImageView imageView;
	}

	public class JigsawAdapter extends BaseAdapter {

		private String[] imageData;
		private LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
		public View getView(int position, View convertView, ViewGroup group) {

			DynamicListAdatper.ViewHolder holder;
			if (convertView == null) {
				// Each cell's side is the screen width less 87dp, divided by three. For example,
				// 1080 pixels at 3x density gives (1080 - 261) / 3 = 273-pixel squares.
				int width = (Utils.getScreenWidth(context) - Utils.dpToPx(context, 87))/3;
				holder = new DynamicListAdatper.ViewHolder();
				convertView = inflater.inflate(R.layout.item_single_image, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
				convertView.setTag(holder);
			} else {
				holder = (DynamicListAdatper.ViewHolder) convertView.getTag();
			}
			// For a reused cell the image view is looked up again and the picture is reloaded for
			// the new position.
			holder.imageView = (ImageView) convertView.findViewById(R.id.jigsaw_image);
			Utils.setNetImage(context, imageData[position]+"202_202", holder.imageView);
			return convertView;
		}

	}
	
	/**
	 * 将时间字符串转换为显示用的文字（刚刚、今天、昨天或日期）
	 */
    public static String formatDisplayTime(String time, String pattern) {  
    	// Stays an empty string when time is null or parsing fails.
    	String display="";
        long tMin = 60 * 1000;  
        long tHour = 60 * tMin;  
        long tDay = 24 * tHour;  

		if (time != null) {
			try {
				Date tDate = new SimpleDateFormat(pattern).parse(time);
				Date today = new Date();
				SimpleDateFormat thisYearDf = new SimpleDateFormat("yyyy");
				SimpleDateFormat todayDf = new SimpleDateFormat("yyyy-MM-dd");
				// thisYear is midnight on January 1st of the current year, found by formatting
				// today down to the year and parsing it back. The variable yesterday holds
				// midnight at the start of today, and beforeYes is 24 hours earlier.
				Date thisYear = new Date(thisYearDf.parse(thisYearDf.format(today)).getTime());
				Date yesterday = new Date((todayDf.parse(todayDf.format(today))).getTime());
				Date beforeYes = new Date(yesterday.getTime() - tDay);

				if (tDate != null) {
					SimpleDateFormat halfDf = new SimpleDateFormat("MM月dd日");

					// The checks run in order. A time before this year gives the full
					// year-month-day form; less than a minute old gives the just-now label, as do
					// future times, whose dTime is negative; less than an hour old, or less than a
					// day old and after today's midnight, gives the today label; a time between
					// yesterday's midnight and today's gives the yesterday label; anything else
					// gives month and day.
					long dTime = today.getTime() - tDate.getTime();
					if (tDate.before(thisYear)) {
						display = new SimpleDateFormat("yyyy年MM月dd日").format(tDate);
					} else if (dTime < tMin) {
						display = "刚刚";
					} else if (dTime < tHour) {
						display = (int) Math.ceil(dTime / tMin) + "分钟前";
						display = "今天";
					} else if (dTime < tDay && tDate.after(yesterday)) {
						display = (int) Math.ceil(dTime / tHour) + "小时前";
						display = "今天";
					} else if (tDate.after(beforeYes) && tDate.before(yesterday)) {
						display = "昨天" + new SimpleDateFormat("HH:mm").format(tDate);
						display = "昨天";
					} else {
						display = halfDf.format(tDate);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

        return display;
    }  
	
	public void setData(MyData data) {
		this.data = data;
		initList();
	}

	public void addData(MyData data) {
		// Appends into the list object held since construction or setData, so the caller's
		// original list grows too.
		this.data.addAll(data);
		initList();
	}
}
