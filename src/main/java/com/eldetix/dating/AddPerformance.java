/*
 * Lets the user enter a title, an introduction and a start time for an auction special session. It
 * then asks the server to create a new session or, when the launching intent carries an
 * "arrayList" extra, to update the session in its first row. Tapping the start-time field opens a
 * bottom popup with a date wheel (three days from today) and a time wheel (half-hour slots). The
 * wheel listeners write "yyyy年MM月dd日 HH:mm" into that field. The wheels share the dates, times and
 * calendar fields, which formatDateString both reads and moves. A successful reply opens
 * AddAuctionList and closes this screen.
 */
package com.eldetix.dating;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 发专场编辑信息
 */
public class AddPerformance extends BaseBizActivity {

	/**
	 * Used only to hide the soft keyboard before the time picker popup is shown.
	 */
	private InputMethodManager imm = null;
	/**
	 * Built once in initPopupWindow, holds both wheels, and is dismissed in onDestroy.
	 */
	private PopupWindow popupWindow;//弹框
	/**
	 * Also holds the form's start-time value: the commit handler reads and parses its text, so the
	 * wheel listeners must keep it in the "yyyy年MM月dd日 HH:mm" shape.
	 */
	private TextView sp_startTime;//选择时间
	private String userId = null;//用户id
	private ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();//判断是发起专场还是跳过来的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exhibition);

