/*
 * Keeps a local copy of server messages in SQLite, each row keyed by the account and the message
 * id, with the account read from UserInfo.loginId on every call. addMsg merges a pulled list into
 * the table, getMsgList reads one page into msgList, and the setters move a row through read,
 * reported and deleted. t_msg_info holds small per-account values. init must run first, because
 * every other method uses db directly; each public method is synchronized on the class.
 */
package com.selsatra.elight.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地消息缓存（SQLite files/msginfo.db），按当前用户（UserInfo.loginId）区分。
 * Messages are kept by id: a message pulled again keeps its local read state, and a deleted or
 * cleared message is only marked, so that a later pull does not bring it back.
 */
public class MsgInfo {
    /**
     * getMsgList returns at most this many rows per call.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * This order fixes the cursor indexes in getMsgList, 0 for id up to 15 for replay_time; change
     * both together.
     */
    private static final String COLUMNS = "id,version,timestamp,type,body,sender_id,sender_name,sender_avatar," +
            "user_data,session_id,session_name,session_type,source,status,replay_status,replay_time";

    public static SQLiteDatabase db;
    // getMsgList查询结果（每次查询生成新的数组）
    public static JSONArray msgList = new JSONArray();

    public static synchronized void init(Context context) {
        File file = new File(context.getFilesDir().getPath(), "msginfo.db");
        // Creates the file when missing. The create statements skip tables that already exist, so
        // an existing table keeps its old columns.
        db = SQLiteDatabase.openOrCreateDatabase(file.getAbsoluteFile(), null);
        // deleted defaults to 0, so every inserted row starts visible; addMsg's insert never sets
        // it.
        db.execSQL("create table if not exists t_msg (user_id TEXT NOT NULL, " +
                "id TEXT NOT NULL," +
                "version INTEGER NOT NULL," +
                "timestamp INTEGER NOT NULL," +
                "type INTEGER NOT NULL," +
                "body TEXT," +
                "sender_id TEXT," +
                "sender_name TEXT," +
                "sender_avatar TEXT," +
                "user_data TEXT," +
                "session_id TEXT," +
                "session_name TEXT," +
                "session_type INTEGER NOT NULL," +
                "source INTEGER NOT NULL," +
                "status INTEGER NOT NULL," +
                "replay_status INTEGER NOT NULL," +
                "replay_time INTEGER NOT NULL," +
                "deleted INTEGER NOT NULL DEFAULT 0," +
                "PRIMARY KEY (user_id, id))");
        db.execSQL("create table if not exists t_msg_info (user_id TEXT NOT NULL, " +
                "key TEXT NOT NULL," +
                "value TEXT," +
                "PRIMARY KEY (user_id, key))");
    }

    private static String user() {
        // A null loginId becomes the account "null", so messages stored with no loginId share that
        // key.
        return String.valueOf(UserInfo.loginId);
    }

    // 读取配置项（如 refreshTimestamp），不存在时返回null
    public static synchronized String getInfo(String key) {
        String value = null;
        Cursor cursor = db.rawQuery("select value from t_msg_info where user_id=? and key=?", new String[]{user(), key});
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    public static synchronized void setInfo(String key, String value) {
        // Replaces the existing value for the same account and key.
        db.execSQL("insert or replace into t_msg_info (user_id,key,value) values(?,?,?)", new Object[]{user(), key, value});
    }

    // 合并服务器消息列表
    public static synchronized void addMsg(JSONArray list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            JSONObject msg = list.getJSONObject(i);
            String id = msg.getString("id");
            // Entries without an id are skipped; fastjson reads missing numbers as 0.
            if (id == null) {
                continue;
            }
            // Reads the local read and reported state so it can be merged with the incoming
            // message.
            Cursor cursor = db.rawQuery("select status,replay_status,replay_time from t_msg where user_id=? and id=?", new String[]{user(), id});
            boolean exists = cursor.moveToFirst();
            int status = msg.getIntValue("status");
            int replayStatus = msg.getIntValue("replay_status");
            long replayTime = msg.getLongValue("replay_time");
            if (exists) {
                // A read state known on either side wins.
                status = Math.max(status, cursor.getInt(0));
                if (cursor.getInt(1) > replayStatus) {
                    replayStatus = cursor.getInt(1);
                    replayTime = cursor.getLong(2);
                }
            }
            cursor.close();
            // One array serves both statements: fifteen data values, then user_id and id, which
            // the update uses in its WHERE and the insert lists last.
            Object[] values = new Object[]{msg.getIntValue("version"), msg.getLongValue("timestamp"), msg.getIntValue("type"),
                    msg.getString("body"), msg.getString("sender_id"), msg.getString("sender_name"), msg.getString("sender_avatar"),
                    msg.getString("user_data"), msg.getString("session_id"), msg.getString("session_name"),
                    msg.getIntValue("session_type"), msg.getIntValue("source"), status, replayStatus, replayTime, user(), id};
            if (exists) {
                // deleted is not in the update, so a row marked deleted stays hidden after a new
                // pull.
                db.execSQL("update t_msg set version=?,timestamp=?,type=?,body=?,sender_id=?,sender_name=?,sender_avatar=?," +
                        "user_data=?,session_id=?,session_name=?,session_type=?,source=?,status=?,replay_status=?,replay_time=? " +
                        "where user_id=? and id=?", values);
            } else {
                db.execSQL("insert into t_msg (version,timestamp,type,body,sender_id,sender_name,sender_avatar,user_data," +
                        "session_id,session_name,session_type,source,status,replay_status,replay_time,user_id,id) " +
                        "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", values);
            }
        }
    }

