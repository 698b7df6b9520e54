/*
 * Posts JSON requests to two endpoints on the server built from Config's protocol, host and port,
 * using the cookie-carrying OkHttp client, and reports the outcome through a NewsCallback. Each
 * method turns its arguments into a JSONObject body, enqueues the call and returns at once.
 * Callback methods run later, when OkHttp delivers the response. A transport failure goes to
 * onError and then onComplete. A body that reads and parses becomes a JSONObject handed to
 * onSuccess.
 */
package com.selsatra.elight.news;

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

public class NewsModel {
    // 获取新闻列表
    public static void getNewsList(long timeStamp, int pageSize, NewsCallback<JSONObject> callback) {
        // The body carries TIMESTAMP and pageSize, so timeStamp 0 and pageSize 20 post an object
        // holding exactly those two values.
        JSONObject json = new JSONObject();
        json.put("TIMESTAMP", timeStamp);
        json.put("pageSize", pageSize);
        String paramStr = json.toJSONString();
        Request request = new Request.Builder()
                .url(Config.protocol + "://" + Config.server + ":" + Config.port + "/ELightClient/GetPushedArticleList")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramStr))
                .build();
        // enqueue is asynchronous, so callers learn the result only through the callback, never
        // from this method's return.
        OkHttpUtil.getOkHttpClientWithCookie().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // onError comes before onComplete, the same order the success path uses for
                // onSuccess and onComplete.
                callback.onError();
                callback.onComplete();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body can be read only once, so it is read first, inside the try.
                try {
                    String reStr = response.body().string();
                    // The raw body is printed to standard error before parsing, so it appears even
                    // when parsing then fails.
                    System.err.println("=-=-=-=-=-=-=-" + reStr);
                    // Exceptions from reading, parsing or onSuccess itself land in the catch, and that
                    // path calls onError followed by onComplete.
                    JSONObject reJson = JSON.parseObject(reStr);
                    // onComplete on this line is reached only when onSuccess returns normally.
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

    // 查阅后点击次数加1接口
    public static void checkAndReport(String id, NewsCallback<JSONObject> callback) {
        JSONObject json = new JSONObject();
        // Only the article id is sent, under the key TAD_ID.
        json.put("TAD_ID", id);
        String paramStr = json.toJSONString();
        Request request = new Request.Builder()
                .url(Config.protocol + "://" + Config.server + ":" + Config.port + "/ELightClient/UpdateArticleReadTimes")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramStr))
                .build();
        // Same asynchronous flow as getNewsList, with the parsed reply passed to the caller's
        // callback.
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
                    String reStr = response.body().string();
                    System.err.println("=-=-=-=-=-=-=-" + reStr);
                    JSONObject reJson = JSON.parseObject(reStr);
                    callback.onSuccess(reJson);
                    callback.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError();
                }
            }
        });
    }
}
