/*
 * Shows the user's orders in a pull-to-refresh list with four tab radio buttons, each of which
 * sets a state code and reloads from page 1. Every list request is "findOrderInfoByUserAndType"
 * with userPid, page, pageSize, type and state in its query. onPostExecute reads the shared flag
 * and page fields to decide whether a reply replaces the adapter's rows, appends to them or rolls
 * page back. Each list reply also carries four counts that show or hide the badge TextViews. A row
 * button on an order whose buyer state is "待收货" sends "updOrderState", and its success reloads the
 * shown tab. initializeViews must run before the first request, as onPostExecute uses the list,
 * adapter and badges it sets up.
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
import com.eldetix.util.Log;
import com.eldetix.util.MyData;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

public class OrderBuyFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View rootView = null;
    /**
     * Attached to the list only when a list reply succeeds; its rows are what onItemClick and
     * mListener index into.
     */
    private OrderAdapter orderAdapter;

    private PullToRefreshListView mPullRefreshListView;
    /**
     * One-based page number sent in every list query; tab switches, pull-down, onResume and a
     * confirmed receipt set it to 1, and only pull-up advances it.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Built once in onActivityCreated; every later request writes its own query inline from the
     * current fields.
     */
    private String param;
    /**
     * Sent as state with every list query and tested by onItemClick; it is "5" until a tab is
     * checked, after which the tabs set "4", "2", "1" or "3".
     */
    private String state = "5";
    /**
     * Tells onPostExecute how to use the next list reply: 1 = tab change (replace data), 2 =
     * pull-down, resume or the reload after confirming receipt (replace data), 3 = pull-up
     * (append, or undo the page step when empty or failed). It is set before each request is sent.
     */
    private byte flag = 1;
    /**
     * Badges filled from each list reply: unread_num2, unread_num3 and unread_num4 take counts
     * state1, state2 and state3, and unread_num1 takes state4.
     */
    private TextView unread_num1, unread_num2, unread_num3, unread_num4;
    private RadioButton rb_all, rb_0, rb_1, rb_2;
    private String userPid = null;
    /**
     * Sent as type in every list query; each tab handler sets it to "0".
     */
    private String type = "0";

    /**
     * Row-button callback from OrderAdapter; its position is used directly as an index into the
     * adapter's data, unlike onItemClick, which subtracts one.
     */
    private OrderAdapter.MyClickListener mListener = new OrderAdapter.MyClickListener() {
        @Override
        public void myOnClick(int position, View v) {

            String pid = orderAdapter.getData().get(position).getString("id");
            String[] orderState = orderAdapter.getData().get(position).getString("orderState").split(";");
            if (orderState[orderState.length - 1].equals("待收货")) {
                Log.i("待收货");
                // Only orders whose buyer's state text (after the ";" of "seller;buyer", as
                // OrderAdapter shows it for sType "0", else the whole text) is "待收货" get a
                // request; any other row ignores the click. The request asks the server to move
                // the order to state 5, and its reply comes back through onPostExecute as action
                // "updOrderState".
                String param = "?orderPid=" + pid + "&State=" + 5;
                new MyAsyncTask(getActivity(), "updOrderState").execute(param);
            }

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflated with no parent; the views inside are looked up later through
        // getActivity().findViewById, which finds them only once this view sits in the activity's
        // hierarchy.
        rootView = inflater.inflate(R.layout.fragment_order_bs, null);
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // userPid is read once here and goes into every query this fragment sends.
        userPid = UserInfoVo.getInstance(getActivity()).userPid;
        initializeViews();
        // With userPid "u7" this gives "?userPid=u7&page=1&pageSize=10&type=0", and the request
        // below adds "&state=5".
        param = "?userPid=" + userPid + "&page=" + page + "&pageSize=" + pageSize + "&type=" + type;

        String params = param + "&state=" + state;
        // Both this reply and the one from onResume, which follows onActivityCreated, replace the
        // list, whether flag reads 1 or 2 when they arrive.
        new MyAsyncTask(getActivity(), "findOrderInfoByUserAndType").execute(params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume drops pages loaded by pull-up and reloads page 1 of the current tab, so the
        // list shows a fresh first page after coming back from OrderInfoActivity.
        flag = 2;
        page = 1;
        String params = "?userPid=" + userPid + "&page=" + page + "&pageSize=" + pageSize + "&type=" + type + "&state=" + state;
        new MyAsyncTask(getActivity(), "findOrderInfoByUserAndType", false).execute(params);
    }

    private void initializeViews() {

        // Rows arrive only through setData and addData in onPostExecute.
        orderAdapter = new OrderAdapter(getActivity(), R.layout.item_order, new MyData(), mListener);

        mPullRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.pull_refresh_list);

        mPullRefreshListView.setMinimumHeight(Utils.getScreenHeight(getActivity()));
        mPullRefreshListView.setOnItemClickListener(this);
        // BOTH makes the list call onPullDownToRefresh and onPullUpToRefresh below.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads the first page of the current tab; flag 2 makes the reply
                // replace the rows.
                flag = 2;
                page = 1;
                String params = "?userPid=" + userPid + "&page=" + page + "&pageSize=" + pageSize + "&type=" + type + "&state=" + state;
                android.util.Log.i("111", "type=" + type);
                new MyAsyncTask(getActivity(), "findOrderInfoByUserAndType", false).execute(params);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                flag = 3;
                // page is moved forward before the request goes out; onPostExecute steps it back
                // by one when the reply is empty or fails, so it stays on the last page that held
                // data.
                page += 1;
                String params = "?userPid=" + userPid + "&page=" + page + "&pageSize=" + pageSize + "&type=" + type + "&state=" + state;
                android.util.Log.i("111", "type=" + type);
                new MyAsyncTask(getActivity(), "findOrderInfoByUserAndType", false).execute(params);
            }


        });

        unread_num4 = (TextView) getActivity().findViewById(R.id.unread_num4);

        unread_num1 = (TextView) getActivity().findViewById(R.id.unread_num1);

        unread_num2 = (TextView) getActivity().findViewById(R.id.unread_num2);

        unread_num3 = (TextView) getActivity().findViewById(R.id.unread_num3);

        rb_all = (RadioButton) getActivity().findViewById(R.id.rb_all);
        rb_0 = (RadioButton) getActivity().findViewById(R.id.rb_0);
        rb_1 = (RadioButton) getActivity().findViewById(R.id.rb_1);
        rb_2 = (RadioButton) getActivity().findViewById(R.id.rb_2);

        // Each tab unchecks the other three by hand so only one stays checked; those calls fire
        // the other listeners with isChecked false, which the guard skips, so one tap sends one
        // request.
        rb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    flag = 1;
                    // A tab switch starts its list again at the first page.
                    page = 1;
                    // This tab asks for state "4", and setsType("2") sets the mode OrderAdapter
                    // uses to show state text; rb_1 uses "2" as well, while rb_0 and rb_2 use "0".
                    state = "4";
                    type = "0";
                    String par = "?userPid=" + userPid + "&page=" + page + "&pageSize=" + pageSize + "&type=" + type + "&state=" + state;
                    android.util.Log.i("111", "type=" + type);
                    orderAdapter.setsType("2");
                    new MyAsyncTask(getActivity(), "findOrderInfoByUserAndType").execute(par);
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
                    flag = 1;
                    page = 1;
                    // state "2" pairs with sType "0" on this tab.
                    state = "2";
                    type = "0";
                    orderAdapter.setsType("0");
                    String par = "?userPid=" + userPid + "&page=" + page + "&pageSize=" + pageSize + "&type=" + type + "&state=" + state;
                    android.util.Log.i("111", "type=" + type);
                    new MyAsyncTask(getActivity(), "findOrderInfoByUserAndType").execute(par);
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

                    flag = 1;
                    page = 1;
                    state = "1";
                    type = "0";
                    android.util.Log.i("111", "type=" + type);
                    String par = "?userPid=" + userPid + "&page=" + page + "&pageSize=" + pageSize + "&type=" + type + "&state=" + state;
                    orderAdapter.setsType("2");
                    new MyAsyncTask(getActivity(), "findOrderInfoByUserAndType").execute(par);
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
                    flag = 1;
                    page = 1;
                    // With state "3" on this tab, onItemClick also looks at type before opening a
                    // row.
                    state = "3";
                    type = "0";
                    orderAdapter.setsType("0");
                    String par = "?userPid=" + userPid + "&page=" + page + "&pageSize=" + pageSize + "&type=" + type + "&state=" + state;
                    android.util.Log.i("111", "type=" + type);
                    new MyAsyncTask(getActivity(), "findOrderInfoByUserAndType").execute(par);
                    rb_all.setChecked(false);
                    rb_0.setChecked(false);
                    rb_1.setChecked(false);
                }
            }
        });

    }

    @Override
    public void onPostExecute(String action, Result result) {
        // Replies for both actions come here; only a success code updates the screen, a failure
        // code shows a toast, and any other code does neither, but every path except an empty
        // pull-up falls through to onRefreshComplete at the end.
        super.onPostExecute(action, result);
        Log.i("state=" + state);
        if (Result.CODE_SUCCESS.equals(result.resultCode)) {
            if ("findOrderInfoByUserAndType".equals(action)) {
                android.util.Log.i("111", "" + result.data1.get("state1"));
                // Each count hides its badge when it equals "0" and otherwise shows it; a state1
                // of "3" shows "3" on unread_num2.
                if (result.data1.get("state1").equals("0")) {
                    unread_num2.setVisibility(View.GONE);
                } else {
                    unread_num2.setVisibility(View.VISIBLE);
                    unread_num2.setText(result.data1.get("state1").toString());
                }
                if (result.data1.get("state2").equals("0")) {
                    unread_num3.setVisibility(View.GONE);
                } else {
                    unread_num3.setVisibility(View.VISIBLE);
                    unread_num3.setText(result.data1.get("state2").toString());
                }
                if (result.data1.get("state3").equals("0")) {
                    unread_num4.setVisibility(View.GONE);
                } else {
                    unread_num4.setVisibility(View.VISIBLE);
                    unread_num4.setText(result.data1.get("state3").toString());
                }
                if (result.data1.get("state4").equals("0")) {
                    unread_num1.setVisibility(View.GONE);
                } else {
                    unread_num1.setVisibility(View.VISIBLE);
                    unread_num1.setText(result.data1.get("state4").toString());
                }
                // Setting the adapter on each list reply is what first connects it, since
                // initializeViews never does.
                mPullRefreshListView.setAdapter(orderAdapter);
                if (flag == 1) {
                    Log.i("请求" + result.data);
                    orderAdapter.setData(result.data);
                } else if (flag == 2) {
                    Log.i("下拉刷新" + result.data);
                    orderAdapter.setData(result.data);
                } else if (flag == 3) {
                    Log.i("上拉加载state=" + state + result.data);
                    // An empty page is recognised by its text form "[]"; the rows already shown
                    // stay, and page goes back to the last page that had rows.
                    if ("[]".equals(result.data.toString())) {
                        page--;
                        Utils.shortToast(getActivity(), getResources().getString(R.string.tip_no_more));
                        // Called here because the return below skips the call at the end; the
                        // page-- at the end needs a non-success code, so it never runs together
                        // with this one.
                        mPullRefreshListView.onRefreshComplete();
                        return;
                    } else {
                        // A non-empty page is added after the rows already shown.
                        orderAdapter.addData(result.data);
                    }
                }

            } else if ("updOrderState".equals(action)) {
                Utils.shortToast(getActivity(), "确认收货完成");
                // After confirming receipt the shown tab is reloaded from its first page, and the
                // reply replaces the list.
                flag = 2;
                page = 1;
                String params = "?userPid=" + userPid + "&page=" + page + "&pageSize=" + pageSize + "&type=" + type + "&state=" + state;
                new MyAsyncTask(getActivity(), "findOrderInfoByUserAndType", false).execute(params);
            }

        } else if (result.resultCode.equals(Result.CODE_FAILURE)) {
            // Only the page rollback below and onRefreshComplete follow a failure; the rows on
            // screen stay as they were.
            Utils.shortToast(getActivity(), "访问服务器失败");
        }
        // A pull-up whose page did not come back steps page back, so the next pull-up asks for it
        // again.
        if (flag == 3 && "findOrderInfoByUserAndType".equals(action) && !Result.CODE_SUCCESS.equals(result.resultCode)) {
            page--;
        }

        // Ends the pull indicator for every reply that reaches here, tab and receipt replies
        // included.
        mPullRefreshListView.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        // Only the title's back image is handled; it closes the host activity.
        switch (v.getId()) {
            case R.id.title_left_image:
                getActivity().finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        // A row opens OrderInfoActivity unless state is "3" and type is "1" at once.
        if (!(state.equals("3")) || !(type.equals("1"))) {
            Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
            // position counts the header row the pull-to-refresh list puts before the adapter's
            // rows, so position - 1 indexes the data; the first order arrives as position 1.
            String orderNumber = orderAdapter.getData().get(position - 1).getString("orderNumber");
            String orderState = orderAdapter.getData().get(position - 1).getString("orderState");
            String id = orderAdapter.getData().get(position - 1).getString("id");
            intent.putExtra("orderNumber", orderNumber);
            intent.putExtra("orderState", orderState);
            // stype "0" is passed with every detail opened from this fragment.
            intent.putExtra("stype", "0");
            intent.putExtra("id", id);
            startActivity(intent);
        } 

    }

}
