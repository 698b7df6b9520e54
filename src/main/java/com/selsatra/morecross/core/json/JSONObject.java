/*
 * Wraps a fastjson object with typed getters, put, and map and array conversions that work with
 * the JSONArray wrapper. Each typed getter reads the value as a string through getString and
 * parses it. The default is therefore passed in string form and used only when no object is held
 * or the key is absent.
 */
package com.selsatra.morecross.core.json;

import com.alibaba.fastjson.JSON;
import com.selsatra.morecross.core.utils.MLog;

import java.util.HashMap;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class JSONObject {
    protected com.alibaba.fastjson.JSONObject jsonObject;

    public JSONObject(){
        jsonObject = new com.alibaba.fastjson.JSONObject();
    }

    public JSONObject(String content){
        // Unlike the JSONArray constructor, parse errors are not caught here and reach the caller.
        jsonObject = JSON.parseObject(content);
    }

    public JSONObject(com.alibaba.fastjson.JSONObject jsonObject){
        this.jsonObject = jsonObject;
    }

    public void put(String key, Object value) {
        if (value instanceof JSONObject) {
            jsonObject.put(key, ((JSONObject)value).jsonObject);
        } else if (value instanceof JSONArray){
            jsonObject.put(key, ((JSONArray)value).jsonArray);
        } else {
            jsonObject.put(key, value);
        }
    }

    public String getString(String key){
        return this.getString("", key);
    }

    public String getString(String defValue, String key){
        return (jsonObject != null && jsonObject.containsKey(key)) ? jsonObject.getString(key) : defValue;
    }

    public int getInteger(String key){
        // Parses the string form, so "12" or 12 both give 12, an absent key gives 0, and a
        // non-numeric value throws NumberFormatException.
        return Integer.parseInt(this.getString("0", key));
    }

    public int getInteger(int defValue, String key){
        return Integer.parseInt(this.getString(""+defValue, key));
    }

    public float getFloat(String key) {
        return getFloat(0, key);
    }

    public float getFloat(double defValue, String key) {
        // The default goes through string concatenation, so 1.5 becomes "1.5" and parses to 1.5f
        // when the key is absent.
        return Float.parseFloat(this.getString(""+defValue, key));
    }

    public double getDouble(String key) {
        return getDouble(0, key);
    }

    public double getDouble(double defValue, String key) {
        return Double.parseDouble(this.getString(""+defValue, key));
    }

    public boolean getBoolean(String key){
        // An absent key counts as true; a present value other than exactly "true", including
        // "TRUE", counts as false because equals is case-sensitive.
        return "true".equals(this.getString("true", key));
    }

    public boolean getBoolean(boolean defValue, String key) {
        return "true".equals(this.getString(defValue ? "true" : "false", key));
    }

    public <V> HashMap<String, V> getHashMap(String key){
        // getJSONObject gives null for an absent key, and then an empty map is returned instead.
        if(this.getJSONObject(key) != null){
            return this.getJSONObject(key).toHashMap();
        } else {
            return new HashMap<String, V>();
        }
    }


    public <V> HashMap<String, V> toHashMap(){
        HashMap<String, V> map = new HashMap<>();
        if(jsonObject != null){
            Set<String> allKeys = jsonObject.keySet();
            for(String key : allKeys){
                // Values are stored as fastjson returns them and cast unchecked to V, so nested
                // objects stay fastjson containers and a wrong V fails only where the caller reads
                // a value.
                map.put(key, (V)jsonObject.get(key));
            }
        }
        return map;
    }

    public Object getObject(){
        return jsonObject;
    }

    public JSONObject getJSONObject(String key){
        try{
            if (jsonObject != null && jsonObject.containsKey(key)){
                // Wraps the fastjson object returned for the key rather than a parsed copy; an
                // absent key gives null, and a read error is logged and also gives null.
                return new JSONObject(jsonObject.getJSONObject(key));
            } else {
                return null;
            }
        } catch (Exception e){
            MLog.error(e);
        }

        return null;
    }

    public JSONArray getJSONArray(String key) {
        if(jsonObject != null && jsonObject.containsKey(key)){
            return new JSONArray(jsonObject.getJSONArray(key));
        }
        // An absent key yields an empty array wrapper rather than null.
        return new JSONArray(new com.alibaba.fastjson.JSONArray());
    }

    public String[] getStringArray(String key){
        return getArray(key, new String[]{});
    }

    public Integer[] getIntegerArray(String key){
        return getArray(key, new Integer[]{});
    }

    public <T> T[] getArray(String key, T[] template){
        try{
            if(jsonObject != null && jsonObject.containsKey(key)){
                com.alibaba.fastjson.JSONArray array = jsonObject.getJSONArray(key);
                JSONArray jsonArray = new JSONArray(array);
                return jsonArray.getArray(template);
            }
        } catch (Exception e){
            MLog.error(e);
        }

        return template;
    }

    public Set<String> keySet(){
        return jsonObject.keySet();
    }

    @Override
    public String toString(){
        try{
            String result = jsonObject.toJSONString();
            if(StringUtils.isEmpty(result)){
                return "{}";
            } else {
                return result;
            }
        } catch (Exception e){
            MLog.error(e);
        }
        return "{}";
    }
}
