/*
 * Shows the logged-in user's sell-side orders in a pull-to-refresh list with four status tabs and
 * count badges. Every load sends the same findOrderInfoByUserAndType query, built from the shared
 * fields page, pageSize, type and state. The answer arrives in onPostExecute, which reads flag to
 * decide whether to replace the list or append to it. Tab changes and pull-down reset page to 1,
 * and pull-up advances it; onPostExecute steps page back when a pull-up brings nothing. Tapping a
 * row opens the order's details, and the row's button opens waybill entry for orders awaiting
 * shipment.
 */
package com.eldetix.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eldetix.R;
import com.eldetix.adapter.OrderAdapter;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.fragment.BaseFragment;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.MyData;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

/**
 * 我的卖出：与 OrderBuyFragment 相同的布局、标签和角标，查询 type=1（卖家）的订单。
 * orderState 为 "卖家文字;买家文字"，卖家取 ";" 前面的部分（OrderAdapter 的 sType "1"）。
 */
public class OrderSellFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private View rootView = null;
    private OrderAdapter orderAdapter;

    private PullToRefreshListView mPullRefreshListView;
    /**
     * Page number of the latest request. Pull-up increments it before asking, so it always names
     * the page being fetched.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Status filter sent as state. It starts as "5", and changeTab replaces it with one of "1" to
     * "4".
     */
    private String state = "5";
    /** 1 = 切换标签，2 = 下拉或返回刷新，3 = 上拉加载 */
    private byte flag = 1;
    private TextView unread_num1, unread_num2, unread_num3, unread_num4;
    private RadioButton rb_all, rb_0, rb_1, rb_2;
    private String userPid = null;
    private String type = "1";

    /**
     * Button listener handed to the adapter. position is used as the data index, and only rows
     * whose seller part of orderState is "待发货" react, opening WLActivity with that order's number.
     */
    private OrderAdapter.MyClickListener mListener = new OrderAdapter.MyClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            // 待发货的订单：卖家录入运单
            if ("待发货".equals(sellerState(orderAdapter.getData().get(position).getString("orderState")))) {
                Intent intent = new Intent(getActivity(), WLActivity.class);
                intent.putExtra("state", "待发货");
                intent.putExtra("orderNumber", orderAdapter.getData().get(position).getString("orderNumber"));
                startActivity(intent);
            }
        }
    };

    /** 卖家看到的状态文字 */
    private static String sellerState(String orderState) {
        // Keeps the text before the first ";", so "A;B" gives "A" and a string without ";" comes
        // back whole. orderState must not be null.
        String[] s = orderState.split(";");
        return s[0];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_bs, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // userPid is read once here and reused by every later request.
        userPid = UserInfoVo.getInstance(getActivity()).userPid;
        // Views are looked up through getActivity().findViewById, so this must run after the
        // fragment's layout is attached to the activity, which holds by onActivityCreated.
        initializeViews();
        // First load uses the default state "5" and page 1. onResume, which follows, sends its own
        // request for page 1 as well.
        String params = "?userPid=" + userPid + "&page=" + page + "&pageSize=" + pageSize + "&type=" + type + "&state=" + state;
        new MyAsyncTask(getActivity(), "findOrderInfoByUserAndType").execute(params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to this screen reloads page 1 with the current tab's state. flag 2 makes the
        // result replace the list rather than append to it.
        flag = 2;
        page = 1;
        String params = "?userPid=" + userPid + "&page=" + page + "&pageSize=" + pageSize + "&type=" + type + "&state=" + state;
        new MyAsyncTask(getActivity(), "findOrderInfoByUserAndType", false).execute(params);
    }

    private void initializeViews() {

        // The adapter starts empty. onPostExecute fills it, and mListener receives its row button
        // clicks.
        orderAdapter = new OrderAdapter(getActivity(), R.layout.item_order, new MyData(), mListener);

        mPullRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setMinimumHeight(Utils.getScreenHeight(getActivity()));
        mPullRefreshListView.setOnItemClickListener(this);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which fetches the next page.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                flag = 2;
                page = 1;
                String params = "?userPid=" + userPid + "&page=" + page + "&pageSize=" + pageSize + "&type=" + type + "&state=" + state;
                new MyAsyncTask(getActivity(), "findOrderInfoByUserAndType", false).execute(params);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                flag = 3;
                // page advances before the request. If the request fails or the page comes back
                // empty, onPostExecute steps it back.
                page += 1;
                String params = "?userPid=" + userPid + "&page=" + page + "&pageSize=" + pageSize + "&type=" + type + "&state=" + state;
                new MyAsyncTask(getActivity(), "findOrderInfoByUserAndType", false).execute(params);
            }
        });

        unread_num1 = (TextView) getActivity().findViewById(R.id.unread_num1);
        unread_num2 = (TextView) getActivity().findViewById(R.id.unread_num2);
        unread_num3 = (TextView) getActivity().findViewById(R.id.unread_num3);
        unread_num4 = (TextView) getActivity().findViewById(R.id.unread_num4);

        rb_all = (RadioButton) getActivity().findViewById(R.id.rb_all);
        rb_0 = (RadioButton) getActivity().findViewById(R.id.rb_0);
        rb_1 = (RadioButton) getActivity().findViewById(R.id.rb_1);
        rb_2 = (RadioButton) getActivity().findViewById(R.id.rb_2);

        // 标签与买家相同：全部 4、待付款 1、待发货 2、待收货 3
        rb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    changeTab("4", "2");
                    rb_0.setChecked(false);
                    rb_1.setChecked(false);
                    rb_2.setChecked(false);
                }
            }
        });
        rb_0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    changeTab("2", "1");
                    rb_all.setChecked(false);
                    rb_1.setChecked(false);
                    rb_2.setChecked(false);
                }
            }
        });
        rb_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    changeTab("1", "2");
                    rb_all.setChecked(false);
                    rb_0.setChecked(false);
                    rb_2.setChecked(false);
                }
            }
        });
        rb_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    changeTab("3", "1");
                    rb_all.setChecked(false);
                    rb_0.setChecked(false);
                    rb_1.setChecked(false);
                }
            }
        });
    }

    /** 切换标签：按状态 s 从第一页重新查询，sType 决定列表显示哪一半状态文字 */
    private void changeTab(String s, String sType) {
        // flag 1 makes onPostExecute replace the list. page resets because the new filter starts
        // from its first page.
        flag = 1;
        page = 1;
        state = s;
        // sType is set on the adapter before the request, so the reloaded rows render with the new
        // value.
        orderAdapter.setsType(sType);
        String par = "?userPid=" + userPid + "&page=" + page + "&pageSize=" + pageSize + "&type=" + type + "&state=" + state;
        new MyAsyncTask(getActivity(), "findOrderInfoByUserAndType").execute(par);
    }

    /** 角标：数量为 "0" 时隐藏 */
    private void setCount(TextView tv, Object count) {
        // Only the exact string "0" hides the badge; any other value is shown as its
        // String.valueOf text.
        if ("0".equals(count)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.valueOf(count));
        }
    }

    @Override
    public void onPostExecute(String action, Result result) {
        super.onPostExecute(action, result);
        if (Result.CODE_SUCCESS.equals(result.resultCode)) {
            if ("findOrderInfoByUserAndType".equals(action)) {
                // 与买家相同的对应：state1→unread_num2，state2→unread_num3，state3→unread_num4，state4→unread_num1
                setCount(unread_num2, result.data1.get("state1"));
                setCount(unread_num3, result.data1.get("state2"));
                setCount(unread_num4, result.data1.get("state3"));
                setCount(unread_num1, result.data1.get("state4"));
                mPullRefreshListView.setAdapter(orderAdapter);
                // flag tells which request this answer belongs to: 3 appends the page, while 1 and
                // 2 replace the list.
                if (flag == 3) {
                    // An empty pull-up page steps page back, so the next pull-up asks for the same
                    // page again. For example, an empty page 3 sets page to 2, and the next
                    // pull-up requests 3. The spinner is stopped here because of the early return.
                    if ("[]".equals(result.data.toString())) {
                        page--;
                        Utils.shortToast(getActivity(), getResources().getString(R.string.tip_no_more));
                        mPullRefreshListView.onRefreshComplete();
                        return;
                    } else {
                        orderAdapter.addData(result.data);
                    }
                } else {
                    orderAdapter.setData(result.data);
                }
            }
        } else if (Result.CODE_FAILURE.equals(result.resultCode)) {
            Utils.shortToast(getActivity(), "访问服务器失败");
        }
        // 上拉没取到这一页：页码退回，下次上拉再取这一页
        if (flag == 3 && !Result.CODE_SUCCESS.equals(result.resultCode)) {
            page--;
        }

        // Stops the pull-to-refresh indicator for every outcome that reaches this point.
        mPullRefreshListView.onRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表有一个头部，position 比数据下标大 1
        Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
        // The list's header shifts positions by one, so position 1 reads data index 0.
        intent.putExtra("orderNumber", orderAdapter.getData().get(position - 1).getString("orderNumber"));
        intent.putExtra("orderState", orderAdapter.getData().get(position - 1).getString("orderState"));
        // Passes "1" as stype, the same value the class uses for the seller side.
        intent.putExtra("stype", "1");
        intent.putExtra("id", orderAdapter.getData().get(position - 1).getString("id"));
        startActivity(intent);
    }

}
