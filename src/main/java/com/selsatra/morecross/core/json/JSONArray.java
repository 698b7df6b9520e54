/*
 * Wraps a fastjson array behind a small API for parsing text, copying Java arrays in, converting
 * contents to typed arrays and serializing. Failures are logged through MLog instead of thrown, so
 * callers get fallbacks such as "[]", 0 or their own template array.
 */
package com.selsatra.morecross.core.json;

import com.alibaba.fastjson.JSON;
import com.selsatra.morecross.core.utils.MLog;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class JSONArray {
    protected com.alibaba.fastjson.JSONArray jsonArray;

    public JSONArray(){
        jsonArray = new com.alibaba.fastjson.JSONArray();
    }

    public JSONArray(String content){
        // If parsing fails the error is logged and jsonArray stays null; size() then reports 0 and
        // toString() falls back to "[]".
        try{
           this.jsonArray = JSON.parseArray(content);
        } catch (Exception e){
            MLog.error(e);
        }
    }

    public JSONArray(com.alibaba.fastjson.JSONArray jsonArray){
        this.jsonArray = jsonArray;
    }

    public <T> JSONArray(byte[] arrays){
        this();
        this.parseArray(arrays);
    }

    private void parseArray(byte[] arrays){
        // Each byte is boxed to a Byte and stored at its own index, so the source order is kept.
        for (int i = 0; i < arrays.length; i++) {
            jsonArray.set(i, arrays[i]);
        }
    }

    public <T> JSONArray(T[] arrays){
        this();
        this.parseArray(arrays);
    }

    private <T> void parseArray(T[] arrays){
        for (int i = 0; i < arrays.length; i++) {
            jsonArray.set(i, arrays[i]);
        }
    }

    @Override
    public String toString(){
        try{
            String result = jsonArray.toJSONString();
            if(StringUtils.isEmpty(result)){
                return "[]";
            } else {
                return result;
            }
        } catch (Exception e){
            MLog.error(e);
        }
        return "[]" ;
    }

    public int size(){
        if (jsonArray != null) {
            return jsonArray.size();
        } else {
            return 0;
        }
    }

    public String[] getStringArray(String key){
        return getArray(new String[]{});
    }

    public Integer[] getIntegerArray(){
        return this.getArray(new Integer[]{});
    }

    public Byte[] getByteArray() {
        return getArray(new Byte[]{});
    }

    /**
     * Copies the elements into an Object[] and then into an array of the template's runtime type,
     * so [1,2] with an empty Integer[] gives Integer[]{1,2}. If any element is not of that type
     * the copy throws, the error is logged and the template itself is returned.
     */
    public <T> T[] getArray(T[] template){
        try{
            Object[] objects = new Object[jsonArray.size()];
            for(int i = 0; i < jsonArray.size(); i ++){
                objects[i] = jsonArray.get(i);
            }
            T[] result = (T[]) Arrays.copyOf(objects, objects.length, template.getClass());
            return result;
        } catch (Exception e){
            MLog.error(e);
        }
        return template;
    }

    public Object getObject(){
        return jsonArray;
    }

    public void add(Object object){
        // Wrappers are replaced by the fastjson container they hold, so the stored tree serializes
        // as nested JSON.
        if(object instanceof JSONObject){
            jsonArray.add(((JSONObject)object).jsonObject);
        } else if(object instanceof JSONArray){
            jsonArray.add(((JSONArray)object).jsonArray);
        } else {
            jsonArray.add(object);
        }
    }

    public String getString(int index){
        return jsonArray.getString(index);
    }

    public JSONArray getJSONArray(int index){
        // Serializes the nested array and parses it again, so the returned wrapper is a copy and
        // edits to it do not reach this array.
        return new JSONArray(jsonArray.getJSONArray(index).toJSONString());
    }

    public JSONObject getJSONObject(int index) {
        return new JSONObject(jsonArray.getJSONObject(index).toJSONString());
    }

    public Object get(int index) {
        return jsonArray.get(index);
    }
}
