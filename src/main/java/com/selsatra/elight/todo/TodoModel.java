package com.selsatra.elight.todo;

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

public class TodoModel {

    public static void getTodoList(long timestamp,TodoCallback<JSONObject> callback) {
        JSONObject requstData = new JSONObject();
        // 0 asks for the first page; any other value is the CREATE_TIME of the last item the list
        // showed.
        requstData.put("TIMESTAMP",timestamp);
        String jsonStr = requstData.toJSONString();

        OkHttpClient okHttpClient = OkHttpUtil.getOkHttpClientWithCookie();

        Request request = new Request.Builder()
                .url(Config.protocol + "://" + Config.server + ":" + Config.port + "/ELightClient/GetELightClienTodoList")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr))
                .build();
        okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        callback.onError();
                        callback.onComplete();
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Reading the body sits inside the try, so an IOException here is reported
                        // through onError and onComplete.
                        try {
                            String resp = response.body().string();
                            // The raw reply is printed to standard error before parsing.
                            System.err.println("=-=-=-=-=-=-=-" + resp);
                            JSONObject respObj = JSON.parseObject(resp);
                            // If onSuccess itself throws, the catch below still reports onError
                            // and then onComplete, after onSuccess has already partly run.
                            callback.onSuccess(respObj);
                            callback.onComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onError();
                            callback.onComplete();
                        }
                    }
                });
    }

    public static void uploadTodoStatus(String ttiId,TodoCallback<JSONObject> callback) {
        JSONObject requstData = new JSONObject();
        // Only the item's TTI_ID is sent in the body.
        requstData.put("TTI_ID",ttiId);
        String jsonStr = requstData.toJSONString();

        OkHttpClient okHttpClient = OkHttpUtil.getOkHttpClientWithCookie();

        Request request = new Request.Builder()
                .url(Config.protocol + "://" + Config.server + ":" + Config.port + "/ELightClient/UpdateTodoListStatus")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr))
                .build();
        // The reply handling below matches getTodoList up to its catch block.
        okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        callback.onError();
                        callback.onComplete();
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            String resp = response.body().string();
                            System.err.println("=-=-=-=-=-=-=-" + resp);
                            JSONObject respObj = JSON.parseObject(resp);
                            callback.onSuccess(respObj);
                            callback.onComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onError();
                        }
                    }
                });
    }
}
