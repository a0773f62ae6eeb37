/*
 * Shows a screen with a banner carousel, four shortcut buttons and a paged news list inside a
 * pull-to-refresh scroll view. onActivityCreated finds the views, requests the carousel entries
 * once and wires the buttons; onResume reloads the list, and pull-down or pull-up requests replace
 * or extend it. Every reply arrives in onPostExecute, which branches on the action string and on
 * refreshMode. Each request path sets refreshMode just before it sends, so the reply knows whether
 * to replace or append rows. The page field is shared by the pull-up path, the resume reload and
 * the rollback after a failed or empty page.
 */
package com.eldetix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.eldetix.R;
import com.eldetix.adapter.NewsAdapter;
import com.eldetix.adapter.ViewPagerAdapter;
import com.eldetix.dating.SessionDetail;
import com.eldetix.faxian.NewsInfoActivity;
import com.eldetix.faxian.ShopListActivity;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;
import com.eldetix.view.NoneScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 爆呈
 */
public class BaoChengFragment extends BaseFragment {

	private static final String TAG = BaoChengFragment.class.getSimpleName();

	/**
	 * Set in onCreateView and searched by initViewTitle and instantiateViews, so it stays null
	 * until the view is inflated.
	 */
	private View rootView = null;

	/** 图文详情listview控件 */
	private NoneScrollListView listView = null;
	/** 图文详情适配器 */
	private NewsAdapter adapter = null;
	/** 图文详情页数，初始化为第一页 */
	private int page = 1;
	/** 图文详情每页显示条数 */
	private int pageSize = 10;
	/** 图文详情刷新标识 1-下拉，3-上拉 */
	private byte refreshMode = 1;

	private static boolean flag = false;
	/** 前排 ViewPager轮播图控件 */
	private ViewPager new_top_vp = null;
	/** 保存ViewPager控件view对象 */
	private List<View> listViews = null;
	/** 编辑ViewPager控件适配器 */
	private ViewPagerAdapter adapterVp = null;
	/** 滑动图小圆点布局 */
	private LinearLayout mLinearLayout = null;
	/** 滑动图个数 */
	private int count = 0;
	/** 请求链接数据 */
	private MyData data = new MyData();
	/**
	 * Its refresh indicator is stopped at the start of onPostExecute, for every reply.
	 */
	private PullToRefreshScrollView mPullRefreshScrollView;
	/** 滑动图连接数组初始化 */
	private String[] imgUrls;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout_ attributes on the layout's root are not
		// resolved against container.
		rootView = inflater.inflate(R.layout.fragment_jianghu, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both setup methods need rootView and mActivity. BaseFragment sets mActivity inside
		// super.onActivityCreated, so they run only after that call.
		initViewTitle();
		// 实例化页面控件
		instantiateViews();
		// 第一次请求服务端数据,获取新闻滑动页数据
		String param = "?&belong=" + "0";
		// The reply is handled by the findAllByBelong branch of onPostExecute, which builds the
		// carousel pages and their indicator dots.
		new MyAsyncTask(getActivity(), "findAllByBelong").execute(param);

		/**
		 * 初始化点击事件 setOnClickedListener(id)：为view的id设置OnClickedListener，点击事件走
		 * onViewClick(View v)
		 */
		setOnClickedListener(R.id.bc_zbyq);
		setOnClickedListener(R.id.bc_wwmq);
		setOnClickedListener(R.id.bc_gybs);
		setOnClickedListener(R.id.bc_tcqq);

	}

