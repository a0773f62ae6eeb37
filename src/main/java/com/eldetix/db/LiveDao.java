/*
 * Caches live-show messages in the livemsg table as one full snapshot. addRecord empties the table
 * and inserts the given list, each row under a new UUID, choosing the head image by sender type.
 * getHistoricalRecord reads the snapshot back as string rows in creation order.
 */
package com.eldetix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eldetix.util.MyRow;
import com.eldetix.util.MyData;

public class LiveDao {
	private static final String TABLE = "livemsg";
	private SQLiteDatabase mSqliteDb;
	private Context mContext;

	public LiveDao(Context context) {
		mContext = context;
		SQLiteOpenHelper sqliteHelper = DbOpenHelper.getInstance(context);
		mSqliteDb = sqliteHelper.getWritableDatabase();
	}

	public MyData getHistoricalRecord() {
		MyData dataSet = new MyData();
		// Ties on createDate fall back to _id; since _id is a random UUID, such rows come out in a
		// fixed order that need not match insertion order.
		String orderBy = "createDate ASC, _id ASC";
		Cursor cursor = mSqliteDb.query(TABLE, null, null, null, null, null,
				orderBy);
		while (cursor.moveToNext()) {
			MyRow row = new MyRow();
			row.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
			row.put("liveShowId",
					cursor.getString(cursor.getColumnIndex("liveShowId")));
			row.put("createDate",
					cursor.getString(cursor.getColumnIndex("createDate")));
			row.put("fromShopId",
					cursor.getString(cursor.getColumnIndex("fromShopId")));
			row.put("fromUserId",
					cursor.getString(cursor.getColumnIndex("fromUserId")));
			row.put("fromUserName",
					cursor.getString(cursor.getColumnIndex("fromUserName")));
			row.put("fromUserType",
					cursor.getString(cursor.getColumnIndex("fromUserType")));
			row.put("message",
					cursor.getString(cursor.getColumnIndex("message")));
			row.put("messageType",
					cursor.getString(cursor.getColumnIndex("messageType")));
			row.put("headImage",
					cursor.getString(cursor.getColumnIndex("headImage")));
			dataSet.add(row);
		}
		cursor.close();
		return dataSet;
	}

	public void addRecord(MyData data) {
		// Clearing happens before the null check, so a null list leaves the table empty.
		this.deleteRecord();
		if (null != data) {
			for (MyRow row : data) {
				ContentValues cv = new ContentValues();
				cv.put("_id", DbOpenHelper.getUuid());
				cv.put("liveShowId", row.getString("liveShowId"));
				cv.put("createDate", row.getString("createDate"));
				cv.put("fromShopId", row.getString("fromShopId"));
				cv.put("fromUserId", row.getString("fromUserId"));
				cv.put("fromUserName", row.getString("fromUserName"));

				// Sender type 1 stores fromShopLogo as headImage; any other type uses
				// fromUserHeadImg.
				int userType = row.getInt("fromUserType");
				cv.put("fromUserType", userType);

				cv.put("message", row.getString("message"));
				cv.put("messageType", row.getString("messageType"));
				cv.put("headImage",
						userType == 1 ? row.getString("fromShopLogo") : row
								.getString("fromUserHeadImg"));
				mSqliteDb.insert(TABLE, null, cv);
			}
		}
	}

	public void deleteRecord() {
		mSqliteDb.delete(TABLE, null, null);
	}

	public void deleteRecord(String id) {
		String[] whereArgs = { id };
		// Removes one message by its generated _id; ids read before the last addRecord no longer
		// exist after it.
		mSqliteDb.delete(TABLE, "_id = ?", whereArgs);
	}

}
