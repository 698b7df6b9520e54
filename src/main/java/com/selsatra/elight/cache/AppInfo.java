/*
 * Caches the current user's installed apps in a local SQLite file and mirrors them in the static
 * appList. init opens the database, creates t_appinfo for app details and t_user_app linking a
 * user to apps with a sort order, then loads the list. Every other method uses the static db, so
 * init must run first. The add, update, delete and reorder methods change the database and, except
 * for toTop, appList too, keyed on UserInfo.loginId.
 */
package com.selsatra.elight.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.base.BaseActivity;
import com.selsatra.elight.discovery.DiscoveryModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AppInfo {
    /**
     * Opened by init; null until then.
     */
    public static SQLiteDatabase db;
    /**
     * Rows for UserInfo.loginId in sort order, as JSON objects with id, image_id, name, size,
     * version, sort, type, code and entry.
     */
    public static JSONArray appList = new JSONArray();

    public static Map<String, String> updateAppMap = new HashMap<>();
    public static int dbVersion = 2;

    public static void init(Context context) {
        // 创建文本存储本地缓存文件
        File file = new File(context.getFilesDir().getPath(), "applist.db");
        // createNewFile leaves a zero-length file, which SQLite opens as an empty database. If
        // creation fails, the toast cast requires context to be a BaseActivity.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                ((BaseActivity) context).showToast("创建本地缓存文件失败");
            }
        }

        db = SQLiteDatabase.openOrCreateDatabase(file.getAbsoluteFile(), null);
        db.execSQL("create table if not exists t_appinfo (id  TEXT PRIMARY KEY NOT NULL, " +
                "image_id  TEXT NOT NULL," +
                "name  TEXT NOT NULL," +
                "size  INTEGER NOT NULL," +
                "version  TEXT NOT NULL," +
                "type  TEXT NOT NULL," +
                "code  TEXT NOT NULL)");

        db.execSQL("create table if not exists t_user_app (user_id  TEXT NOT NULL, " +
                "tai_id  TEXT NOT NULL," +
                "sort  INTEGER NOT NULL)");

        if (db.getVersion() < 2) {
            db.execSQL("alter table t_appinfo add column entry TEXT;");
        }

        // 更新数据库版本
        db.execSQL("PRAGMA user_version = " + dbVersion);

        // Loads appList from the tables just prepared, so UserInfo.loginId should already be set.
        getAppList();
    }

    // 获取entry为空的应用id
    public static String[] getEntryNullIds() {
        List<String> appIds = new ArrayList<>();
        // Ids of cached apps whose entry was never filled, such as rows from before the entry
        // column existed; returns an empty array when there are none.
        Cursor cursor = db.rawQuery("SELECT id FROM t_appinfo where entry is NULL",
                null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                appIds.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return appIds.toArray(new String[0]);
    }

    // 从数据库读取当前用户的应用列表
    public static void getAppList() {
        appList = new JSONArray();
        // The left join starts from t_user_app, so a link with no matching t_appinfo row still
        // appears with null detail fields; size then reads as 0.
        Cursor cursor = db.rawQuery("SELECT id,image_id,name,size,version,sort,type,code,entry FROM" +
                " t_user_app tua left join t_appinfo tai on tua.tai_id = tai.id where tua.user_id=? order by tua.sort",
                new String[]{String.valueOf(UserInfo.loginId)});

        if (cursor != null && cursor.moveToFirst()) {
            do {
                JSONObject app = new JSONObject();
                app.put("id", cursor.getString(0));
                app.put("image_id", cursor.getString(1));
                app.put("name", cursor.getString(2));
                app.put("size", cursor.getInt(3));
                app.put("version", cursor.getString(4));
                app.put("sort", cursor.getInt(5));
                app.put("type", cursor.getString(6));
                app.put("code", cursor.getString(7));
                app.put("entry", cursor.getString(8));

                appList.add(app);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    // 添加app
    public static void addApp(JSONObject app) {
        // Maps the server's upper-case TAI_ fields onto the local column names used in appList.
        JSONObject appInfo = new JSONObject();

        appInfo.put("id", app.getString("TAI_ID"));
        appInfo.put("image_id", app.getString("ICON_FILE_ID"));
        appInfo.put("name", app.getString("TAI_NAME"));
        appInfo.put("size", app.getInteger("TAI_FILE_SIZE"));
        appInfo.put("version", app.getString("TAI_VERSION"));

        Cursor cursor = db.rawQuery("select max(sort) from t_user_app where user_id=?",
                new String[]{String.valueOf(UserInfo.loginId)});
        // New apps go to the end. With no rows, max(sort) is NULL, which getInt reads as 0, giving
        // sort 1; with sorts 1 to 3 it gives 4.
        int sort = 1;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                sort = cursor.getInt(0) + 1;
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        appInfo.put("sort", sort);
        appInfo.put("type", app.getString("TAI_TYPE"));
        appInfo.put("code", app.getString("TAI_CODE"));
        appInfo.put("entry", app.getString("TAI_ENTRY_NAME"));

        // The user link is inserted before t_appinfo is checked, so it is written in both branches
        // below.
        db.execSQL("insert into t_user_app (user_id,tai_id,sort) values(?,?,?)",
                new Object[]{String.valueOf(UserInfo.loginId), String.valueOf(appInfo.getString("id")), String.valueOf(appInfo.getString("sort"))});

        cursor = db.rawQuery("select count(1) from t_appinfo where id=?",
                new String[]{String.valueOf(appInfo.getString("id"))});
        int hasApp = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                hasApp = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // 判断应用是否已经存在
        if (hasApp > 0) {
            updateApp(app);
            appList.add(appInfo);
        } else {
            db.execSQL("insert into t_appinfo (id,image_id,name,size,version,type,code,entry) values(?,?,?,?,?,?,?,?)",
                    new Object[]{String.valueOf(appInfo.getString("id")), String.valueOf(appInfo.getString("image_id")),
                            String.valueOf(appInfo.getString("name")), appInfo.getString("size"),
                            String.valueOf(appInfo.getString("version")), String.valueOf(appInfo.getString("type")),
                            String.valueOf(appInfo.getString("code")), appInfo.getString("entry")});

            appList.add(appInfo);

            // 上报已安装
            DiscoveryModel.ReportInstalledApp(appInfo.getString("id"), appInfo.getString("version"));
        }
    }

    // 更新应用entry
    public static void updateAppEntry(JSONObject app) {
        String appId = "", entryName = "";

        // Missing keys leave appId empty, which skips the database update.
        if (app.containsKey("TAI_ID"))
            appId = app.getString("TAI_ID");

        if (app.containsKey("TAI_ENTRY_NAME"))
            entryName = app.getString("TAI_ENTRY_NAME");

        if (!StringUtils.isEmpty(appId)) {
            db.execSQL("update t_appinfo set entry=? where id=?",
                    new Object[]{String.valueOf(entryName), appId});
        }

        for (int i = 0; i < appList.size(); i++) {
            if (appId.equals(appList.getJSONObject(i).getString("id"))) {
                appList.getJSONObject(i).put("entry", app.getString("TAI_ENTRY_NAME"));
            }
        }
    }

    // 更新应用
    public static void updateApp(JSONObject app) {
        JSONObject appInfo = new JSONObject();

        appInfo.put("id", app.getString("TAI_ID"));
        appInfo.put("image_id", app.getString("ICON_FILE_ID"));
        appInfo.put("name", app.getString("TAI_NAME"));
        appInfo.put("size", app.getInteger("TAI_FILE_SIZE"));
        appInfo.put("version", app.getString("TAI_VERSION"));
        appInfo.put("entry", app.getString("TAI_ENTRY_NAME"));

        // Updates only detail columns; type and code keep their stored values.
        db.execSQL("update t_appinfo set image_id=?,name=?,size=?,version=?,entry=? " +
                " where id=?",
                new Object[]{String.valueOf(appInfo.getString("image_id")), String.valueOf(appInfo.getString("name")),
                        appInfo.getString("size"), String.valueOf(appInfo.getString("version")),
                        appInfo.getString("entry"), String.valueOf(appInfo.getString("id"))});

        // Matching objects are updated in place rather than replaced, so references already held
        // to them see the new values.
        for (int i = 0; i < appList.size(); i++) {
            if (appInfo.getString("id").equals(appList.getJSONObject(i).getString("id"))) {
                JSONObject tempApp = appList.getJSONObject(i);
                tempApp.put("id", app.getString("TAI_ID"));
                tempApp.put("image_id", app.getString("ICON_FILE_ID"));
                tempApp.put("name", app.getString("TAI_NAME"));
                tempApp.put("size", app.getInteger("TAI_FILE_SIZE"));
                tempApp.put("version", app.getString("TAI_VERSION"));
                tempApp.put("entry", app.getString("TAI_ENTRY_NAME"));
            }
        }
    }

    // 删除app
    public static void delApp(String appId) {
        int appIndex = -1;

        // The loop keeps the last matching index; an id not in appList deletes nothing from the
        // database either.
        for (int i = 0; i < appList.size(); i++) {
            if (appId.equals(appList.getJSONObject(i).getString("id"))) {
                appIndex = i;
            }
        }

        if (appIndex != -1) {
            // Only the user's link is removed; the t_appinfo row stays, and addApp later refreshes
            // it instead of inserting again.
            db.execSQL("delete from t_user_app where tai_id=? and user_id=?",
                    new Object[]{appId, String.valueOf(UserInfo.loginId)});
            appList.remove(appIndex);
        }
    }

    // 将当前app放到首位
    public static void toTop(String appId) {
        int appIndex = -1;
        for (int i = 0; i < appList.size(); i++) {
            if (appId.equals(appList.getJSONObject(i).getString("id"))) {
                appIndex = i;
            }
        }

        // Gives the current first app this app's sort value and sets this app's sort to 1.
        // Example: the first app has sort 1 and this one sort 3; afterwards the first has 3 and
        // this one 1. appList keeps its old order until getAppList reloads it.
        if (appIndex != -1 && appIndex != 0) {
            int sort = appList.getJSONObject(appIndex).getInteger("sort");
            String topAppId = appList.getJSONObject(0).getString("id");
            db.execSQL("update t_user_app set sort = " + sort + " where tai_id=? and user_id=?",
                    new Object[]{String.valueOf(topAppId), String.valueOf(UserInfo.loginId)});
            db.execSQL("update t_user_app set sort = 1 where tai_id=? and user_id=?",
                    new Object[]{appId, String.valueOf(UserInfo.loginId)});
        }
    }
}
