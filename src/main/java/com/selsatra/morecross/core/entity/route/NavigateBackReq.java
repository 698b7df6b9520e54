/*
 * Reads how many pages to go back from the JSON key delta, falling back to 1. Zero or negative
 * values are stored as given.
 */
package com.selsatra.morecross.core.entity.route;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

public class NavigateBackReq extends CallbackReq {

    int delta; // 返回的页面数，默认 1

    public NavigateBackReq(JSONObject jsonObject) {
        super(jsonObject);
        delta = jsonObject.getInteger(1, "delta");
    }

    public int getDelta() {
        return delta;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }
}
