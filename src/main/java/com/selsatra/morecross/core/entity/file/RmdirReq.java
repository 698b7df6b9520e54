/*
 * Request built from a JSON object: CallbackReq reads its shared part first, then the constructor
 * takes dirPath and the recursive flag.
 */
package com.selsatra.morecross.core.entity.file;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

public class RmdirReq extends CallbackReq {
    String dirPath;
    boolean recursive;

    public RmdirReq(JSONObject object) {
        super(object);
        dirPath = object.getString("dirPath");
        // Same keys and types as MkdirReq, read with getString and getBoolean.
        recursive = object.getBoolean("recursive");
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
