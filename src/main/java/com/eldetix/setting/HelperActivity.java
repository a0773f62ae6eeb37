/*
 * Shows one web page in a WebView, taking its URL from the launching Intent's "from" extra and its
 * title-bar text from "title", with a back arrow and, for two specific pages, a share label.
 * onCreate sets up the title bar and the WebView, and installs a WebViewClient whose
 * onPageFinished dismisses the progress dialog that loadUrl opens. onClick either closes the
 * screen or builds a OnekeyShare whose text and links depend on which page was passed in. Long
 * presses on the WebView are consumed.
 */
package com.eldetix.setting;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;

/**
 * 帮助说明界面
 * */
public class HelperActivity extends BaseBizActivity implements View.OnClickListener, View.OnLongClickListener{
    /**
     * Created in loadUrl and dismissed by the WebViewClient's onPageFinished. It is replaced on
     * every loadUrl call.
     */
    private ProgressDialog mDialog;
    private WebView mWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_helper);
        ImageView leftImage=(ImageView) findViewById(R.id.title_left_image);
        TextView middleText=(TextView) findViewById(R.id.title_middle_text);
        TextView rightText=(TextView) findViewById(R.id.title_right_text);
        leftImage.setImageResource(R.drawable.icon_back);
        leftImage.setOnClickListener(this);
        rightText.setText(R.string.share);
        rightText.setBackground(getResources().getDrawable(R.color.transparency));
        // The label's color comes from a color state list resource, so it changes with the view's
        // state instead of staying one fixed color.
        ColorStateList csl = getBaseContext().getResources().getColorStateList(R.drawable.text_color);
        rightText.setTextColor(csl);
        rightText.setTextSize(16.0f);
        mWebView=(WebView) findViewById(R.id.webview);
        mWebView.setInitialScale(39);
        mWebView.setHapticFeedbackEnabled(false);//去掉长按时 弹出震动效果
        mWebView.getSettings().setJavaScriptEnabled(true);// 支持js
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        // Wide viewport and overview mode together lay the page out at its own declared width and
        // zoom it out to fit the screen. Zoom is turned off, so the user cannot change that scale.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色透明
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // onLongClick returns true, which consumes long presses before the WebView's own
        // long-press handling can run.
        mWebView.setOnLongClickListener(this);

        // SettingsActivity passes one of three page URLs here, along with a matching title.
        String url=getIntent().getStringExtra("from");
        String title=getIntent().getStringExtra("title");
        middleText.setText(title);
        // mWebView is null only if the layout has no view with this id. In that case no page loads
        // and no dialog is shown.
        if(mWebView!=null){
            // The client is set before loading so that onPageFinished fires for this load. That
            // callback runs on the main thread after onCreate returns, so mDialog has already been
            // assigned by loadUrl when it arrives.
            mWebView.setWebViewClient(new WebViewClient(){
                public void onPageFinished(WebView view, String url) {
                    mDialog.dismiss();
                }
            });
            loadUrl(url);
        }
        // Only the QR-download page and the letter page make the share label visible and attach
        // its click listener.
        if(getIntent().getStringExtra("from").equals("http://m.auction.example/app/staticPage/codeDownloadPage.do")
                ||getIntent().getStringExtra("from").equals("http://m.auction.example/app/staticPage/bcMail.do")){
            rightText.setVisibility(View.VISIBLE);
            rightText.setOnClickListener(this);
        }
    }

    /**
     * Starts loading the page and opens a modal progress dialog. The dialog stays up until the
     * client's onPageFinished dismisses it.
     */
    public void loadUrl(String url){
        if(mWebView!=null){
            mWebView.loadUrl(url);
            mDialog = ProgressDialog.show(this, null, "页面加载中，请稍后..");
            mWebView.reload();
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow finishes the activity. The share label picks its share content by the
        // "from" URL.
        switch (v.getId()) {
            case R.id.title_left_image:
                finish();
                break;
            case R.id.title_right_text:
                // The letter page shares its own title and text. The break inside this if leaves
                // the switch, so the default share below does not also run.
                if(getIntent().getStringExtra("from").equals("http://m.auction.example/app/staticPage/bcMail.do")){
                    // 分享信
                    ShareSDK.initSDK(this);
                    OnekeyShare oks = new OnekeyShare();
                    //关闭sso授权
                    oks.disableSSOWhenAuthorize();
                    oks.setTitle("来自云端的信");
                    oks.setText("欢迎来到云端寻宝http://m.auction.example/app/staticPage/bcMail.do");
                    // titleUrl是标题的网络链接
                    oks.setTitleUrl("http://m.auction.example/app/staticPage/bcMail.do");
                    oks.setUrl("http://m.auction.example/app/staticPage/bcMail.do");
                    // siteUrl是分享此内容的网站地址
                    oks.setSiteUrl("http://m.auction.example/app/staticPage/bcMail.do");
                    // site是分享此内容的网站名称
                    oks.setSite("云端拍卖");
                    // 启动分享GUI
                    oks.show(this);
                    break;
                }
                // Because the listener is attached only for the two pages checked in onCreate,
                // this path is reached only for the QR-download page. It shares the download link
                // together with a QR image URL.
                ShareSDK.initSDK(this);
                OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.disableSSOWhenAuthorize();
                oks.setTitle("云端拍卖");
                oks.setText("首家艺术品拍卖交流平台http://m.auction.example/app/staticPage/codeDownloadPage.do");
                // imageUrl是图片的网络路径
                oks.setImageUrl("http://www.pgyer.com/app/qrcode/APP_SHORT_NAME");
                // titleUrl是标题的网络链接
                oks.setTitleUrl("http://m.auction.example/app/staticPage/codeDownloadPage.do");
                oks.setUrl("http://m.auction.example/app/staticPage/codeDownloadPage.do");
                // siteUrl是分享此内容的网站地址
                oks.setSiteUrl("http://m.auction.example/app/staticPage/codeDownloadPage.do");
                // site是分享此内容的网站名称
                oks.setSite("云端拍卖");
                // 启动分享GUI
                oks.show(this);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true marks the long press as handled, so no selection or context menu starts
        // in the WebView.
        return true;
    }
}
