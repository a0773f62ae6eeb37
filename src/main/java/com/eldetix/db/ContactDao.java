/*
 * Stores the user's contact list in the contact table of the shared database from DbOpenHelper.
 * The bulk addContact clears the table and refills it from rows with target* keys, which it maps
 * to contact* columns, taking the shop name and logo for type 1. The single-row variant appends
 * without clearing. getContact reads every row back as strings, and friendly reports whether a
 * contact ID is present.
 */
package com.eldetix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eldetix.util.DataRow;
import com.eldetix.util.DataSet;

public class ContactDao {
	private static final String TABLE = "contact";
	private SQLiteDatabase mSqliteDb;
	private Context mContext;

	public ContactDao(Context context) {
		mContext = context;
		SQLiteOpenHelper sqliteHelper = DbOpenHelper.getInstance(context);
		mSqliteDb = sqliteHelper.getWritableDatabase();
	}

	public DataSet getContact() {
		DataSet ds = new DataSet();
		Cursor cursor = mSqliteDb.query(TABLE, null, null, null, null, null,
				null);
		while (cursor.moveToNext()) {
			DataRow row = new DataRow();
			row.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
			row.put("contactId",
					cursor.getString(cursor.getColumnIndex("contactId")));
			row.put("contactName",
					cursor.getString(cursor.getColumnIndex("contactName")));
			row.put("contactType",
					cursor.getString(cursor.getColumnIndex("contactType")));
			row.put("contactImage",
					cursor.getString(cursor.getColumnIndex("contactImage")));
			ds.add(row);
		}
		cursor.close();
		return ds;
	}

	/**
	 * flag true means replace: the table is emptied first, so the given list becomes the whole
	 * contact set. Each row gets a fresh UUID key, so adding one contactId twice leaves two rows.
	 */
	private void addContact(DataSet data, boolean flag) {
		if (flag) {
			deleteContact();
		}
		for (DataRow row : data) {
			int contactType = row.getInt("targetUserType");
			String contactId = row.getString("targetUserId");
			String contactName = row.getString("targetUserName");
			String contactImage = row.getString("targetUserHeadImg");
			// Type 1 swaps in the shop name and logo; e.g. targetUserType 1 with targetShopName
			// "A" is stored as contactName "A". Other types keep the user name and head image.
			if (contactType == 1) {
				contactName = row.getString("targetShopName");
				contactImage = row.getString("targetShopLogo");
			}
			ContentValues cv = new ContentValues();
			cv.put("_id", DbOpenHelper.getUuid());
			cv.put("contactId", contactId);
			cv.put("contactName", contactName);
			cv.put("contactImage", contactImage);
			cv.put("contactType", contactType);
			mSqliteDb.insert(TABLE, null, cv);
		}
	}

	public void addContact(DataSet data) {
		this.addContact(data, true);
	}

	/**
	 * Wraps the row in a one-element set and passes false, so existing contacts are kept.
	 */
	public void addContact(final DataRow row) {
		this.addContact(new DataSet() {
			{
				add(row);
			}
		}, false);
	}

	public void deleteContact() {
		mSqliteDb.delete(TABLE, null, null);
	}

	public void deleteContact(String contactId) {
		String whereClause = "contactId = ?";
		String[] whereArgs = { contactId };
		mSqliteDb.delete(TABLE, whereClause, whereArgs);
	}

	/**
	 * 好友关系
	 */
	public boolean friendly(String contactId) {
		boolean flag = false;
		String selection = "contactId = ?";
		String[] selectionArgs = { contactId };
		Cursor cursor = mSqliteDb.query(TABLE, null, selection, selectionArgs,
				null, null, null);
		// True when at least one row has this contactId; duplicates count the same as one.
		if (cursor.getCount() > 0) {
			flag = true;
		}
		cursor.close();
		return flag;
	}

}
