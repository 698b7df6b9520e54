/*
 * Carries the result of a download back to the caller: the path of the temporary file and the HTTP
 * status code, both settable after construction.
 */
package com.selsatra.morecross.core.entity.network;

public class DownloadCallBack {

    String tempFilePath;
    int statusCode; // HTTP 状态码

    public DownloadCallBack(String tempFilePath, int statusCode) {
        this.tempFilePath = tempFilePath;
        this.statusCode = statusCode;
    }

    public String getTempFilePath() {
        return tempFilePath;
    }

    public void setTempFilePath(String tempFilePath) {
        this.tempFilePath = tempFilePath;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

}