	/**
	 * 更新请求服务器数据
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 请求连接数据
		refreshMode = 1;
		// Asks for page * pageSize rows starting at page 1. For example, after two pull-ups page
		// is 3, so the request is ?page=1&pageSize=30&channel=0, and refreshMode 1 makes
		// onPostExecute replace the list with those 30 rows. page itself is left unchanged.
		String params = "?page=1&pageSize=" + page * pageSize + "&channel="
				+ 0;
		// Fires on every resume and reloads, in place of the list, every page shown so far. It
		// passes false to MyAsyncTask, unlike the carousel request.
		new MyAsyncTask(getActivity(), "pageInformationInfo", false).execute(params);
	}

	private void initViewTitle() {
		ImageView leftImage = (ImageView) rootView
				.findViewById(R.id.title_left_image);
		TextView middleText = (TextView) rootView
				.findViewById(R.id.title_middle_text);
		leftImage.setVisibility(View.GONE);
		middleText.setText(getResources().getString(R.string.faxian));

	}

	/**
	 * 初始化控件View
	 */
	private void instantiateViews() {

		// 初始化滑动页控件
		new_top_vp = (ViewPager) getActivity().findViewById(R.id.new_top_vp);
		// 初始化小圆点指示条
		mLinearLayout = (LinearLayout) getActivity().findViewById(
				R.id.linearlayout_indicator);

		// 主页上下拉刷新
		mPullRefreshScrollView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.news_pull_refresh_scrollview);
		// 获取屏幕高度，设置为最小高度
		int screenHeight = Utils.getScreenHeight(mActivity);
		// One screen height as a minimum keeps the pull area full height even while the list holds
		// only a few rows.
		mPullRefreshScrollView.setMinimumHeight(screenHeight);

		// 图文详情list初始化
		adapter = new NewsAdapter(mActivity, R.layout.item_news, new MyData());
		// The adapter starts with empty data; rows arrive later through setData or addData in
		// onPostExecute.
		listView = (NoneScrollListView) rootView.findViewById(R.id.news_list);
		listView.setAdapter(adapter);


