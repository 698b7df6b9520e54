package com.selsatra.morecross.core.entity.network;

import java.util.List;
import java.util.Map;

/**
 * Result of a request: the body (text, parsed JSON or bytes), the HTTP status code and the
 * response headers.
 */
public class RequestCallBack {

    Object data; // 开发者服务器返回的数据
    int statusCode; // HTTP 状态码
    Map<String, List<String>> header; // 开发者服务器返回的 HTTP Response Header

    public RequestCallBack(Object data, int statusCode, Map<String, List<String>> header) {
        this.data = data;
        this.statusCode = statusCode;
        this.header = header;
    }

    public Object getData() {
        return data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, List<String>> getHeader() {
        return header;
    }
}
