package com.selsatra.morecross.core.entity.file;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

/**
 * Request for the stats of path; with recursive, the stats of each entry of the directory.
 * recursive defaults to false.
 */
public class StatReq extends CallbackReq {
    String path; // 文件/目录路径
    boolean recursive; // 是否递归获取目录下的每个文件的 Stats 信息

    public StatReq(JSONObject object) {
        super(object);
        this.path = object.getString("path");
        this.recursive = object.getBoolean(false, "recursive");
    }

    public String getPath() {
        return path;
    }

    public boolean isRecursive() {
        return recursive;
    }
}
