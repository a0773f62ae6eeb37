/*
 * Keeps chat message history per signed-in user and contact in the history table. addRecord copies
 * a caller-built row, including its own _id, straight into the table, and status updates and
 * deletes then address messages by that _id. Reads filter by the current user's userPid and one
 * contact and fetch the newest messages first under a row limit. cursorToDataSet then reverses
 * them, so callers get the messages from oldest to newest for display.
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

import java.util.Collections;

public class HistoryDao {
    private static final String TABLE = "history";
    private SQLiteDatabase mSqliteDb;
    private Context mContext;

    public HistoryDao(Context context) {
        mContext = context;
        SQLiteOpenHelper sqliteHelper = DbOpenHelper.getInstance(context);
        mSqliteDb = sqliteHelper.getWritableDatabase();
    }

    public void addRecord(DataRow row) {

        ContentValues cv = new ContentValues();
        cv.put("_id", row.getString("_id"));
        cv.put("uid", row.getString("uid"));
        cv.put("contactId", row.getString("contactId"));
        cv.put("contactName", row.getString("contactName"));
        cv.put("contactImage", row.getString("contactImage"));
        cv.put("messageContent", row.getString("messageContent"));
        cv.put("messageTime", row.getString("messageTime"));
        cv.put("messageOut", row.getString("messageOut"));
        cv.put("messageStatus", row.getString("messageStatus"));
        cv.put("messageType", row.getString("messageType"));
        mSqliteDb.insert(TABLE, null, cv);
    }

    /**
     * First page of a conversation: the three newest messages for the current user and this
     * contact.
     */
    public DataSet getInitializationRecord(String contactId) {
        String uid = UserInfoVo.getInstance(mContext).userPid;
        String selection = "uid = ? AND contactId = ?";
        String[] selectionArgs = {uid, contactId};
        return getRecordByContactId(selection, selectionArgs, true);
    }

    /**
     * Next page when scrolling up: up to ten messages strictly older than time, so passing the
     * messageTime of the oldest shown message avoids repeating it. messageTime is TEXT, so the
     * comparison is by string, and the time format must sort in the same order as time.
     */
    public DataSet getRefreshRecord(String contactId, String time) {
        String uid = UserInfoVo.getInstance(mContext).userPid;
        String selection = "uid = ? AND contactId = ? AND messageTime < ?";
        String[] selectionArgs = {uid, contactId, time};
        return getRecordByContactId(selection, selectionArgs, false);
    }

    /**
     * 根据用户ID和联系人ID得到聊天记录：
     * 按照消息时间排序;
     * 1.初始化时取3条;
     * 2.向上滑动加载更多，取messageTime < 指定时间的10条。
     */
    private DataSet getRecordByContactId(String selection, String[] selectionArgs, boolean flag) {
        String orderBy = "messageTime DESC";// 按照时间降序排序
        // flag picks the page size used as the query LIMIT: e.g. with messages at times t1 < … <
        // t15, initialization returns t13–t15 and a refresh from t13 returns t3–t12.
        int i = flag ? 3 : 10;
        Cursor cursor = mSqliteDb.query(TABLE, null, selection, selectionArgs, null, null, orderBy, String.valueOf(i));
        return cursorToDataSet(cursor);
    }

    public DataSet cursorToDataSet(Cursor cursor) {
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
                row.put("messageTime", cursor.getString(cursor.getColumnIndex("messageTime")));
                row.put("messageOut", cursor.getString(cursor.getColumnIndex("messageOut")));
                row.put("messageStatus", cursor.getString(cursor.getColumnIndex("messageStatus")));
                row.put("messageType", cursor.getString(cursor.getColumnIndex("messageType")));
                ds.add(row);
            }
            cursor.close();
        }
        // The query sorted newest first, and reversing makes it oldest first. A null cursor gives
        // an empty set.
        Collections.reverse(ds);
        return ds;
    }

    public void updateRecordStatus(String uuid, int status) {
        String whereClause = "_id = ?";
        String[] whereArgs = {uuid};
        ContentValues cv = new ContentValues();
        // status is written as an integer value into a TEXT column; nothing changes if uuid
        // matches no row.
        cv.put("messageStatus", status);
        mSqliteDb.update(TABLE, cv, whereClause, whereArgs);
    }

    public void deleteRecordById(String _id) {
        String whereClause = "_id = ?";
        String[] whereArgs = {_id};
        mSqliteDb.delete(TABLE, whereClause, whereArgs);
    }

}