		// 首页list刷新控件监听事件
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		// Mode BOTH enables both callbacks below: pulling down restarts at page 1 and replaces the
		// list, and pulling up fetches the next page and appends it.
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						refreshMode = 1;
						// Resetting page also shrinks later onResume reloads back to a single page
						// of pageSize rows.
						page = 1;
						String params = "?page=1&pageSize="+ pageSize + "&channel=" + 0;
						new MyAsyncTask(getActivity(), "pageInformationInfo",
								false).execute(params);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The page number is advanced before the request. If the reply is empty or
						// the request fails, onPostExecute steps it back so the same page is tried
						// again next time.
						refreshMode = 3;
						page++;
						// For example, from page 2 this becomes ?page=3&pageSize=10&channel=0.
						String params = "?page=" + page + "&pageSize=" + pageSize
								+ "&channel=" + 0;
						new MyAsyncTask(getActivity(), "pageInformationInfo",
								false).execute(params);
					}
				});
		// 初始化前排滑动图区域高度
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		// heightPixels is the display height in pixels, and the banner below gets a quarter of it,
		// so a 1920 px display gives a 480 px banner.
		int windowsHeight = metric.heightPixels;
		// 设置控件高度
		RelativeLayout bannerLayout = (RelativeLayout) rootView
				.findViewById(R.id.rel_layout);
		// The cast requires the banner's parent to be a LinearLayout, because getLayoutParams
		// returns the params type of the parent.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerLayout
				.getLayoutParams();
		params.height = windowsHeight / 4; // 此时布局参数的高度为这个
		bannerLayout.setLayoutParams(params); // 使设置好的布局参数应用到控件
	}

	/**
	 * 进行http网络请求返回的结果，在这里进行处理
	 * 
	 * @param action
	 * @param result
	 */
	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		// 首页上下拉刷新取消进度条
		mPullRefreshScrollView.onRefreshComplete();
		String code = result.resultCode;
		// Non-success codes leave the list and the carousel as they are; a failed pull-up steps the
		// page back.
		if (code.equals(Result.CODE_SUCCESS)) {
			if (action.equals("pageInformationInfo")) {
				// Mode 1 covers both the onResume reload and pull-down, and both ask for rows from
				// page 1, so the adapter's data is replaced outright.
				if (refreshMode == 1) {
					// 获取新闻列表数据并设置到listview控件中
					adapter.setData(result.data);
				} else if (refreshMode == 3) {
					// 判断是否还有更多数据
					if ("[]".equals(result.data.toString())) {
						// Only a reply whose data prints as [] counts as the end of the list. page
						// then returns to the last page that had rows, for example 4 back to 3.
						page--;
						Utils.shortToast(mActivity, getResources().getString(R.string.tip_no_more));
						mPullRefreshScrollView.onRefreshComplete();
					} else {
						// Appends the new page after the rows already shown.
						adapter.addData(result.data);
					}
				}
			} else if (action.equals("findAllByBelong")) {
				// 先获取服务器返回数据，存储到成员变量中
				data = result.data;

				// 动态变换ViewPager工具
				listViews = new ArrayList<View>();

				// 获取滑动图对应连接地址
				imgUrls = new String[data.size()];
				// imgUrls[i] stays aligned with data index i. When topType is "0", infoImg is used
				// as is; any other value appends 640_330 to infoSpecImg.
				for (int i = 0; i < data.size(); i++) {
					if (data.get(i).get("topType").equals("0")) {
						imgUrls[i] = data.get(i).getString(
								"infoImg");
					} else {
						imgUrls[i] = data.get(i).getString(
								"infoSpecImg")+"640_330";
					}
				}

				// 根据最新新闻滑动图map编辑动态变换滑动图数据
				count = imgUrls.length;
				for (int i = 0; i < imgUrls.length; i++) {
					// position is copied into a final local so each click listener keeps its own
					// index.
					final int position=i;
					ImageView iv = new ImageView(getActivity());
					LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT);
					iv.setLayoutParams(mParams);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					Utils.setNetImage(getActivity(), imgUrls[i], iv);
					listViews.add(iv);
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Uses the same topType test as the URL loop: "0" opens
							// NewsInfoActivity with infoId, and any other value opens
							// SessionDetail with infoSpecId. The data field is read when the click
							// happens.
							if (data.get(position).get("topType").equals("0")) {
								String inforid = data.get(position).getString(
										"infoId");
								Intent intent = new Intent(getActivity(),
										NewsInfoActivity.class);
								intent.putExtra("informationId", inforid);
								getActivity().startActivity(intent);
							} else {
								String specid = data.get(position).getString(
										"infoSpecId");
								Intent intent = new Intent(getActivity(),
										SessionDetail.class);
								intent.putExtra("spId", specid);
								startActivity(intent);
							}
						}
					});
				}

				// 编辑ViewPager适配器
				adapterVp = new ViewPagerAdapter(listViews);
				// A new adapter is built from listViews on each findAllByBelong reply and replaces
				// any earlier one.
				new_top_vp.setAdapter(adapterVp);

				// 初始化小圆点
				for (int i = 0; i < listViews.size(); i++) {
					// Creates one dot per page. Dot 0 starts selected to match the pager's initial
					// page 0.
					ImageView imageView = new ImageView(getActivity());
					if (i == 0) {
						imageView.setImageResource(R.drawable.tag_indicator_selected);
					} else {
						imageView.setImageResource(R.drawable.tag_indicator_normal);
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// setMargins takes pixels, so each dot gets 5 px on its left and right.
					params.setMargins(5, 0, 5, 0);
					imageView.setLayoutParams(params);
					mLinearLayout.addView(imageView);
				}

				// 添加监听事件
				new_top_vp
						.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							public void onPageScrollStateChanged(int state) {
							}
							public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
							}
							public void onPageSelected(int position) {
								// Repaints every dot, so only the child whose index equals the
								// selected page shows as selected. This relies on child i of
								// mLinearLayout matching page i.
								for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
									ImageView view = (ImageView) mLinearLayout
											.getChildAt(i);
									if (i == position) {
										view.setImageResource(R.drawable.tag_indicator_selected);
									} else {
										view.setImageResource(R.drawable.tag_indicator_normal);
									}
								}
							}
						});

			}
		} else if (refreshMode == 3 && action.equals("pageInformationInfo")) {
			page--;
		}
	}

	@Override
	protected void onViewClick(View v) {

		// One intent serves all four buttons. Each case only sets addressId, from "1" to "4",
		// before starting ShopListActivity; any other id starts nothing.
		Intent intent = new Intent(mActivity,ShopListActivity.class);

		int id = v.getId();
		switch (id) {

		case R.id.bc_zbyq:

			intent.putExtra("addressId", "1");
			mActivity.startActivity(intent);
			break;

		case R.id.bc_wwmq:

			intent.putExtra("addressId", "2");
			mActivity.startActivity(intent);
			break;

		case R.id.bc_gybs:

			intent.putExtra("addressId", "3");
			mActivity.startActivity(intent);
			break;
		case R.id.bc_tcqq:

			intent.putExtra("addressId", "4");
			mActivity.startActivity(intent);
			break;

		default:
			break;
		}

	}
}
