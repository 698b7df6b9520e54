/*
 * Request built from a JSON object: after CallbackReq takes its share, the constructor reads the
 * directory path and the recursive flag.
 */
package com.selsatra.morecross.core.entity.file;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

public class MkdirReq extends CallbackReq {
    String dirPath;
    boolean recursive;

    public MkdirReq(JSONObject object) {
        super(object);
        this.dirPath = object.getString("dirPath");
        // recursive comes from getBoolean and is not checked further before being stored.
        this.recursive = object.getBoolean("recursive");
    }

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

}
