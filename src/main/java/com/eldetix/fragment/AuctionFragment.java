/*
 * Shows auction items in a pull-to-refresh grid that pages through one of three queries: all
 * items, items of one category, or items matching a typed name. onActivityCreated builds the title
 * bar and grid, asks for the category list and loads page 1 of all items. The field flag decides
 * whether a reply replaces the grid data (first load or pull-down) or is appended to it (pull-up).
 * The fields queryMode, page, auctionTypeId and keyword let the refresh callbacks repeat the
 * current query. The left title button toggles a category popup built from popData, and the right
 * button first opens a search field and then submits it. Every reply returns through onPostExecute
 * keyed by action name.
 */
package com.eldetix.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.eldetix.MainActivity;
import com.eldetix.R;
import com.eldetix.adapter.SearchAdapter;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AuctionFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		PopupWindow.OnDismissListener, PullToRefreshBase.OnRefreshListener2<GridView> {

	/**
	 * The last load kind; onPostExecute uses it to choose between replacing and appending, and to
	 * decide what a failed reply means.
	 */
	private static final byte FLAG_PULL_UP = 1;
	private static final byte FLAG_PULL_DOWN = 2;
	private static final byte FLAG_INIT = 3;
	private byte flag = 0;
	private static final byte SEARCH_ALL = 1;
	private static final byte SEARCH_TYPE = 2;
	private static final byte SEARCH_NAME = 3;
	/**
	 * The active query, which pull-down and pull-up repeat; 0 until onActivityCreated sets it.
	 */
	private byte queryMode = 0;

	private View rootView = null;
	private PullToRefreshGridView mPullToRefreshGridView = null;
	private GridView mGridView = null;
	private View mEmptyView;
	public SearchAdapter adapter = null;
	/**
	 * One-based page index, sent with a page size of 10.
	 */
	private int page = 1;
	private int pageSize = 10;
	private String auctionTypeId;
	/**
	 * Row 0 is the seeded "-1" entry and fetched categories follow it, so popup position i always
	 * maps to row i.
	 */
	private MyData popData = new MyData();

	private LayoutInflater layoutInflater;
	private TextView leftText, rightText, middleText;
	private ImageView leftImage;

	private PopupWindow popupWindow;
	public EditText middleEdit = null;

	private InputMethodManager iMM;
	/**
	 * True means the next tap on the right button opens the search field; false means it submits
	 * the typed name.
	 */
	public boolean flagSearch = true;
	private View titleBottomLine;
	private String keyword = null;
	private int height = 0;
	/**
	 * True while the left button acts as the category button; false while the search field is open
	 * and it acts as a back button.
	 */
	private boolean leftState = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id "-1" is what onItemClick treats as the all-items choice.
		popData.add(new MyRow() {
			private static final long serialVersionUID = 1L;
			{
				put("id", "-1");
				put("auctionTypeName", "所有拍品");
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_auction, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new SearchAdapter(mActivity, R.layout.item_search, new MyData());
		layoutInflater = LayoutInflater.from(mActivity);
		iMM = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initViewTitle();

		instantiateViews();
		// The reply replaces the grid contents because flag is FLAG_INIT, and later pulls repeat
		// the all-items query because queryMode is SEARCH_ALL.
		String params = "?page=" + page + "&pageSize=" + pageSize;
		new MyAsyncTask(mActivity, "findAuctionAll").execute(params);
		flag = FLAG_INIT;
		queryMode = SEARCH_ALL;
	}

	private void initViewTitle() {
		middleEdit = (EditText) rootView.findViewById(R.id.title_middle_edit);

		titleBottomLine = rootView
				.findViewById(R.id.title_bottom_line);
		leftImage = (ImageView) rootView
				.findViewById(R.id.title_left_image);
		middleText = (TextView) rootView
				.findViewById(R.id.title_middle_text);
		rightText = (TextView) rootView
				.findViewById(R.id.title_right_text);
		final TextView leftText = (TextView) rootView
				.findViewById(R.id.title_left_text);
		leftImage.setVisibility(View.GONE);
		leftText.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.VISIBLE);

		rightText.setText("搜索");
		rightText.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				getResources().getDrawable(
						R.drawable.icon_search), null);
		rightText.setTextSize(16);
		rightText.setTextColor(Color.parseColor("#999999"));
		rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The first tap swaps the title for the edit field, slides it in, opens the
				// keyboard and turns the left button into a back arrow; later taps clear the grid
				// and search the trimmed text from page 1.
				if (flagSearch) {
					toggleMiddleView(true);
					rightText.setText("");
					middleEdit.requestFocus(View.FOCUS_UP);
					iMM.showSoftInput(middleEdit, 0); // 显示软键盘
					doAnimation(middleEdit, -100);
					leftText.setText("");
					leftText.setTextSize(16);
					leftText.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.icon_back),
							null, null, null);
					leftState = false;
					flagSearch = false;

				} else {
					adapter.clearData();
					page = 1; // 新的搜索从第一页起，上拉才接着翻
					searchAuctionByName(middleEdit.getText().toString().trim(), 1);
					iMM.hideSoftInputFromWindow(middleEdit.getWindowToken(), 0); // 隐藏软键盘

				}

			}
		});

		leftText.setText("分类");
		leftText.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.icon_category_press),
				null, null, null);
		leftText.setTextSize(16);
		leftText.setTextColor(Color.parseColor("#999999"));
		leftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			
				// When the search field is open, this tap restores the category label, "搜索" and
				// the title text instead of opening the popup.
				if (!leftState) {
					leftText.setText("分类");
					leftText.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.icon_category_press), null,
							null, null);
					leftText.setTextSize(16);
					leftText.setTextColor(Color.parseColor("#999999"));
					rightText.setText("搜索");
					middleEdit.setVisibility(View.GONE);
					middleText.setVisibility(View.VISIBLE);
					flagSearch = true;
					leftState = true;
				} else {
					showPopWindow(titleBottomLine, height);
					doAnimation(middleText, -100);
				}

			}
		});

		middleText.setText("拍品");
	}

	/**
	 * True shows the edit field in place of the title text; false does the reverse.
	 */
	public void toggleMiddleView(boolean isSecondItem) {
		if (!isSecondItem) {
			middleEdit.setVisibility(View.GONE);
			middleText.setVisibility(View.VISIBLE);

		} else {
			middleEdit.setVisibility(View.VISIBLE);
			middleText.setVisibility(View.GONE);

		}

	}

	/**
	 * Slides the view in from translateX pixels (for example -100, so 100 px to the left) to its
	 * laid-out spot over 600 ms, overshooting slightly; on end it clears the animation and lays
	 * the view out again at its current bounds.
	 */
	private void doAnimation(final View view, float translateX) {
		TranslateAnimation animation = new TranslateAnimation(translateX, 0, 0,
				0);
		animation.setInterpolator(new OvershootInterpolator());
		animation.setDuration(600);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				int left = view.getLeft();
				int top = view.getTop();

				int width = view.getWidth();
				int height = view.getHeight();
				view.clearAnimation();

				view.layout(left, top, left + width, top + height);
			}
		});
		view.startAnimation(animation);
	}

	private void instantiateViews() {
		mPullToRefreshGridView = (PullToRefreshGridView) rootView
				.findViewById(R.id.auction_list);
		mGridView = mPullToRefreshGridView.getRefreshableView();
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(0);
		mGridView.setHorizontalSpacing(0);
		mGridView.setGravity(Gravity.CENTER_HORIZONTAL);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mGridView
				.getLayoutParams();
		// Leaves a 5 dp gap on each side of the grid.
		params.leftMargin = Utils.dpToPx(mActivity, 5);
		params.rightMargin = Utils.dpToPx(mActivity, 5);

		mEmptyView = rootView.findViewById(R.id.auction_no_data);
		
		// The grid and the empty view are each given at least the full screen height.
		int screenHeight = Utils.getScreenHeight(mActivity);
		mPullToRefreshGridView.setMinimumHeight(screenHeight);
		mEmptyView.setMinimumHeight(screenHeight);
		mPullToRefreshGridView.setOnRefreshListener(this);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);

		// The reply is appended to popData; the popup reads popData only when it is first built,
		// so categories arriving later are not shown in it.
		new MyAsyncTask(mActivity, "findAuctionType", false).execute();
	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		// Runs for every reply, including the category list, so any pending refresh indicator is
		// always stopped.
		mPullToRefreshGridView.onRefreshComplete();
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			mPullToRefreshGridView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			if ("findAuctionAll".equals(action)) {
				// A first load or a pull-down replaces the grid contents, and a pull-up appends a
				// page to it; the same rule is used for the type and name queries below.
				if (flag == FLAG_PULL_DOWN || flag == FLAG_INIT) {
					adapter.setData(result.data);
				} else if (flag == FLAG_PULL_UP) {
					adapter.addData(result.data);// 加载更多的所有拍品数据
				}
			} else if ("findAuctionType".equals(action)) {
				popData.addAll(result.data);
			} else if ("findAuctionByType".equals(action)) {
				if (flag == FLAG_PULL_DOWN || flag == FLAG_INIT) { // 根据拍品类型刷新加载数据
					adapter.setData(result.data);
				} else if (flag == FLAG_PULL_UP) {
					adapter.addData(result.data);// 根据拍品类型加载更多的数据
				}
			} else if ("findAuctionByName".equals(action)) {
				if (flag == FLAG_PULL_DOWN || flag == FLAG_INIT) { // 根据拍品名字查询，刷新加载数据
					adapter.setData(result.data);
				} else if (flag == FLAG_PULL_UP) {
					adapter.addData(result.data);// 根据拍品名字加载更多的数据
				}
			}
		} else {
			// A failed pull-up moves page back, so after page 3 fails the value returns to 2 and
			// the next pull asks for page 3 again.
			if (flag == FLAG_PULL_UP) {
				--page;
				Utils.shortToast(mActivity, "已加载全部数据");
			} else if (flag == FLAG_PULL_DOWN || flag == FLAG_INIT) {
				// The empty view replaces the grid only when a first load or refresh fails with no
				// data at all.
				if (result.data == null) {
					mEmptyView.setVisibility(View.VISIBLE);
					mPullToRefreshGridView.setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * The first call builds and shows the popup; later calls show it if hidden and dismiss it if
	 * showing, telling MainActivity which left image to use.
	 */
	public void showPopWindow(View view, int height) {
		flagSearch = true;

		if (popupWindow == null) {
			initPopupWindow(view, height);

			((MainActivity) mActivity).switchLeftImage(true);

		} else {
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(view);

				((MainActivity) mActivity).switchLeftImage(true);
			} else {
				popupWindow.dismiss();
				((MainActivity) mActivity).switchLeftImage(false);
			}
		}

	}

	// 根据拍品名字搜索
	public void searchAuctionByName(String name, int page) {
		// A null or empty name sends no request and leaves keyword and queryMode unchanged.
		if (!TextUtils.isEmpty(name)) {
			keyword = name;
			queryMode = SEARCH_NAME;
			// The name is URL-encoded here, so & = + % in it reach the server as typed.
			String params = "?auctionName=" + Uri.encode(name) + "&page=" + page
					+ "&pageSize=" + pageSize;
			new MyAsyncTask(mActivity, "findAuctionByName").execute(params);// 根据拍品名字查询
		}
	}

	// 显示拍品分类弹窗
	private void initPopupWindow(View anchor, int height) {
		View popupView = layoutInflater.inflate(
				R.layout.popupwindow_category, null);
		ListView categoryListView = (ListView) popupView
				.findViewById(R.id.category_list);
		List<String> list = new ArrayList<String>();
		// Labels are taken in popData order, which keeps list positions aligned with popData rows.
		for (int i = 0; i < popData.size(); ++i) {
			list.add(popData.get(i).getString("auctionTypeName"));
		}
		WindowAdapter adapter = new WindowAdapter(mActivity, list);
		categoryListView.setAdapter(adapter);
		categoryListView.setOnItemClickListener(this);
		int width = mActivity.getResources().getDisplayMetrics().widthPixels;
		// The popup is 300 px wide and wraps its content in height; being focusable, it takes
		// touches while it is open.
		popupWindow = new PopupWindow(popupView, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(this);
		popupWindow.showAsDropDown(anchor, 0, 0);

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long itemId) {
		// Only taps in the category popup list are handled; taps on grid cells do nothing.
		if (adapterView instanceof ListView) {
			popupWindow.dismiss();
			auctionTypeId = popData.get(position).getString("id");
			adapter.clearData();
			// A new category starts from page 1 on an empty grid.
			page = 1;
			if ("-1".equals(auctionTypeId)) {
				queryMode = SEARCH_ALL;
				String params = "?page=" + page + "&pageSize=" + pageSize;
				new MyAsyncTask(mActivity, "findAuctionAll", false).execute(params);// 点击分类后加载所有数据
			} else {
				queryMode = SEARCH_TYPE;
				String params = "?auctionTypeId=" + auctionTypeId + "&page="
						+ page + "&pageSize=" + pageSize;
				new MyAsyncTask(mActivity, "findAuctionByType", false).execute(params);
				flag = FLAG_INIT;
			}
		} else if (adapterView instanceof GridView) {
		}
	}

	public final class WindowAdapter extends BaseAdapter {
		private List<String> mList = null;
		private LayoutInflater mInflater = null;
		/**
		 * Icons are matched to rows by position; rows past the sixth show no icon.
		 */
		private List<Integer> mCategoryIconList = new ArrayList<Integer>();

		public WindowAdapter(Context context, List<String> list) {
			mList = list;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mCategoryIconList.add(R.drawable.icon_category_all);
			mCategoryIconList.add(R.drawable.icon_category_ys);
			mCategoryIconList.add(R.drawable.icon_category_mq);
			mCategoryIconList.add(R.drawable.icon_category_tc);
			mCategoryIconList.add(R.drawable.icon_category_sh);
			mCategoryIconList.add(R.drawable.icon_category_yp);
		}

		@Override
		public int getCount() {
			return (mList == null) ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_single_text, null);
			}

			TextView textView = (TextView) convertView
					.findViewById(R.id.auction_category_name);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.auction_category_icon);
			textView.setText(mList.get(position));
			// Rows past the sixth get resource id 0, which clears any icon left in a recycled row.
			imageView.setImageResource(position < mCategoryIconList.size() ? mCategoryIconList.get(position) : 0);

			return convertView;
		}
	}

	@Override
	public void onDismiss() {
		// Restores the category image on the left title image whenever the popup closes.
		leftImage.setImageResource(R.drawable.icon_category_press);
	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Restarts the current query from page 1; SEARCH_NAME, and the initial mode 0, fall
		// through to the stored keyword.
		page = 1;
		flag = FLAG_PULL_DOWN;
		if (queryMode == SEARCH_ALL) {
			String params = "?page=" + page + "&pageSize=" + pageSize;
			new MyAsyncTask(mActivity, "findAuctionAll", false).execute(params);
		} else if (queryMode == SEARCH_TYPE) {
			String params = "?auctionTypeId=" + auctionTypeId + "&page=" + page
					+ "&pageSize=" + pageSize;
			new MyAsyncTask(mActivity, "findAuctionByType", false).execute(params);
		} else {
			searchAuctionByName(keyword, page);
		}
	}

	// 上拉加载
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Advances to the next page before repeating the current query; with queryMode still 0 no
		// request is sent.
		++page;
		flag = FLAG_PULL_UP;
		if (queryMode == SEARCH_ALL) {
			String params = "?page=" + page + "&pageSize=" + pageSize;
			new MyAsyncTask(mActivity, "findAuctionAll", false).execute(params);
		} else if (queryMode == SEARCH_TYPE) {
			String params = "?auctionTypeId=" + auctionTypeId + "&page=" + page + "&pageSize=" + pageSize;
			new MyAsyncTask(mActivity, "findAuctionByType", false).execute(params);
		} else if (queryMode == SEARCH_NAME) {
			searchAuctionByName(keyword, page);
		}
	}
}
