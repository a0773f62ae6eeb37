/*
 * Provides the settings screen: cache size and clearing, QR download, feature introduction, help,
 * update check, and logout. onCreate measures the cache directory into size before initializeViews
 * copies it into tv_cache. Tapping the cache row deletes the http subdirectory's files and
 * measures again. Three rows open HelperActivity with a title and a page URL, and the update row
 * hands off to UpdateManager. Logout sends an "exitUser" request through MyAsyncTask. On success,
 * onPostExecute stops the push service, clears user info, and returns to MainActivity.
 */
package com.eldetix.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldetix.BaseBizActivity;
import com.eldetix.MainActivity;
import com.eldetix.R;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.mqtt.PushService;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.DataCleanManager;
import com.eldetix.util.Log;
import com.eldetix.util.Result;

import java.io.File;

/**
 * 这是个设置界面
 */
public class SettingsActivity extends BaseBizActivity implements View.OnClickListener{
    private Button btn_exit;
    private TextView tv_cache;
    /**
     * Directory whose size is displayed. onClick replaces it with the http subdirectory after
     * clearing that subdirectory.
     */
    private File file;
    private LinearLayout layout_cache,layout_twocode, layout_presentation ,layout_help, layout_leve;
    /**
     * Readable size string from DataCleanManager. It stays null if measuring throws, and
     * TextView.setText(null) then shows empty text.
     */
    private String size;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        file = new File("/sdcard/Android/data/com.eldetix/cache");
        // This must run before initializeViews, because that method copies size into tv_cache.
        try {
            size = DataCleanManager.getCacheSize(file);
            // The size is measured a second time just to build the log line.
            Log.i("size=" + DataCleanManager.getCacheSize(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
        initializeViews();
    }

    private void initializeViews() {
        ImageView leftImage=(ImageView) findViewById(R.id.title_left_image);
        TextView middleText=(TextView) findViewById(R.id.title_middle_text);
        ImageView rightImage=(ImageView) findViewById(R.id.title_right_image);
        leftImage.setImageResource(R.drawable.icon_back);
        leftImage.setOnClickListener(this);
        middleText.setText("设置");
        rightImage.setVisibility(View.GONE);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(this);
        //这是要显示数据大小的地方
        tv_cache = (TextView) this.findViewById(R.id.tv_cache);
        layout_cache = (LinearLayout) this.findViewById(R.id.layout_cache);
        layout_twocode = (LinearLayout) this.findViewById(R.id.layout_twocode);
        layout_presentation = (LinearLayout) this.findViewById(R.id.layout_presentation);
        layout_help = (LinearLayout) this.findViewById(R.id.layout_help);
        layout_leve = (LinearLayout) this.findViewById(R.id.layout_leve);
        tv_cache.setText(size);
        layout_cache.setOnClickListener(this);
        layout_twocode.setOnClickListener(this);
        layout_presentation.setOnClickListener(this);
        layout_help.setOnClickListener(this);
        layout_leve.setOnClickListener(this);

    }


    @Override
    public void onPostExecute(String action, Result result) {
        super.onPostExecute(action, result);
        if (Result.CODE_SUCCESS.equals(result.resultCode) && "exitUser".equals(action)) {
            Toast.makeText(this, "退出成功", Toast.LENGTH_SHORT).show();
            // Push is stopped and stored user info is cleared before returning to the home screen.
            PushService.actionStop(this);
            UserInfoVo.getInstance(this).clearUserInfo();
            Intent intent = new Intent(this, MainActivity.class);
            // 退出登陆的时候关闭其他activity后退出成功，返回到下面那个activity，并刷新界面
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The flag is set before startActivity, so MainActivity can read it when it comes back
            // to the front.
            UserInfoVo.getInstance(this).isExit = true;// 刷新首页面
            startActivity(intent);// 关闭其他页面跳转到MainActivity，刷新首页面
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                finish();
                break;
            case R.id.layout_cache:
                // From here on, tv_cache shows the size of the http subdirectory, not the whole
                // cache directory measured in onCreate.
                file = new File("/sdcard/Android/data/com.eldetix/cache/http");
                DataCleanManager.deleteFilesByDirectory(file);
                try {
                    size = DataCleanManager.getCacheSize(file);
                    Log.i("size=" + DataCleanManager.getCacheSize(file));
                    tv_cache.setText(size);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.layout_twocode:
                // Opening the QR-download page makes HelperActivity show its share label. The
                // other two pages open without it.
                Intent intent2=new Intent(SettingsActivity.this,HelperActivity.class);
                intent2.putExtra("title", "二维码下载");
                intent2.putExtra("from","http://m.auction.example/app/staticPage/codeDownloadPage.do");
                startActivity(intent2);
            break;
            case R.id.layout_presentation:
                Intent intent=new Intent(SettingsActivity.this,HelperActivity.class);
                intent.putExtra("title", "功能介绍");
                intent.putExtra("from","http://m.auction.example/app/staticPage/liveRoomHelpPage.do");
                startActivity(intent);
            break;
            case R.id.layout_help:
                Intent intent1=new Intent(SettingsActivity.this,HelperActivity.class);
                intent1.putExtra("title", "帮助与反馈");
                intent1.putExtra("from","http://m.auction.example/app/staticPage/helpAndFeedbackPage.do");
                startActivity(intent1);
            break;
            case R.id.layout_leve:
                //更新程序
                UpdateManager manager = new UpdateManager(this);
                //检查软件更新
                manager.checkUpdate(false,"http://m.auction.example/app/download/update.xml");
                break;
            case R.id.btn_exit:
                //退出登陆
                String userId = UserInfoVo.getInstance(this).userPid;
                // The action name "exitUser" is what onPostExecute matches to recognise this
                // request's result.
                String params = "?userId=" + userId + "&clientId=" + UserInfoVo.getInstance(this).deviceId;
                new MyAsyncTask(this, "exitUser").execute(params);
                break;
            default:
                break;
        }
    }
}
