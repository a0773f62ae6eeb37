/*
 * Shows the current user's shop: a header with logo, background, name, introduction and four
 * counters, then a two-column grid of its auction items with pull-up paging. onResume reloads page
 * one each time the screen returns, and each pull-up requests the next page under the same action
 * name. onPostExecute reads page and flag to decide whether to replace or append rows, and to roll
 * page back when nothing new arrives. The header opens the shop info screen, and the title-bar
 * menu opens a popup that links to item lists and sorting.
 */
package com.eldetix.mine;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.adapter.ShopAuctionListAdapter;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;
import com.eldetix.view.NoneScrollGridView;

/**
 * 我的店铺
 * 
 */
public class MineShopActivity extends BaseBizActivity implements View.OnClickListener {
    private PullToRefreshScrollView mPullRefreshScrollView;
    private ScrollView scrollView;
    private ShopAuctionListAdapter adapter;
    private NoneScrollGridView auctionList;
    private ImageView img_bg, img_head;
    private TextView tv_name, tv_signature, tv_title1, tv_title2, tv_title3, tv_title4, tv_count;
    /**
     * Comes from the intent. It is sent as shopId in every request and passed on to the info and
     * sort screens.
     */
    private String shopPid;
    private String userId =null;
	
	/**
	 * page counts from 1, grows through pull-up loading and starts again at 1 when the grid is
	 * reloaded. flag selects how the next response is applied: 1 replaces the list and 3 appends
	 * to it.
	 */
	private int page = 1;
	private int pageSize = 10;
	private byte flag = 1;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_shop);
        shopPid = getIntent().getStringExtra("shopPid");
        userId = UserInfoVo.getInstance(this).userPid;
        initializeViews();
        initViewPullRefreshScroll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads from scratch, so flag is set to 1 and the response replaces the
        // grid with the first page; the next pull-up asks for page 2. This request sends no page
        // parameter.
        flag = 1;
        page = 1;
        String param = "?shopId=" + shopPid;
        new MyAsyncTask(this, "findShopInfoAndAuctionByshopId").execute(param);
    }

    /**
     * The adapter starts with an empty MyData. It is attached to the grid only when a response
     * arrives in onPostExecute.
     */
    private void initializeViews() {
        auctionList = (NoneScrollGridView) findViewById(R.id.auction_list);
        adapter = new ShopAuctionListAdapter(this, R.layout.item_shop_list, new MyData());
        tv_count = (TextView) findViewById(R.id.tv_count);

        ImageView left_image = (ImageView) findViewById(R.id.title_left_image);
        TextView middle_text = (TextView) findViewById(R.id.title_middle_text);
        ImageView right_image = (ImageView) findViewById(R.id.title_right_image);
        left_image.setImageResource(R.drawable.icon_back);
        right_image.setVisibility(View.VISIBLE);
        right_image.setImageResource(R.drawable.btn_menu);
        right_image.setOnClickListener(this);
        left_image.setOnClickListener(this);
        right_image.setOnClickListener(this);
        middle_text.setText("我的店铺");
        img_bg = (ImageView) findViewById(R.id.img_bg);
        img_head = (ImageView) findViewById(R.id.img_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_signature = (TextView) findViewById(R.id.tv_signature);
        tv_title1 = (TextView) findViewById(R.id.tv_title1);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_title3 = (TextView) findViewById(R.id.tv_title3);
        tv_title4 = (TextView) findViewById(R.id.tv_title4);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int windowsHeight = metric.heightPixels;

        RelativeLayout production_factory = (RelativeLayout)findViewById(R.id.rel_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)production_factory.getLayoutParams();
        // A screen 1920 pixels tall gives a 640-pixel header. The cast needs rel_layout's parent
        // to be a LinearLayout.
        params.height = windowsHeight/3;
        production_factory.setLayoutParams(params);
        production_factory.setOnClickListener(this);
    }
    
    private void initViewPullRefreshScroll(){
    	
   	    /**
   	     * 设置刷新方式
   	     */
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // Only pulling up at the bottom triggers onRefresh. There is no pull-down refresh;
        // reloading comes from onResume.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        scrollView = mPullRefreshScrollView.getRefreshableView();
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        	/**
        	 *  各个模块的上拉加载的交互处理
        	 */
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				flag =3;
                // page is advanced before the request. If the page comes back empty or does not
                // come back, the handler steps it back so the next pull asks for the same page again.
                page++;
                // With pageSize 10, the first pull after a resume asks for page 2, items 11 to 20.
                String params = "?page="+ page+ "&pageSize=" + pageSize + "&shopId=" + shopPid;
                new MyAsyncTask(MineShopActivity.this, "findShopInfoAndAuctionByshopId", false).execute(params);
				
			}
				
        });
    }

    @Override
    public void onPostExecute(final String action, Result result) {
        super.onPostExecute(action, result);
        // The success path only handles findShopInfoAndAuctionByshopId. A result code that is
        // neither success nor failure shows nothing.
        if (Result.CODE_SUCCESS.equals(result.resultCode)) {//平台接口处理成功
            if ("findShopInfoAndAuctionByshopId".equals(action)) {//通过店铺id查找店铺信息和拍品
            	//装0处理
            	if(result.data1.getString("specialCount").equals("null")){
            		tv_title1.setText("0");
            	}else {
            		tv_title1.setText(result.data1.getString("specialCount"));
				}
            	if(result.data1.getString("transactionCount").equals("null")){
            		tv_title2.setText("0");
            	}else {
            		tv_title2.setText(result.data1.getString("transactionCount"));
				}
            	if(result.data1.getString("activitiesCount").equals("null")){
            		tv_title3.setText("0");
            	}else {
            		tv_title3.setText(result.data1.getString("activitiesCount"));
				}
            	if(result.data1.getString("collectionCount").equals("null")){
            		tv_title4.setText("0");
            	}else {
            		tv_title4.setText(result.data1.getString("collectionCount"));
				}            
                Utils.setNetImage(this, "" + result.data1.get("shopLogo"), img_head);
                // With no shopImg the bundled bg_store picture is used instead of a network image.
                if (result.data1.get("shopImg") == null) {
                    img_bg.setImageResource(R.drawable.bg_store);
                } else {
                    Utils.setNetImage(this, "" + result.data1.get("shopImg"), img_bg);
                }
                tv_name.setText("" + result.data1.get("shopName"));
                tv_signature.setText("" + result.data1.get("shopIntroduction"));
                MyData data = result.data;
                // Re-binds the grid to the same adapter on every response.
                auctionList.setAdapter(adapter);
                /**
                 * 加载处理
                 */
				if (flag == 1) {
					adapter.setData(data);
					scrollView.smoothScrollTo(0, 0);
					// 数量为奇数时补一个空项，使网格两列对齐
					if (data.size() % 2 == 1) {
						MyData data1 = new MyData();
						data1.add(new MyRow() {
							{
								put("auctionName", "");
								put("id", "");
								put("img1", "");
								put("price", "");
								put("sequence", "");
							}
						});
						adapter.addData(data1);
					}
				} else if (flag == 3) {
					// An empty page is detected by the list printing as []. The page is stepped
					// back, a toast shows, the pull indicator is stopped, and return skips the
					// count update and the later step-back.
					if (!"[]".equals(result.data.toString())) {
						adapter.addData(data);
						// Each appended page is padded by its own size: a page of 3 rows adds one
						// blank entry after them.
						if (data.size() % 2 == 1) {
							MyData data1 = new MyData();
							data1.add(new MyRow() {
								{
									put("auctionName", "");
									put("id", "");
									put("img1", "");
									put("price", "");
									put("sequence", "");
								}
							});
							adapter.addData(data1);
						}
					} else {
						page--;
						Utils.shortToast(this, getResources().getString(
								R.string.tip_no_more));
						mPullRefreshScrollView.onRefreshComplete();
						return;
					}
				}
                // The total comes from resultKey, not from the grid size, so padding entries never
                // change it.
                tv_count.setText("共" + result.resultKey + "件商品");
            }
        } else if (result.resultCode.equals(Result.CODE_FAILURE)) {//平台接口处理失败
            Utils.shortToast(this, "访问服务器失败");
        }
        // 上拉没取到这一页：页码退回，下次上拉再取这一页
        if (flag == 3 && !Result.CODE_SUCCESS.equals(result.resultCode)) {
            page--;
        }
    	// Reached on every path except the early return, which calls it itself, so the pull
    	// indicator always stops.
    	mPullRefreshScrollView.onRefreshComplete();
    }

    /**
     * A new popup is built on each menu tap. The item listeners dismiss whichever popup is
     * current.
     */
    private PopupWindow popupWindow;
    private TextView tv_down, tv_up, tv_sort,tv_bady;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image://返回按钮
                finish();
                break;
            case R.id.rel_layout:
            	Intent intent = new Intent(this, MineShopInfoActivity.class);
    			intent.putExtra("shopPid", shopPid);
    			startActivity(intent);
            	break;
            case R.id.title_right_image://菜单按钮，弹框处理
                LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                View contentView = inflater.inflate(R.layout.pop_shop, null);
                // Fixed width of 150 pixels. Setting a background drawable plus focus lets the
                // popup take taps and close when touched outside.
                popupWindow = new PopupWindow(contentView, 150, LinearLayout.LayoutParams.WRAP_CONTENT);//宽高
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setFocusable(true);//设置此参数获得焦点，否则无法点击  
                popupWindow.showAsDropDown(v);//在按钮下方弹出
                tv_down = (TextView) contentView.findViewById(R.id.tv_down);
                tv_up = (TextView) contentView.findViewById(R.id.tv_up);
                tv_sort = (TextView) contentView.findViewById(R.id.tv_sort);
                tv_bady=(TextView) contentView.findViewById(R.id.tv_bady);
                // tv_down sends its own label under the key up, and tv_up sends its label under
                // the key down. tv_bady opens the same screen with no extra.
                tv_down.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        Intent intent = new Intent(MineShopActivity.this, MineAuctionActivity.class);
                        intent.putExtra("up", tv_down.getText().toString());
                        startActivity(intent);

                    }
                });
                tv_up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        Intent intent = new Intent(MineShopActivity.this, MineAuctionActivity.class);
                        intent.putExtra("down", tv_up.getText().toString());
                        startActivity(intent);

                    }
                });
                tv_sort.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {// 拍品排序
                        // The sort screen receives shopPid so it can load this shop's items.
                        Intent intent = new Intent(MineShopActivity.this, DragDropSort.class);
                        intent.putExtra("shopPid", shopPid);
                        startActivity(intent);
                        popupWindow.dismiss();
                    }
                });
                tv_bady.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MineShopActivity.this,
								MineAuctionActivity.class);
						startActivity(intent);
						popupWindow.dismiss();
					}
				});
                break;
            default:
                break;
        }
    }
}
