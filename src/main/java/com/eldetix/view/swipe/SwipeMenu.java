/*
 * Holds the ordered buttons of one row's menu. The list view reads the package-private list
 * directly.
 */
package com.eldetix.view.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单，按钮从左到右排列
 */
public class SwipeMenu {
	List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}
}
