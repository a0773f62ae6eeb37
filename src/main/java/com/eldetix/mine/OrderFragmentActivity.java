/*
 * Hosts order lists under a title bar whose middle text opens a drop-down for switching between
 * OrderBuyFragment and OrderSellFragment. onCreate adds an OrderBuyFragment, and initializeViews
 * sets the title to "我的购入" with a down arrow. Each tap on the title builds a new popup, pre-checks
 * the option whose text equals the title and turns the arrow up. Choosing the other option sets
 * the title to its text, dismisses the popup and replaces the fragment with a new instance.
 * Dismissing the popup in any way puts the down arrow back.
 */
package com.eldetix.mine;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eldetix.FragmentActivity;
import com.eldetix.R;
import com.eldetix.fragment.BaseFragment;
import com.eldetix.util.Log;

public class OrderFragmentActivity extends FragmentActivity implements View.OnClickListener{
	
	/**
	 * Rebuilt on each title tap; the field keeps the newest one so the option listener can dismiss
	 * it.
	 */
	private PopupWindow popupWindow;
	private RadioButton rb1, rb2;
	/**
	 * Holds the arrow drawable last put on the title.
	 */
	private Drawable img;
	private TextView middleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity_order);
		BaseFragment fragment=new OrderBuyFragment();
		add(R.id.fragment_middle, fragment);
		initializeViews();
	}
	
	private void initializeViews(){

		ImageView leftImage=(ImageView)findViewById(R.id.title_left_image);
		middleText=(TextView)findViewById(R.id.title_middle_text);
		ImageView rightImage=(ImageView)findViewById(R.id.title_right_image);

		img = this.getResources().getDrawable(R.drawable.icon_btn_down);      
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; unset bounds would leave the arrow with no size.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        middleText.setCompoundDrawables(null, null, img, null);
		
		leftImage.setImageResource(R.drawable.icon_back);
		leftImage.setOnClickListener(this);
		middleText.setText("我的购入");
		middleText.setOnClickListener(this);
		rightImage.setVisibility(View.GONE);
		
	}
	
	/**
	 * 事件监听器
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.title_middle_text:
			LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View contentView = inflater.inflate(R.layout.pop_bs, null);
			popupWindow = new PopupWindow(contentView,
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体的背景
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置弹出窗体可获取焦点
			popupWindow.setFocusable(true);
			// 以下拉方式显示popupwindow
			popupWindow.showAsDropDown(v); 
			//此方法用于消失后的图标更换
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					img = getResources().getDrawable(R.drawable.icon_btn_down); 
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					middleText.setCompoundDrawables(null, null, img, null);
					}
			});
			RadioGroup rg=(RadioGroup)contentView.findViewById(R.id.rg);
			rb1=(RadioButton)contentView.findViewById(R.id.rb1);
			rb2=(RadioButton)contentView.findViewById(R.id.rb2);
			// The pre-check runs before the group listener is set at the end of this case, so
			// checking the current option does not replace the fragment; if the title matches
			// neither option, nothing is checked and the arrow stays down.
			if(rb1.getText().toString().equals(middleText.getText().toString())){
				rb1.setChecked(true);     //弹出时更换为向上的图标
				img = this.getResources().getDrawable(R.drawable.icon_btn_up);      
		        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		        middleText.setCompoundDrawables(null, null, img, null);
			}
			if(rb2.getText().toString().equals(middleText.getText().toString())){
				rb2.setChecked(true);    //弹出时更换为向上的图标
				img = this.getResources().getDrawable(R.drawable.icon_btn_up);      
		        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		        middleText.setCompoundDrawables(null, null, img, null);
			}
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Choosing the option already checked raises no change in a RadioGroup, so
					// only a switch to the other option replaces the fragment.
					switch (checkedId) {
					case R.id.rb1:
						Log.i(""+rb1.getText());
						middleText.setText(rb1.getText().toString());
						// dismiss also runs the listener above that restores the down arrow.
						popupWindow.dismiss();
						BaseFragment fragment=new OrderBuyFragment();
						// A new OrderBuyFragment starts over: its onActivityCreated reads userPid
						// and requests the list again.
						replace(R.id.fragment_middle, fragment);
						img = getResources().getDrawable(R.drawable.icon_btn_down); 
						img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
						middleText.setCompoundDrawables(null, null, img, null);
						break;
					case R.id.rb2:
						Log.i(""+rb2.getText());
						middleText.setText(rb2.getText().toString());
						popupWindow.dismiss();
						BaseFragment fragment2=new OrderSellFragment();
						replace(R.id.fragment_middle, fragment2);
						img = getResources().getDrawable(R.drawable.icon_btn_down); 
						img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
						middleText.setCompoundDrawables(null, null, img, null);
						break;
					default:
						break;
					}
				}
			});
			
			break;
		default:
			break;
		}
	}


}
