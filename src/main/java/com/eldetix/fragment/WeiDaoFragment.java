/*
 * Drives the message tab. It pairs a swipeable list of the latest chat per contact, read from
 * local storage through Operator, with a fixed two-entry list of letters that open in
 * HelperActivity. In onActivityCreated the fragment registers with MainActivity as the chat
 * listener and removes itself in onDetach. Each incoming message refreshes the chat list on the UI
 * thread and is passed on to the static listener, if one is set. onStart refreshes the list each
 * time the tab becomes visible, which depends on initList having built the adapter earlier.
 */
package com.eldetix.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetix.ChatMessageListener;
import com.eldetix.ContactActivity;
import com.eldetix.MainActivity;
import com.eldetix.R;
import com.eldetix.WeidaoChatActivity;
import com.eldetix.adapter.BaseBizAdapter;
import com.eldetix.adapter.LastChatAdapter;
import com.eldetix.data.DB;
import com.eldetix.data.Operator;
import com.eldetix.setting.HelperActivity;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;
import com.eldetix.view.swipe.SwipeMenu;
import com.eldetix.view.swipe.SwipeMenuCreator;
import com.eldetix.view.swipe.SwipeMenuItem;
import com.eldetix.view.swipe.SwipeMenuListView;

/**
 * Tab pager layout，weidao tab item
 */
public class WeiDaoFragment extends BaseFragment implements ChatMessageListener, AdapterView.OnItemClickListener {
	private View rootView = null;

	private LastChatAdapter adapter = null;
	private SwipeMenuListView actualListView = null;
	private Handler handler = new Handler();
	private ListView letterView;
	private WeidaoDexinAdapter weidaoDexinAdapter;


