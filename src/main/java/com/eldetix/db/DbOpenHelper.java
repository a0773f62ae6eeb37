package com.eldetix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.UUID;

public class DbOpenHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "eldetix.db";
	private static DbOpenHelper mOpenHelper;

	private DbOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static DbOpenHelper getInstance(Context context) {
		// Checked twice so the lock is taken only while the instance is still null, and at most
		// one helper is ever created.
		if (null == mOpenHelper) {// 多线程时，这样可以减少不必要的同步开销
			synchronized (DbOpenHelper.class) {
				if (null == mOpenHelper) {// 假如没有创建
					mOpenHelper = new DbOpenHelper(context);
				}
			}
		}
		return mOpenHelper;
	}

	/**
	 * A random UUID with dashes removed, giving 32 hex characters used as a TEXT primary key.
	 */
	public static String getString() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTableContact(db);
		createTableHistory(db);
		createTableLatest(db);
		createTableLive(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private void createTableContact(SQLiteDatabase db) {
		// 联系人表
		StringBuilder buidler = new StringBuilder();
		// IF NOT EXISTS lets this run again without failing if the table is already present.
		buidler.append("CREATE TABLE IF NOT EXISTS contact ( ");
		buidler.append("_id TEXT PRIMARY KEY, ");// 主键
		buidler.append("contactId TEXT, ");// 联系人ID
		buidler.append("contactName TEXT, ");// 联系人名
		buidler.append("contactImage TEXT, ");// 联系人头像
		// Declared TEXT, so the int stored by ContactDao is kept with text affinity and read back
		// as a string.
		buidler.append("contactType TEXT)");// 联系人类型(1-商户)
		db.execSQL(buidler.toString());
	}

	private void createTableHistory(SQLiteDatabase db) {
		// 历史聊天记录表
		StringBuilder buidler = new StringBuilder();
		buidler.append("CREATE TABLE IF NOT EXISTS history ( ");
		buidler.append("_id TEXT PRIMARY KEY, ");// 主键
		buidler.append("uid TEXT, ");// 用户id
		buidler.append("contactId TEXT, ");// 联系人ID
		buidler.append("contactName TEXT, ");// 联系人名
		buidler.append("contactImage TEXT, ");// 联系人头像
		buidler.append("messageContent TEXT, ");// 消息内容
		buidler.append("messageTime TEXT, ");// 消息时间
		buidler.append("messageOut TEXT, ");// 消息标识
		buidler.append("messageStatus TEXT, ");// 消息状态
		buidler.append("messageType TEXT)");// 消息类型
		db.execSQL(buidler.toString());
	}

	private void createTableLatest(SQLiteDatabase db) {
		// 最新聊天记录表
		StringBuilder buidler = new StringBuilder();
		buidler.append("CREATE TABLE IF NOT EXISTS latest ( ");
		buidler.append("_id TEXT PRIMARY KEY, ");// 主键
		buidler.append("uid TEXT, ");// 用户id
		buidler.append("contactId TEXT, ");// 联系人ID
		buidler.append("contactName TEXT, ");// 联系人名
		buidler.append("contactImage TEXT, ");// 联系人头像
		buidler.append("messageContent TEXT, ");// 消息内容
		buidler.append("messageUnread TEXT, ");// 未读消息数
		buidler.append("messageStatus TEXT, ");// 消息状态
		buidler.append("messageType TEXT, ");// 消息类型
		buidler.append("messageTime TEXT)");// 消息时间
		db.execSQL(buidler.toString());
	}

	private void createTableLive(SQLiteDatabase db) {
		// 直播消息记录表
		StringBuilder buidler = new StringBuilder();
		buidler.append("CREATE TABLE IF NOT EXISTS livemsg ( ");
		buidler.append("_id TEXT PRIMARY KEY, ");// 主键
		buidler.append("liveShowId TEXT, ");// 直播ID
		buidler.append("createDate TEXT, ");// 创建时间
		buidler.append("fromShopId TEXT, ");// 商户ID
		buidler.append("fromUserId TEXT, ");// 用户ID
		buidler.append("fromUserName TEXT, ");// 用户昵称
		buidler.append("fromUserType TEXT, ");// 用户类型
		buidler.append("message TEXT, ");// 消息内容
		buidler.append("messageType TEXT, ");// 消息类型
		buidler.append("headImage TEXT)");// 用户头像
		db.execSQL(buidler.toString());
	}

}
