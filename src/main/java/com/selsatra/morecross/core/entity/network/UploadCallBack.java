package com.selsatra.morecross.core.entity.network;

/**
 * Result of an upload: the response body and the HTTP status code.
 */
public class UploadCallBack {

    String data; // 开发者服务器返回的数据
    int statusCode; // HTTP 状态码

    public UploadCallBack(String data, int statusCode) {
        this.data = data;
        this.statusCode = statusCode;
    }

    public String getData() {
        return data;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
