/*
 * Creates and opens the local SQLite file homeHealth.db, which holds chat data: recent
 * conversations, message history and a contact list. onCreate builds the three tables from the
 * column names in the nested constant classes. Operator uses the same constants for its queries
 * and ContentValues keys.
 */
package com.eldetix.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OpenDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "homeHealth.db";

    /**
     * SQLiteOpenHelper calls onCreate only when the file does not exist yet. It calls onUpgrade
     * when this number rises above the stored version, so editing the CREATE statements alone
     * leaves existing installs on the old schema.
     */
    private static final int DATABASE_VERSION = 1;

    public OpenDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except _id is TEXT, so counts, flags and dates are stored as strings.
        // unread_num holds digits that Operator parses, and date ordering comes from text
        // comparison.
        String sql = "CREATE TABLE IF NOT EXISTS last_history("
                + LastHistory.ID + " INTEGER,"
                + LastHistory.USER_ID + " TEXT,"
                + LastHistory.MY_ID + " TEXT,"
                + LastHistory.USER_NAME + " TEXT,"
                + LastHistory.USER_ICON + " TEXT ,"
                + LastHistory.LATEST_CONTENT + " TEXT,"
                + LastHistory.UNREAD_NUM + " TEXT,"
                + LastHistory.LATEST_DATE + " TEXT"
                + ");";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS chat_history("
                + ChatHistory.ID + " INTEGER,"
                + ChatHistory.USER_ID + " TEXT,"
                + ChatHistory.MY_ID + " TEXT,"
                + ChatHistory.CONTENT + " TEXT,"
                + ChatHistory.DATE + " TEXT ,"
                + ChatHistory.IS_READ + " TEXT ,"
                + ChatHistory.IS_ME + " TEXT"
                + ");";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS contact_list("
                + ContactList.USER_ID + " TEXT,"
                + ContactList.USER_NAME + " TEXT,"
                + ContactList.USER_ICON + " TEXT"
                + ");";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Column names for last_history, which holds one row per conversation partner per local user.
     * content and date share their names with chat_history's columns, so one ContentValues can
     * feed both tables.
     */
    public class LastHistory {
        // 上次聊天表
        public static final String TABLE_NAME = "last_history";
        public static final String ID = "_id";
        public static final String USER_ID = "user_id";
        public static final String MY_ID = "my_id";
        public static final String USER_NAME = "user_name";
        public static final String USER_ICON = "user_icon";
        public static final String LATEST_CONTENT = "content";
        public static final String UNREAD_NUM = "unread_num";
        public static final String LATEST_DATE = "date";
    }

    /**
     * Column names for chat_history, which holds one row per message. is_read and is_me hold the
     * text flags that Operator writes and filters on.
     */
    public class ChatHistory {
        // 我和某人的聊天详情
        public static final String TABLE_NAME = "chat_history";
        public static final String ID = "_id";
        public static final String USER_ID = "user_id";
        public static final String MY_ID = "my_id";
        public static final String CONTENT = "content";
        public static final String DATE = "date";
        public static final String IS_READ = "is_read";
        public static final String IS_ME = "is_me";
    }

    /**
     * Column names for contact_list. They equal the keys of the contact rows that
     * Operator.setContactList copies in.
     */
    public class ContactList {
        // 我的通讯录
        public static final String TABLE_NAME = "contact_list";
        public static final String USER_ID = "targetUserId";
        public static final String USER_NAME = "targetUserName";
        public static final String USER_ICON = "targetUserHeadImg";
    }
}
