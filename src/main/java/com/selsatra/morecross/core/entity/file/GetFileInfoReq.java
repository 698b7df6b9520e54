/*
 * Request built from a JSON object: CallbackReq handles the shared callback part, then the
 * constructor reads filePath and digestAlgorithm.
 */
package com.selsatra.morecross.core.entity.file;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

public class GetFileInfoReq extends CallbackReq {
    String filePath;
    String digestAlgorithm;

    public GetFileInfoReq(JSONObject object) {
        super(object);
        // Neither value is checked here; whatever getString returns for an absent key is stored as
        // is.
        filePath = object.getString("filePath");
        digestAlgorithm = object.getString("digestAlgorithm");
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public void setDigestAlgorithm(String digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }
}
