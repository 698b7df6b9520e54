/*
 * Request built from a JSON object, adding the dirPath key to what CallbackReq reads from the same
 * object; the constructor reads it once and its setter can change it later.
 */
package com.selsatra.morecross.core.entity.file;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

public class ReaddirReq extends CallbackReq {
    String dirPath;

    public ReaddirReq(JSONObject object) {
        super(object);
        dirPath = object.getString("dirPath");
    }

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }
}
