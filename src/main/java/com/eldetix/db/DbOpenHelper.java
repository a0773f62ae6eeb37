/*
 * Opens the app's SQLite file through one shared helper and creates four tables on first use:
 * contact, history, latest and livemsg. Each DAO calls getInstance and then getWritableDatabase,
 * so they all work on the database owned by this single helper. getUuid supplies the random text
 * keys that ContactDao and LiveDao write into _id.
 */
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

	/**
	 * Double-checked creation: the outer test skips the lock once the helper exists, and the inner
	 * test stops two threads that both passed the outer test from each building one. The context
	 * given on the first call is the one kept; later contexts are ignored.
	 */
	public static DbOpenHelper getInstance(Context context) {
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
	 * A random UUID with its four hyphens removed, giving 32 hex characters, used as a TEXT
	 * primary key.
	 */
	public static String getUuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Called by SQLiteOpenHelper when the database file is first created; the IF NOT EXISTS
	 * clauses keep each CREATE from failing if a table is already there.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTableContact(db);
		createTableHistory(db);
		createTableLatest(db);
		createTableLive(db);
	}

	/**
	 * Runs only when DB_VERSION is raised above the version stored in the file; its empty body
	 * leaves every table as it was.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private void createTableContact(SQLiteDatabase db) {
		// 联系人表
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS contact ( ");
		builder.append("_id TEXT PRIMARY KEY, ");// 主键
		builder.append("contactId TEXT, ");// 联系人ID
		builder.append("contactName TEXT, ");// 联系人名
		builder.append("contactImage TEXT, ");// 联系人头像
		builder.append("contactType TEXT)");// 联系人类型(1-商户)
		db.execSQL(builder.toString());
	}

	private void createTableHistory(SQLiteDatabase db) {
		// 历史聊天记录表
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS history ( ");
		builder.append("_id TEXT PRIMARY KEY, ");// 主键
		builder.append("uid TEXT, ");// 用户id
		builder.append("contactId TEXT, ");// 联系人ID
		builder.append("contactName TEXT, ");// 联系人名
		builder.append("contactImage TEXT, ");// 联系人头像
		builder.append("messageContent TEXT, ");// 消息内容
		builder.append("messageTime TEXT, ");// 消息时间
		builder.append("messageOut TEXT, ");// 消息标识
		builder.append("messageStatus TEXT, ");// 消息状态
		builder.append("messageType TEXT)");// 消息类型
		db.execSQL(builder.toString());
	}

	private void createTableLatest(SQLiteDatabase db) {
		// 最新聊天记录表
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS latest ( ");
		builder.append("_id TEXT PRIMARY KEY, ");// 主键
		builder.append("uid TEXT, ");// 用户id
		builder.append("contactId TEXT, ");// 联系人ID
		builder.append("contactName TEXT, ");// 联系人名
		builder.append("contactImage TEXT, ");// 联系人头像
		builder.append("messageContent TEXT, ");// 消息内容
		builder.append("messageUnread TEXT, ");// 未读消息数
		builder.append("messageStatus TEXT, ");// 消息状态
		builder.append("messageType TEXT, ");// 消息类型
		builder.append("messageTime TEXT)");// 消息时间
		db.execSQL(builder.toString());
	}

	private void createTableLive(SQLiteDatabase db) {
		// 直播消息记录表
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS livemsg ( ");
		builder.append("_id TEXT PRIMARY KEY, ");// 主键
		builder.append("liveShowId TEXT, ");// 直播ID
		builder.append("createDate TEXT, ");// 创建时间
		builder.append("fromShopId TEXT, ");// 商户ID
		builder.append("fromUserId TEXT, ");// 用户ID
		builder.append("fromUserName TEXT, ");// 用户昵称
		builder.append("fromUserType TEXT, ");// 用户类型
		builder.append("message TEXT, ");// 消息内容
		builder.append("messageType TEXT, ");// 消息类型
		builder.append("headImage TEXT)");// 用户头像
		db.execSQL(builder.toString());
	}

}
