/*
 * A string-keyed HashMap for one data row. Its typed getters return a fixed default instead of
 * throwing when a key is missing or a value cannot be converted.
 */
package com.eldetix.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 继承于Map，表示数据行
 */
public class DataRow extends HashMap<String, Object> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 根据Map创建DataRow
	 */
	public static DataRow fromMap(Map<?, ?> map) {
		// A null map gives null rather than an empty row. Keys are converted with toString, so
		// keys such as 1 and "1" land on one entry and one value overwrites the other.
		DataRow row = null;
		if (null != map) {
			row = new DataRow();
			for (Object key : map.keySet()) {
				row.put(key.toString(), map.get(key));
			}
		}
		return row;
	}

	public String getString(String name) {
		String ret = "";
		// A key that is present but holds a null value throws inside the try, and that is
		// swallowed, so it also yields "".
		try {
			if (!this.containsKey(name))
				ret = "";
			else
				ret = this.get(name).toString();
		} catch (Exception e) {
		}
		return ret;
	}

	public int getInt(String name) {
		int ret = -1;
		// A missing key, a null value and text such as "12.5" all return -1, the same as a stored
		// -1.
		try {
			if (!this.containsKey(name))
				ret = -1;
			else
				ret = Integer.parseInt(this.get(name).toString());
		} catch (Exception e) {
		}
		return ret;
	}

	public double getDouble(String name) {
		double ret = 0.0d;
		try {
			if (!this.containsKey(name))
				ret = 0.0d;
			else
				ret = Double.parseDouble(this.get(name).toString());
		} catch (Exception e) {
		}
		return ret;
	}

	public boolean getBoolean(String name) {
		boolean ret = false;
		try {
			// Boolean.parseBoolean is true only for "true" in any case, so any other text gives
			// false.
			if (!this.containsKey(name))
				ret = false;
			else
				ret = Boolean.parseBoolean(this.get(name).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
