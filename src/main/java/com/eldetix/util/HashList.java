/*
 * Groups values into lists by the key that KeySort gives each value, and lets callers reach the
 * groups by position.
 */
package com.eldetix.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 按键分组的列表：每个值由 KeySort 得到它的键，同键的值放在一组，键的顺序可排序.
 */
public class HashList<K, V> {
	private KeySort<K, V> keySort;
	/**
	 * Holds keys in order of first appearance until sortKeyComparator reorders them. The
	 * index-based getters read this order.
	 */
	private List<K> keyArr = new ArrayList<K>();
	private HashMap<K, List<V>> map = new HashMap<K, List<V>>();

	public HashList(KeySort<K, V> keySort) {
		this.keySort = keySort;
	}

	/**
	 * 加入一个值，放到它的键的组里
	 */
	public void add(V v) {
		K key = keySort.getKey(v);
		List<V> list = map.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			map.put(key, list);
			// A new key is appended, so keys first seen after a sort land at the end, unsorted.
			keyArr.add(key);
		}
		list.add(v);
	}

	/**
	 * 对键（组）排序
	 */
	public void sortKeyComparator(Comparator<K> comparator) {
		// Only the group order changes; values inside each group keep their insertion order.
		Collections.sort(keyArr, comparator);
	}

	/**
	 * 组的个数
	 */
	public int size() {
		return keyArr.size();
	}

	/**
	 * 第 index 组的键（组标题）
	 */
	public K getKeyIndex(int index) {
		return keyArr.get(index);
	}

	/**
	 * 第 index 组的值
	 */
	public List<V> getValueListIndex(int index) {
		return map.get(keyArr.get(index));
	}
}
