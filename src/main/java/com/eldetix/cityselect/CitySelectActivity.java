/*
 * Three-step region picker. loadData first reads the raw city resource into an ordered province,
 * city, district map. showLevel fills the single list with one level's names and highlights the
 * matching tab. Item clicks move down a level, saving mProvince and then mCity, and tapping a
 * district returns a City with result code 8. The tabs jump back up, but only to levels whose
 * parent has already been chosen.
 */
package com.eldetix.cityselect;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eldetix.BaseBizActivity;
import com.eldetix.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 选择地区：省 → 市 → 区，选好区后以结果码 8 返回 City（extra "city"）。
 * 地区数据在 res/raw/city，每行 “省:市:区,区,...”。
 */
public class CitySelectActivity extends BaseBizActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Result code set together with the chosen City; callers compare against this value rather
	 * than RESULT_OK.
	 */
	private static final int RESULT_CITY = 8;

	private static final int LEVEL_PROVINCE = 0;
	private static final int LEVEL_CITY = 1;
	private static final int LEVEL_DISTRICT = 2;

	// 省 -> 市 -> 区
	private LinkedHashMap<String, LinkedHashMap<String, List<String>>> mData = new LinkedHashMap<String, LinkedHashMap<String, List<String>>>();

	private RadioGroup rg;
	private RadioButton rb_province, rb_city, rb_district;
	private ListView lv_city;
	private List<String> mItems = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	/**
	 * Level currently shown in the list; onItemClick reads it to decide whether a tap picks a
	 * province, a city or a district.
	 */
	private int mLevel;
	private String mProvince, mCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		findViewById(R.id.title_left_image).setOnClickListener(this);
		rg = (RadioGroup) findViewById(R.id.rg);
		rb_province = (RadioButton) findViewById(R.id.rb_province);
		rb_city = (RadioButton) findViewById(R.id.rb_city);
		rb_district = (RadioButton) findViewById(R.id.rb_district);
		rb_province.setOnClickListener(this);
		rb_city.setOnClickListener(this);
		rb_district.setOnClickListener(this);
		lv_city = (ListView) findViewById(R.id.lv_city);
		mAdapter = new ArrayAdapter<String>(this, R.layout.city_item, mItems);
		lv_city.setAdapter(mAdapter);
		lv_city.setOnItemClickListener(this);

		loadData();

		// 上次选过的从那个省的城市开始
		City last = getIntent().getParcelableExtra("city");
		// A previous choice whose province is no longer in the data is ignored, and the picker
		// starts at the province level.
		if (last != null && mData.containsKey(last.getProvince())) {
			mProvince = last.getProvince();
			rb_province.setText(mProvince);
			showLevel(LEVEL_CITY);
		} else {
			showLevel(LEVEL_PROVINCE);
		}
	}

	private void loadData() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources()
					.openRawResource(R.raw.city), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Example line "P:C:D1,D2" splits into three parts and stores districts [D1, D2]
				// for city C under province P.
				String[] parts = line.trim().split(":");
				// Lines with fewer than three colon-separated parts, such as blank lines, are
				// skipped.
				if (parts.length < 3) {
					continue;
				}
				// Provinces are created on their first line, so many lines can add cities to the
				// same province in file order.
				LinkedHashMap<String, List<String>> cities = mData.get(parts[0]);
				if (cities == null) {
					cities = new LinkedHashMap<String, List<String>>();
					mData.put(parts[0], cities);
				}
				List<String> districts = new ArrayList<String>();
				for (String d : parts[2].split(",")) {
					districts.add(d);
				}
				// A repeated province and city pair replaces the earlier district list.
				cities.put(parts[1], districts);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 列表换成这一级的地区，选中对应的页签
	 */
	private void showLevel(int level) {
		mLevel = level;
		mItems.clear();
		if (level == LEVEL_PROVINCE) {
			mItems.addAll(mData.keySet());
			rg.check(R.id.rb_province);
		} else if (level == LEVEL_CITY) {
			// This level needs mProvince to be set; callers only reach it after a province is
			// chosen or restored.
			mItems.addAll(mData.get(mProvince).keySet());
			rg.check(R.id.rb_city);
		} else {
			// This level needs both mProvince and mCity to be set.
			mItems.addAll(mData.get(mProvince).get(mCity));
			rg.check(R.id.rb_district);
		}
		// mItems is the list the adapter was built on, so clearing and refilling it and then
		// notifying is enough to refresh the list.
		mAdapter.notifyDataSetChanged();
		// Scrolls back to the top so a new level does not open at the old scroll position.
		lv_city.setSelection(0);
		RadioButton[] tabs = { rb_province, rb_city, rb_district };
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(Color.parseColor(i == level ? "#FF8800" : "#333333"));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = mItems.get(position);
		if (mLevel == LEVEL_PROVINCE) {
			mProvince = name;
			// Choosing a province clears the city, so the district tab cannot show districts of a
			// city from another province.
			mCity = null;
			rb_province.setText(name);
			rb_city.setText("城市");
			rb_district.setText("区县");
			showLevel(LEVEL_CITY);
		} else if (mLevel == LEVEL_CITY) {
			mCity = name;
			rb_city.setText(name);
			rb_district.setText("区县");
			showLevel(LEVEL_DISTRICT);
		} else {
			// At the district level the tap completes the choice and the screen returns the full
			// City.
			Intent data = new Intent();
			data.putExtra("city", new City(mProvince, mCity, name));
			setResult(RESULT_CITY, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.rb_province:
			showLevel(LEVEL_PROVINCE);
			break;
		case R.id.rb_city:
			// 还没选省时留在原来那一级
			showLevel(mProvince != null ? LEVEL_CITY : mLevel);
			break;
		case R.id.rb_district:
			// The district tab does nothing new until a city has been chosen; it re-shows the
			// current level instead.
			showLevel(mCity != null ? LEVEL_DISTRICT : mLevel);
			break;
		default:
			break;
		}
	}
}
