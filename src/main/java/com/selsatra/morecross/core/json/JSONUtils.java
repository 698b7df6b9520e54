/*
 * Static helpers that parse text into the JSONObject and JSONArray wrappers, read values along a
 * path of nested keys, and serialize objects with fastjson. Path lookups step through
 * getJSONObject for every key but the last and read the final key with the caller's default,
 * returning that default as soon as a step is missing.
 */
package com.selsatra.morecross.core.json;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.TypeUtils;
import com.selsatra.morecross.core.utils.FileUtils;
import com.selsatra.morecross.core.utils.MLog;

import org.apache.commons.lang3.StringUtils;

public class JSONUtils {

    static {
        // Runs once when this class is loaded and changes a process-wide fastjson setting, so it
        // affects fastjson use only from that point on.
        TypeUtils.compatibleWithJavaBean = true;
    }

    public static JSONObject parseObjectFromFile(String fileAnalysis) {
        String content = FileUtils.readFile(fileAnalysis);
        return JSONUtils.parseObject(content);
    }

    public static JSONObject parseObject(String content) {
        try{
            // Empty or null content is replaced by "{}" so it yields an empty object; malformed
            // content is logged and gives null.
            return new JSONObject(StringUtils.isEmpty(content) ? "{}" : content);
        } catch (Exception e){
            MLog.error(e);
        }
        return null;
    }

    public static JSONArray parseJSONArray(String content) {
        try{
            // The JSONArray constructor catches its own parse errors, so invalid content normally
            // returns a wrapper of size 0 rather than null.
            return new JSONArray(content);
        } catch (Exception e){
            MLog.error(e);
        }
        return null;
    }

    public static int getInt(JSONObject root, String... keys) {
        return getInt(0, root, keys);
    }

    public static int getInt(int defValue, JSONObject root, String... keys) {
        // Parsed outside getString's try block, so a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(getString(""+defValue, root, keys));
    }

    public static boolean getBoolean(JSONObject root, String... keys){
        return getBoolean(true, root, keys);
    }

    public static boolean getBoolean(boolean defValue, JSONObject root, String... keys) {
        return "true".equalsIgnoreCase(getString(defValue ? "true" : "false", root, keys));
    }

    public static String getString(JSONObject root, String... keys) {
        return getString("", root, keys);
    }

    public static String getString(String defValue, JSONObject root, String... keys) {
        try{
            // For keys ("a","b") on {"a":{"b":"x"}} this returns "x"; with no keys the loop is
            // skipped and defValue is returned.
            for(int i = 0; i < keys.length; i ++){
                if(i == keys.length - 1){
                    return root.getString(defValue, keys[i]);
                } else {
                    root = root.getJSONObject(keys[i]);
                    if(root == null){
                        return defValue;
                    }
                }
            }
        } catch (Exception e){
            MLog.error(e);
        }

        return defValue;
    }

    @Nullable
    public static JSONObject getJSONObject(JSONObject root, String... keys) {
        for(int i = 0; i < keys.length; i ++){
            if(i == keys.length - 1){
                return root.getJSONObject(keys[i]);
            } else {
                root = root.getJSONObject(keys[i]);
                if(root == null) return null;
            }
        }
        // Reached only when no keys are given, so root itself is returned.
        return root;
    }

    @NonNull
    public static String getJSONString(Object data) {
        if (data == null) return "{}";
        try {
            return JSON.toJSONString(data);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "{}";
    }

    public static Object parse(String content){
        // Parses once to learn the kind of value, then parses again through the wrappers; the
        // result is the raw fastjson value, not a wrapper.
        Object json  = JSON.parse(content);
        if (json instanceof com.alibaba.fastjson.JSONObject) {
            return JSONUtils.parseObject(content).jsonObject;
        } else if (json instanceof com.alibaba.fastjson.JSONArray) {
            return JSONUtils.parseJSONArray(content).jsonArray;
        } else {
            return JSON.parse(content);
        }
    }

}
