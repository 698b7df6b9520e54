package com.selsatra.morecross.core.entity.network;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP request. data is kept as text (an object or array arrives as its JSON text). The header map
 * always holds the lowercase key "content-type", "application/json" when the caller gave none, and
 * the method is upper-cased.
 */
public class RequestReq extends CallbackReq {

    String url; // 开发者服务器接口地址
    Object data; // 请求的参数
    Map<String, String> header; // 设置请求的 header
    String method; // HTTP 请求方法，默认 GET
    String dataType; // 返回的数据格式，默认 json
    String responseType; // 响应的数据类型，text 或 arraybuffer，默认 text

    public RequestReq(JSONObject jsonObject) {
        super(jsonObject);
        url = jsonObject.getString("", "url");
        String dataText = jsonObject.getString("", "data");
        data = dataText == null ? "" : dataText;
        header = readHeader(jsonObject, "header");
        if (!header.containsKey("content-type")) {
            header.put("content-type", "application/json");
        }
        method = jsonObject.getString("GET", "method");
        method = method == null ? "GET" : method.toUpperCase();
        dataType = jsonObject.getString("json", "dataType");
        responseType = jsonObject.getString("text", "responseType");
    }

    /**
     * Header values are taken as text; a "Content-Type" key in any case is stored as
     * "content-type".
     */
    static Map<String, String> readHeader(JSONObject jsonObject, String key) {
        Map<String, String> map = new HashMap<>();
        JSONObject headerObj = jsonObject.getJSONObject(key);
        if (headerObj != null) {
            for (String name : headerObj.keySet()) {
                String value = headerObj.getString(name);
                if (value == null) continue;
                if ("content-type".equalsIgnoreCase(name)) {
                    map.put("content-type", value);
                } else {
                    map.put(name, value);
                }
            }
        }
        return map;
    }

    public String getUrl() {
        return url;
    }

    public Object getData() {
        return data;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public String getMethod() {
        return method;
    }

    public String getDataType() {
        return dataType;
    }

    public String getResponseType() {
        return responseType;
    }
}
