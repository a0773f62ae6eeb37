/*
 * Shows the signed-in user's saved addresses in a list and lets them pick, add, edit or delete
 * one. Each onResume requests the list for userPid through MyAsyncTask, and onPostExecute builds a
 * new Add_Address_Adapter from the returned rows. Because of this, changes made in
 * ReAddressActivity appear when the user comes back. The intent extra "source" equal to "choose"
 * puts the screen in picker mode, where a tap hands the address back to the caller instead of
 * opening the editor. A long press opens an edit/delete dialog, and a finished delete triggers a
 * reload through the same callback.
 */
package com.eldetix.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.adapter.Add_Address_Adapter;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

 public class MineAddressList extends BaseBizActivity implements View.OnClickListener ,AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	private ListView lv_address;
	/**
	 * Stays null until the first successful list response, and every click handler reads row
	 * fields from it by list position.
	 */
	private Add_Address_Adapter adapter;
	private String userPid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_lv);

		// This has to be set before onResume runs, because every list request and reload builds
		// its query from this field.
		userPid = UserInfoVo.getInstance(this).userPid;

		initializeViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate makes the list refresh each time the activity
		// returns to the foreground.
		String params = "?userPid="+userPid;
		new MyAsyncTask(this, "findUserAddressInfoByUserPid").execute(params);
	}

	private void initializeViews() {
        ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
        TextView middleText = (TextView) findViewById(R.id.title_middle_text);
        TextView rightText = (TextView) findViewById(R.id.title_right_text);

        leftImage.setOnClickListener(this);
        rightText.setOnClickListener(this);

        leftImage.setImageResource(R.drawable.icon_back);
		lv_address = (ListView) findViewById(R.id.lv_address);
		TextView tv_add = (TextView) findViewById(R.id.tv_add);
		tv_add.setOnClickListener(this);

		lv_address.setOnItemClickListener(this);
		lv_address.setOnItemLongClickListener(this);
		
		// Only the exact value "choose" gives the picker title; a missing extra or any other value
		// gives the normal title.
		if(getIntent().getStringExtra("source") != null 
				&& getIntent().getStringExtra("source").equals("choose")){
			middleText.setText("选择地址");
		}else{
			middleText.setText("我的地址");
		}
	}

	
	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action,result);
		// Only a success code reaches the action branches. A failure code shows a toast, and any
		// other code is ignored here.
		if(Result.CODE_SUCCESS.equals(result.resultCode)) {
			if ("findUserAddressInfoByUserPid".equals(action)) {
				MyData data = result.data;
				// The adapter is replaced on every load rather than updated, so the list always
				// matches the latest server rows.
				adapter = new Add_Address_Adapter(MineAddressList.this, R.layout.item_address_lv, data);
				lv_address.setAdapter(adapter);
			}else if(action.equals("findUserInfoByUserPid")){
				if(result.resultCode.equals(Result.CODE_SUCCESS)){
					
				}
			} else if (action.equals("delAddress")) {
				// Re-requests the list after a delete so the removed row disappears; the reply
				// comes back through this method again.
				new MyAsyncTask(this, "findUserAddressInfoByUserPid", false).execute("?userPid="+userPid);
			}
		} else if(result.resultCode.equals(Result.CODE_FAILURE)) {
			Utils.shortToast(this, "访问服务器失败");
		}
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_image:
				finish();
				break;
			case R.id.tv_add:
				Intent intent = new Intent(MineAddressList.this, ReAddressActivity.class);
				// "新增" tells ReAddressActivity to create an address, while the edit paths pass
				// "修改" along with the row's fields.
				intent.putExtra("source", "新增");
				startActivity(intent);
				break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In picker mode a tap returns the row to the activity that started this one, instead of
		// opening the editor.
		if(getIntent().getStringExtra("source") != null 
				&& getIntent().getStringExtra("source").equals("choose")){
			Intent data = new Intent();
			// Adding "" turns each value into text, so a missing key arrives as the string "null"
			// rather than as null.
			data.putExtra("id", adapter.getData().get(position).get("id")+"");
			data.putExtra("userName", adapter.getData().get(position).get("userName")+"");
			data.putExtra("userTel", adapter.getData().get(position).get("userTel")+"");
			// The four parts are joined with no separator, so province "A", city "B", district "C"
			// and street "D" give "ABCD".
			data.putExtra("userAddress", adapter.getData().get(position).get("provinceName")+""
					+adapter.getData().get(position).get("cityName")+""
					+adapter.getData().get(position).get("districtName")+""
					+adapter.getData().get(position).get("addressName"));
			// The caller receives result code 200 together with these extras.
			setResult(200, data);
			finish();
		}else{
			Intent intent = new Intent(MineAddressList.this, ReAddressActivity.class);
			intent.putExtra("source", "修改");
			intent.putExtra("province", adapter.getData().get(position).get("provinceName")+"");
			intent.putExtra("city", adapter.getData().get(position).get("cityName")+"");
			intent.putExtra("district", adapter.getData().get(position).get("districtName")+"");
			intent.putExtra("address", adapter.getData().get(position).get("addressName")+"");
			// The row id goes under both "address_Id" and "addressId", and the dialog's edit path
			// does the same.
			intent.putExtra("address_Id", adapter.getData().get(position).get("id")+"");
			intent.putExtra("defaultAddress", adapter.getData().get(position).get("defaultAddress")+"");
			intent.putExtra("userName", adapter.getData().get(position).get("userName")+"");
			intent.putExtra("userTel", adapter.getData().get(position).get("userTel")+"");
			intent.putExtra("zipCode", adapter.getData().get(position).get("zipCode")+"");
			intent.putExtra("addressId", adapter.getData().get(position).get("id")+"");
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the edit/delete dialog for the pressed row.
		dialog(position);
		// consume the long press so the item click does not fire as well
		return true;
	}
	/**
	 * 地址的编辑/删除对话框
	 * @param position
	 */
	protected void dialog(final int position ) {

		new AlertDialog.Builder(MineAddressList.this)
				.setItems(new String[] { "编辑", "删除" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// which is the index into the items array: 0 is edit and 1 is
								// delete.
								switch (which) {

								case 0:
									Intent intent = new Intent(MineAddressList.this, ReAddressActivity.class);
									intent.putExtra("source", "修改");
									intent.putExtra("province",
											adapter.getData().get(position).get("provinceName") + "");
									intent.putExtra("city", adapter.getData()
											.get(position).get("cityName")
											+ "");
									intent.putExtra("district", adapter.getData()
											.get(position).get("districtName")
											+ "");
									intent.putExtra("address", adapter.getData()
											.get(position).get("addressName")
											+ "");
									intent.putExtra("address_Id", adapter.getData()
											.get(position).get("id") + "");
									intent.putExtra("defaultAddress", adapter.getData()
											.get(position).get("defaultAddress")
											+ "");
									intent.putExtra("userName", adapter.getData()
											.get(position).get("userName") + "");
									intent.putExtra("userTel", adapter.getData().get(position).get("userTel") + "");
									intent.putExtra("zipCode", adapter.getData().get(position).get("zipCode") + "");
									intent.putExtra("addressId", adapter.getData().get(position).get("id") + "");	
									startActivity(intent);
									break;

								case 1:
									// Sends the row id as addressPid, and the reply reaches
									// onPostExecute under the action "delAddress".
									new MyAsyncTask(MineAddressList.this,"delAddress").execute("?addressPid="+adapter.getData().get(position).get("id"));
									break;
								}
								// The dialog closes after either choice.
								dialog.dismiss();
							}
						}).show().setCanceledOnTouchOutside(true);
	}
}
