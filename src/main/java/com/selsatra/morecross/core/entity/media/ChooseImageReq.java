/*
 * Builds the parameters for choosing images from a JSON request, filling in fallbacks for a
 * missing count, size types, source types and quality.
 */
package com.selsatra.morecross.core.entity.media;

import androidx.annotation.IntRange;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

public class ChooseImageReq extends CallbackReq {

    int count; // 最多可以选择的图片张数，默认9
    String[] sizeType; // 所选的图片的尺寸, original 原图，compressed 压缩图，默认二者都有
    String[] sourceType; // 选择图片的来源，album 从相册选图，camera 使用相机，默认二者都有
    /**
     * Read from the JSON key quality, not compressQuality. The annotation documents a 0 to 100
     * range, but the constructor does not clamp the value it reads.
     */
    @IntRange(from = 0, to = 100)
    int compressQuality; // 选择图片的 压缩比率，默认 75

    public ChooseImageReq(JSONObject jsonObject) {
        super(jsonObject);
        count = jsonObject.getInteger(9, "count");
        sizeType = jsonObject.getStringArray("sizeType");
        // An empty array from the request is replaced by both size types, so after construction
        // getSizeType is not empty. A setter can still store an empty array.
        if (sizeType.length == 0) {
            sizeType = new String[] {"original", "compressed"};
        }
        sourceType = jsonObject.getStringArray("sourceType");
        // Same rule as sizeType: an empty array becomes album and camera.
        if (sourceType.length == 0) {
            sourceType = new String[] {"album", "camera"};
        }
        compressQuality = jsonObject.getInteger(75, "quality");
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String[] getSizeType() {
        return sizeType;
    }

    public void setSizeType(String[] sizeType) {
        this.sizeType = sizeType;
    }

    public String[] getSourceType() {
        return sourceType;
    }

    public void setSourceType(String[] sourceType) {
        this.sourceType = sourceType;
    }

    public int getCompressQuality() {
        return compressQuality;
    }

    public void setCompressQuality(int compressQuality) {
        this.compressQuality = compressQuality;
    }
}
