/*
 * Sends JSON requests to the ELightClient endpoints of the server named in Config and handles each
 * reply on its own. Each public method builds a JSONObject body, turns it into a POST with post()
 * and url(), and enqueues it, so the method returns before the reply arrives. login passes the
 * parsed reply to the caller's WelcomeCallback. uploadLoginInfo only logs the outcome.
 * syncAppEntery writes the returned entries into AppInfo. Config's protocol, server and port are
 * read again for each request, so they must be set before the first call.
 */
package com.selsatra.elight.welcome;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.selsatra.elight.cache.AppInfo;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.cache.DeviceInfo;
import com.selsatra.elight.util.OkHttpUtil;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 登录相关接口。Requests go through the cookie client, so the session the login sets reaches every
 * later call. Callbacks run on an OkHttp worker thread; every failure ends in onError.
 */
public class WelcomeModel {
    private static final String TAG = "WelcomeModel";

    /**
     * Joins protocol, "://", server, ":", port, the fixed "/ELightClient/" segment and the
     * endpoint name, so a Config change applies from the next request on.
     */
    private static String url(String name) {
        return Config.protocol + "://" + Config.server + ":" + Config.port + "/ELightClient/" + name;
    }

    /**
     * Serialises the whole JSONObject as the body with a UTF-8 JSON media type; every endpoint
     * here is called with POST.
     */
    private static Request post(String name, JSONObject json) {
        return new Request.Builder()
                .url(url(name))
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toJSONString()))
                .build();
    }

    // 登录（同时返回客户端升级信息和广告设置）
    public static void login(String loginId, String pwd, final WelcomeCallback<JSONObject> callback) {
        // Besides the user's credentials, TEI_CODE and TEI_VERSION are fixed constants sent with
        // every login.
        JSONObject json = new JSONObject();
        json.put("LOGIN_ID", loginId);
        json.put("PASSWORD", pwd);
        json.put("TEI_CODE", "com.doosan.elight");
        json.put("TEI_VERSION", "1.0.2");
        OkHttpUtil.getOkHttpClientWithCookie().newCall(post("Login", json)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // onComplete follows onError here and on every other path, so a caller can end its
                // loading state in onComplete alone.
                callback.onError();
                callback.onComplete();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body can be read only once, so it is kept in reStr for both logging and
                    // parsing. A non-JSON reply, or an exception thrown inside onSuccess, lands in
                    // the catch below and is reported through onError.
                    String reStr = response.body().string();
                    System.err.println("=-=-=-=-=-=-=-" + reStr);
                    JSONObject reJson = JSON.parseObject(reStr);
                    // The parsed reply goes to onSuccess whatever its own code field says, so the
                    // caller must judge whether the login succeeded.
                    callback.onSuccess(reJson);
                    callback.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError();
                    callback.onComplete();
                }
            }
        });
    }

    // 上传登录设备信息（推送按设备下发）
    public static void uploadLoginInfo() {
        JSONObject json = new JSONObject();
        json.put("DEVICE_DSN", DeviceInfo.DEVICE_DSN);
        json.put("DEVICE_SYSTEM", "Android");
        json.put("DEVICE_SYSTEM_VERSION", DeviceInfo.DEVICE_SYSTEM_VERSION);
        json.put("DEVICE_MODEL", DeviceInfo.DEVICE_MODEL);
        // DEVICE_TYPE is a fixed value sent with every report.
        json.put("DEVICE_TYPE", 2);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // When the push service is unavailable an empty device id is sent, so the report is still
        // made.
        json.put("PUSH_DEVICE_ID", pushService == null ? "" : pushService.getDeviceId());
        // Fire-and-forget: no caller is told the result, and a failure is only logged.
        OkHttpUtil.getOkHttpClientWithCookie().newCall(post("ReportLoginInfo", json)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.e(TAG, "上传登录信息失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                System.err.println("=-=-=-=-=-=-=-" + result);
            }
        });
    }

    // 同步本地应用的入口（entry为空的应用）
    public static void syncAppEntery() {
        // Ids of local apps whose entry is still empty; with none there is nothing to ask for, so
        // no request is sent.
        String[] ids = AppInfo.getEntryNullIds();
        if (ids.length == 0) {
            return;
        }
        JSONObject json = new JSONObject();
        // The ids go as one comma-separated string, e.g. {"3","7"} becomes "3,7".
        json.put("TAI_IDS", StringUtils.join(ids, ","));
        OkHttpUtil.getOkHttpClientWithCookie().newCall(post("GetAppEntry", json)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.e(TAG, "同步应用入口失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    System.err.println("=-=-=-=-=-=-=-" + result);
                    JSONObject reJson = JSON.parseObject(result);
                    // Entries are applied only when the reply's code is "200"; any other reply is
                    // ignored without notice.
                    if ("200".equals(reJson.getString("code"))) {
                        JSONArray list = reJson.getJSONArray("list");
                        // A missing list is skipped by the null check; each element is handed to
                        // AppInfo.updateAppEntry in list order.
                        for (int i = 0; list != null && i < list.size(); i++) {
                            AppInfo.updateAppEntry(list.getJSONObject(i));
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are printed and swallowed, so the apps simply keep empty
                    // entries until the next sync.
                    e.printStackTrace();
                }
            }
        });
    }
}
