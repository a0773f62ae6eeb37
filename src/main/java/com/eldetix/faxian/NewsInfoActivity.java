/*
 * Shows one news item. onCreate reads informationId from the intent, sizes the image area and
 * starts a "findinformationInfoById" request. onPostExecute fills the title, time line, image and
 * HTML body, and keeps the row in newsInfo. The title bar's right text opens a share panel built
 * from that row, and does nothing until the row has arrived.
 */
package com.eldetix.faxian;

import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.Log;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

public class NewsInfoActivity extends BaseBizActivity implements View.OnClickListener{
	private static final String TAG = NewsInfoActivity.class.getSimpleName();
	/**
	 * Taken from the "informationId" extra; if the extra is missing it stays null and the query
	 * becomes "?informationId=null".
	 */
	private String informationId = null;
	/**
	 * Set only when the detail request succeeds; onClick checks it before building a share.
	 */
	private MyRow newsInfo;
	private TextView rightText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_news);
		informationId = getIntent().getStringExtra("informationId");
		initializeViews();
		String params = "?informationId="+informationId;
		// The action name given here is the one onPostExecute compares against to route the
		// result.
		new MyAsyncTask(this, "findinformationInfoById").execute(params);
	}
	
	/**
	 * 页面UI控件初始化
	 */
	private void initializeViews(){
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);
		rightText = (TextView) findViewById(R.id.title_right_text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(this);
		leftImage.setImageResource(R.drawable.icon_back);
		leftImage.setOnClickListener(this);
		middleText.setText("新闻详情");
		
		// The image height is a third of the screen height, for example 1920 px gives 640 px. The
		// cast requires the image's parent to be a LinearLayout.
		DisplayMetrics metric = new DisplayMetrics();   
	    getWindowManager().getDefaultDisplay().getMetrics(metric); 
	    int windowsHeight = metric.heightPixels;
	    ImageView iv = (ImageView) findViewById(R.id.news_image_view);
	    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
	    params.height = windowsHeight/3;
	    iv.setLayoutParams(params);
	}
	
	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		// A failed request leaves the page empty here, beyond whatever the base class does.
		if(Result.CODE_SUCCESS.equals(result.resultCode)){
			if("findinformationInfoById".equals(action)){
				newsInfo = result.data1;
				Utils.setEText(this,"news_title",newsInfo.getString("informationName"));
				// The publish line is the app name, four spaces, then the information time.
				Utils.setEText(this,"news_publish_time",getString(R.string.app_name)+"    "+newsInfo.getString("informationTime"));
				String url = newsInfo.getString("informationImg");
				Log.e(url);
				ImageView iv = (ImageView) findViewById(R.id.news_image_view);
				Utils.setNetImage(this, url, iv);
				TextView newsContent = (TextView) findViewById(R.id.news_infor_detail);
				// The body is parsed as HTML, so its tags become styled text rather than showing
				// literally.
				newsContent.setText(Html.fromHtml(newsInfo.getString("informationText")));
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_image:
			this.finish();
			break;
		case R.id.title_right_text:
			// 新闻还没取回（或没取到）时没有可分享的内容
			if (newsInfo == null) {
				break;
			}
			// The share SDK is set up again on every share tap, before the panel is built.
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize(); 
			oks.setTitle("示例应用");
			// The news name is joined straight onto the link with no separator.
			oks.setText(newsInfo.getString("informationName") +"http://m.shop.example/app/share/newsSharing.do?informationId="+informationId);
			oks.setImageUrl(newsInfo.getString("informationImg"));
			oks.setTitleUrl("http://m.shop.example/app/share/newsSharing.do");
			oks.setUrl("http://m.shop.example/app/share/newsSharing.do?informationId="+informationId);
			oks.setSiteUrl("http://m.shop.example/app/share/newsSharing.do?informationId="+informationId);
			oks.setSite("示例应用");
		        // 启动分享GUI
			oks.show(this);
			break;
		}
		
	}

}
