/*
 * Static helpers over the DB singleton for the chat tables defined in OpenDatabase. Each
 * conversation and message read, update and delete filters on my_id set to the current user's
 * userPid from UserInfoVo, while contact rows carry no my_id. replaceLastHis records a message in
 * two steps. It first upserts the conversation row, raising its unread count through setLastHis
 * and getUnreadNum, and then appends the message to chat_history. getLastThreeHis and getHisByDate
 * return rows oldest first, and they and getUnReadChatHist mark which rows start a new time group.
 */
package com.eldetix.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldetix.entity.UserInfoVo;
import com.eldetix.util.MyData;
import com.eldetix.util.MyRow;
import com.eldetix.util.Utils;

import java.util.Collections;

public class Operator {
    ///////////////////上次聊天表///////////////////
    /**
     * 获取最近聊天表
     */
    public static Cursor getLastHis() {
        // Returns the current user's conversations, newest first by text comparison of date.
        DB db = DB.getInstance();
        return db.query("select * from last_history where my_id = ? order by date desc",
                new String[]{UserInfoVo.getUserInfo().userPid});
    }

    /**
     * 添加最近聊天
     */
    public static void addLastHis(ContentValues cv) {
        // Sets unread_num to 1 and my_id to the current user, overwriting any values in cv; the
        // caller's object is changed in place.
        DB db = DB.getInstance();
        cv.put(OpenDatabase.LastHistory.UNREAD_NUM, "1");
        cv.put(OpenDatabase.LastHistory.MY_ID, UserInfoVo.getUserInfo().userPid);
        db.insert(OpenDatabase.LastHistory.TABLE_NAME, cv);
    }

    /**
     * 删除最近聊天
     */
    public static void deleteLastHis(String userId) {
        DB db = DB.getInstance();
        db.delete(OpenDatabase.LastHistory.TABLE_NAME, OpenDatabase.LastHistory.USER_ID + "=? and my_id =?",
                new String[]{userId, UserInfoVo.getUserInfo().userPid});
    }

    /**
     * 更新最近聊天
     */
    public static void updateLastHis(String userId, ContentValues cv) {
        DB db = DB.getInstance();
        db.update(OpenDatabase.LastHistory.TABLE_NAME, cv, OpenDatabase.LastHistory.USER_ID + "=? and my_id =?",
                new String[]{userId, UserInfoVo.getUserInfo().userPid});
    }

    /**
     * 添加聊天记录并更新聊天表
     */
    public static void replaceLastHis(ContentValues cv) {
        // cv mixes keys of both tables, relying on the shared names user_id, content and date.
        // is_me and is_read are read out and removed first, because last_history has no such
        // columns and addLastHis inserts cv as it is. The caller's ContentValues is changed in
        // place.
        String userId = cv.get(OpenDatabase.LastHistory.USER_ID).toString();
        String is_me = cv.getAsString(OpenDatabase.ChatHistory.IS_ME);
        String is_read = cv.getAsString(OpenDatabase.ChatHistory.IS_READ);
        cv.remove(OpenDatabase.ChatHistory.IS_ME);
        cv.remove(OpenDatabase.ChatHistory.IS_READ);
        DB db = DB.getInstance();
        Cursor cursor = db.query("select * from " + OpenDatabase.LastHistory.TABLE_NAME +
                " where user_id = ? and my_id =?", new String[]{userId, UserInfoVo.getUserInfo().userPid});
        int count = cursor.getCount();
        cursor.close();
        // Existing conversation: store the latest text and time and bump its unread count; otherwise
        // create it with count 1.
        if (count > 0) {
            // 本地有此最近会话
            setLastHis(userId, cv.get(OpenDatabase.LastHistory.LATEST_CONTENT).toString());
            // The date goes through a separate update, since setLastHis writes only content and
            // the unread count.
            ContentValues date = new ContentValues();
            date.put(OpenDatabase.LastHistory.LATEST_DATE, cv.getAsString(OpenDatabase.LastHistory.LATEST_DATE));
            updateLastHis(userId, date);
        } else {
            // 本地没有此最近会话,创建
            addLastHis(cv);

        }
        // A fresh ContentValues is built for chat_history, restoring is_read and is_me and setting
        // the current user's my_id.
        ContentValues contentValues = new ContentValues();
        contentValues.put(OpenDatabase.ChatHistory.USER_ID, cv.getAsString(OpenDatabase.ChatHistory.USER_ID));
        contentValues.put(OpenDatabase.ChatHistory.MY_ID, UserInfoVo.getUserInfo().userPid);
        contentValues.put(OpenDatabase.ChatHistory.CONTENT, cv.getAsString(OpenDatabase.ChatHistory.CONTENT));
        contentValues.put(OpenDatabase.ChatHistory.DATE, cv.getAsString(OpenDatabase.ChatHistory.DATE));
        contentValues.put(OpenDatabase.ChatHistory.IS_READ, is_read);
        contentValues.put(OpenDatabase.ChatHistory.IS_ME, is_me);
        addChatHis(contentValues);
    }

