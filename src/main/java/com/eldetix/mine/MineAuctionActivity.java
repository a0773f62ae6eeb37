/*
 * Lists the signed-in user's auction items and lets the user select them, put them up, take them
 * down, edit them or delete them, or pick some and return them to a calling screen. The launching
 * intent's extras ("up", "down", "add_sp" or none) choose the title, the header buttons and, in
 * onResume, which server query runs. Replies to MyAsyncTask calls are handled in onPostExecute,
 * which dispatches on the action name and rebinds the list listeners for that mode. Selection
 * state is shared across the handlers and is keyed by list position: mSelectedArray marks
 * positions, map holds ids for up/down requests, and mSparseArray holds copied rows for pick mode.
 * For that reason the selection is cleared whenever the list is fetched again.
 */
package com.eldetix.mine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.adapter.MyAuctionAdapter;
import com.eldetix.dating.AddAuction;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.Log;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;
import com.eldetix.view.BadgeView;
import com.eldetix.view.swipe.SwipeMenu;
import com.eldetix.view.swipe.SwipeMenuCreator;
import com.eldetix.view.swipe.SwipeMenuItem;
import com.eldetix.view.swipe.SwipeMenuListView;

import java.util.HashMap;
import java.util.Map;

public class MineAuctionActivity extends BaseBizActivity implements View.OnClickListener {
	UserInfoVo infoVo = UserInfoVo.getInstance(this);
	private TextView title,title_right_text,count;
	private RadioButton allSelect,category;
	private BadgeView badge_move;
	private ImageView leftImage, rightImage;
	private SwipeMenuListView swipeMenuListView;
	private MyAuctionAdapter adapter;
	/**
	 * Launching intent, stored in initializeViews. onResume, onPostExecute and onClick all read
	 * its extras, so initializeViews must run before them.
	 */
	private Intent intent=null;
	private String userId=null;
	/**
	 * "1" on the "up" screen and "0" on the "down" screen, set in onResume. It goes into the
	 * findUpOrDownAuction query and picks the matching branch when the reply arrives.
	 */
	private String upOrDown="";
	/**
	 * Maps a position, as a decimal string, to the item id on the up/down screens. Its values
	 * become the auctionId parameters of auctionUpOrDown, and its size is the badge count.
	 */
	private Map<String, String> map=new HashMap<String, String>();
	/**
	 * Checked flag per position, shared by the item click handlers. A position that is missing
	 * reads as false, so its first tap selects it.
	 */
	private SparseBooleanArray mSelectedArray = new SparseBooleanArray();
	/**
	 * Chooses how a fetch result is applied: 1 replaces the list and count, 2 replaces the list
	 * after clearing the selection, and 3 appends a page.
	 */
	private byte flag=1;
	/**
	 * These values go into the list queries. With a pageSize of 1000, one page holds up to 1000
	 * items.
	 */
	private int page=1,pageSize=1000;
	private boolean loadingMore=false;
	/**
	 * Pick-mode selection, mapping a position to a MyRow copy of the chosen item's fields. The
	 * confirm button returns these rows in ascending position order.
	 */
	private SparseArray<MyRow> mSparseArray = new SparseArray<MyRow>(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_auction);
		// The user's id goes into every query string built below.
		userId=UserInfoVo.getInstance(this).userPid;
		// Creates the adapter and badge that onResume uses straight away, so it must run here in
		// onCreate.
		initializeViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is fetched again below, so the selection, kept by position, is cleared with it.
		adapter.checkAll(false);
		mSelectedArray.clear();
		map.clear();
		mSparseArray.clear();
		badge_move.setVisibility(View.GONE);
		
