package com.selsatra.elight.util;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.base.BaseActivity;
import com.selsatra.elight.cache.AppInfo;
import com.selsatra.morecross.core.app.App;
import com.selsatra.morecross.core.app.AppManager;

import java.io.File;
import java.util.HashMap;

/**
 * 启动morecross小程序
 */
public class MCActivityUtil {
    private static final String TAG = "MCActivityUtil";

    /**
     * @param code  Base64编码的启动信息 {"mcRootPath","mcAppId","mcAppName","mcAppIcon"}；
     *              the offline work table passes the app's TAI_CODE instead, whose installed
     *              folder (files/mcapps/<TAI_ID>) is then looked up in AppInfo.
     * @param param 启动参数，传给小程序的onLaunch
     */
    public static void openApp(final BaseActivity context, String code, final HashMap<String, String> param) {
        final String mcRootPath = getRootPath(context, code);
        if (TextUtils.isEmpty(mcRootPath) || !new File(mcRootPath).isDirectory()) {
            context.showToast("应用未安装");
            return;
        }
        // The runtime's JavaScript engine belongs to the thread that builds it, so the app is
        // launched on the main thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    App mcApp = new App(mcRootPath);
                    mcApp.launch(context, param == null ? new HashMap<String, String>() : param);
                    // A launch that fails has already removed the app again.
                    if (AppManager.getApp(mcApp.id) == null) {
                        context.showToast("应用启动失败");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "launch failed", e);
                    context.showToast("应用启动失败");
                }
            }
        });
    }

    private static String getRootPath(BaseActivity context, String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        try {
            JSONObject info = JSON.parseObject(Base64Util.decode(code));
            if (info != null && info.containsKey("mcRootPath")) {
                return info.getString("mcRootPath");
            }
        } catch (Exception e) {
            // Not launch info: an app code.
        }
        JSONArray appList = AppInfo.appList;
        for (int i = 0; i < appList.size(); i++) {
            JSONObject app = appList.getJSONObject(i);
            if (code.equals(app.getString("code"))) {
                File[] files = new File(context.getFilesDir().getAbsolutePath() + "/mcapps/" + app.getString("id")).listFiles();
                return files == null || files.length == 0 ? null : files[0].getAbsolutePath();
            }
        }
        return null;
    }
}
