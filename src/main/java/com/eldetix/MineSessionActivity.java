/*
 * Shows the user's auction screen: each time it comes to the front it requests findAuctionByUserId
 * for the logged-in user's pid, and the reply arrives in onPostExecute keyed by that action name.
 */
package com.eldetix;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.Result;

public class MineSessionActivity extends BaseBizActivity {
	private ImageView leftImage = null;
	private ImageView rightImage = null;
	private TextView title = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_auction);
		initializeViews();
	}

	private void initializeViews() {
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Requesting in onResume rather than onCreate fetches the list again whenever the screen
		// returns.
		String args = "?userId=" + UserInfoVo.getInstance(this).userPid;
		new MyAsyncTask(this, "findAuctionByUserId", false).execute(args);
	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			if ("findAuctionByUserId".equals(action)) {
				
			}
		}
	}
	
}
