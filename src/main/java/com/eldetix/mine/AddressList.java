/*
 * Shows the user's saved delivery addresses and reloads them on every resume, so changes made in
 * ReAddressActivity appear on return. A "source" extra of "choose" makes it a picker that hands
 * the tapped address back to the caller; otherwise a tap opens the address in ReAddressActivity
 * for editing. A long press offers edit, plus delete outside picker mode; a delete sends
 * delAddress and then fetches the list again. In picker mode the back key returns result code 200
 * with the currently selected address.
 */
package com.eldetix.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.adapter.ReceiptAddressAdapter;
import com.eldetix.entity.UserInfoVo;
import com.eldetix.net.MyAsyncTask;
import com.eldetix.util.MyData;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;

public class AddressList extends BaseBizActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private String mUserPid;
	private ReceiptAddressAdapter mAdapter;
	private ListView mAddressList;
	/**
	 * Id of the address the caller has selected; it cannot be deleted and is what the back key
	 * returns in picker mode.
	 */
	private String mAddressId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		mUserPid = UserInfoVo.getInstance(this).userPid;
		mAddressId = getIntent().getStringExtra("userAddressId");
		initializeViews();
	}

	@Override
	protected void onResume() {
		// onResume runs after onCreate and after each return from ReAddressActivity, so every
		// return triggers a fresh load.
		super.onResume();
		String params = "?userPid=" + mUserPid;
		new MyAsyncTask(this, "findUserAddressInfoByUserPid").execute(params);
	}

	private void initializeViews() {
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		TextView middleText = (TextView) findViewById(R.id.title_middle_text);

		TextView rightText = (TextView) findViewById(R.id.title_right_text);
		leftImage.setOnClickListener(this);
		rightText.setOnClickListener(this);
		leftImage.setImageResource(R.drawable.icon_back);
		mAddressList = (ListView) findViewById(R.id.lv_address);
		TextView textView = (TextView) findViewById(R.id.tv_add);
		textView.setOnClickListener(this);
		mAddressList.setOnItemClickListener(this);
		mAddressList.setOnItemLongClickListener(this);
		if ("choose".equals(getIntent().getStringExtra("source"))) {
			middleText.setText("选择地址");
		} else {
			middleText.setText("我的地址");
			textView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPostExecute(String action, Result result) {
		super.onPostExecute(action, result);
		if (Result.CODE_SUCCESS.equals(result.resultCode)) {
			if ("findUserAddressInfoByUserPid".equals(action)) {
				MyData data = result.data;
				// A new adapter replaces the old one on every load; mAdapter stays null until the
				// first load succeeds, and the item handlers read from it.
				mAdapter = new ReceiptAddressAdapter(this,
						R.layout.item_address_lv, data);
				mAddressList.setAdapter(mAdapter);
			} else if (action.equals("findUserInfoByUserPid")) {
				if (result.resultCode.equals(Result.CODE_SUCCESS)) {
				}
			} else if (action.equals("delAddress")) {
				// After a delete the whole list is loaded again instead of dropping the row
				// locally.
				new MyAsyncTask(this, "findUserAddressInfoByUserPid", false)
						.execute("?userPid=" + mUserPid);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			// The title back arrow returns RESULT_CANCELED, while the hardware back key in
			// onKeyDown returns code 200 in picker mode.
			AddressList.this.setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.tv_add:
			Intent intent = new Intent(this, ReAddressActivity.class);
			intent.putExtra("source", "新增");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In picker mode the caller gets the id, name, phone and one address string made of
		// province, city, district and street with no separators.
		if ("choose".equals(getIntent().getStringExtra("source"))) {
			Intent data = new Intent();
			data.putExtra("id", ""
					+ mAdapter.getData().get(position).get("id"));
			data.putExtra("userName", ""
					+ mAdapter.getData().get(position).get("userName"));
			data.putExtra("userTel", ""
					+ mAdapter.getData().get(position).get("userTel"));
			data.putExtra("userAddress", mAdapter.getData().get(position)
					.get("provinceName").toString()
					+ mAdapter.getData().get(position).get("cityName")
					+ mAdapter.getData().get(position).get("districtName")
					+ mAdapter.getData().get(position).get("addressName"));
			AddressList.this.setResult(RESULT_OK, data);
			finish();
		} else {
			// Every value goes out as a string, and concatenating with "" turns a missing key into
			// the text null; the id is sent under both address_Id and addressId.
			Intent intent = new Intent(this, ReAddressActivity.class);
			intent.putExtra("source", "修改");
			intent.putExtra("province", ""
					+ mAdapter.getData().get(position).get("provinceName"));
			intent.putExtra("city",
					""
							+ mAdapter.getData().get(position).get("cityName"));
			intent.putExtra("district", ""
					+ mAdapter.getData().get(position).get("districtName"));
			intent.putExtra("address",
					""
							+ mAdapter.getData().get(position).get("addressName"));
			intent.putExtra("address_Id",
					""
							+ mAdapter.getData().get(position).get("id"));
			intent.putExtra("defaultAddress",
					""
							+ mAdapter.getData().get(position).get("defaultAddress"));
			intent.putExtra("userName", ""
					+ mAdapter.getData().get(position).get("userName"));
			intent.putExtra("userTel",
					""
							+ mAdapter.getData().get(position).get("userTel"));
			intent.putExtra("zipCode", ""
					+ mAdapter.getData().get(position).get("zipCode"));
			intent.putExtra("addressId",
					""
							+ mAdapter.getData().get(position).get("id"));
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Passing the position lets the dialog's menu act on that row.
		dialog(position);
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	protected void dialog(final int position) {
		// Picker mode gets only the edit item, so the delete branch (which == 1) can be reached
		// only in the other modes.
		CharSequence charSequence[] = null;
		if (getIntent().getStringExtra("source") != null) {
			if (getIntent().getStringExtra("source").equals("choose")) {
				charSequence = new CharSequence[] { "编辑" };
			} else {
				charSequence = new CharSequence[] { "编辑", "删除" };
			}
		} else {
			charSequence = new CharSequence[] { "编辑", "删除" };
		}

		new AlertDialog.Builder(AddressList.this)
				.setItems(charSequence, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into charSequence: 0 is edit, 1 is delete.
						switch (which) {
						case 0:
							Intent intent = new Intent(AddressList.this,
									ReAddressActivity.class);
							intent.putExtra("source", "修改");
							intent.putExtra("province", ""
									+ mAdapter.getData().get(position)
											.get("provinceName"));
							intent.putExtra(
									"city",
									""
											+ mAdapter.getData().get(position)
													.get("cityName"));
							intent.putExtra("district", ""
									+ mAdapter.getData().get(position)
											.get("districtName"));
							intent.putExtra(
									"address",
									""
											+ mAdapter.getData().get(position)
													.get("addressName"));
							intent.putExtra("address_Id",
									""
											+ mAdapter.getData().get(position)
													.get("id"));
							intent.putExtra("defaultAddress",
									""
											+ mAdapter.getData().get(position)
													.get("defaultAddress"));
							intent.putExtra("userName", ""
									+ mAdapter.getData().get(position)
											.get("userName"));
							intent.putExtra(
									"userTel",
									""
											+ mAdapter.getData().get(position)
													.get("userTel"));
							intent.putExtra("zipCode", ""
									+ mAdapter.getData().get(position)
											.get("zipCode"));
							intent.putExtra("addressId",
									""
											+ mAdapter.getData().get(position)
													.get("id"));
							// The extra "sources" tells the editor it was opened from picker mode.
							if (getIntent().getStringExtra("source") != null) {
								if (getIntent().getStringExtra("source")
										.equals("choose")) {
									intent.putExtra("sources", "choose");
								}
							}
							startActivity(intent);
							break;
						case 1:
							// The row's id is compared with the id passed in; when no id was
							// passed, nothing matches and any row can be deleted.
							if (mAdapter.getData().get(position).get("id")
									.equals(mAddressId)) {
								Utils.shortToast(AddressList.this, "该地址为当前选中，不可删除");
							} else {
								new MyAsyncTask(AddressList.this, "delAddress")
										.execute("?addressPid="
												+ mAdapter.getData()
														.get(position)
														.get("id"));
							}
							break;
						default:
							break;
						}

						// The dialog closes after either choice, including the blocked delete.
						dialog.dismiss();
					}
				}).show().setCanceledOnTouchOutside(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A zero repeat count means a held back key is handled once, not on every repeat.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (getIntent().getStringExtra("source") != null) {
				if (getIntent().getStringExtra("source").equals("choose")) {
					Intent data = new Intent();
					data.putExtra("id", mAddressId);
					// If the selected id is not in the list, or the list has not arrived yet, only
					// the id is returned, with no name, phone or address.
					for (int i = 0; mAdapter != null && i < mAdapter.getData().size(); i++) {
						if (mAdapter.getData().get(i).get("id")
								.equals(mAddressId)) {
							data.putExtra("userName", ""
									+ mAdapter.getData().get(i).get("userName"));
							data.putExtra("userTel", ""
									+ mAdapter.getData().get(i).get("userTel"));
							data.putExtra(
									"userAddress",
									""
											+ mAdapter.getData().get(i)
													.get("provinceName")
											+ mAdapter.getData().get(i)
													.get("cityName")
											+ mAdapter.getData().get(i)
													.get("districtName")
											+ mAdapter.getData().get(i)
													.get("addressName"));
						}

					}
					// The caller must check for result code 200 here, not RESULT_OK as in the tap
					// path.
					AddressList.this.setResult(200, data);
					AddressList.this.finish();

				}
			}
			// In the other modes the back key only closes the screen, and returning true keeps the
			// default back handling from running as well.
			AddressList.this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

}
