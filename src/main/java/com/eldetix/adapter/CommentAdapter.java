/*
 * Comment list adapter built on BaseBizAdapter whose display hook is empty, so each row shows only
 * what the given item layout holds.
 */
package com.eldetix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.eldetix.util.MyRow;
import com.eldetix.util.MyData;

//评论的适配器
public class CommentAdapter extends BaseBizAdapter {

	public CommentAdapter(Context mContext, int mResourceId, MyData mData) {
		super(mContext, mResourceId, mData);

	}


	@Override
	protected void display(int position, View convertView, MyRow entity,
			ViewGroup... other) {
		
	}

}
