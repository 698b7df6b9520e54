package com.selsatra.morecross.core.entity.file;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

/**
 * Request for the size and creation time of a saved file.
 */
public class GetSavedFileInfoReq extends CallbackReq {
    String filePath; // 文件路径

    public GetSavedFileInfoReq(JSONObject object) {
        super(object);
        this.filePath = object.getString("filePath");
    }

    public String getFilePath() {
        return filePath;
    }
}
