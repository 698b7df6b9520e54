/*
 * Builds JSON request bodies and hands them to one private post method. post sends them with the
 * cookie-carrying OkHttp client to the URL built from Config plus the given path. A reply parsed
 * into a JSONObject goes to onSuccess; a network or parse failure goes to onError. onComplete is
 * called after either outcome.
 */
package com.selsatra.elight.worktable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.util.OkHttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Static helpers that post JSON to the server built from Config and report back through
 * WorkTableCallback. Callbacks run on an OkHttp worker thread, not the main thread.
 */
public class WorkTableModel {
    // 获取轮播图列表
    public static void getBannerList(WorkTableCallback<JSONObject> callback) {
        // The empty object is sent as the body "{}".
        JSONObject json = new JSONObject();
        post("/ELightClient/GetBannerList", json.toJSONString(), callback);
    }

    // 检查已安装应用是否有新版本，返回需要升级的应用 list[{TAI_ID, ...}]
    public static void checkAppList(JSONArray appList, WorkTableCallback<JSONObject> callback) {
        // Each entry {"id":"a1","version":"1.0"} becomes {"TAI_ID":"a1","TAI_VERSION":"1.0"}, and
        // all entries go under "list". An empty appList sends {"list":[]}.
        JSONArray list = new JSONArray();
        for (int i = 0; i < appList.size(); i++) {
            JSONObject app = new JSONObject();
            app.put("TAI_ID", appList.getJSONObject(i).getString("id"));
            app.put("TAI_VERSION", appList.getJSONObject(i).getString("version"));
            list.add(app);
        }
        JSONObject json = new JSONObject();
        json.put("list", list);
        post("/ELightClient/CheckAppListUpdate", json.toJSONString(), callback);
    }

    private static void post(String path, String paramStr, WorkTableCallback<JSONObject> callback) {
        // The URL is protocol, "://", server, ":" and port, followed by the path.
        Request request = new Request.Builder()
                .url(Config.protocol + "://" + Config.server + ":" + Config.port + path)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramStr))
                .build();
        OkHttpUtil.getOkHttpClientWithCookie().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // On a network failure, onError is called and then onComplete.
                callback.onError();
                callback.onComplete();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An exception thrown by onSuccess itself also lands in the catch, which then
                // calls onError and onComplete.
                try {
                    String reStr = response.body().string();
                    System.err.println("=-=-=-=-=-=-=-" + reStr);
                    JSONObject reJson = JSON.parseObject(reStr);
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
}
