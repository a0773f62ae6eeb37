/*
 * Searches auctions and shows the results in a grid. On open, a category name passed in the intent
 * is put in the field and findAuctionByType is sent with the category id. The search icon sends
 * findAuctionByName with the typed text. Both replies arrive in onPostExecute, which fills the
 * grid with a SearchAdapter on success or toasts the message otherwise.
 */
package com.eldetix.paipin;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.adapter.SearchAdapter;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

public class SearchActivity extends BaseBizActivity implements View.OnClickListener{
	
	private ImageView search = null;
	private ImageView back = null;
	private EditText searchTxt = null;
	private GridView searchResult = null;
	private int page = 1;
	/**
	 * page and pageSize never change here, so a name search asks for the first page of ten, as
	 * the Items tab's search does.
	 */
	private int pageSize = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auction_search);
		
		initializeViews();
		
		searchByCatagory();
		
		// Keeps the soft keyboard hidden when the screen opens, even though the field holds text.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	private void initializeViews(){
		search = (ImageView) findViewById(R.id.paipin_search);
		back = (ImageView) findViewById(R.id.search_back);
		searchTxt = (EditText) findViewById(R.id.paipin_search_txt);
		searchResult = (GridView) findViewById(R.id.search_auction_list);
		
		back.setOnClickListener(this);
		search.setOnClickListener(this);
	}
	
	private void searchByCatagory(){
		String auctionTypeId = getIntent().getStringExtra("auctionTypeId");
		String auctionTypeName = getIntent().getStringExtra("auctionTypeName");
		searchTxt.setText(auctionTypeName);
		// The cursor goes after the trimmed text, so trailing spaces stay after it; a null name
		// leaves the field empty at position 0.
		searchTxt.setSelection(searchTxt.getText().toString().trim().length());
		// Without a category name nothing is requested and the grid stays empty until a manual
		// search.
		if(!TextUtils.isEmpty(auctionTypeName)){
			String params = "?auctionTypeId=" + auctionTypeId;
			new MyAsyncTask(this, "findAuctionByType").execute(params);	
		}
	}
	
	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		
		if(Result.CODE_SUCCESS.equals(result.resultCode)){
			SearchAdapter adapter = null;
			// Both actions build the same adapter from result.data, so each reply replaces the
			// grid's contents.
			if(action.equals("findAuctionByName")){
				adapter = new SearchAdapter(this, R.layout.item_search, result.data);
			}else{
				adapter = new SearchAdapter(this, R.layout.item_search, result.data);
			}
			searchResult.setAdapter(adapter);
		}else{
			Utils.shortToast(this, result.resultMsg);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back:
			finish();
			break;
		case R.id.paipin_search:
			// The typed name is URL-encoded, so spaces or "&" in it stay part of the name.
			String params = "?auctionName="+Uri.encode(searchTxt.getText().toString())+"&page="+page+"&pageSize="+pageSize;
			new MyAsyncTask(this, "findAuctionByName").execute(params);
			break;

		default:
			break;
		}
	}

}