		userId = UserInfoVo.getInstance(this).userPid;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Overwrites the empty list with the extra, or with null when the extra is absent. Null
		// means create mode; non-null means edit mode, where only row 0 is read.
		dataList = (ArrayList<HashMap<String, Object>>) getIntent()
				.getSerializableExtra("arrayList");
		this.initializeViews();
		initPopupWindow();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 添加选择监听
		wheelDate.addScrollingListener(onDateWheelScrollListener);
		wheelTime.addScrollingListener(onTimeWheelScrollListener);
	}
	
	
	/**
	 * When the date wheel stops, this rebuilds the time list for the chosen day, picks the default
	 * slot and rewrites the start-time text. For today the slots begin about two hours after now;
	 * for any other day they run from 10:00 to 23:30.
	 */
	private OnWheelScrollListener onDateWheelScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			// 更新Time
			int dateIndex = wheel.getCurrentItem();
			String today = dates[dateIndex];

			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
			// Today's label in the same MM月dd日 shape as dates[], so a string comparison tells
			// whether the selected entry is today.
			String realDay = sdf.format(new Date(System.currentTimeMillis()));

			// Resets the shared calendar, which earlier steps moved days or hours ahead, so the
			// hour and minute read below are the current ones.
			calendar.setTime(new Date());

			// 当前分钟 大于等于30 或者 小于30
			int minutes = calendar.get(Calendar.MINUTE);

			if (today.equals(realDay)) {
				int hours = calendar.get(Calendar.HOUR_OF_DAY);
				StringBuffer sb = new StringBuffer();
				// Example: at 14:10, hours becomes 16 and the loop (i = 16..22) adds 16:30,17:00
				// through 22:30,23:00, then 23:30 is appended. At 14:40 it adds 17:00,17:30
				// through 23:00,23:30. From 21:00 on, the loop does not run.
				hours = hours + 2;
				for (int i = hours; i < 23; ++i) {
					if (minutes >= 30) {
						sb.append(hours + 1).append(":").append("00").append(",").append(hours + 1).append(":").append("30").append(",");
					} else {
						sb.append(hours).append(":").append("30").append(",").append(hours + 1).append(":").append("00").append(",");
					}
					hours++;
				}
				if (minutes < 30) {
					sb.append("23:30").append(",");
				}
				String str = sb.toString();
				str = str.substring(0, Math.max(0, str.lastIndexOf(","))); // 晚上今天已无可选的时间时 str 为空
				// Splitting an empty string yields one empty entry, so times is never zero-length
				// and times[ctime] below stays in bounds.
				times = str.split(",");
			} else {
				// Any later day gets the full list: 14 hours (10 to 23) times two slots, 28
				// entries.
				int hours2 = 10;
				StringBuffer sb2 = new StringBuffer();
				for (int i = hours2; i <= 23; i++) {
					sb2.append(i).append(":").append("00").append(",").append(i).append(":").append("30").append(",");
				}
				String str2 = sb2.toString();
				str2 = str2.substring(0, str2.lastIndexOf(","));
				times = str2.split(",");
			}
			// 改变wheelTime值
			int current_index = 0;
			// Moves the calendar to the slot today's list starts with: 14:40 becomes 17:00, and
			// 14:10 becomes 16:30.
			if (minutes >= 30) {
				// 为当前的时间值+3
				calendar.set(Calendar.MINUTE, 0);
				calendar.add(Calendar.HOUR_OF_DAY, 3);
			} else {
				// 为当前的时间值+2
				calendar.set(Calendar.MINUTE, 30);
				calendar.add(Calendar.HOUR_OF_DAY, 2);
			}

			// Looks up the default slot by its HH:mm text; if no entry matches, current_index
			// stays 0.
			for (int i = 0; i < times.length; i++) {
				String s = times[i];
				if (s.equals(formatDateString(Calendar.HOUR_OF_DAY, 0))) {
					current_index = i;
				}
			}

			// Only today's list uses the default slot; other days start at index 0 (10:00). The
			// adapter gets the same index, so that entry is drawn in red.
			wheelTime.setCurrentItem(today.equals(realDay) ? current_index : 0);
			wheelTime.setViewAdapter(new DateArrayAdapter(AddPerformance.this, times, today.equals(realDay) ? current_index : 0));
			int ctime = wheelTime.getCurrentItem();
			// The year is that of the chosen day (today plus dateIndex days), not of the shared
			// calendar, which has just been moved to the default time for today.
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, dateIndex);
			sp_startTime.setText(day.get(Calendar.YEAR) + "年" + dates[dateIndex] + " " + times[ctime]);

		}
	};

	/**
	 * When the time wheel stops, this rewrites the start-time text from both wheel positions
	 * without rebuilding either list.
	 */
	private OnWheelScrollListener onTimeWheelScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			int n_date = wheelDate.getCurrentItem();
			int n_time = wheelTime.getCurrentItem();
			// The year is that of the chosen day (today plus n_date days), not of the shared
			// calendar, which may sit days ahead.
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, n_date);
			sp_startTime.setText(day.get(Calendar.YEAR) + "年" + dates[n_date] + " " + times[n_time]);
		}
	};

	/**
	 * Wheel adapter that draws items at text size 16 in sans-serif, with the item at the index
	 * given to the constructor in red.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;
		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}
		
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(Color.RED);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the index before delegating, because the base getItem styles the row through
			// configureTextView, which compares this index with currentValue.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	private void initializeViews() {
		ImageView title_left_image = (ImageView) findViewById(R.id.title_left_image);
		ImageView title_right_image = (ImageView) findViewById(R.id.title_right_image);

		TextView title_middle_text = (TextView) findViewById(R.id.title_middle_text);
		TextView title_right_text = (TextView) findViewById(R.id.title_right_text);

		title_left_image.setImageResource(R.drawable.icon_back);
		title_left_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title_right_image.setVisibility(View.GONE);
		title_right_text.setVisibility(View.GONE);

		title_middle_text.setText("发起拍卖专场");
		
		// 两个编辑框+两个按钮
		final TextView sp_name = (TextView) this.findViewById(R.id.add_sp_name);
		final TextView sp_description = (TextView) this.findViewById(R.id.add_sp_description);
		sp_startTime = (TextView) this.findViewById(R.id.add_sp_starttime);
		sp_startTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard that the introduction field may have opened before the popup
				// is shown at the bottom.
				imm.hideSoftInputFromWindow(sp_description.getWindowToken(), 0);
				popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
		});

		this.findViewById(R.id.commit_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String spName = sp_name.getText().toString().trim();
				String spIntroduce = sp_description.getText().toString().trim();
				String auctionStartTime = sp_startTime.getText().toString().trim();
				// This literal counts as no time chosen, so the check below asks the user to pick
				// one.
				if ("yyyy-MM-dd HH:mm".equals(auctionStartTime)) {
					auctionStartTime = null;
				}
				// Both text fields need at least two characters after trimming; a failed check
				// shows a toast and sends nothing.
				if (TextUtils.isEmpty(spName) || spName.length() < 2) {
					Utils.shortToast(AddPerformance.this, "专场标题不少于两个字符");
					return;
				}
				if (TextUtils.isEmpty(spIntroduce) || spIntroduce.length() < 2) {
					Utils.shortToast(AddPerformance.this, "专场介绍不少于两个字符");
					return;
				}
				if (TextUtils.isEmpty(auctionStartTime)) {
					Utils.shortToast(AddPerformance.this, "请选择开拍时间");
					return;
				}
				
				// Converts the on-screen "yyyy年MM月dd日 HH:mm" text to "yyyy-MM-dd HH:mm:ss" for the
				// request, so a time shown as 16:30 is sent as 16:30:00.
				SimpleDateFormat dff = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.CHINA);

				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy年MM月dd日 HH:mm", Locale.CHINA);
				
				try {
					//转换一下
					String dateString = sp_startTime.getText().toString()
							.trim();
					
					Date time = df.parse(dateString);
					auctionStartTime = dff.format(time);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// The typed title and introduction are URL-encoded, so & = + % in them stay text.
				spName = Uri.encode(spName);
				spIntroduce = Uri.encode(spIntroduce);
				// Edit mode sends updateSpInfo with the spId of row 0; otherwise
				// createSpecialPerformanceInfo is sent. The reply reaches onPostExecute under the
				// same action name.
				if (dataList != null) {
					String params = "?userId=" + userId + "&spName=" + spName
							+ "&spIntroduce=" + spIntroduce + "&auctionStartTime="
							+ auctionStartTime + "&spId="
							+ dataList.get(0).get("spId");
					new MyAsyncTask(AddPerformance.this, "updateSpInfo").execute(params);
				} else {
					String params = "?userId=" + userId + "&spName=" + spName
							+ "&spIntroduce=" + spIntroduce + "&auctionStartTime="
							+ auctionStartTime;
					new MyAsyncTask(AddPerformance.this, "createSpecialPerformanceInfo").execute(params);
				}
			}
		});
		if (dataList != null) {
			// Appending "" turns each value into text, so a missing key shows the word null.
			sp_name.setText(dataList.get(0).get("spName") + "");//专场名称
			sp_description.setText(dataList.get(0).get("spIntroduce") + "");//专场介绍
			sp_startTime.setText(dataList.get(0).get("spStartTime") + "");//开拍时间
		}

	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			if ("createSpecialPerformanceInfo".equals(action)) {
				Intent intent = new Intent(this, AddAuctionList.class);
				intent.putExtra("spId", result.data1.getString("spId"));
				intent.putExtra("spName", result.data1.getString("spName"));
				intent.putExtra("spIntroduce", result.data1.getString("spIntroduce"));
				intent.putExtra("auctionStartTime", result.data1.getString("auctionStartTime"));
				intent.putExtra("type", "addAuction");
				startActivity(intent);
				this.finish();
			} else if ("updateSpInfo".equals(action)) {
				Log.i("111", "跳转");
				Intent intent = new Intent(this, AddAuctionList.class);
				intent.putExtra("spId", result.data1.getString("spId"));
				intent.putExtra("spName", result.data1.getString("spName"));
				intent.putExtra("spIntroduce", result.data1.getString("spIntroduce"));
				intent.putExtra("auctionStartTime", result.data1.getString("auctionStartTime"));
				intent.putExtra("type", "upAuction");
				startActivity(intent);
				this.finish();
			}
		} else if (Result.CODE_FAILURE.equals(result.resultCode)) {
			Utils.shortToast(this, result.resultMsg);
		} 
	}

	// 滚轮组件
	private WheelView wheelDate;
	private WheelView wheelTime;

	/**
	 * Builds the picker popup and fills both wheels for today. It creates calendar, wheelDate and
	 * wheelTime, so it must run before formatDateString or any wheel listener.
	 */
	private void initPopupWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.dialog_datetime_picker, null);

		if (popupWindow == null) {
			popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setAnimationStyle(R.style.jump_from_bottom);

		// formatDateString reads and moves this calendar, so it must be set before dates[] is
		// filled.
		calendar = Calendar.getInstance();
		// 获取控件
		wheelDate = (WheelView) popupView.findViewById(R.id.wheelDate);
		wheelTime = (WheelView) popupView.findViewById(R.id.wheelTime);

		// Offsets 0, 1 and 1 add up on the shared calendar, giving today, tomorrow and the day
		// after. The calendar is left two days ahead, which does not affect the HH:mm text
		// formatted below.
		dates = new String[3];
		for (int i = 0; i < dates.length; i++) {
			dates[i] = formatDateString(Calendar.DATE, i == 0 ? 0 : 1);
		}

		wheelDate.setViewAdapter(new DateArrayAdapter(this, dates, 0));

		// 设置时间
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		StringBuffer sb = new StringBuffer();
		hours = hours + 2;
		for (int i = hours; i < 23; ++i) {
			if (minutes >= 30) {
				sb.append(hours + 1).append(":").append("00").append(",").append(hours + 1).append(":").append("30").append(",");
			} else {
				sb.append(hours).append(":").append("30").append(",").append(hours + 1).append(":").append("00").append(",");
			}
			hours++;
		}
		if (minutes < 30) {
			sb.append("23:30").append(",");
		}
		String str = sb.toString();
		str = str.substring(0, Math.max(0, str.lastIndexOf(","))); // 晚上今天已无可选的时间时 str 为空
		times = str.split(",");

		// 设置TIME默认值
		int current_index = 0;
		if (minutes >= 30) {
			// 为当前的时间值+3
			calendar.set(Calendar.MINUTE, 0);
			calendar.add(Calendar.HOUR_OF_DAY, 3);
		} else {
			// 为当前的时间值+2
			calendar.set(Calendar.MINUTE, 30);
			calendar.add(Calendar.HOUR_OF_DAY, 2);
		}

		for (int i = 0; i < times.length; i++) {
			String s = times[i];
			if (s.equals(formatDateString(Calendar.HOUR_OF_DAY, 0))) {
				current_index = i;
			}
		}
		// Selects and highlights the default slot; the date wheel stays at index 0, which is
		// today.
		wheelTime.setViewAdapter(new DateArrayAdapter(this, times, current_index));
		wheelTime.setCurrentItem(current_index);

		wheelDate.setCyclic(false);
		wheelTime.setCyclic(false);
	}

	/**
	 * dates holds three MM月dd日 labels, and times holds the HH:mm slots of the selected day.
	 * calendar is scratch state shared by formatDateString and both wheel-filling paths.
	 */
	private String[] dates;
	private String[] times;
	private Calendar calendar;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the popup so it is not left showing once the activity is destroyed.
		popupWindow.dismiss();
	}
	
	/**
	 * Formats DateTime String
	 */
	private String formatDateString(int what, int offset) {
		// DATE shifts the shared calendar by offset days before formatting, so repeated calls add
		// up. HOUR_OF_DAY only formats the current HH:mm and ignores offset. Callers must pass one
		// of these two, because any other value leaves sdf null.
		SimpleDateFormat sdf = null;

		switch (what) {
		case Calendar.DATE:
			calendar.add(Calendar.DATE, offset);
			sdf = new SimpleDateFormat("MM月dd日", Locale.CHINA);
			break;
		case Calendar.HOUR_OF_DAY:
			sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
			break;
		default:
			break;
		}

		return sdf.format(calendar.getTime());
	}

}
