package com.selsatra.morecross.core.entity.network;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

/**
 * Download request: the resource url and the sub-folder of the download folder to save into.
 */
public class DownloadReq extends CallbackReq {

    String url; // 下载资源的 url
    String filePath; // 指定文件下载后存储的路径

    public DownloadReq(JSONObject jsonObject) {
        super(jsonObject);
        url = jsonObject.getString("", "url");
        filePath = jsonObject.getString("", "filePath");
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }
}
