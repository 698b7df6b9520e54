/*
 * Holds the path of a saved file to delete, read from the request JSON together with the callbacks
 * that CallbackReq handles.
 */
package com.selsatra.morecross.core.entity.file;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

/**
 * Request to delete a saved file.
 */
public class RemoveSavedFileReq extends CallbackReq {
    String filePath; // 需要删除的文件路径

    public RemoveSavedFileReq(JSONObject object) {
        super(object);
        this.filePath = object.getString("filePath");
    }

    public String getFilePath() {
        return filePath;
    }
}
