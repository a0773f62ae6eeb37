/*
 * Gets a key of type K from a value of type V; implementers decide which key.
 */
package com.eldetix.util;

public interface KeySort<K, V> {
	public K getKey(V value);
}
