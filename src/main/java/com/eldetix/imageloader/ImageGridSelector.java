/*
 * Multi-image picker backed by MediaStore. It loads every image path, newest first, into mPaths,
 * and shows them in a grid whose check boxes mirror mSelected. Taps toggle selection up to
 * mMaxSize, and the title counter follows the selection. "Done" returns the selected paths in the
 * "imagePath" extra with RESULT_OK.
 */
package com.eldetix.imageloader;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;
import com.eldetix.util.BitMapUtil;
import com.eldetix.util.Utils;

import java.util.ArrayList;

/**
 * 相册图片多选：列出 MediaStore 中的图片，最多选 MAX_COUNT - pathSize 张（pathSize 为调用方已有的张数），
 * 点"完成"以 "imagePath"（ArrayList&lt;String&gt;）返回所选图片的路径。
 */
public class ImageGridSelector extends BaseBizActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** ApplyRefund 最多放 3 张凭证图片 */
	private static final int MAX_COUNT = 3;

	private ArrayList<String> mPaths = new ArrayList<String>();
	private ArrayList<String> mSelected = new ArrayList<String>();
	private int mMaxSize;
	private TextView mRightText;
	private ImageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		// Example: with pathSize 1 the user may add 2 more. With pathSize 3 or more the limit is
		// zero or less, and every new pick hits the limit message.
		mMaxSize = MAX_COUNT - getIntent().getIntExtra("pathSize", 0);
		initializeViews();
		loadImages();
	}

	private void initializeViews() {
		ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
		mRightText = (TextView) findViewById(R.id.title_right_text);
		leftImage.setOnClickListener(this);
		mRightText.setOnClickListener(this);
		mRightText.setText("完成(0/" + mMaxSize + ")");

		GridView gridView = (GridView) findViewById(R.id.gv_images);
		mAdapter = new ImageAdapter();
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);
	}

	/** 按修改时间倒序读出相册中所有图片的路径 */
	private void loadImages() {
		// Only the DATA column is requested, so the path is always at cursor index 0.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves the list empty, and the grid shows nothing.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mPaths.add(cursor.getString(0));
			}
			cursor.close();
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = mPaths.get(position);
		// A second tap on a selected image deselects it, and deselecting is allowed even when the
		// limit is reached.
		if (mSelected.contains(path)) {
			mSelected.remove(path);
		} else if (mSelected.size() >= mMaxSize) {
			Utils.shortToast(this, "最多选择" + mMaxSize + "张图片");
			return;
		} else {
			mSelected.add(path);
		}
		((CheckBox) view.findViewById(R.id.cb_image)).setChecked(mSelected.contains(path));
		mRightText.setText("完成(" + mSelected.size() + "/" + mMaxSize + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.title_right_text:
			Intent data = new Intent();
			// The selection is returned even when it is empty, still with RESULT_OK.
			data.putStringArrayListExtra("imagePath", mSelected);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageGridSelector.this).inflate(
						R.layout.item_image_grid, parent, false);
			}
			String path = mPaths.get(position);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_image);
			// Each thumbnail is requested at 120 by 120 from BitMapUtil every time a cell is
			// bound.
			imageView.setImageBitmap(BitMapUtil.getBitmap(path, 120, 120));
			((CheckBox) convertView.findViewById(R.id.cb_image)).setChecked(mSelected.contains(path));
			return convertView;
		}
	}
}
