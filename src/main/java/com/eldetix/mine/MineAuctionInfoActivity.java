/*
 * Shows one auction item, picked by the auctionId extra, and lets the current user share it and
 * mark or unmark it as a favourite. onCreate starts two MyAsyncTask requests: one asks whether the
 * user already collected the item, the other loads its details. Both answers come back through
 * onPostExecute, keyed by action name, which fills the image pager, the dot indicator, the text
 * and the seller block. The favourite checkbox sends register and delete requests from
 * onCheckedChanged, and checkedStatus stops the server-driven initial check from sending a
 * register request. Sharing and the seller link read fields that stay null until the detail answer
 * arrives.
 */
package com.eldetix.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.adapter.ViewPagerAdapter;
import com.eldetix.dating.ProfileDetail;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.paipin.AuctionImageActivity;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍品详情
 * 
 */
public class MineAuctionInfoActivity extends BaseBizActivity implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
    private ImageView back = null;
    private ImageView paipin_share = null;
    public CheckBox save = null;
    private ViewPager auction = null;
    private ImageView userImage = null;
    public ImageView contact = null;
    private Button aucting = null;
    private TextView name = null;
    private TextView title = null;
    private TextView maketPrice = null;
    public TextView contactUser = null;
    private TextView size = null;
    private TextView weight = null;
    private TextView color = null;
    private TextView introduce = null;
    private TextView num = null;
    /**
     * Taken from the intent extra and put into every query and share link. A missing extra leaves
     * it null, and string concatenation then puts the text null into each query.
     */
    private String auctionId = null;
    private List<View> listViews = null; // 轮播图片列表
    private ViewPagerAdapter adapter = null;
    private LinearLayout mLinearLayout = null;
    /**
     * The logged-in user's pid, read once in onCreate and used in the register and delete queries.
     */
    private String collectUserId = null;
    /**
     * The three share fields are set from the detail response. A share tap before that response
     * passes null title, text and image.
     */
    private String share_img;
    private String share_auctionName;
    private String share_auctionDesc;
    /**
     * Number of pager images from the latest detail response. Image click listeners read this
     * field at tap time, not a captured copy.
     */
    private int count;
    /**
     * Seller's userId from the detail response, handed to ProfileDetail. It is null until that
     * response arrives.
     */
    private String collect_shop_user_id;
    private TextView userName;

    private String userId =null;
	private String spId =null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_auction_info);
        collectUserId = UserInfoVo.getInstance(this).userPid;
        auctionId = getIntent().getStringExtra("auctionId");
        // 初始化界面控件
        initializeViews();
        // Its answer sets the checkbox state through the fandConllectInfo branch of onPostExecute.
        String args = "?collectUserPid=" + UserInfoVo.getInstance(this).userPid + "&collectId=" + auctionId;
        new MyAsyncTask(this, "fandConllectInfo", false).execute(args);
        // 获取拍品详细信息
        if (getIntent().getStringExtra("type") != null) {
            String params = "?auctionId=" + auctionId + "&conllectType=" + getIntent().getStringExtra("type");
            new MyAsyncTask(this, "findAuctionInfoById").execute(params);
        } else {
            String params = "?auctionId=" + auctionId;
            new MyAsyncTask(this, "findAuctionInfoById").execute(params);
        }
    }

    /**
     * Must run after setContentView, since every lookup depends on that layout. It routes back,
     * share and seller taps to onClick and checkbox changes to onCheckedChanged.
     */
    private void initializeViews() {

        back = (ImageView) findViewById(R.id.title_left_image);
        title = (TextView) findViewById(R.id.title_middle_text);
        paipin_share = (ImageView) findViewById(R.id.paipin_share);
        save = (CheckBox) findViewById(R.id.paipin_save);

        userImage = (ImageView) findViewById(R.id.dating_session_contractor_logo);
        auction = (ViewPager) findViewById(R.id.paipin_image);
        mLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_indicator);

        name = (TextView) findViewById(R.id.paipin_name);
        maketPrice = (TextView) findViewById(R.id.paipin_price);
        userName = (TextView) findViewById(R.id.dating_session_contractor_name);

        introduce = (TextView) findViewById(R.id.paipin_describe);
        LinearLayout userPreview = (LinearLayout) findViewById(R.id.user_info_preview);

        title.setText("宝贝详情");
        back.setImageResource(R.drawable.icon_back);
        back.setOnClickListener(this);
        paipin_share.setOnClickListener(this);
        save.setOnCheckedChangeListener(this);
        userPreview.setOnClickListener(this);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int windowsHeight = metric.heightPixels; 
        int windowsWidth = metric.widthPixels;
        RelativeLayout production_factory = (RelativeLayout)findViewById(R.id.rel_layout);
        // The cast needs rel_layout to sit inside a LinearLayout, or it throws ClassCastException.
        // A 1080-pixel-wide screen gives a 1080-pixel-tall image area.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)production_factory.getLayoutParams();
       
        // 图片区域高度与屏幕宽度相同（正方形）
        params.height = windowsWidth;
        production_factory.setLayoutParams(params);
    }

    @Override
    public void onPostExecute(String action, final Result result) {
        super.onPostExecute(action, result);
        // Read once; each branch compares it with CODE_SUCCESS, and an unknown action matches no
        // branch.
        String code = result.resultCode;
        if (action.equals("findAuctionInfoById")) {
            if (code.equals(Result.CODE_SUCCESS)) {
                listViews = new ArrayList<View>();
                // imgCount arrives as a string, so a non-numeric value throws
                // NumberFormatException. Each URL is the img1 value with "img" and the index
                // appended: a count of 3 gives img1+"img0", img1+"img1" and img1+"img2".
                final int img_count = Integer.parseInt(result.data1.getString("imgCount"));
                String[] imgUrls = new String[img_count];
                for (int i = 0; i < img_count; i++) {
                    imgUrls[i] = result.data1.getString("img1") + "img" + i;
                }
                // The share picture is the first image, built the same way even when imgCount is 0
                // and the pager stays empty.
                share_img = result.data1.getString("img1") + "img0";
                share_auctionName = result.data1.getString("auctionName");
                share_auctionDesc = result.data1.getString("auctionDesc");
                count = imgUrls.length;
                for (int i = 0; i < imgUrls.length; i++) {
                    // Copied into a final local so each image's listener opens the viewer at its
                    // own index.
                    final int position = i;
                    ImageView iv = new ImageView(this);
                    iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    Utils.setNetImage(this, imgUrls[i], iv);
                    listViews.add(iv);
                    iv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(MineAuctionInfoActivity.this, AuctionImageActivity.class);
                            // The full URL list is rebuilt from img1 and count at tap time, so the
                            // viewer gets every image plus the tapped index.
                            String str = result.data1.getString("img1");
                            String[] urls = new String[count];
                            for (int i = 0; i < count; i++) {
                                urls[i] = str + "img" + i;

                            }
                            intent.putExtra("image_urls", urls);
                            intent.putExtra("image_index", position);
                            startActivity(intent);
                        }
                    });
                    
                }
                adapter = new ViewPagerAdapter(listViews);
                auction.setAdapter(adapter);
                // One dot per image view, so a dot's child index equals the page index that
                // onPageSelected receives. Only the first dot starts selected.
                for (int i = 0; i < listViews.size(); i++) {
                    ImageView imageView = new ImageView(this);
                    if (i == 0) {
                        imageView.setImageResource(R.drawable.tag_indicator_selected);
                    } else {// 从第二张图片以后，为无选中状态
                        imageView.setImageResource(R.drawable.tag_indicator_normal);
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(5, 0, 5, 0);// setMargins(左,上,右,下);
                    imageView.setLayoutParams(params);
                    mLinearLayout.addView(imageView);
                }
                String add_auction = getString(R.string.add_auction);
                name.setText(result.data1.getString("auctionName"));
                maketPrice.setText(getString(R.string.paipin_market_price, result.data1.getString("price")));
                introduce.setText("[宝贝描述]" + result.data1.getString("auctionDesc"));
                // data2 carries the seller's head image and name. Concatenating with "" turns a
                // missing value into the text null.
                collect_shop_user_id = result.data1.getString("userId");
                Utils.setNetImage(this, "" + result.data2.get("headImg"),userImage);
                userName.setText(""+ result.data2.get("userName"));
                auction.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    public void onPageScrollStateChanged(int state) {}

                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                    /**
                     * 说明：页面切换后，更新指示点的选中状态
                     */
                    public void onPageSelected(int position) {
                        // Walks every dot and selects only the one whose index matches the new
                        // page, clearing the previous selection.
                        for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
                            ImageView view = (ImageView) mLinearLayout.getChildAt(i);
                            if (i == position) {// 说明这是选中项的View
                                view.setImageResource(R.drawable.tag_indicator_selected);
                            } else {
                                view.setImageResource(R.drawable.tag_indicator_normal);
                            }
                        }
                    }
                });
            }
        } else if (action.equals("addRemindInfo")) {
            if (code.equals(Result.CODE_SUCCESS)) {
                Toast.makeText(this, "添加成功！", Toast.LENGTH_SHORT).show();
            }
        } else if ("fandConllectInfo".equals(action)) {
            // Success means not yet collected, so the box is unchecked. Any other result counts as
            // already collected: checkedStatus is set true before setChecked(true), so the
            // onCheckedChanged call that setChecked fires skips the register request. Swapping
            // these two lines would send a register.
            if (Result.CODE_SUCCESS.equals(code)) {
                save.setChecked(false);
            } else {
                checkedStatus = true;
                save.setChecked(true);
            }
        } else if ("delCollect".equals(action)) {
            if (Result.CODE_SUCCESS.equals(code)) {
                // Clearing checkedStatus lets a later user check register again. setChecked(false)
                // on a box that is already unchecked fires no listener.
                checkedStatus = false;
                save.setChecked(false);
                Utils.shortToast(this, "取消收藏");
            }
        } else if ("registerCollectInfo".equals(action)) {
            // On success the box stays checked. A failure unchecks it, which itself runs the
            // unchecked branch of onCheckedChanged.
            if (Result.CODE_SUCCESS.equals(result.resultCode)) {
                save.setChecked(true);
                Utils.shortToast(this, "收藏成功");
            } else {
                save.setChecked(false);
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:// 返回
                finish();
                break;
            case R.id.user_info_preview:// 联系卖家
            	// collect_shop_user_id is null if this is tapped before the details load.
            	Intent intent10 = new Intent(MineAuctionInfoActivity.this, ProfileDetail.class);
				intent10.putExtra("userId", collect_shop_user_id);
				
				startActivity(intent10);
                break;
            case R.id.paipin_share:// 分享
                // ShareSDK is initialised on every tap before the dialog is built. Every link
                // field is the same share address with auctionId appended, and the text is the
                // description followed directly by that address with no separator.
                ShareSDK.initSDK(this);
                OnekeyShare oks = new OnekeyShare();

                oks.disableSSOWhenAuthorize();
                oks.setTitle(share_auctionName);
                oks.setText(share_auctionDesc
                    + "http://m.shop.example/share/findAuctionByAuctionId.do?auctionId="
                    + auctionId);
                oks.setImageUrl(share_img);
                oks
                    .setTitleUrl("http://m.shop.example/share/findAuctionByAuctionId.do?auctionId="
                        + auctionId);
                oks.setUrl("http://m.shop.example/share/findAuctionByAuctionId.do?auctionId="
                    + auctionId);
                oks.setSiteUrl("http://m.shop.example/share/findAuctionByAuctionId.do?auctionId="
                    + auctionId);
                oks.setSite("示例拍场");
                oks.show(this);
                break;
            case R.id.paipin_save:// 收藏
                String params = "?collectUserPid=" + collectUserId + "&collectId=" + auctionId + "&collectType=2";
                new MyAsyncTask(this, "registerCollectInfo").execute(params);
                break;
        }
    }

    /**
     * True while the box was checked from server state rather than by the user. It is set by
     * fandConllectInfo and cleared after a successful delete.
     */
    private boolean checkedStatus = false;

    /**
     * Checking registers only while checkedStatus is false; unchecking always sends delCollect.
     * Both answers return through onPostExecute. The delete query names the user parameter
     * collectUserId, whereas the register query uses collectUserPid.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (!checkedStatus) {
                String params = "?collectUserPid=" + collectUserId + "&collectId=" + auctionId + "&collectType=2";
                new MyAsyncTask(this, "registerCollectInfo", false).execute(params);
            }
        } else {
            String params = "?collectUserId=" + collectUserId + "&collectId=" + auctionId + "&collectType=2";
            new MyAsyncTask(this, "delCollect", false).execute(params);
        }
    }
}
