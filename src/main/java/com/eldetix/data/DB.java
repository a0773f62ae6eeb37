/*
 * Process-wide holder for the local chat database helper OpenDatabase. Every query, insert,
 * update, delete and exec asks the helper for its writable database. getData turns a query result
 * into a MyData list of MyRow maps. The no-argument getInstance() returns null until
 * getInstance(Context) has run.
 */
package com.eldetix.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;

/**
 * 本地聊天数据库（OpenDatabase）的单例，Operator 通过它读写.
 * getInstance(Context) 要先调用一次（创建数据库），之后用 getInstance().
 */
public class DB {
    private static DB mInstance;

    private Context mContext;
    private OpenDatabase mHelper;

    private DB(Context context) {
        // The application context is kept so the singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();
        mHelper = new OpenDatabase(mContext);
    }

    public static synchronized DB getInstance(Context context) {
        // A new Application (a new context) gets a new helper.
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            // The old helper is closed before it is replaced, so two helpers are not left open on
            // the same database.
            if (mInstance != null) {
                mInstance.mHelper.close();
            }
            mInstance = new DB(context);
        }
        return mInstance;
    }

    public static DB getInstance() {
        return mInstance;
    }

    /**
     * Returns an open Cursor; the caller must close it, as getData does.
     */
    public Cursor query(String sql, String[] args) {
        return mHelper.getWritableDatabase().rawQuery(sql, args);
    }

    public MyData getData(String sql) {
        return getData(sql, null);
    }

    /**
     * 查询结果转成列表，每行以列名为键、字符串为值
     */
    public MyData getData(String sql, String[] args) {
        MyData data = new MyData();
        Cursor cursor = query(sql, args);
        try {
            while (cursor.moveToNext()) {
                MyRow row = new MyRow();
                // Every column is read with getString, so numbers come back as their text form and
                // NULL columns as null values.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                data.add(row);
            }
        } finally {
            // The finally block closes the cursor even if building a row throws.
            cursor.close();
        }
        return data;
    }

    public void insert(String table, ContentValues values) {
        mHelper.getWritableDatabase().insert(table, null, values);
    }

    public void update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        mHelper.getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    public void delete(String table, String whereClause, String[] whereArgs) {
        mHelper.getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    public void exec(String sql) {
        mHelper.getWritableDatabase().execSQL(sql);
    }
}
