/*
 * Carries one server reply in public fields: a status code string, a message, an untyped key, a
 * MyData list and two MyRow rows.
 */
package com.eldetix.util;

/**
 * 定义了从服务器传递过来的数据内容,状态码 code 类型 string
 * 
 */
public class Result {
	/**
	 * 定义了从服务器传递过来字符串类型code - "000000"(没有异常) 返回结果成功 
	 * - "000001" 提交失败
	 * */ 
	public static String CODE_SUCCESS = "000000";
	public static String CODE_FAILURE = "000001";
	/**
	 * Codes from 100001 up are named for network and service errors, apart from the 0000xx success
	 * and failure pair.
	 */
	public static String CODE_NETWORK_TIMEOUT = "100001";
	public static String CODE_NETWORK_INVISIBLE = "100002";
	public static String CODE_SERVICE_ERROR = "100003";
	/**
	 * 用于代表数据类型
	 */
	public Object resultKey;
	/**
	 * 字符串类型，用于代表服务器返回的信息
	 */
	public String resultMsg;
	/**
	 * 字符串类型，用于代表服务器返回的状态码
	 */
	public String resultCode;
	/**
	 * 代表了自定义的数据列表
	 */
	public MyData data;

	/**
	 * 代表自定义的列表，恩恩，这里是用来设置聊天记录
	 */
	public MyRow data1;

	/**
	 * 代表自定义的列表，恩恩，这里是用来设置聊天记录
	 */
	public MyRow data2;

}
