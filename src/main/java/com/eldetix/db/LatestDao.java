/*
 * Maintains the conversation list: one row per user and contact in the latest table, holding the
 * last message and an unread counter. addRecord upserts that row and adds the incoming unread
 * count to the stored one, and updateUnread sets the counter back to zero. One getUnreadCount
 * overload reads a single contact's counter; the other counts the contacts that have unread
 * messages. Most methods scope by the current user's userPid from UserInfoVo, while the stored uid
 * column comes from the caller's row.
 */
package com.eldetix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eldetix.entity.UserInfoVo;
import com.eldetix.util.DataRow;
import com.eldetix.util.DataSet;

public class LatestDao {
    private static final String TABLE = "latest";
    private SQLiteDatabase mSqliteDb;
    private Context mContext;

    public LatestDao(Context context) {
        mContext = context;
        SQLiteOpenHelper sqliteHelper = DbOpenHelper.getInstance(context);
        mSqliteDb = sqliteHelper.getWritableDatabase();
    }

    public void addRecord(DataRow row) {
        String uid = UserInfoVo.getInstance(mContext).userPid;
        String contactId = row.getString("contactId");
        // The stored counter is read before the write so the two can be summed: a stored 2 plus an
        // incoming messageUnread of 3 saves 5. With no existing row, the stored part is 0.
        int count = getUnreadCount(uid, contactId);// 来自DB记录
        ContentValues cv = new ContentValues();
        cv.put("_id", row.getString("_id"));
        cv.put("uid", row.getString("uid"));
        cv.put("contactId", contactId);
        cv.put("contactName", row.getString("contactName"));
        cv.put("contactImage", row.getString("contactImage"));
        cv.put("messageContent", row.getString("messageContent"));
        cv.put("messageUnread", count + row.getInt("messageUnread"));// 来自外部记录
        cv.put("messageTime", row.getString("messageTime"));
        cv.put("messageType", row.getString("messageType"));
        // When a row for the current uid and contactId exists, it is overwritten in place,
        // including its _id, so deleteRecordById must use the most recent _id; otherwise a new row
        // is inserted.
        if (getRecordCount(uid, contactId) > 0) {
            String whereClause = "uid = ? AND contactId = ?";
            String[] whereArgs = {uid, contactId};
            mSqliteDb.update(TABLE, cv, whereClause, whereArgs);
        } else {
            mSqliteDb.insert(TABLE, null, cv);
        }
    }

    /**
     * 指定用户、联系人，重置未读信息
     *
     * @param contactId 联系人ID
     */
    public void updateUnread(String contactId) {
        String uid = UserInfoVo.getInstance(mContext).userPid;
        String whereClause = "uid = ? AND contactId = ?";
        String[] whereArgs = {uid, contactId};
        ContentValues cv = new ContentValues();
        // Clears the counter for this contact only; the last-message fields keep their values.
        cv.put("messageUnread", 0);
        mSqliteDb.update(TABLE, cv, whereClause, whereArgs);
    }

    public int getRecordCount(String uid, String contactId) {
        String[] columns = {"COUNT(*)"};
        String selection = "uid = ? AND contactId = ?";
        String[] selectionArgs = {uid, contactId};
        Cursor cursor = mSqliteDb.query(TABLE, columns, selection, selectionArgs, null, null, null);
        // COUNT(*) without GROUP BY always yields exactly one row, so moveToFirst needs no check;
        // no match reads as 0.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * 返回指定用户、联系人的未读消息数
     */
    public int getUnreadCount(String uid, String contactId) {
        int i = 0;
        // Lets callers pass null to mean the current user; a contact with no row reads as 0
        // unread.
        uid = uid == null ? UserInfoVo.getInstance(mContext).userPid : uid;
        String[] columns = {"messageUnread"};
        String selection = "uid = ? AND contactId = ?";
        String[] selectionArgs = {uid, contactId};
        Cursor cursor = mSqliteDb.query(TABLE, columns, selection, selectionArgs, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            i = cursor.getInt(0); // 获取指定联系人的未读消息数量
        }
        cursor.close();
        return i;
    }

    /**
     * 获取当前用户有未读消息的联系人数
     */
    public int getUnreadCount() {
        String uid = UserInfoVo.getInstance(mContext).userPid;
        String[] columns = {"COUNT(*)"};
        // Counts contacts, not messages: two contacts with 4 and 1 unread give 2.
        String selection = "uid = ? AND messageUnread > 0";
        String[] selectionArgs = {uid};
        Cursor cursor = mSqliteDb.query(TABLE, columns, selection, selectionArgs, null, null, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public DataSet getInitializationRecord() {
        String uid = UserInfoVo.getInstance(mContext).userPid;
        String selection = "uid = ?";
        String[] selectionArgs = {uid};
        // No ORDER BY is given, so rows come back in no specified order.
        Cursor cursor = mSqliteDb.query(TABLE, null, selection, selectionArgs, null, null, null);
        return cursorToDataSet(cursor);
    }

    /**
     * Reads every column as a string, including messageUnread, and unlike HistoryDao it does not
     * reverse the rows.
     */
    private DataSet cursorToDataSet(Cursor cursor) {
        DataSet ds = new DataSet();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DataRow row = new DataRow();
                row.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
                row.put("uid", cursor.getString(cursor.getColumnIndex("uid")));
                row.put("contactId", cursor.getString(cursor.getColumnIndex("contactId")));
                row.put("contactName", cursor.getString(cursor.getColumnIndex("contactName")));
                row.put("contactImage", cursor.getString(cursor.getColumnIndex("contactImage")));
                row.put("messageContent", cursor.getString(cursor.getColumnIndex("messageContent")));
                row.put("messageUnread", cursor.getString(cursor.getColumnIndex("messageUnread")));
                row.put("messageStatus", cursor.getString(cursor.getColumnIndex("messageStatus")));
                row.put("messageType", cursor.getString(cursor.getColumnIndex("messageType")));
                row.put("messageTime", cursor.getString(cursor.getColumnIndex("messageTime")));
                ds.add(row);
            }
            cursor.close();
        }
        return ds;
    }

    /**
     * 更新最新消息内容
     */
    public void updateContent(String contactId, DataRow row) {
        String uid = UserInfoVo.getInstance(mContext).userPid;
        ContentValues cv = new ContentValues();
        // Replaces only the message text and type; messageTime and the unread counter keep their
        // values.
        cv.put("messageContent", row.getString("messageContent"));
        cv.put("messageType", row.getString("messageType"));
        String whereClause = "contactId = ? AND uid = ?";
        String[] whereArgs = {contactId, uid};
        mSqliteDb.update(TABLE, cv, whereClause, whereArgs);
    }

    /**
     * 根据联系人清除最新消息记录
     */
    public void deleteRecordByContactId(String contactId) {
        String uid = UserInfoVo.getInstance(mContext).userPid;
        String whereClause = "contactId = ? AND uid = ?";
        String[] whereArgs = {contactId, uid};
        // Removes the current user's row for this contact, whatever its _id.
        mSqliteDb.delete(TABLE, whereClause, whereArgs);
    }

    /**
     * 根据ID清除最新消息记录
     */

    public void deleteRecordById(String id) {
        String whereClause = "_id = ?";
        String[] whereArgs = {id};
        mSqliteDb.delete(TABLE, whereClause, whereArgs);
    }
}
