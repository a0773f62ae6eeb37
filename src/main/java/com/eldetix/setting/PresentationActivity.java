/*
 * Shows a static feature-introduction screen. onCreate inflates the layout, then initializeViews
 * sets up the shared title bar with a back arrow, a fixed title, and the right icon removed.
 * onClick finishes the activity when the back arrow is tapped and ignores every other view.
 */
package com.eldetix.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;

/*这是功能介绍界面*/
public class PresentationActivity extends BaseBizActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_presentation);
        initializeViews();
    }

    private void initializeViews() {
        ImageView leftImage=(ImageView) findViewById(R.id.title_left_image);
        TextView middleText=(TextView) findViewById(R.id.title_middle_text);
        ImageView rightImage=(ImageView) findViewById(R.id.title_right_image);
        leftImage.setImageResource(R.drawable.icon_back);
        leftImage.setOnClickListener(this);
        middleText.setText("功能介绍");
        // GONE also drops the icon's space from the title bar layout, unlike INVISIBLE.
        rightImage.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                finish();
                break;
            default:
                break;
        }
    }
}
