/*
 * Contact list screen. It reads the locally stored contacts from the database, groups the rows by
 * name, and hands the whole list to MyAsyncTask ("sortContactList") to be sorted into
 * pinyin-initial groups inside mAssort. When the sort succeeds, the expandable list gets its
 * adapter and every group is expanded. Each child position is mapped back to a stored row through
 * getRow. Tapping a contact opens WeidaoChatActivity with that contact's id, name and head image.
 */
package com.eldetix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetix.data.DB;
import com.eldetix.data.Operator;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.AssortPinyinList;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通讯录：本地保存的好友按拼音首字母分组排序，点一行进入聊天
 */
public class ContactActivity extends BaseBizActivity {

	private ExpandableListView mListView;
	/**
	 * Filled by the sortContactList task; its hash list gives group keys (initials) and, for each
	 * group, the ordered list of names.
	 */
	private AssortPinyinList mAssort = new AssortPinyinList();
	// 名字 -> 同名的好友（分组里只有名字）
	private HashMap<String, List<MyRow>> mRows = new HashMap<String, List<MyRow>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);

		findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ExpandableListView) findViewById(R.id.elist);
		// 分组总是展开，点组标题不收起
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the group click, so groups can never be collapsed.
				return true;
			}
		});
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				MyRow row = getRow(groupPosition, childPosition);
				Intent intent = new Intent(ContactActivity.this, WeidaoChatActivity.class);
				intent.putExtra("userId", row.getString("targetUserId"));
				intent.putExtra("userName", row.getString("targetUserName"));
				intent.putExtra("userIcon", row.getString("targetUserHeadImg"));
				startActivity(intent);
				return true;
			}
		});

		// Creates the database helper for this context so the Operator query that follows can use
		// DB.getInstance().
		DB.getInstance(this);
		MyData data = Operator.getContactList();
		// Rows sharing a name go into one list in query order, so getRow can tell same-named
		// contacts apart by their position.
		for (MyRow row : data) {
			String name = row.getString("targetUserName");
			List<MyRow> list = mRows.get(name);
			if (list == null) {
				list = new ArrayList<MyRow>();
				mRows.put(name, list);
			}
			list.add(row);
		}
		// The adapter is only attached after the sort succeeds, so the list stays empty until then
		// and stays empty if the sort fails.
		new MyAsyncTask(this, "sortContactList", false).execute(data, mAssort);
	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		if ("sortContactList".equals(action) && Result.CODE_SUCCESS.equals(result.resultCode)) {
			mListView.setAdapter(new ContactAdapter());
			// Every group is expanded right after the adapter is set, because group clicks are
			// consumed and a group could not be opened any other way.
			for (int i = 0; i < mAssort.getHashList().size(); i++) {
				mListView.expandGroup(i);
			}
		}
	}

	/**
	 * 组内第 childPosition 个名字对应的好友；同名的排在一起，按出现的次序取
	 */
	private MyRow getRow(int groupPosition, int childPosition) {
		// Example: if the group's names are [Li, Li, Wang], then childPosition 1 gives "Li",
		// indexOf is 0, and the result is the second row stored under "Li". childPosition 2 gives
		// "Wang", 2 - 2 = 0, the first "Wang" row.
		List<String> names = mAssort.getHashList().getValueListIndex(groupPosition);
		String name = names.get(childPosition);
		return mRows.get(name).get(childPosition - names.indexOf(name));
	}

	private class ContactAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return mAssort.getHashList().size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mAssort.getHashList().getValueListIndex(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mAssort.getHashList().getKeyIndex(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getRow(groupPosition, childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids only repeat the position and are not unique across groups, which
			// hasStableIds() = false allows.
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(ContactActivity.this);
				// Group headers are plain TextViews built in code, so a recycled convertView can
				// be cast directly and reused.
				tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				int dp = Utils.dpToPx(ContactActivity.this, 10);
				tv.setPadding(dp, dp / 2, dp, dp / 2);
				tv.setBackgroundColor(Color.parseColor("#F2F2F2"));
				tv.setTextColor(Color.parseColor("#999999"));
			}
			tv.setText((String) getGroup(groupPosition));
			return tv;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_contact, null);
			}
			MyRow row = getRow(groupPosition, childPosition);
			ImageView icon = (ImageView) convertView.findViewById(R.id.user_icon);
			// The default icon is set before the network load so a recycled row does not keep
			// showing the previous contact's picture.
			icon.setImageResource(R.drawable.ic_default_user);
			Utils.setNetImage(ContactActivity.this, row.getString("targetUserHeadImg"), icon);
			Utils.setEText(convertView, R.id.user_name, row.getString("targetUserName"));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