    /**
     * 获取未读信息量
     */
    public static int getUnreadNum(String userId) {
        // Requires a matching row to exist. Within this class it is reached only through
        // setLastHis, which replaceLastHis calls after count > 0. A stored "4" is parsed to 4.
        DB db = DB.getInstance();
        Cursor cursor = db.query("select unread_num from " + OpenDatabase.LastHistory.TABLE_NAME +
                " where user_id = ? and my_id =?", new String[]{userId, UserInfoVo.getUserInfo().userPid});
        cursor.moveToFirst();
        String unRead = cursor.getString(0).toString();
        cursor.close();
        return Integer.parseInt(unRead);
    }

    /**
     * 更新最近一条消息并增加未读消息量
     */
    public static void setLastHis(String userId, String history) {
        // Read-then-write increment: a stored "2" becomes "3", and content is replaced by the new
        // message text.
        DB db = DB.getInstance();
        ContentValues cv = new ContentValues();
        int unRead = getUnreadNum(userId);
        unRead++;
        cv.put(OpenDatabase.LastHistory.LATEST_CONTENT, history);
        cv.put("unread_num", "" + unRead);
        db.update(OpenDatabase.LastHistory.TABLE_NAME, cv, OpenDatabase.LastHistory.USER_ID + "=? and my_id =?",
                new String[]{userId, UserInfoVo.getUserInfo().userPid});
    }

    /**
     * 获取未读最后一条消息
     */
    public static String getUnReadLastHis(String userId) {
        // Returns null when the current user has no conversation row for userId.
        DB db = DB.getInstance();
        Cursor cursor = db.query("select content from " + OpenDatabase.LastHistory.TABLE_NAME +
                " where user_id = ? and my_id =?", new String[]{userId, UserInfoVo.getUserInfo().userPid});
        String his = null;
        if (cursor.moveToFirst()) {
            his = cursor.getString(0);
        }
        cursor.close();
        return his;
    }

    //////////////////////////聊天记录表///////////////////////////////
    /**
     * 添加一条聊天记录
     */
    public static void addChatHis(ContentValues cv) {
        DB db = DB.getInstance();
        // Inserts cv unchanged, so the caller must supply my_id; replaceLastHis does.
        db.insert(OpenDatabase.ChatHistory.TABLE_NAME, cv);
    }

    /**
     * 删除聊天记录表
     */
    public static void deleteChatHis(String userId) {
        DB db = DB.getInstance();
        db.delete(OpenDatabase.ChatHistory.TABLE_NAME, "user_id = ? and my_id = ?",
                new String[]{userId, UserInfoVo.getUserInfo().userPid});
    }

    /**
     * 获取与某人的所有消息记录
     */
    public static Cursor getChatHist(String userId) {
        DB db = DB.getInstance();
        String sql = "select * from chat_history where user_id = ? and my_id = ?";
        return db.query(sql, new String[]{userId, UserInfoVo.getUserInfo().userPid});
    }

    /**
     * Unread messages are those whose is_read holds the text "false".
     */
    public static MyData getUnReadChatHist(String userId) {
        DB db = DB.getInstance();
        String sql = "select * from chat_history where user_id = ? and is_read = ? and my_id = ?";
        MyData data = db.getData(sql, new String[]{userId, "false", UserInfoVo.getUserInfo().userPid});

        // date is the anchor of the current time group. The first row always gets show_date. A
        // later row gets it only when Utils.getMinutesBetween from the anchor to that row's date
        // is 5 or more, and that row then becomes the new anchor. With dates 10:00, 10:03, 10:06
        // and 10:07, only 10:00 and 10:06 are marked.
        String date = "";
        for (MyRow row : data) {
            String nowDate = row.getString("date");
            if (date.equals("")) {
                date = nowDate;
                row.put("show_date",date);
            } else {
                long minutes = Utils.getMinutesBetween(date, nowDate);
                if (minutes >= 5) {
                    date = nowDate;
                    row.put("show_date",date);
                }
            }
        }
        return data;
    }

