/*
 * Runs SQL against database files kept in a "db" folder under the parent of getCacheDir(), and
 * returns query rows as the project's JSON types. Each method rebuilds the same path from the
 * Context and dbName, creates the folder and an empty file if they are missing, opens the
 * database, does one unit of work and closes it. No connection is held between calls. The boolean
 * methods return false on failure, while query lets exceptions from the SQL reach the caller after
 * closing.
 */
package com.selsatra.morecross.core.impl.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsatra.morecross.core.json.JSONArray;
import com.selsatra.morecross.core.json.JSONObject;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class SQLiteUtil {
    // 数据库文件路径，一级目录
    public static String dbPath = "/db";

    // 打开数据库，不存在时创建
    public static void opendb(Context context, String dbName){
        // 获取私有数据app_data存储空间下的db文件夹，返回绝对路径的字符串
        String path = context.getCacheDir().getParentFile() + dbPath;

        File dbDir = new File(path);
        File dbFile = new File(path + "/" + dbName);

        try {
            if(!dbDir.exists()){
                dbDir.mkdirs();
            }
            if(!dbFile.exists()){
                dbFile.createNewFile();
            }
        } catch (IOException e) {
            // An IOException while preparing the folder or file is only printed; opening the
            // database below is still attempted.
            e.printStackTrace();
        }

        // Opened and closed at once, so the file becomes a valid SQLite database without keeping a
        // handle.
        SQLiteDatabase.openOrCreateDatabase(dbFile,null).close();
    };

    // SQL执行
    public static boolean execSQL(Context context, String dbName, String sql){
        // The outer catch turns any exception, including SQL errors from execSQL, into false; true
        // means the statement ran without throwing.
        try {
            String path = context.getCacheDir().getParentFile() + dbPath;

            File dbDir = new File(path);
            File dbFile = new File(path + "/" + dbName);

            try {
                if (!dbDir.exists()) {
                    dbDir.mkdirs();
                }
                if (!dbFile.exists()) {
                    dbFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(dbFile, null);

            try {
                sqLiteDatabase.execSQL(sql);
            } finally {
                // The finally block closes the handle even when the statement throws, before the
                // outer catch sees the exception.
                sqLiteDatabase.close();
            }
            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    };

    // SQL查询
    public static JSONArray query(Context context, String dbName, String sql){
        // 获取私有数据app_data存储空间下的db文件夹，返回绝对路径的字符串
        String path = context.getCacheDir().getParentFile() + dbPath;
        File dbDir = new File(path);
        File dbFile = new File(path + "/" + dbName);

        try {
            if(!dbDir.exists()){
                dbDir.mkdirs();
            }
            if(!dbFile.exists()){
                dbFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(dbFile, null);

        Cursor cursor = null;
        JSONArray jsonArray = new JSONArray();
        try {
        // No selection arguments are passed, so any values must already be written into sql.
        cursor = sqLiteDatabase.rawQuery(sql, null);

        // Each row becomes one JSONObject keyed by column name; a query with no rows yields an
        // empty array.
        while (cursor.moveToNext()) {
            JSONObject jsonObject = new JSONObject();
            int count = cursor.getColumnCount();
            for (int i = 0; i < count; i++) {
                // 获取type值，可以判断出对象类型
                int type = cursor.getType(i);
                // The storage type is checked per cell, not per column, because an SQLite column
                // can hold values of mixed types.
                if (type == Cursor.FIELD_TYPE_NULL) {
                    // 添加空
                    jsonObject.put(cursor.getColumnName(i),null);
                } else if (type == Cursor.FIELD_TYPE_INTEGER) {
                    // 添加整型数据
                    long intV = cursor.getLong(i);
                    // INTEGER is read as a 64-bit long and REAL as a float, so the JSON carries
                    // those widths.
                    jsonObject.put(cursor.getColumnName(i),intV);
                } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                    // 添加浮点类型
                    float floatV = cursor.getFloat(i);
                    jsonObject.put(cursor.getColumnName(i),floatV);
                } else if (type == Cursor.FIELD_TYPE_STRING) {
                    // 添加字符串
                    String stringV = cursor.getString(i);
                    jsonObject.put(cursor.getColumnName(i),stringV);
                } else if (type == Cursor.FIELD_TYPE_BLOB) {
                    // 添加二进制数据
                    byte[] blob = cursor.getBlob(i);
                    jsonObject.put(cursor.getColumnName(i),blob);
                }
            }
            jsonArray.add(jsonObject);
        }
        } finally {
        // cursor is still null when rawQuery itself threw; in that case only the database is
        // closed.
        if (cursor != null) {
            cursor.close();
        }
        sqLiteDatabase.close();
        }

        return jsonArray;
    };

    // SQL事务类型
    public static boolean transaction (Context context,String dbName, JSONArray sqls){
        try {
            String path = context.getCacheDir().getParentFile() + dbPath;

            File dbDir = new File(path);
            File dbFile = new File(path + "/" + dbName);

            try {
                if (!dbDir.exists()) {
                    dbDir.mkdirs();
                }
                if (!dbFile.exists()) {
                    dbFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            // If the handle is not open, no statement runs and the method still returns true.
            if (sqLiteDatabase.isOpen()) {
                try {
                    // 开启事务,关闭自动提交
                    sqLiteDatabase.beginTransaction();
                    // Statements run in array order. The first one that throws skips
                    // setTransactionSuccessful, so endTransaction rolls back every earlier
                    // statement and the method returns false.
                    for (int i = 0; i < sqls.size(); i++) {
                        String sql = sqls.getString(i);
                        sqLiteDatabase.execSQL(sql);
                    }
                    // 设置事务处理成功，不设置回发生回滚
                    sqLiteDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    // 处理完成
                    sqLiteDatabase.endTransaction();
                    // Closed after endTransaction, so the commit or rollback finishes first.
                    sqLiteDatabase.close();
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    };

    // 查询表是否存在
    public static boolean isTableExist(Context context, String dbName, String tableName){
        boolean result = false;
        // Null or empty names return false without touching the file; a whitespace-only name
        // passes this check, becomes empty after trim, and matches no table.
        if(StringUtils.isEmpty(tableName)){
            return false;
        }
        try {
            String path = context.getCacheDir().getParentFile() + dbPath;

            File dbDir = new File(path);
            File dbFile = new File(path + "/" + dbName);

            try {
                if (!dbDir.exists()) {
                    dbDir.mkdirs();
                }
                if (!dbFile.exists()) {
                    dbFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            Cursor cursor = null;
            // Binding the name as a parameter keeps it out of the SQL text; count(*) yields one
            // row holding the number of tables with that name.
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =?";

            cursor = sqLiteDatabase.rawQuery(sql, new String[]{tableName.trim()});
            if(cursor.moveToNext()){
                int count = cursor.getInt(0);
                if(count>0){
                    result = true;
                }
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception e) {
        }
        // Any exception, including a failed open, leaves result at false and is not logged.
        return result;
    };
}
