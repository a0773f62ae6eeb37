/*
 * Holds the signed-in user's identity and login flag in one shared instance, loaded from
 * preferences on the first getInstance call and written back through Utils.saveSetting.
 * getUserInfo returns null until getInstance has run once. Changes go through setUserInfo, which
 * replaces the seven stored strings and saves them, and setLoginState, which saves the flag on its
 * own. isExit, shopId, shopName and needsReload live only in memory and start empty on each new
 * process.
 */
package com.eldetix.entity;

import android.content.Context;

import com.eldetix.util.Utils;

public class UserInfoVo {
	/**
	 * Created lazily by getInstance and then reused for the life of the process.
	 */
	private static UserInfoVo userInfoVo = null;
	private Context context = null;
	public String baoChengId = null;//存储到本地
	public boolean isLogged = false;//存储到本地
	public String userName = null;//存储到本地
	public String password = null;//存储到本地
	public String telephone = null;//存储到本地
	public String userPid = null;//存储到本地
	public String headImg = null;//存储到本地
	public String deviceId = null;//存储到本地
	public boolean isExit = false;
	public String shopId = null;//我的店铺，MineFragment 取到后保存
	public String shopName = null;
	/**
	 * 提交后是否需要重新加载（onResume 时取一次后清除）
	 */
	public boolean needsReload = false;
	/**
	 * Only the Context passed on the first getInstance call is kept, and all later reads and
	 * writes use it.
	 */
	private UserInfoVo(Context c){
		this.context = c;
		initUserInfo();
	}
	public static UserInfoVo getInstance(Context c){
		if(null == userInfoVo){
			userInfoVo = new UserInfoVo(c);
		}
		return userInfoVo;
	}
	public static UserInfoVo getUserInfo(){
		return userInfoVo;
	}
	/**
	 * isExit and needsReload are reset to false here, not read from preferences.
	 */
	private void initUserInfo(){
		this.baoChengId = Utils.getPreferencesString(this.context, "user_id");
		this.userName = Utils.getPreferencesString(this.context, "user_name");
		this.password = Utils.getPreferencesString(this.context, "password");
		this.isLogged = Utils.getPreferencesBoolean(this.context, "is_loged");
		this.telephone = Utils.getPreferencesString(this.context, "telephone");
		this.userPid = Utils.getPreferencesString(this.context, "user_pid");
		this.headImg = Utils.getPreferencesString(context, "headImg");
		this.deviceId = Utils.getPreferencesString(context, "deviceId");
		this.isExit=false;
		this.needsReload=false;
	}
	public void setUserInfo(String baoChengId,String telephone,String name,String password,String pid,String headImg,String deviceId){
		this.baoChengId = baoChengId;
		this.userName = name;
		this.password = password;
		this.telephone = telephone;
		this.userPid = pid;
		this.headImg = headImg;
		this.deviceId = deviceId;
		saveUserInfo();
	}
	/**
	 * Saves the seven string fields; the login flag is saved only by setLoginState, and shopId and
	 * shopName are never saved.
	 */
	public void saveUserInfo(){
		Utils.saveSetting(context, "user_id", this.baoChengId);
		Utils.saveSetting(context, "user_name", this.userName);
		Utils.saveSetting(context, "password", this.password);
		Utils.saveSetting(context, "telephone", this.telephone);
		Utils.saveSetting(context, "user_pid", this.userPid);
		Utils.saveSetting(context,"headImg",this.headImg);
		Utils.saveSetting(context,"deviceId",this.deviceId);
	}
	public void setLoginState(boolean flag){
		this.isLogged = flag;
		Utils.saveSetting(context, "is_loged", flag);
	}
	/**
	 * Overwrites and saves all seven strings as null, then saves the logged-out flag.
	 */
	public void clearUserInfo(){
		setUserInfo(null,null,null,null,null,null,null);
		setLoginState(false);
	}
}
