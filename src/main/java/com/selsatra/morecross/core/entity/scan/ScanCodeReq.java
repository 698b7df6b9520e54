/*
 * Reads which code kinds to scan, and whether only the camera may be used, from a JSON request.
 */
package com.selsatra.morecross.core.entity.scan;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

public class ScanCodeReq extends CallbackReq {

    String[] scanType;
    boolean onlyFromCamera;

    public ScanCodeReq(JSONObject jsonObject) {
        super(jsonObject);

        // The fallback array of barCode and qrCode is handed to getArray itself, rather than being
        // swapped in afterwards for an empty result as ChooseImageReq does. onlyFromCamera falls
        // back to false.
        scanType = jsonObject.getArray("scanType", new String[] {"barCode", "qrCode"});
        onlyFromCamera = jsonObject.getBoolean(false, "onlyFromCamera");
    }

    public String[] getScanType() {
        return scanType;
    }

    public void setScanType(String[] scanType) {
        this.scanType = scanType;
    }

    public boolean isOnlyFromCamera() {
        return onlyFromCamera;
    }

    public void setOnlyFromCamera(boolean onlyFromCamera) {
        this.onlyFromCamera = onlyFromCamera;
    }
}
