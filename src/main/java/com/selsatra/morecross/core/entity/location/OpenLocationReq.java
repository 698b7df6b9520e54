/*
 * Reads a map point from the call's JSON: the callback ids through CallbackReq, then latitude,
 * longitude and zoom scale, which the getters return unchanged.
 */
package com.selsatra.morecross.core.entity.location;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

/**
 * Request to show a point on the map screen.
 */
public class OpenLocationReq extends CallbackReq {

    double latitude; // 纬度，范围为-90~90，负数表示南纬
    double longitude; // 经度，范围为-180~180，负数表示西经
    float scale; // 缩放比例，范围5~18，默认 18

    public OpenLocationReq(JSONObject jsonObject) {
        super(jsonObject);
        latitude = jsonObject.getDouble("latitude");
        longitude = jsonObject.getDouble("longitude");
        // The first argument is the value used when "scale" is absent; the ranges in the field
        // comments are not checked or clamped here.
        scale = jsonObject.getFloat(18, "scale");
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getScale() {
        return scale;
    }
}
