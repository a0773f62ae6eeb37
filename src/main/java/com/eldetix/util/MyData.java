/*
 * A serializable ArrayList of MyRow; serialization succeeds only if every value in every row can
 * also be serialized.
 */
package com.eldetix.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 此类中可以放置一个相应的列表，用于数据的读取或者储存--.
 */
public class MyData extends ArrayList<MyRow> implements Serializable {
    private static final long serialVersionUID = 1L;

	public MyData() {
		super();
	}
}
