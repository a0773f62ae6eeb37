package com.eldetix.util;

/**
 * @class => 用户的基本信息：头像，名称，以及用户ID
 */
public class UserNameIcon {
	/* 用户头像的图标的编号ID */
	public int icon;
	/* 用户的名称 */
	public String name;
	/* 用户ID字符 */
	public String userId;
}
