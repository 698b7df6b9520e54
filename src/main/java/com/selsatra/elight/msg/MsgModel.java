/*
 * Sends the message-list request and the read report to the server as JSON POSTs through
 * OkHttpUtil's cookie-carrying client. Each method builds its URL from Config's protocol, server
 * and port and enqueues the call. It reports asynchronously through the MsgCallback: on every path
 * it calls onSuccess or onError, followed by onComplete. OkHttp's enqueue runs these callbacks on
 * its own background thread, not the UI thread, which is why the fragment posts its view updates.
 */
package com.selsatra.elight.msg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.util.OkHttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MsgModel {

    /**
     * The request body is {"BEGIN_TIME": timestamp}; for example, 0 gives {"BEGIN_TIME":0}.
     */
    public static void pullMsgList(long timestamp, final MsgCallback<JSONObject> callback) {
        JSONObject request = new JSONObject();
        request.put("BEGIN_TIME", timestamp);
        String jsonStr = request.toJSONString();
        OkHttpClient okHttpClient = OkHttpUtil.getOkHttpClientWithCookie();
        Request request_pullList = new Request.Builder()
                .url(Config.protocol + "://" + Config.server + ":" + Config.port + "/ELightClient/GetELightClientMsgList")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr))
                .build();

        okHttpClient.newCall(request_pullList).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.onError();
                callback.onComplete();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An exception thrown inside onSuccess or onComplete also lands in the catch, so
                // onError and a second onComplete can follow a successful onSuccess.
                try {
                    // string() reads the whole response body at once and can be called only once
                    // per response.
                    String resp = response.body().string();
                    System.err.println("=-=-=-=-=-=-=-" + resp);
                    JSONObject msgRes = JSON.parseObject(resp);
                    callback.onSuccess(msgRes);
                    callback.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError();
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * ids is a comma-joined string such as "a,b", sent as {"TMI_IDS":"a,b"}.
     */
    public static void uploadReadStatus(String ids, final MsgCallback<JSONObject> callback) {
        JSONObject request = new JSONObject();
        request.put("TMI_IDS", ids);
        String jsonStr = request.toJSONString();
        OkHttpClient okHttpClient = OkHttpUtil.getOkHttpClientWithCookie();
        Request request_pullList = new Request.Builder()
                .url(Config.protocol + "://" + Config.server + ":" + Config.port + "/ELightClient/ReportClientMsgViewLog")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr))
                .build();

        okHttpClient.newCall(request_pullList).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.onError();
                callback.onComplete();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Handled the same way as the list response: the parsed reply goes to onSuccess,
                // and any exception leads to onError and onComplete.
                try {
                    String resp = response.body().string();
                    System.err.println("=-=-=-=-=-=-=-" + resp);
                    JSONObject msgRes = JSON.parseObject(resp);
                    callback.onSuccess(msgRes);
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
