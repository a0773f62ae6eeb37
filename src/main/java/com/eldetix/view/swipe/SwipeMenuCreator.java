package com.eldetix.view.swipe;

/**
 * 为一行建侧滑菜单：在 create 里 addMenuItem
 */
public interface SwipeMenuCreator {

	/**
	 * This is called on a fresh SwipeMenu each time a row starts to swipe. Items whose widths sum
	 * to 0 cancel the swipe.
	 */
	void create(SwipeMenu menu);
}
