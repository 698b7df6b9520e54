/*
 * Immutable record of device, screen and window facts, filled once through the constructor. Every
 * field is package-private and has no setter, so a change means building a new object. Only the
 * getters below read the fields, and they produce the JSON returned to JS.
 */
package com.selsatra.morecross.core.entity.device;

import com.selsatra.morecross.core.entity.callback.JSONCallBack;

/**
 * System information. A JSONCallBack, so getSystemInfoSync can hand the object itself back to JS
 * as its JSON text; the keys are the getter names (getSDKVersion gives "SDKVersion").
 */
public class GetSystemInfoBack extends JSONCallBack {

    String brand; // 设备品牌
    String model; // 设备型号
    float pixelRatio; // 设备像素比
    int windowWidth; // 可使用窗口宽度，单位px
    int windowHeight; // 可使用窗口高度，单位px
    int screenWidth; // 屏幕宽度
    int screenHeight; // 屏幕高度
    int statusBarHeight; // 状态栏的高度，单位px
    String language; // 设置的语言
    String version; // 版本号
    String system; // 操作系统及版本
    String platform; // 客户端平台
    float fontSizeSetting; // 用户字体大小设置
    String SDKVersion; // 客户端基础库版本

    /**
     * All fourteen values are positional and several share a type, so swapping windowWidth and
     * screenWidth, or the two floats, still compiles and silently mislabels the data.
     */
    public GetSystemInfoBack(String brand, String model, float pixelRatio, int windowWidth, int windowHeight, int screenWidth, int screenHeight, int statusBarHeight, String language, String version, String system, String platform, float fontSizeSetting, String SDKVersion) {
        this.brand = brand;
        this.model = model;
        this.pixelRatio = pixelRatio;
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.statusBarHeight = statusBarHeight;
        this.language = language;
        this.version = version;
        this.system = system;
        this.platform = platform;
        this.fontSizeSetting = fontSizeSetting;
        this.SDKVersion = SDKVersion;
    }

    /**
     * Each getter name yields a JSON key, so renaming a getter changes what JS receives.
     */
    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public float getPixelRatio() {
        return pixelRatio;
    }

    public int getWindowWidth() {
        return windowWidth;
    }

    public int getWindowHeight() {
        return windowHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public String getLanguage() {
        return language;
    }

    public String getVersion() {
        return version;
    }

    public String getSystem() {
        return system;
    }

    public String getPlatform() {
        return platform;
    }

    public float getFontSizeSetting() {
        return fontSizeSetting;
    }

    public String getSDKVersion() {
        return SDKVersion;
    }
}
