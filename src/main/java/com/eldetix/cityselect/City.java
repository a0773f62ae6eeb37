/*
 * Parcelable value holding a chosen province, city and district, passed as the "city" extra
 * between CitySelectActivity and its caller.
 */
package com.eldetix.cityselect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选择的地区：省、市、区
 */
public class City implements Parcelable {
	private String province;
	private String city;
	private String district;

	public City(String province, String city, String district) {
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(district);
	}

	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
		@Override
		public City createFromParcel(Parcel source) {
			// Java evaluates the arguments left to right, so the three reads come back in the
			// order writeToParcel wrote them: province, city, district.
			return new City(source.readString(), source.readString(), source.readString());
		}

		@Override
		public City[] newArray(int size) {
			// Required by Parcelable.Creator; it returns an array of nulls of the requested size.
			return new City[size];
		}
	};
}
