/*
 * Shows a lobby screen with a banner pager on top and a paged list of special performances below,
 * all inside a pull-to-refresh scroll view. After the views are looked up, requestData sends a
 * list request and a banner request, and onPostExecute routes each reply by its action name, using
 * mFlag to decide whether list rows replace or extend the current ones. A popup of four radio
 * buttons sets the status filter and reloads page 1, while pull-down reloads and pull-up fetches
 * the next page with the same filter. A touch handler can slide the title bar away or back with an
 * animation, guarded by mIsAnimating.
 */
package com.eldetix.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.eldetix.LoginActivity;
import com.eldetix.MainActivity;
import com.eldetix.R;
import com.eldetix.adapter.LobbyAdapter;
import com.eldetix.dating.SessionDetail;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.faxian.NewsInfoActivity;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.setting.HelperActivity;
import com.eldetix.util.MyRow;
import com.eldetix.util.MyData;
import com.eldetix.util.Log;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;
import com.eldetix.view.AdsViewPager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

/**
 * 大厅
 */
public class LobbyFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2,
        PopupWindow.OnDismissListener, ViewPager.OnPageChangeListener, View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Container that the LobbyAdapter fills with list rows; it is cleared before a first page or a
     * pull-down result is shown.
     */
    private LinearLayout mWrapper;
    private TextView mLeftText, mEmptyView;
    private AdsViewPager mViewPager;
    private View mBottomLine, mLobbyTitle;
    private LinearLayout mIndicatorWrapper;
    private LobbyAdapter mAdapter;
    private PopupWindow mPopupWindow;
    /**
     * Which kind of list request is in flight, one of the FLAG_ constants below; onPostExecute
     * reads it to choose between replacing and appending rows, so each request path sets it before
     * executing.
     */
    private byte mFlag = 0;
    /**
     * Number of the last list page requested, starting at 1, with 6 rows asked for per page.
     */
    private int mPage = 1, mPageSize = 6;
    private PullToRefreshScrollView mPullableView;
    private RadioButton mPopTextAll, mPopTextShowing, mPopTextWill, mPopTextOver;
    /**
     * True for the unfiltered list; when false, the spStatus query parameter carries mStatus.
     */
    private boolean mSearchAll = true;
    private boolean mAutoScroll = true, mCouldBeExecuted = true;
    private boolean mShown = true;
    private final static byte FLAG_INIT_VIEW = 0;
    private final static byte FLAG_PULL_DOWN = 1;
    private final static byte FLAG_PULL_UPON = 2;
    /**
     * Status filter sent as spStatus: the popup buttons set it to 1, 0 or 2, and it is read only
     * while mSearchAll is false.
     */
    private int mStatus;
    private View mRootView;
    private RelativeLayout mViewPagerWrapper;
    private float mY;

    /**
     * Previous pointer position for the title-hiding gesture; both at 0 means no point has been
     * recorded yet.
     */
    private float lastX = 0, lastY = 0;
    /**
     * Direction chosen by the last move that started an animation; ScrollAnimator reads these when
     * the animation ends.
     */
    private boolean isDown = false;
    private boolean isUp = false;
    private final static int GESTURE_RECOGNIZE_MINIMUM_HEIGHT = 300;
    /**
     * True while the title bar is translated off screen.
     */
    private boolean mIsTitleHide = false;
    /**
     * Set when a title animation starts and cleared when it ends; move events are ignored in
     * between.
     */
    private boolean mIsAnimating;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params on the root of fragment_lobby are not
        // resolved against the container.
        mRootView = inflater.inflate(R.layout.fragment_lobby, null);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views must be looked up first, because the adapter below takes mWrapper and the replies
        // to requestData touch mPullableView and the pager.
        initPageView();

        mAdapter = new LobbyAdapter(mActivity, mWrapper);
        requestData();
    }

    /**
     * Resets to the first page and sends two requests: the list with the current filter, and the
     * banner items. The list query is, for example, "?page=1&pageSize=6", or
     * "?spStatus=1&page=1&pageSize=6" when the filter is on. It overwrites mFlag with
     * FLAG_INIT_VIEW, which the reply handler treats exactly like FLAG_PULL_DOWN.
     */
    private void requestData() {
        mFlag = FLAG_INIT_VIEW;
        mPage = 1;
        //请求专场列表
        String param1;
        if (mSearchAll) {
            param1 = "?page=" + mPage + "&pageSize=" + mPageSize;
        } else {
            param1 = "?spStatus=" + mStatus + "&page=" + mPage + "&pageSize=" + mPageSize;
        }
        new MyAsyncTask(mActivity, "findSpecialPerformanceAll", false).execute(param1);

        //请求顶部banner图片
        String param2 = "?belong=5&page=1&pageSize=6";
        new MyAsyncTask(mActivity, "findAllByBelong", false).execute(param2);
    }

    /**
     * Handles replies to both requests by action name. onRefreshComplete runs first for every
     * reply, success or not, so the pull-to-refresh indicator stops whichever reply arrives.
     */
    @Override
    public void onPostExecute(String action, Result result) {
        super.onPostExecute(action, result);
        mPullableView.onRefreshComplete();
        if (Result.CODE_SUCCESS.equals(result.resultCode)) {
            if ("findSpecialPerformanceAll".equals(action)) {
                switch (mFlag) {
                    case FLAG_INIT_VIEW:
                    case FLAG_PULL_DOWN:
                        // A first page or a reload replaces all rows, so the old rows are removed
                        // before the new data is set or the empty view is shown.
                        mWrapper.removeAllViews();
                        // An empty result is detected by the data's string form being exactly
                        // "[]".
                        if (!"[]".equals(result.data.toString())) {
                            mEmptyView.setVisibility(View.GONE);
                            mAdapter.setData(result.data);
                        } else {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // When appending, an empty page means the end of the list: a toast is shown
                    // and mPage is stepped back, so the next pull-up asks for the same page again.
                    case FLAG_PULL_UPON:
                        if (!"[]".equals(result.data.toString())) {
                            mAdapter.addData(result.data);
                        } else {
                            Utils.shortToast(mActivity, mActivity.getString(R.string.tip_no_more));
                            mPage--;
                        }
                        break;
                }
            } else if ("findAllByBelong".equals(action)) {
                final MyData data = result.data;
                final LayoutInflater inflater = LayoutInflater.from(mActivity);
                // Each banner row becomes one inflated page, built inside the list's instance
                // initializer. The indicator dots are rebuilt with the same count, so dot i
                // matches page i.
                mViewPager.setAdapter(
                        new InformationAdapter(
                                new ArrayList<View>() {
                                    {
                                        boolean type;
                                        String uri;
                                        int length = 0;
                                        for (final MyRow row : data) {
                                            View view = inflater.inflate(R.layout.view_page, null);
                                            ImageView image = (ImageView) view.findViewById(R.id.id_lobby_page_image);
                                            TextView tipMark = (TextView) view.findViewById(R.id.id_lobby_tip_mark);
                                            TextView tipText = (TextView) view.findViewById(R.id.id_lobby_tip_text);

                                            // topType 0 marks an information item, which uses
                                            // infoImg and infoName and hides the tip mark. Any
                                            // other value marks a special performance, which uses
                                            // spName, shows the tip mark and appends "640_270" to
                                            // infoSpecImg to form the image address.
                                            type = row.getInt("topType") == 0;
                                            if (type) {
                                                uri = row.getString("infoImg");
                                                tipMark.setVisibility(View.GONE);
                                                tipText.setText(row.getString("infoName"));
                                                Utils.setNetImage(mActivity, uri, image);
                                            } else {
                                                uri = row.getString("infoSpecImg");
                                                tipMark.setVisibility(View.VISIBLE);
                                                tipText.setText(row.getString("spName"));
                                                Utils.setNetImage(mActivity, uri + "640_270", image);
                                            }
                                            // Copied into a final local because the click listener
                                            // is created inside the loop and must keep this row's
                                            // value, not the shared type variable that the next
                                            // iteration overwrites.
                                            final boolean isInformation = type;
                                            image.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if (isInformation) {
                                                        Intent intent;
                                                        // infoTypeId 0 opens the web address from
                                                        // infohttpPaht in HelperActivity, with the item name
                                                        // as title; any other value opens NewsInfoActivity
                                                        // by infoId.
                                                        if (row.getInt("infoTypeId") == 0) {
                                                            intent = new Intent(mActivity, HelperActivity.class);

                                                            String url = row.getString("infohttpPaht");
                                                            intent.putExtra("from", url);
                                                            intent.putExtra("title", row.getString("infoName"));
                                                        } else {
                                                            intent = new Intent(mActivity, NewsInfoActivity.class);
                                                            intent.putExtra("informationId", row.getString("infoId"));
                                                        }
                                                        startActivity(intent);
                                                    } else {
                                                        // Special performance details need a logged-in user;
                                                        // otherwise the login screen opens instead, without
                                                        // the spId.
                                                        if (!UserInfoVo.getInstance(mActivity).isLogged) {
                                                            startActivity(new Intent(mActivity, LoginActivity.class));
                                                        } else {
                                                            Intent intent = new Intent(mActivity, SessionDetail.class);
                                                            intent.putExtra("spId", row.getString("infoSpecId"));
                                                            startActivity(intent);
                                                        }
                                                    }
                                                }
                                            });
                                            add(view);
                                            length++;
                                        }
                                        initPageIndicator(length);
                                    }
                                }
                        )
                );
                // The page listener moves the selected dot, and auto scroll starts once the
                // adapter has its pages.
                mViewPager.setOnPageChangeListener(this);
                mViewPager.startAutoScroll();
            }
        } else {
            // Only a failed banner request hides the banner area; a failed list request leaves the
            // current list on screen, and a failed pull-up steps the page counter back.
            if (Result.CODE_FAILURE.equals(result.resultCode) && "findAllByBelong".equals(action)) {
                mViewPagerWrapper.setVisibility(View.GONE);
            } else if ("findSpecialPerformanceAll".equals(action) && mFlag == FLAG_PULL_UPON) {
                mPage--;
            }
        }
    }

    /**
     * Toggles the filter popup under the given view: the first call builds and shows it, and later
     * calls show it if hidden or dismiss it if showing.
     */
    public void showPopWindow(View view) {
        if (mPopupWindow == null) {
            initPopupWindow(view);
        } else {
            if (!mPopupWindow.isShowing()) {
                mPopupWindow.showAsDropDown(view);
            } else {
                mPopupWindow.dismiss();
            }
        }
    }

    private void dismissPopWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Creates one dot per banner page, the first marked selected to match the pager's starting
     * page. Old dots are removed first, so a repeated banner reply does not add duplicates.
     * Margins are 5 pixels on each side.
     */
    private void initPageIndicator(int length) {
        mIndicatorWrapper.removeAllViews();
        for (int i = 0; i < length; i++) {
            ImageView imageView = new ImageView(mActivity);
            if (i == 0) {
                imageView.setImageResource(R.drawable.tag_indicator_selected);
            } else {
                imageView.setImageResource(R.drawable.tag_indicator_normal);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 0, 5, 0);
            imageView.setLayoutParams(params);
            mIndicatorWrapper.addView(imageView);
        }
    }

    /**
     * Builds the popup once, half the screen width wide, shows it under the anchor and wires the
     * four filter buttons to onCheckedChanged.
     */
    @SuppressWarnings("deprecation")
    private void initPopupWindow(View anchor) {
        View popupView = LayoutInflater.from(mActivity).inflate(R.layout.pop_lobby, null);
        int mScreenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        this.mPopupWindow = new PopupWindow(popupView, mScreenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with focusability so that the popup can be closed
        // by touching outside it; any dismissal calls onDismiss.
        this.mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        this.mPopupWindow.setFocusable(true);
        this.mPopupWindow.setOnDismissListener(this);
        this.mPopupWindow.showAsDropDown(anchor, 0, 0);

        mPopTextAll = (RadioButton) popupView.findViewById(R.id.id_pop_show_all);
        mPopTextShowing = (RadioButton) popupView.findViewById(R.id.id_pop_is_showing);
        mPopTextWill = (RadioButton) popupView.findViewById(R.id.id_pop_to_show);
        mPopTextOver = (RadioButton) popupView.findViewById(R.id.id_pop_finished);

        // All is checked before the listeners are attached, so this initial check sends no
        // request.
        mPopTextAll.setChecked(true);

        mPopTextAll.setOnCheckedChangeListener(this);
        mPopTextShowing.setOnCheckedChangeListener(this);
        mPopTextWill.setOnCheckedChangeListener(this);
        mPopTextOver.setOnCheckedChangeListener(this);
    }

    /**
     * Looks up and styles the title bar, list container, pull-to-refresh view, empty view and
     * banner pager; it must run after onCreateView has set mRootView.
     */
    private void initPageView() {
        ((ImageView) mRootView.findViewById(R.id.title_left_image)).setVisibility(View.GONE);
        mLeftText = (TextView) mRootView.findViewById(R.id.title_left_text);
        mLeftText.setVisibility(View.VISIBLE);
        mLeftText.setTextSize(16);
        mLeftText.setTextColor(mActivity.getResources().getColor(R.color.gray_99));
        mLeftText.setText("全部");
        Utils.setTextDrawable(mActivity, mLeftText, R.drawable.icon_category_press, "left");

        ((TextView) mRootView.findViewById(R.id.title_middle_text)).setText(R.string.dating);

        TextView rightText = (TextView) mRootView.findViewById(R.id.title_right_text);
        rightText.setVisibility(View.VISIBLE);
        rightText.setTextSize(16);
        rightText.setTextColor(mActivity.getResources().getColor(R.color.gray_99));
        rightText.setText("提醒");
        Utils.setTextDrawable(mActivity, rightText, R.drawable.ic_lobby_reminder, "right");

        mLeftText.setOnClickListener(this);
        rightText.setOnClickListener(this);

        mBottomLine = mRootView.findViewById(R.id.title_bottom_line);
        mLobbyTitle = mRootView.findViewById(R.id.id_lobby_title);

        mWrapper = (LinearLayout) mRootView.findViewById(R.id.id_lobby_wrapper);
        mViewPagerWrapper = (RelativeLayout) mRootView.findViewById(R.id.id_lobby_head_wrapper);

        mPullableView = (PullToRefreshScrollView) mRootView.findViewById(R.id.id_lobby_pullable);
        // BOTH enables pull-down reload and pull-up paging, which arrive through the two
        // OnRefreshListener2 callbacks.
        mPullableView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullableView.setOnRefreshListener(this);
        int screenHeight = Utils.getScreenHeight(mActivity);
        // The pull view is made at least one screen tall, and the empty view below at least half a
        // screen.
        mPullableView.setMinimumHeight(screenHeight);

        mEmptyView = (TextView) mRootView.findViewById(R.id.empty);
        mEmptyView.setMinHeight(Utils.getScreenHeight(mActivity) / 2);

        mViewPager = (AdsViewPager) mRootView.findViewById(R.id.id_lobby_viewpager);
        mIndicatorWrapper = (LinearLayout) mRootView.findViewById(R.id.id_lobby_indicator);
    }

    /**
     * Replaces the scroll view's layout params with fresh RelativeLayout params that fill the
     * parent and sit margin pixels below its top, so any other params from the layout file are
     * dropped. ScrollAnimator calls it with the title height after the title slides back in.
     */
    public void setTopMargin(int margin) {
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParam.setMargins(0, margin, 0, 0);
        mPullableView.setLayoutParams(layoutParam);
        mPullableView.invalidate();
    }

    /**
     * Decides from successive move events whether to hide or show the title bar. It returns false
     * in every case, so it never consumes the event, and it ignores input while an animation runs.
     */
    private boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mIsAnimating) {
            int action = ev.getAction();
            float x, y;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    x = ev.getX();
                    y = ev.getY();
                    boolean isSlidingUpward, isHorizontal = false;
                    // The first move only records a point, since there is nothing to compare it
                    // with; a real point at exactly (0, 0) is handled the same way.
                    if (lastX == 0 && lastY == 0) {
                        lastX = x;
                        lastY = y;
                    } else {
                        float dy = Math.abs(y - lastY);
                        float dx = Math.abs(x - lastX);
                        if (y > lastY)
                            isSlidingUpward = true;
                        else
                            isSlidingUpward = false;
                        lastX = x;
                        lastY = y;

                        // A move counts only if x changed by less than 8 pixels and y by more than
                        // 8. For example, going from (100, 500) to (103, 480) gives dx 3, dy 20
                        // and a falling y, so with the title shown isUp is set and the title
                        // slides from 0 to minus its height. With a rising y and the title hidden,
                        // it slides back to 0.
                        isHorizontal = dx < 8;
                        isUp = isHorizontal && dy > 8 && !mIsTitleHide && !isSlidingUpward;
                        isDown = isHorizontal && dy > 8 && mIsTitleHide && isSlidingUpward;
                        if (isUp) {
                            animator(0, -mLobbyTitle.getHeight());
                        } else if (isDown) {
                            animator(-mLobbyTitle.getHeight(), 0);
                        } else {
                            // Neither direction matched, so no animation starts and the hidden
                            // state and the animating flag stay as they were.
                            break;
                        }

                        // The hidden state flips when the animation starts, not when it ends;
                        // mIsAnimating blocks further moves until ScrollAnimator clears it.
                        mIsTitleHide = !mIsTitleHide;
                        mIsAnimating = true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Animates the title's translationY through the given values, for example 0 then minus its
     * height, over 300 ms with easing at both ends. ScrollAnimator completes the state change when
     * the animation ends.
     */
    private void animator(float... f) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mLobbyTitle, "translationY", f);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300);
        animator.start();
        animator.addListener(new ScrollAnimator());
    }

    /**
     * The reminder text asks the host to check login with the key "attention", which needs the
     * host activity to be a MainActivity. The left text toggles the filter popup and swaps its
     * icon to a back arrow, and onDismiss swaps the icon back.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_right_text:
                ((MainActivity) mActivity).checkLogin("attention");
                break;
            case R.id.title_left_text:
                showPopWindow(mBottomLine);
                Utils.setTextDrawable(mActivity, mLeftText, R.drawable.icon_back, "left");
                break;
        }
    }

    /**
     * Pull-down reloads page 1 with the current filter and also refreshes the banner.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        mFlag = FLAG_PULL_DOWN;
        requestData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page counter advances before the request; the result handler rolls it back if that
        // page comes back empty or the request fails.
        mFlag = FLAG_PULL_UPON;
        mPage++;
        // With the filter off and mPage going from 1 to 2, the query is "?page=2&pageSize=6"; with
        // status 0 it is "?spStatus=0&page=2&pageSize=6".
        String params;
        if (mSearchAll) {
            params = "?page=" + mPage + "&pageSize=" + mPageSize;
        } else {
            params = "?spStatus=" + mStatus + "&page=" + mPage + "&pageSize=" + mPageSize;
        }

        new MyAsyncTask(mActivity, "findSpecialPerformanceAll", false).execute(params);
    }

    /**
     * Restores the category icon whenever the popup closes, however it was closed.
     */
    @Override
    public void onDismiss() {
        Utils.setTextDrawable(mActivity, mLeftText, R.drawable.icon_category_press, "left");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Marks the dot at the new position and clears the rest; this relies on the indicator holding
     * one dot per page, as initPageIndicator builds it.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mIndicatorWrapper.getChildCount(); i++) {
            ImageView view = (ImageView) mIndicatorWrapper.getChildAt(i);
            if (i == position) {
                view.setImageResource(R.drawable.tag_indicator_selected);
            } else {
                view.setImageResource(R.drawable.tag_indicator_normal);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Reports every touch as consumed, so a view that uses this listener does not run its own
     * touch handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Called for buttons being both checked and unchecked, but only the checked one acts. Each
     * choice resets to page 1 with FLAG_INIT_VIEW, so the reply replaces the rows. It also stores
     * the filter for later pull-down and pull-up requests, shows the filter's label in the title
     * and closes the popup. Unlike requestData, it does not reload the banner.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            switch (compoundButton.getId()) {
                case R.id.id_pop_show_all:
                    mFlag = FLAG_INIT_VIEW;
                    mPage = 1;
                    mSearchAll = true;
                    mLeftText.setText("全部");
                    String param2 = "?page=" + mPage + "&pageSize=" + mPageSize;
                    new MyAsyncTask(mActivity, "findSpecialPerformanceAll").execute(param2);
                    dismissPopWindow();
                    break;
                case R.id.id_pop_is_showing:
                    mFlag = FLAG_INIT_VIEW;
                    mStatus = 1;
                    mPage = 1;
                    mSearchAll = false;
                    mLeftText.setText("开拍");
                    String param1 = "?spStatus=" + mStatus + "&page=" + mPage + "&pageSize=" + mPageSize;
                    new MyAsyncTask(mActivity, "findSpecialPerformanceAll").execute(param1);
                    dismissPopWindow();
                    break;
                case R.id.id_pop_to_show:
                    mFlag = FLAG_INIT_VIEW;
                    mStatus = 0;
                    mPage = 1;
                    mSearchAll = false;
                    mLeftText.setText("预展");
                    String param3 = "?spStatus=" + mStatus + "&page=" + mPage + "&pageSize=" + mPageSize;
                    new MyAsyncTask(mActivity, "findSpecialPerformanceAll").execute(param3);
                    dismissPopWindow();
                    break;
                case R.id.id_pop_finished:
                    mFlag = FLAG_INIT_VIEW;
                    mStatus = 2;
                    mPage = 1;
                    mSearchAll = false;
                    mLeftText.setText("结束");
                    String param4 = "?spStatus=" + mStatus + "&page=" + mPage + "&pageSize=" + mPageSize;
                    new MyAsyncTask(mActivity, "findSpecialPerformanceAll").execute(param4);
                    dismissPopWindow();
                    break;
            }
        }
    }

    /**
     * Completes a title slide. It reads isDown and isUp, which still hold the values from the move
     * that started the animation, because dispatchTouchEvent ignores moves until mIsAnimating is
     * cleared here.
     */
    private class ScrollAnimator implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // After sliding back in, the scroll view gets a top margin equal to the title height.
            if (isDown) {
                setTopMargin(mLobbyTitle.getHeight());
            } else if (isUp) {
                mLobbyTitle.setBackgroundColor(android.R.color.transparent);
                Log.e("onAnimationEnd");
            }
            // Clearing this lets dispatchTouchEvent handle gestures again.
            mIsAnimating = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    /**
     * Pager adapter over a fixed list of prebuilt banner pages. Views are added and removed by
     * position rather than created, and each page view is its own key object.
     */
    private class InformationAdapter extends PagerAdapter {
        private ArrayList<View> mList;

        public InformationAdapter(ArrayList<View> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(mList.get(position));
            return mList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(mList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every item has changed, so a data-set change
            // rebuilds all pages.
            return POSITION_NONE;
        }
    }
}
