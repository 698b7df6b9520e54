/*
 * Request built from a JSON object: CallbackReq reads its shared part, then the constructor reads
 * the tempFilePath key, which its setter can change.
 */
package com.selsatra.morecross.core.entity.file;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

public class SaveFileReq extends CallbackReq {
    String tempFilePath;

    public SaveFileReq(JSONObject object) {
        super(object);
        tempFilePath = object.getString("tempFilePath");
    }

    public String getTempFilePath() {
        return tempFilePath;
    }

    public void setTempFilePath(String tempFilePath) {
        this.tempFilePath = tempFilePath;
    }
}
