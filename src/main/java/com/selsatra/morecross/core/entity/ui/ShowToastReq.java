/*
 * Reads a toast call's JSON into its title, icon, optional image path, display time, touch mask
 * and colour scheme. Each getter's first argument is the value used when the key is absent.
 */
package com.selsatra.morecross.core.entity.ui;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

/**
 * Toast request. Every field has a default when its key is missing.
 */
public class ShowToastReq extends CallbackReq {

    String title; // 提示的内容
    String icon; // 图标，success、loading、none，默认 success
    String image; // 自定义图标的本地路径，image 的优先级高于 icon
    int duration; // 提示的延迟时间（毫秒），默认 1500
    boolean mask; // 是否显示透明蒙层，防止触摸穿透，默认 false
    String color; // 字体和图标的颜色，默认 "light"

    public ShowToastReq(JSONObject jsonObject) {
        super(jsonObject);
        title = jsonObject.getString("", "title");
        icon = jsonObject.getString("success", "icon");
        // A missing image reads as "" rather than null, so an empty path means that no custom
        // image was given.
        image = jsonObject.getString("", "image");
        duration = jsonObject.getInteger(1500, "duration");
        mask = jsonObject.getBoolean(false, "mask");
        color = jsonObject.getString("light", "color");
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    /**
     * This is the only setter, so the image path can be replaced after parsing while every other
     * field keeps the value it was read with.
     */
    public void setImage(String image) {
        this.image = image;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isMask() {
        return mask;
    }

    public String getColor() {
        return color;
    }
}
