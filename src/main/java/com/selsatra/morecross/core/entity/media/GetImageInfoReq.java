package com.selsatra.morecross.core.entity.media;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

/**
 * Request for the size, orientation and type of the image at src.
 */
public class GetImageInfoReq extends CallbackReq {

    String src; // 图片的路径

    public GetImageInfoReq(JSONObject jsonObject) {
        super(jsonObject);
        src = jsonObject.getString("src");
    }

    public String getSrc() {
        return src;
    }
}
