/*
 * Reads a loading indicator's title, whether to show a touch-blocking mask, and its color from a
 * JSON request, each with a fallback.
 */
package com.selsatra.morecross.core.entity.ui;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

public class ShowLoadingReq extends CallbackReq {

    String title; // 提示的内容
    boolean mask; // 是否显示透明蒙层，防止触摸穿透，默认 false
    String color; // 字体和 loading 图标的颜色，默认 "light"

    public ShowLoadingReq(JSONObject jsonObject) {
        super(jsonObject);
        // title falls back to an empty string. Boolean.FALSE is passed as the boxed fallback for
        // mask and unboxed into the primitive field. color falls back to light.
        title = jsonObject.getString("", "title");
        mask = jsonObject.getBoolean(Boolean.FALSE, "mask");
        color = jsonObject.getString("light", "color");
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isMask() {
        return mask;
    }

    public void setMask(boolean mask) {
        this.mask = mask;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
