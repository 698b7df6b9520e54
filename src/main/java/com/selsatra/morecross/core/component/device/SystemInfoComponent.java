/*
 * Serves device and display details to script callers under the "__systeminfo__" module, either
 * returned directly or passed through callbacks. Both public entry points delegate to
 * doGetSystemInfoSync, which reads display metrics, build fields, the default locale, the font
 * scale and the host package's version name. Every one of those reads goes through
 * app.getCurrentActivity(), so a current activity must be available, otherwise the call lands in
 * its error path. getSystemInfoSync turns any exception into a null result, while getSystemInfo
 * turns it into fail and then complete callbacks.
 */
package com.selsatra.morecross.core.component.device;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;
import com.selsatra.morecross.core.component.SingleComponent;
import com.selsatra.morecross.core.entity.callback.CallBackObject;
import com.selsatra.morecross.core.entity.device.GetSystemInfoBack;
import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.js.JsObject;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.json.JSONUtils;
import com.selsatra.morecross.core.utils.MLog;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * 系统信息组件
 */
@JsModuleNote(moduleName = "__systeminfo__")
public class SystemInfoComponent extends SingleComponent {

    public SystemInfoComponent(String appId) {
        super(appId);
    }

    /**
     * Used only as the log tag for request tracing, and matches the module name.
     */
    String tag = "__systeminfo__";

    @JsMethodNote(isApi = true, methodName = "getSystemInfoSync")
    public GetSystemInfoBack getSystemInfoSync(Object[] objects) {

        // Any exception, including a missing current activity, makes the script side receive null
        // instead of an error message.
        try {
            return doGetSystemInfoSync();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @JsMethodNote(isApi = true, methodName = "getSystemInfo")
    public void getSystemInfo(Object[] objects) {
        // The first argument's string form is parsed as the JSON request; with no arguments an
        // empty object "{}" is parsed instead.
        JSONObject jsonObject = JSONUtils.parseObject(objects.length > 0 ? objects[0].toString() : "{}");
        MLog.verbose(tag, "request===" + jsonObject.toString());
        CallbackReq request = new CallbackReq(jsonObject);
        String success = request.getSuccess();
        String fail = request.getFail();
        String complete = request.getComplete();

        // Exceptions from building the info or from the success call end up in the catch block
        // below, which sends fail and then complete.
        try {
            doGetSystemInfo(success, complete);
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isEmpty(fail)) {
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("getSystemInfo:fail"))));
            }

            if (!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getSystemInfo:complete"))));
            }
        }
    }

    /**
     * Builds the info first, then calls success with the serialized result and complete with a
     * fixed message, in that order, each only if its callback name is non-empty.
     */
    public void doGetSystemInfo(String success, String complete) {
        GetSystemInfoBack back = doGetSystemInfoSync();

        if (!StringUtils.isEmpty(success)) {
            app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(back)));
        }

        if (!StringUtils.isEmpty(complete)) {
            app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("getSystemInfo:complete"))));
        }
    }

    public GetSystemInfoBack doGetSystemInfoSync() {
        DisplayMetrics dm = app.getCurrentActivity().getApplicationContext().getResources().getDisplayMetrics();
        String brand = Build.BRAND;
        String model = Build.MODEL;
        float pixelRatio = dm.density;
        int windowWidth = dm.widthPixels;
        int windowHeight = dm.heightPixels;
        // windowWidth and windowHeight hold raw pixels, while screenWidth and screenHeight hold
        // those values divided by density and rounded; for example 1080 px at density 3.0 gives
        // 360.
        int screenWidth = Math.round(windowWidth / pixelRatio);
        int screenHeight = Math.round(windowHeight / pixelRatio);
        // getIdentifier returns 0 when the platform resource is not found, and in that case the
        // unscaled fallback of 20 is kept.
        int resourceId = app.getCurrentActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 20;

        if (resourceId > 0) {
            statusBarHeight = app.getCurrentActivity().getResources().getDimensionPixelSize(resourceId);
        }

        // Only the language code, such as "en", is taken; region and script are dropped.
        String language = Locale.getDefault().getLanguage();
        String system = Build.VERSION.RELEASE;
        float fontSizeSetting = app.getCurrentActivity().getResources().getConfiguration().fontScale;
        String platform = "Android";
        String version = getSDKVersion();

        // Argument order must match the GetSystemInfoBack constructor; the tenth argument is a
        // fixed empty string.
        return new GetSystemInfoBack(brand, model, pixelRatio, windowWidth, windowHeight,
                screenWidth, screenHeight, statusBarHeight, language, "", system,
                platform, fontSizeSetting, version);
    }

    /**
     * Returns the host application's versionName from its own package info, not the Android API
     * level, and leaves "" if the package lookup throws NameNotFoundException.
     */
    String getSDKVersion() {
        PackageManager packageManager = app.getCurrentActivity().getPackageManager();
        String version = "";

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(app.getCurrentActivity().getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }
}