		// The extras are checked in the same order as in initializeViews, so the query always
		// matches the title shown: "up" sends upOrDown=1 and "down" sends upOrDown=0.
		if(intent.getStringExtra("up")!=null){
			upOrDown="1";
			flag=1;
			String params="?userPid="+userId+"&upOrDown="+upOrDown+"&page="+page+"&pageSize="+pageSize;
			new MyAsyncTask(this,"findUpOrDownAuction").execute(params);
		} else if(intent.getStringExtra("down")!=null){
			upOrDown="0";
			flag=1;
			String params="?userPid="+userId+"&upOrDown="+upOrDown+"&page="+page+"&pageSize="+pageSize;
			new MyAsyncTask(this,"findUpOrDownAuction").execute(params);
		}else if (intent.getStringExtra("add_sp")!=null){
			flag=1;
			// Pick mode adds sp=0 to the query; for example, userId 42 gives
			// ?userId=42&sp=0&page=1&pageSize=1000.
			String params="?userId="+userId+"&sp="+"0"+"&page="+page+"&pageSize="+pageSize;
			new MyAsyncTask(this,"findAuctionByUserId").execute(params);
		}else{
			flag=1;
			String params="?userId="+userId+"&page="+page+"&pageSize="+pageSize;
			new MyAsyncTask(this,"findAuctionByUserId").execute(params);
		}
		
