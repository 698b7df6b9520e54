/*
 * Holds the source path and quality for an image compression request, read from JSON with quality
 * falling back to 75, as in ChooseImageReq.
 */
package com.selsatra.morecross.core.entity.media;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

public class CompressImageReq extends CallbackReq {

    String src;
    int quality;

    public CompressImageReq(JSONObject jsonObject) {
        super(jsonObject);

        // No fallback is passed for src, unlike quality.
        src = jsonObject.getString("src");
        quality = jsonObject.getInteger(75, "quality");
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }
}
