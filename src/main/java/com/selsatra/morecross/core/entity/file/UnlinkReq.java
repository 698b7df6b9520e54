/*
 * Holds the path of a file to delete, read from the request JSON together with the callbacks that
 * CallbackReq handles.
 */
package com.selsatra.morecross.core.entity.file;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

/**
 * Request to delete a file.
 */
public class UnlinkReq extends CallbackReq {
    String filePath; // 要删除的文件路径

    public UnlinkReq(JSONObject object) {
        super(object);
        this.filePath = object.getString("filePath");
    }

    public String getFilePath() {
        return filePath;
    }
}
