/*
 * Wraps one private SharedPreferences file, named by USER_CACHE, as a string key-value store with
 * set, get, remove, clear and list-keys operations. Each method looks up the same preferences by
 * name through the given Context. Writes use commit, which blocks until the change is stored, so a
 * read that follows sees it.
 */
package com.selsatra.morecross.core.impl.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalCache {
    final public static String USER_CACHE = "USER_CACHE";
    final public static String SYS_CACHE = "SYS_CACHE";

    // 存储数据
    public static void setStorage(String key, String value, Context context) {
        // 使用SharedPreferences以键值对方式存储数据
        SharedPreferences sharedPref = context.getSharedPreferences(
                USER_CACHE, Context.MODE_PRIVATE);

        // 获取编辑器并进行编辑
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);

        // 提交编辑
        editor.commit();
    }

    // 获取数据
    public static String getStorage(String key, Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                USER_CACHE, Context.MODE_PRIVATE);

        // A key that was never set, or was removed, reads back as the empty string rather than
        // null.
        String defaultValue = "";

        return sharedPref.getString(key, defaultValue);
    }

    // 删除数据
    public static void removeStorage(String key, Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                USER_CACHE, Context.MODE_PRIVATE);

        // 获取编辑器并进行编辑
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(key);

        // 提交编辑
        editor.commit();
    }

    // 删除全部数据
    public static void clearStorage(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                USER_CACHE, Context.MODE_PRIVATE);

        // 获取编辑器并进行编辑
        SharedPreferences.Editor editor = sharedPref.edit();
        // Clears only the USER_CACHE file; other preference files are untouched.
        editor.clear();

        // 提交编辑
        editor.commit();
    }

    // 获取全部键
    public static List<String> getStorageKeys(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                USER_CACHE, Context.MODE_PRIVATE);
        List<String> keys = new ArrayList<>();

        // getAll returns every entry in USER_CACHE, including any stored with non-string values,
        // and the order of the resulting key list is not defined.
        Map<String, ?> items = sharedPref.getAll();

        for (Map.Entry<String, ?> entry : items.entrySet()) {
            keys.add(entry.getKey());
        }

        return keys;
    }
}
