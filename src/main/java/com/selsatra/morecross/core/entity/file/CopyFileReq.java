/*
 * Holds the source and destination paths of a copy, read from the request JSON alongside the
 * callbacks that CallbackReq handles.
 */
package com.selsatra.morecross.core.entity.file;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

/**
 * Request to copy srcPath to destPath.
 */
public class CopyFileReq extends CallbackReq {
    String srcPath; // 源文件路径
    String destPath; // 目标文件路径

    public CopyFileReq(JSONObject object) {
        super(object);
        // Both paths are read as raw strings; checking and resolving them is left to the caller.
        this.srcPath = object.getString("srcPath");
        this.destPath = object.getString("destPath");
    }

    public String getSrcPath() {
        return srcPath;
    }

    public String getDestPath() {
        return destPath;
    }
}