	/**
	 * Static, so one forward target is shared by every instance. Each call to
	 * setChatMessageListener replaces the previous target, and null turns forwarding off.
	 */
	private static ChatMessageListener chatMessageListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_weidao, null);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initList runs before the listener is registered, so an incoming message never reaches a
		// null adapter.
		initList();
		initViewTitle();
		// 当有消息到的时候更新列表
		((MainActivity) mActivity).setOnChatMessageListener(this);


	}

	@Override
	public void onStart() {
		// Asks the adapter to update from storage, so chats saved while another screen was in
		// front show up when the tab returns.
		adapter.updateAdapter();
		super.onStart();
	}

	public static void setChatMessageListener(ChatMessageListener lis) {
		chatMessageListener = lis;
	}
	
	
	/**
	 * 宝城的信投放数据
 	 */
	private void initListView() {
		// Double-brace initialization builds the rows. Each one holds a drawable resource id, a
		// title, a date label, a preview line and a "from" address that onItemClick passes to
		// HelperActivity.
		MyData letterData = new MyData(){{
			add(new MyRow() {
				{
					put("letterIcon", R.drawable.ic_blue_letter);
					put("letterTitle", "宝城的信");
					put("letterTime", "5月15日");
					put("letterContent", "欢迎来到宝城寻宝");
					put("from", "http://m.auction.example/app/staticPage/bcMail.do");
				}
			});
			add(new MyRow() {
				{
					put("letterIcon", R.drawable.ic_red_cloud);
					put("letterTitle", "新手指引");
					put("letterTime", "5月15日");
					put("letterContent", "一座珍宝丰富的城");
					put("from", "http://m.auction.example/app/staticPage/microIslandMail.do");
				}
			});
		}};
		letterView = (ListView) rootView.findViewById(R.id.weidao_dexin_listview);
		weidaoDexinAdapter = new WeidaoDexinAdapter(mActivity, R.layout.item_weidao, letterData);
		letterView.setAdapter(weidaoDexinAdapter);
		// The fragment is the click listener only for this letter list. The chat list gets its own
		// anonymous listener in initList.
		letterView.setOnItemClickListener(this);
	}

	private void initViewTitle() {
		ImageView leftImage = (ImageView) rootView
				.findViewById(R.id.title_left_image);
		TextView middleText = (TextView) rootView
				.findViewById(R.id.title_middle_text);
		TextView rightText = (TextView) rootView
				.findViewById(R.id.title_right_text);

		leftImage.setVisibility(View.GONE);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("通讯录");
		rightText
				.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources()
								.getDrawable(R.drawable.icon_contactor), null);
		rightText.setTextSize(16);
		rightText.setTextColor(Color.parseColor("#999999"));

		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ContactActivity.class));
			}
		});

		middleText.setText("消息");
	}

	private void initList() {
		// The DB singleton is obtained with the activity before Operator reads the chat history.
		DB.getInstance(mActivity);
		actualListView = (SwipeMenuListView) rootView.findViewById(R.id.list);
		adapter = new LastChatAdapter(mActivity, Operator.getLastHis());
		actualListView.setAdapter(adapter);

		actualListView.setMenuCreator(menuCreator);

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row's user_id, user_name and user_icon become the extras WeidaoChatActivity
				// is opened with.
				MyRow data = (MyRow) adapter.getItem(position);

				Intent intent = new Intent(mActivity,
						WeidaoChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId", data.getString("user_id"));
				bundle.putString("userName", data.getString("user_name"));
				bundle.putString("userIcon", data.getString("user_icon"));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		actualListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// The menu index is ignored because the menu creator adds only the delete item.
				String userId = ((MyRow) adapter.getItem(position))
						.getString("user_id");
				// Both the latest-chat entry and that contact's full chat history are removed, and
				// then the list is refreshed from storage.
				Operator.deleteLastHis(userId);

				Operator.deleteChatHis(userId);

				adapter.updateAdapter();
				return false;
			}
		});

		initListView();

	}

	/**
	 * Builds each row's swipe menu: a single delete button, 70dp wide after conversion to pixels,
	 * with white 18-size text.
	 */
	SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity);
			// set item background
			deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.red_4f)));
			// set item width
			deleteItem.setWidth(Utils.dpToPx(mActivity, 70));
			// set item title
			deleteItem.setTitle(R.string.delete_text);
			// set item title color
			deleteItem.setTitleColor(Color.WHITE);
			// set item title size
			deleteItem.setTitleSize(18);
			// add to menu
			menu.addMenuItem(deleteItem);
		}
	};

	@Override
	protected void onViewClick(View v) {
		// No view ids are handled, so every click falls to the empty default.
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}


	
	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		// Only the "getMessage" reply triggers a refresh. Other actions get just the base
		// handling.
		if(action.equals("getMessage")){
			adapter.updateAdapter();
		}
		
	}

	@Override
	public void onDetach() {
		((MainActivity) mActivity).setOnChatMessageListener(null);
		super.onDetach();
	}

	@Override
	public void onMessageReceived(final MyData data) {
		// The refresh is posted to the UI thread because updating the adapter changes views on
		// screen. Forwarding happens in the same step, after the list has been updated.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adapter.updateAdapter();

				if (chatMessageListener != null) {
					chatMessageListener.onMessageReceived(data);
				}
			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The position indexes the letter adapter, which is the only list this listener is
		// attached to.
		String from = ((MyRow)weidaoDexinAdapter.getItem(position)).getString("from");
		String title = ((MyRow)weidaoDexinAdapter.getItem(position)).getString("letterTitle");

		Intent intent = new Intent(mActivity, HelperActivity.class);
		intent.putExtra("title",title);
		intent.putExtra("from", from);
		startActivity(intent);
	}

	/**
	 * Binds one letter row. The icon is read with getInt because the row stores a drawable
	 * resource id, and the other three keys fill the text views.
	 */
	public class WeidaoDexinAdapter extends BaseBizAdapter {

		public WeidaoDexinAdapter(Context context, int layoutRes,MyData data) {
			super(context, layoutRes, data);
		}

		@Override
		protected void display(int position, View convertView, MyRow o, ViewGroup... parent) {
			ImageView letterIcon = (ImageView) convertView.findViewById(R.id.weidao_dexin_item_icon);
            TextView  letterTitle = (TextView) convertView.findViewById(R.id.weidao_dexin_title);
			TextView  letterTime = (TextView) convertView.findViewById(R.id.weidao_dexin_time);
			TextView letterContent = (TextView) convertView.findViewById(R.id.weidao_dexin_content);

			letterIcon.setImageResource(o.getInt("letterIcon"));
			letterTitle.setText(o.getString("letterTitle"));
			letterTime.setText(o.getString("letterTime"));
			letterContent.setText(o.getString("letterContent"));
		}
	}
}