    /**
     * 查询一页消息（最新在前）到msgList：key为0时取最新一页，否则取时间早于key的一页
     */
    public static synchronized void getMsgList(long key) {
        JSONArray result = new JSONArray();
        Cursor cursor;
        // key is a timestamp: pass the timestamp of the last row shown to get the next older page.
        if (key == 0) {
            cursor = db.rawQuery("select " + COLUMNS + " from t_msg where user_id=? and deleted=0 " +
                    "order by timestamp desc limit " + PAGE_SIZE, new String[]{user()});
        } else {
            cursor = db.rawQuery("select " + COLUMNS + " from t_msg where user_id=? and deleted=0 and timestamp<? " +
                    "order by timestamp desc limit " + PAGE_SIZE, new String[]{user(), String.valueOf(key)});
        }
        while (cursor.moveToNext()) {
            JSONObject msg = new JSONObject();
            msg.put("id", cursor.getString(0));
            msg.put("version", cursor.getInt(1));
            msg.put("timestamp", cursor.getLong(2));
            msg.put("type", cursor.getInt(3));
            msg.put("body", cursor.getString(4));
            msg.put("sender_id", cursor.getString(5));
            msg.put("sender_name", cursor.getString(6));
            msg.put("sender_avatar", cursor.getString(7));
            msg.put("user_data", cursor.getString(8));
            msg.put("session_id", cursor.getString(9));
            msg.put("session_name", cursor.getString(10));
            msg.put("session_type", cursor.getInt(11));
            msg.put("source", cursor.getInt(12));
            msg.put("status", cursor.getInt(13));
            msg.put("replay_status", cursor.getInt(14));
            msg.put("replay_time", cursor.getLong(15));
            result.add(msg);
        }
        cursor.close();
        // A new array each time; code holding the old msgList keeps the old page.
        msgList = result;
    }

    // 标记已读
    public static synchronized void setRead(String id) {
        // This also applies to a deleted row, which stays hidden.
        db.execSQL("update t_msg set status=1 where user_id=? and id=?", new Object[]{user(), id});
    }

    // 全部标记已读
    public static synchronized void setAllRead() {
        db.execSQL("update t_msg set status=1 where user_id=?", new Object[]{user()});
    }

    /**
     * 已读但尚未上报服务器的消息id
     */
    public static synchronized List<String> getNoRead() {
        List<String> ids = new ArrayList<>();
        // Read here (status 1) but not yet reported (replay_status 0); deleted rows are excluded.
        Cursor cursor = db.rawQuery("select id from t_msg where user_id=? and deleted=0 and status=1 and replay_status=0",
                new String[]{user()});
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        return ids;
    }

    // 已读状态已上报
    public static synchronized void setReplayRead(String id) {
        // replay_time takes the device clock in milliseconds.
        db.execSQL("update t_msg set replay_status=1,replay_time=? where user_id=? and id=?",
                new Object[]{System.currentTimeMillis(), user(), id});
    }

    // 删除消息
    public static synchronized void delMsg(String id) {
        // The row stays, so getMsgList and getNoRead skip it and addMsg updates it without showing
        // it again.
        db.execSQL("update t_msg set deleted=1 where user_id=? and id=?", new Object[]{user(), id});
    }

    // 清空消息
    public static synchronized void clearAllMsg() {
        // Marks every row of the account, without removing any.
        db.execSQL("update t_msg set deleted=1 where user_id=?", new Object[]{user()});
    }
}