		// 初始化标识变量
		UserInfoVo.getInstance(this).needsReload = false;
	}
	
	/**
	 * Binds the views and creates an empty adapter, which is attached to the list only when data
	 * arrives in onPostExecute. It then sets up the header from the launching extras.
	 */
	private void initializeViews() {
		adapter = new MyAuctionAdapter(this, R.layout.item_mine_auction, new MyData());
		LinearLayout layout_title=(LinearLayout) findViewById(R.id.layout_title);
		
		title = (TextView) findViewById(R.id.title_middle_text);
		title_right_text=(TextView) findViewById(R.id.title_right_text);
		leftImage = (ImageView) findViewById(R.id.title_left_image);
		rightImage = (ImageView) findViewById(R.id.title_right_image);
		swipeMenuListView = (SwipeMenuListView)findViewById(R.id.mine_auction_list);
		count=(TextView) findViewById(R.id.mine_auction_count);
		allSelect=(RadioButton) findViewById(R.id.all_selected);
		category=(RadioButton) findViewById(R.id.category_sort);
		badge_move=(BadgeView) findViewById(R.id.badge_move);
		badge_move.setVisibility(View.GONE);

		leftImage.setImageResource(R.drawable.icon_back);
		
		intent = getIntent();
		// On the up and down screens a right-hand text button appears, and its clicks go to the
		// title_right_text case of onClick.
		if (intent.getStringExtra("up") != null) {
			title.setText("宝贝上架");
			title_right_text.setVisibility(View.VISIBLE);
			title_right_text.setText("上架");
			title_right_text.setOnClickListener(this);
		}else if(intent.getStringExtra("down") != null) {
			title.setText("出售中的宝贝");
			title_right_text.setVisibility(View.VISIBLE);
			title_right_text.setText("下架");
			title_right_text.setOnClickListener(this);
		}else {
			title.setText("宝贝管理");
			//添加精选引用
			if (intent.getStringExtra("add_sp")!=null) {
				// Pick mode hides the add icon and the layout_title bar, and shows a confirm text
				// button instead.
				rightImage.setVisibility(View.GONE);
				layout_title.setVisibility(View.GONE);
				title_right_text.setVisibility(View.VISIBLE);
				title_right_text.setText("确定");
				title_right_text.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
		                // Collects the picked rows by walking mSparseArray. An empty selection
		                // still returns RESULT_OK, with an empty MyData.
		                MyData auctionData = new MyData();
		                for (int i = 0; i <mSparseArray.size(); i++) {
		                	auctionData.add(mSparseArray.valueAt(i));
		                }
		                Intent it = new Intent();
		                it.putExtra("acutions", auctionData);
		                // The caller gets the selected rows under the key "acutions", spelled as
		                // the caller expects it.
		                setResult(RESULT_OK,it);
		                finish();
					}
					
				});
			} else {
				// Plain management mode: the add icon opens AddAuction with type "addAuction".
				layout_title.setVisibility(View.GONE);
				rightImage.setVisibility(View.VISIBLE);
				rightImage.setImageResource(R.drawable.icon_add_contactor);
				rightImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(MineAuctionActivity.this, AddAuction.class);
						intent.putExtra("type", "addAuction");
						MineAuctionActivity.this.startActivity(intent);
					}
				});
			}
		}
		// The back image is routed through onClick so that pick mode can report a cancellation.
		leftImage.setOnClickListener(this);
	}

	/**
	 * Results are applied only when resultCode is success. Only CODE_FAILURE shows an error toast;
	 * any other code is ignored.
	 */
	@SuppressLint({ "ResourceAsColor", "NewApi" })
	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		if(Result.CODE_SUCCESS.equals(result.resultCode))
		{
			if("findAuctionByUserId".equals(action)){
				
				// The adapter and the listeners below are registered again on each reply,
				// replacing the earlier ones.
				swipeMenuListView.setAdapter(adapter);
				if (flag==1) {
					Log.i("宝贝请求"+result.data);
					adapter.setData(result.data);
					// resultKey carries the item total, which is shown as 共N件商品.
					count.setText("共"+result.resultKey+"件商品");
				} else if (flag==2) {
					Log.i("宝贝下拉刷新"+result.data);
					adapter.setData(result.data);
					count.setText("共"+result.resultKey+"件商品");
				} else if (flag==3) {
					Log.i("宝贝上拉加载"+result.data);
					if (result.data.toString()=="[]") {
						page--;
						Utils.shortToast(this, getResources().getString(R.string.tip_no_more));
						return;
					}
					adapter.addData(result.data);
					count.setText("共"+result.resultKey+"件商品");
				}
				// In pick mode a tap toggles selection instead of opening the item, and no swipe
				// menu is installed.
				if (intent.getStringExtra("add_sp")!=null) {
					swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							CheckedTextView select=(CheckedTextView) view.findViewById(R.id.mine_auction_select);
							//多选的实现
							select.toggle();
							// adapter.check and the CheckedTextView toggle keep the row's look in
							// step with mSelectedArray, which decides whether this tap adds or
							// removes the row.
							adapter.check(position);
							if (mSelectedArray.get(position)) {
								mSelectedArray.put(position, false);
								mSparseArray.remove(position);
							} else {
								mSelectedArray.put(position, true);
								// Builds a MyRow holding the current userId and seven fields read
								// from the adapter's row at this position.
								MyRow params = new MyRow();
								params.put("userId", userId);
								params.put("img1", adapter.getmData().get(position).getString("img1"));
								params.put("id", adapter.getmData().get(position).getString("id"));
								params.put("auctionName", adapter.getmData().get(position).getString("auctionName"));
								params.put("auctionDesc", adapter.getmData().get(position).getString("auctionDesc"));
								params.put("auctionTypeId", adapter.getmData().get(position).getString("auctionTypeId"));
								params.put("startPrice", adapter.getmData().get(position).getString("startPrice"));
								params.put("price", adapter.getmData().get(position).getString("price"));
								mSparseArray.put(position, params);
							}
							Log.e("mHashMap.size = " + mSparseArray.size());
						}
						
					});
				} else {
					// Management mode: swiping a row reveals one red delete item, 70dp wide.
					SwipeMenuCreator creator = new SwipeMenuCreator() {

						@Override
						public void create(SwipeMenu menu) {
							// create "delete" item
							SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
							// set item background
							deleteItem.setBackground(new ColorDrawable(Color.rgb(0xE4, 0x52, 0x53)));
							// set item width
							deleteItem.setWidth(Utils.dpToPx(getApplicationContext(), 70));
							// set item title
							deleteItem.setTitle(R.string.delete_text);
							// set item title fontsize
							deleteItem.setTitleSize(18);
							// set item title font color
							deleteItem.setTitleColor(Color.WHITE);
							// add to menu
							menu.addMenuItem(deleteItem);
						}
					};
					// set creator
					swipeMenuListView.setMenuCreator(creator);
					// A tap opens MineAuctionInfoActivity for the item's id.
					swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							String auctionId=adapter.getmData().get(position).getString("id");
							Intent intent=new Intent(MineAuctionActivity.this, MineAuctionInfoActivity.class);
							intent.putExtra("auctionId", auctionId);
							startActivity(intent);
						}
						
					});
					swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
							// Index 0 is the only menu item, delete.
							switch (index) {
							case 0:
								// The row is read through the list's own adapter. The reply to the
								// delete arrives in the delAuctionInfo branch, which reloads the
								// list.
								MyRow item = (MyRow) swipeMenuListView.getAdapter().getItem(position);
								String params="?auctionId="+item.getString("id");
								new MyAsyncTask(MineAuctionActivity.this, "delAuctionInfo").execute(params);
								break;
							}
							return false;
						}
					});
					swipeMenuListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
							
							dialog(position);
							// Returning true consumes the long press, so no item click follows it.
							return true;
						}
					});
				}
				
			} else if("delAuctionInfo".equals(action)){
				// A successful delete fetches the full list again with the current page and
				// pageSize.
				flag=1;
				String params="?userId="+userId+"&page="+page+"&pageSize="+pageSize;
				new MyAsyncTask(this,"findAuctionByUserId").execute(params);
			} else if("findUpOrDownAuction".equals(action)){
				swipeMenuListView.setAdapter(adapter);
				// The upOrDown value set in onResume picks the branch. Both branches do the same
				// work except for their log text.
				if (upOrDown.equals("0")) {
					if (flag==1) {
						Log.i("下架请求"+result.data);
						adapter.setData(result.data);
						count.setText("共"+result.resultKey+"件商品");
					} else if (flag==2) {
						adapter.checkAll(false);
						mSelectedArray.clear();
						map.clear();
						badge_move.setVisibility(View.GONE);
						swipeMenuListView.setBackground(getResources().getDrawable(R.color.white));
						Log.i("下架 下拉刷新"+result.data);
						adapter.setData(result.data);
					} else if (flag==3) {
						Log.i("下架 上拉加载"+result.data);
						if (result.data.toString()=="[]") {
							page--;
							Utils.shortToast(this, getResources().getString(R.string.tip_no_more));
							return;
						}
						adapter.addData(result.data);
					}
				} else if (upOrDown.equals("1")) {
					swipeMenuListView.setAdapter(adapter);
					if (flag==1) {
						Log.i("上架请求"+result.data);
						adapter.setData(result.data);
						count.setText("共"+result.resultKey+"件商品");
					} else if (flag==2) {
						adapter.checkAll(false);
						mSelectedArray.clear();
						map.clear();
						badge_move.setVisibility(View.GONE);
						swipeMenuListView.setBackground(getResources().getDrawable(R.color.white));
						Log.i("上架 下拉刷新"+result.data);
						adapter.setData(result.data);
					} else if (flag==3) {
						Log.i("上架 上拉加载"+result.data);
						if (result.data.toString()=="[]") {
							page--;
							Utils.shortToast(this, getResources().getString(R.string.tip_no_more));
							return;
						}
						adapter.addData(result.data);
					}
				}
				// On the up/down screens a tap toggles selection. For example, tapping position 2
				// of an item with id 57 stores "2"→"57" in map, and the badge shows 1.
				swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						CheckedTextView select=(CheckedTextView) view.findViewById(R.id.mine_auction_select);
						//多选的实现
						select.toggle();
						adapter.check(position);
						// The previous state is read from mSelectedArray before it is flipped, so
						// this tap does the opposite.
						if (mSelectedArray.get(position)) {
							mSelectedArray.put(position, false);
							Log.i(position+" false");
							map.remove(position+"");
							view.setSelected(false);
						} else {
							mSelectedArray.put(position, true);
							Log.i(position+" true");
							map.put(position+"", adapter.getmData().get(position).getString("id"));
							view.setSelected(true);
						}
						
						// The badge is hidden when nothing is selected and shows the count
						// otherwise.
						if (map.size()==0) {
							badge_move.setVisibility(View.GONE);
						} else {
							badge_move.setVisibility(View.VISIBLE);
							badge_move.setText(map.size()+"");
						}
						
					}
				});
				// Select-all first clears and then checks every loaded row, so map and
				// mSelectedArray end with one entry per row. For example, 3 rows give the keys
				// "0", "1" and "2", and the badge shows 3.
				allSelect.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						swipeMenuListView.setBackground(getResources().getDrawable(R.color.white));
						adapter.checkAll(false);
						mSelectedArray.clear();
						map.clear();
						//全选的实现
						adapter.checkAll(true);
						for (int i = 0; i < adapter.getmData().size(); i++) {
							map.put(i + "", adapter.getmData().get(i).getString("id"));
							mSelectedArray.put(i, true);
							Log.i(i+" true");
						}
						Log.i(mSelectedArray.size()+" "+map.size());
						badge_move.setVisibility(View.VISIBLE);
						badge_move.setText(map.size()+"");
					}
				});
				// Clears the selection and requests the same up/down list with classification=0.
				// The reply comes back through this same branch.
				category.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						adapter.checkAll(false);
						mSelectedArray.clear();
						map.clear();
						badge_move.setVisibility(View.GONE);
						String params="?userPid="+userId+"&classification="+"0"+"&upOrDown="+upOrDown+"&page="+page+"&pageSize="+pageSize;
						new MyAsyncTask(MineAuctionActivity.this,"findUpOrDownAuction").execute(params);
						adapter.notifyDataSetChanged();
					}
				});
				adapter.notifyDataSetChanged();
			} else if("auctionUpOrDown".equals(action)){
				flag=1;
				map.clear();
				mSelectedArray.clear();
				badge_move.setVisibility(View.GONE);
				badge_move.setText("");
				swipeMenuListView.setBackground(getResources().getDrawable(R.color.white));
				adapter.checkAll(false);
				String params="?userPid="+userId+"&upOrDown="+upOrDown;
				new MyAsyncTask(this,"findUpOrDownAuction").execute(params);
			} else if("addAuctionInfo".equals(action)){
				Intent intent=new Intent();
				// data1 carries the single saved record; its fields are returned to the caller
				// under the same keys with RESULT_OK.
				intent.putExtra("auctionName",result.data1.getString("auctionName"));
				intent.putExtra("id",result.data1.getString("id"));
				intent.putExtra("img1",result.data1.getString("img1"));
				intent.putExtra("startPrice",result.data1.getString("startPrice"));
				setResult(RESULT_OK, intent);
				finish();
			}
		}else if(result.resultCode.equals(Result.CODE_FAILURE))
		{
			Utils.shortToast(this, "访问服务器失败");
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the back image and the header text button that initializeViews registered with
		// this listener.
		switch (v.getId()) {
			case R.id.title_left_image:
				// RESULT_CANCELED is set explicitly only when add_sp equals "is".
				if ("is".equals(intent.getStringExtra("add_sp"))) {
					setResult(RESULT_CANCELED);
				}
				MineAuctionActivity.this.finish();
				break;
			case R.id.title_right_text:
				if (intent.getStringExtra("up")!=null) {
					String par=null;
					// Builds one query that repeats the auctionId key for each of map's values;
					// for example, ids 57 and 60 give ?auctionId=57&auctionId=60, in HashMap
					// iteration order. The up and down paths send the same action and differ only
					// in their empty-selection toast.
					if (map.size()!=0) {
						for (String key : map.keySet()) {
							if (par!=null) {
								par+="&auctionId="+map.get(key);
							} else {
								par="?auctionId="+map.get(key);
							}
						}
						Log.i("param="+par);
						new MyAsyncTask(this,"auctionUpOrDown").execute(par);
					} else {
						Utils.shortToast(this, "请选择上架拍品");
					}
				} else {
					String par=null;
					if (map.size()!=0) {
						for (String key : map.keySet()) {
							if (par!=null) {
								par+="&auctionId="+map.get(key);
							} else {
								par="?auctionId="+map.get(key);
							}
						}
						Log.i("param="+par);
						new MyAsyncTask(this,"auctionUpOrDown").execute(par);
					} else {
						Utils.shortToast(this, "请选择下架拍品");
					}
				}
				
				break;
		}
	}
	
	
	
	/**
	 * Long-press menu for a row: 修改宝贝 opens AddAuction with type "up_bady" and the item id, and
	 * 删除宝贝 sends delAuctionInfo, whose reply reloads the list.
	 */
	protected void dialog(final int position) 
	{
		new AlertDialog.Builder(this)
		.setItems(new CharSequence[] { "修改宝贝", "删除宝贝" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				switch (which) {
				case 0:
					String auctionId=adapter.getmData().get(position).getString("id");
					Intent intent = new Intent(MineAuctionActivity.this, AddAuction.class);
					intent.putExtra("auctionId", auctionId);
					intent.putExtra("type", "up_bady");
					android.util.Log.i("111", "id="+auctionId);
					startActivity(intent);
					break;
				
				case 1:
					MyRow item = (MyRow) swipeMenuListView.getAdapter().getItem(position);
					
					String params="?auctionId="+item.getString("id");
					new MyAsyncTask(MineAuctionActivity.this, "delAuctionInfo").execute(params);
					
					break;
					
				}
				// The dialog is dismissed after either choice.
				dialog.dismiss();
			}
		}).show().setCanceledOnTouchOutside(true);
	}
	
}
