/*
 * Shows a screen with a back button in its title bar and a list of comments that is filled when a
 * matching successful result arrives through the inherited onPostExecute callback. The adapter is
 * created only at that point, so the list stays empty until then.
 */
package com.eldetix.faxian;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.adapter.CommentAdapter;
import com.eldetix.util.Result;

public class New_Comment_List extends BaseBizActivity implements View.OnClickListener {


	private ListView lv_comment;
	private CommentAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_comment_list);
		initializeViews();
	}

	/**
	 * Looks up views in the layout set in onCreate, so it must run after setContentView, or
	 * findViewById would return null.
	 */
	private void initializeViews(){
		
		ImageView title_left_img = (ImageView) findViewById(R.id.title_left_image);
		TextView title_middle_txt = (TextView) findViewById(R.id.title_middle_text);
		TextView title_right_text=(TextView)findViewById(R.id.title_right_text);
		title_right_text.setOnClickListener(this);
		title_left_img.setImageResource(R.drawable.icon_back);
		title_left_img.setOnClickListener(this);
		title_middle_txt.setText("");
		
		lv_comment = (ListView)findViewById(R.id.lv_comment);
		
	}
	
	@Override
	public void onPostExecute(String bizType, Result result) {
		super.onPostExecute(bizType, result);
		// Only a success code is handled, and any other result leaves the list and adapter
		// unchanged after the base class has processed it.
		if(Result.CODE_SUCCESS.equals(result.resultCode)){
			// Calling equals on the literal keeps a null bizType from throwing, and each
			// successful result of this type replaces the previous adapter.
			if("findUserAddressInfoByUserPid".equals(bizType)){
				adapter = new CommentAdapter(New_Comment_List.this, R.layout.item_comments_lv, result.data);
				lv_comment.setAdapter(adapter);
			}
			
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the back image has a case, and it closes this activity.
		switch(v.getId()){
			case R.id.title_left_image:
				this.finish();
				break;

		}
	}
}
