/*
 * Shows a paged list inside a pull-to-refresh scroll view, and swaps in an empty-state text when
 * the first load returns nothing. onActivityCreated sets the title, wires the pull callbacks and
 * requests page 1. Each pull sets flag and page before its request, and onPostExecute uses flag to
 * build, replace or extend the list. HallListAdatper is built around the list LinearLayout, and a
 * pull-down clears that layout's child views before handing over new data.
 */
package com.eldetix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.eldetix.R;
import com.eldetix.adapter.HallListAdatper;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.MyData;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

/**
 * 大厅首页
 */
public class HallFragment extends BaseFragment {

	private View rootView = null;

	private LinearLayout parent;

	private HallListAdatper adapter;

	private TextView mEmptyView;

	/** 页数，初始化为第一页 */
	private int page = 1;

	private int pageSize = 10; // 每页显示条数

	/**
	 * flag=1 页面初始化加载，flag=2 下拉刷新，flag=3 上拉加载。默认为1，在下拉刷新或上拉加载里修改变量，方便在后续的逻辑中判断。
	 */
	private byte flag = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_main, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// mActivity is set inside super.onActivityCreated, and instantiateViews needs it, so the
		// super call comes first.
		super.onActivityCreated(savedInstanceState);

		initViewTitle();

		// 实例化页面控件
		instantiateViews();

		// 第一次请求服务端数据
		String params = "?page=" + page + "&pageSize=" + pageSize;
		// flag is still 1 here, so this reply takes the first-load path in onPostExecute.
		new MyAsyncTask(getActivity(), "findSpecialPerformanceAll")
				.execute(params);
	}

	private void initViewTitle() {
		ImageView leftImage = (ImageView) rootView
				.findViewById(R.id.title_left_image);
		TextView middleText = (TextView) rootView
				.findViewById(R.id.title_middle_text);
		leftImage.setVisibility(View.GONE);
		middleText.setText(getResources().getString(R.string.dating));

	}

	private void initList(MyData data) {
		parent = (LinearLayout) rootView.findViewById(R.id.list);
		// Each call replaces adapter with a new one bound to the same list layout. It runs once
		// with empty data from instantiateViews, and again with the first page's rows.
		adapter = new HallListAdatper(mActivity, parent, data);
	}

	/**
	 * 初始化控件View
	 */
	private void instantiateViews() {

		// 下拉刷新
		mPullRefreshScrollView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.pull_refresh_scrollview);
		// 设置布局高度
		int screenHeight = Utils.getScreenHeight(mActivity);
		mPullRefreshScrollView.setMinimumHeight(screenHeight);
		// 空数据提示控件
		mEmptyView = (TextView) rootView
				.findViewById(R.id.performance_no_data);
		// Both views get one screen as minimum height, because onPostExecute shows one and hides
		// the other.
		mEmptyView.setMinimumHeight(screenHeight);
		// 上下拉监听事件
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// flag 2 tells onPostExecute to clear the layout and replace the adapter's
						// data.
						flag = 2;
						page = 1;
						String params = "?page=" + page + "&pageSize="
								+ pageSize;
						new MyAsyncTask(mActivity, "findSpecialPerformanceAll",
								false).execute(params);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The page number is advanced before the request and stepped back in
						// onPostExecute when the reply is empty or the request fails.
						flag = 3;
						// For example, from page 1 this requests ?page=2&pageSize=10.
						page = page + 1;
						String params = "?page=" + page + "&pageSize="
								+ pageSize;
						new MyAsyncTask(mActivity, "findSpecialPerformanceAll",
								false).execute(params);
					}
				});
		// 初始化list,主动调用空参的初始化
		initList(new MyData());
	}

	private PullToRefreshScrollView mPullRefreshScrollView;

	/**
	 * 进行http网络请求返回的结果，在这里进行处理
	 * 
	 * @param action
	 * @param result
	 */
	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);

		// Stops the refresh indicator for every reply, including the first load, which no pull
		// started.
		mPullRefreshScrollView.onRefreshComplete();
		String code = result.resultCode;
		if (code.equals(Result.CODE_SUCCESS)) {
			if (action.equals("findSpecialPerformanceAll")) {
				if (flag == 1) {
					// 获取列表数据并设置到listview控件中
					if (result.data == null || result.data.size() == 0) {
						mEmptyView.setVisibility(View.VISIBLE);
						mPullRefreshScrollView.setVisibility(View.GONE);
					} else {
						mEmptyView.setVisibility(View.GONE);
						mPullRefreshScrollView.setVisibility(View.VISIBLE);
						// The first page's rows go into a fresh adapter through initList rather
						// than through setData on the empty one.
						initList(result.data);
					}
				} else if (flag == 2) {
					if (parent != null) {
						// The rows already shown are removed before the new data reaches the
						// adapter.
						parent.removeAllViews();
					}
					adapter.setData(result.data);
				} else if (flag == 3) {
					// Here the end of the list is detected by size. page goes back one, for
					// example 5 to 4, and addData is still called with the empty data.
					if (result.data.size() == 0) {
						page--;
						Utils.shortToast(mActivity, "亲，没有更多啦！");
					}
					adapter.addData(result.data);
				}
			}
		} else if (flag == 3 && action.equals("findSpecialPerformanceAll")) {
			// 上拉失败：这一页没拿到，下次上拉还要这一页
			page--;
		}
	}
}
