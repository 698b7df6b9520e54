/*
 * Holds the zip archive to unpack and the directory it goes into, both read from the request JSON.
 * The callbacks come from CallbackReq.
 */
package com.selsatra.morecross.core.entity.file;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

/**
 * Request to unpack zipFilePath into targetPath.
 */
public class UnzipReq extends CallbackReq {
    String zipFilePath; // 源文件路径，只可以是 zip 压缩文件
    String targetPath; // 目标目录路径

    public UnzipReq(JSONObject object) {
        super(object);
        this.zipFilePath = object.getString("zipFilePath");
        // targetPath names a directory; the values are read as raw strings without validation
        // here.
        this.targetPath = object.getString("targetPath");
    }

    public String getZipFilePath() {
        return zipFilePath;
    }

    public String getTargetPath() {
        return targetPath;
    }
}
