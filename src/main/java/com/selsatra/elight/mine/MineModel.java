/*
 * Logs the user out by posting an empty JSON body to the Logout endpoint with the session-cookie
 * client, then passes the parsed reply to the callback; each outcome is followed by onComplete,
 * after either onSuccess or onError.
 */
package com.selsatra.elight.mine;

import com.alibaba.fastjson.JSON;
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
 * Posts JSON to the server built from Config and reports back through MineCallback. Callbacks run
 * on an OkHttp worker thread, not the main thread.
 */
public class MineModel {
    // 注销，结束服务端会话
    public static void logout(MineCallback<JSONObject> callback) {
        // An empty object, so the request body is "{}".
        JSONObject json = new JSONObject();
        String paramStr = json.toJSONString();
        Request request = new Request.Builder()
                .url(Config.protocol + "://" + Config.server + ":" + Config.port + "/ELightClient/Logout")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramStr))
                .build();
        // The cookie client sends the stored session cookie, which identifies the session the
        // server should end.
        OkHttpUtil.getOkHttpClientWithCookie().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.onError();
                callback.onComplete();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The HTTP status is not checked: any body that parses goes to onSuccess, and
                    // a body that fails to parse, or an exception thrown inside onSuccess, ends in
                    // onError.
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