    public static MyData getLastThreeHis(String userId) {
        DB db = DB.getInstance();
        String sql = "select * from chat_history where user_id = ? and my_id = ? order by date desc limit 3";
        MyData data = db.getData(sql, new String[]{userId, UserInfoVo.getUserInfo().userPid});
        // The newest three are fetched by date, then reversed so the list runs oldest to newest
        // before time groups are marked.
        Collections.reverse(data);
        String date = "";
        for (MyRow row : data) {
            String nowDate = row.getString("date");
            if (date.equals("")) {
                date = nowDate;
                row.put("show_date",date);
            } else {
                long minutes = Utils.getMinutesBetween(date, nowDate);
                if (minutes >= 5) {
                    date = nowDate;
                    row.put("show_date",date);
                }
            }
        }
        return data;
    }

    /**
     * Marks every unread message from this user as read. unread_num in last_history is left
     * untouched.
     */
    public static void updateHisState(String userId) {
        DB db = DB.getInstance();
        ContentValues cv = new ContentValues();
        cv.put(OpenDatabase.ChatHistory.IS_READ, "true");
        db.update(OpenDatabase.ChatHistory.TABLE_NAME, cv, "user_id = ? and is_read = ? and my_id = ?",
                new String[]{userId, "false", UserInfoVo.getUserInfo().userPid});
    }

    /**
     * Pages backwards, returning up to ten messages older than time, oldest first. An empty time
     * uses the current time in yyyy-MM-dd HH:mm:ss, so the first page is the latest ten; passing
     * the first row's date of a page fetches the ten before it. date < ? compares text, which
     * matches time order only when stored dates use that same fixed-width format.
     */
    public static MyData getHisByDate(String userId, String time) {
        DB db = DB.getInstance();
        String sql = "select * from chat_history where user_id = ? and date < ? " +
                "and my_id = ? order by date desc limit 10";
        MyData data = db.getData(sql, new String[]{userId, time.equals("") ? Utils.getCurrentTime("yyyy-MM-dd HH:mm:ss") : time,
                UserInfoVo.getUserInfo().userPid});
        Collections.reverse(data);
        String date = "";
        for (MyRow row : data) {
            String nowDate = row.getString("date");
            if (date.equals("")) {
                date = nowDate;
                row.put("show_date",date);
            } else {
                long minutes = Utils.getMinutesBetween(date, nowDate);
                if (minutes >= 5) {
                    date = nowDate;
                    row.put("show_date",date);
                }
            }
        }
        return data;
    }
    //////////////////////////////通讯录/////////////////////////////////////

    /**
     * 清空并重新写入通讯录
     */
    public static void setContactList(MyData data) {
        // Replaces the whole table: all rows are deleted, then each row in data is inserted, so an
        // empty data leaves the list empty. Rows are not tied to my_id.
        DB db = DB.getInstance();
        String sql = "delete from " + OpenDatabase.ContactList.TABLE_NAME;
        db.exec(sql);
        for (MyRow row : data) {
            ContentValues cv = new ContentValues();
            cv.put(OpenDatabase.ContactList.USER_ID, row.getString("targetUserId"));
            cv.put(OpenDatabase.ContactList.USER_NAME, row.getString("targetUserName"));
            cv.put(OpenDatabase.ContactList.USER_ICON, row.getString("targetUserHeadImg"));
            db.insert(OpenDatabase.ContactList.TABLE_NAME, cv);
        }
    }

    /**
     * 获取通讯录数据
     */
    public static MyData getContactList() {
        DB db = DB.getInstance();
        String sql = "select * from " + OpenDatabase.ContactList.TABLE_NAME;
        return db.getData(sql);
    }

    /**
     * 联系人中是否有这个人
     */
    public static boolean isMyFriend(String userId) {
        // Any count above zero counts as a friend, so duplicate rows from addContactPerson don't
        // change the answer.
        DB db = DB.getInstance();
        boolean ret = false;
        String sql = "select * from " + OpenDatabase.ContactList.TABLE_NAME + " where "
                + OpenDatabase.ContactList.USER_ID + " = ?";
        Cursor cursor = db.query(sql, new String[]{userId});
        if (cursor.getCount() > 0) {
            ret = true;
        }
        cursor.close();
        return ret;
    }

    /**
     * Inserts without checking for an existing row with the same targetUserId.
     */
    public static void addContactPerson(ContentValues cv) {
        DB db = DB.getInstance();
        db.insert(OpenDatabase.ContactList.TABLE_NAME, cv);
    }
    /**
     * Removes every row with this id, duplicates included.
     */
    public static void deleteContactPerson(String userId) {
        DB db = DB.getInstance();
        db.delete(OpenDatabase.ContactList.TABLE_NAME, OpenDatabase.ContactList.USER_ID + " = ?",
                new String[]{userId});
    }

}
