/*
 * Holds the path whose existence is checked, plus the success, fail and complete callbacks handled
 * by CallbackReq.
 */
package com.selsatra.morecross.core.entity.file;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

/**
 * Request to check that path exists.
 */
public class AccessReq extends CallbackReq {
    String path; // 要判断是否存在的文件/目录路径

    public AccessReq(JSONObject object) {
        super(object);
        // Taken exactly as sent; no normalisation is done here.
        this.path = object.getString("path");
    }

    public String getPath() {
        return path;
    }
}
