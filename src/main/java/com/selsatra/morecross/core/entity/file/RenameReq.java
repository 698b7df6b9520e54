/*
 * Holds the source and target of a move or rename, read from the request JSON together with the
 * callbacks that CallbackReq handles.
 */
package com.selsatra.morecross.core.entity.file;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

/**
 * Request to move oldPath to newPath.
 */
public class RenameReq extends CallbackReq {
    String oldPath; // 源文件路径，可以是普通文件或目录
    String newPath; // 新文件路径

    public RenameReq(JSONObject object) {
        super(object);
        // oldPath may name a file or a directory; both keys are read as plain strings.
        this.oldPath = object.getString("oldPath");
        this.newPath = object.getString("newPath");
    }

    public String getOldPath() {
        return oldPath;
    }

    public String getNewPath() {
        return newPath;
    }
}
