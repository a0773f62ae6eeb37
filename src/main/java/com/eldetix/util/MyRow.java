/*
 * A map from String keys to values whose typed getters never throw: a missing key, a null value or
 * text that fails to parse gives a default of "", 0, 0.0 or false. fromMap copies any map in and
 * turns each key into its toString text.
 */
package com.eldetix.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * map集合，key为字段名称，value为对应的数据，
 * 可序列化后在activity之间传递。
 */
public class MyRow extends HashMap<String, Object> implements Serializable {

	private static final long serialVersionUID = 1L;

	public MyRow() {
	}
	/**
	 * 类型转换
	 * 获取指定的字符串数据
	 * @param name 
	 * @return 转换是失败或找不到数据的时候返回空字符串，否则返回值给值
	 */
	public String getString(String name) {
		String ret = "";
		try {
			if (!containsKey(name)) {
				return "";
			}
			ret = get(name).toString();
		} catch (Exception e) {
			return "";
		}
		return ret;
	}

	/**
	 * 类型转换
	 * 获取自定转换成int类型的数据，没有或者无法转换返回0
	 * @param name 
	 */
	public int getInt(String name) {
		int ret = 0;
		try {
			if (!containsKey(name)) {
				return 0;
			}
			// Integer.parseInt rejects decimals, so a stored "12.5" gives 0 here, while getDouble
			// returns 12.5.
			ret = Integer.parseInt(get(name).toString());
		} catch (Exception e) {
			return 0;
		}
		return ret;
	}

	/**
	 * 类型转换
	 * 获取指定的双精度数据，没有或者无法转换返回0
	 * @param name 
	 */
	public double getDouble(String name) {
		double ret = 0d;
		try {
			if (!containsKey(name)) {
				return 0d;
			}
			ret = Double.parseDouble(get(name).toString());
		} catch (Exception e) {
			return 0d;
		}
		return ret;
	}

	/**
	 * 类型转换
	 * 查找data中存否定义索引的数据，并转变为布尔类型
	 * @param name 
	 */
	public boolean getBoolean(String name) {
		boolean ret = false;
		try {
			if (!containsKey(name)) {
				return false;
			}
			// parseBoolean returns true only for "true" in any letter case and never throws, so
			// the catch runs only when the stored value is null.
			ret = Boolean.parseBoolean(get(name).toString());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return ret;
	}

	/**
	 * 类型转换
	 * 由系统库map类型创建新的数据，map为null时返回null
	 * @param map 
	 */
	public static MyRow fromMap(Map<?, ?> map) {
		if (map == null) {
			return null;
		}

		MyRow row = new MyRow();

		Iterator<?> it = map.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			// Keys whose toString texts match overwrite each other, and the one met later in
			// iteration wins; a null key throws NullPointerException.
			row.put(key.toString(), map.get(key));
		}

		return row;
	}
}
