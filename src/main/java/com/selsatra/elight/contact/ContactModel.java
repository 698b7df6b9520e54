/*
 * Sends the contact screen's four POST requests and hands back the parsed JSON reply through a
 * ContactCallback. Each method builds a JSON body and forms the URL from the current Config
 * protocol, server and port plus an ELightClient path. It then enqueues the call on the client
 * from OkHttpUtil, so it returns at once and the callback runs later on an OkHttp worker thread.
 * Each path ends in onComplete. A transport failure goes to onError, a readable JSON reply to
 * onSuccess, and an exception while reading or parsing the reply, or inside onSuccess, to onError.
 */
package com.selsatra.elight.contact;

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

public class ContactModel {
    public static void getContactList(String id, ContactCallback<JSONObject> callback) {
        JSONObject params = new JSONObject();
        // Nothing is put into params, so the body sent here is always the empty object "{}".
        String paramsStr = params.toJSONString();

        Request request = new Request.Builder()
                .url(Config.protocol +"://" + Config.server + ":"+ Config.port +"/ELightClient/GetDeptRootList")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsStr))
                .build();
        Call call = OkHttpUtil.getOkHttpClientWithCookie().newCall(request);
        call.enqueue(new Callback() {
            // Connection errors, timeouts and cancelled calls arrive here; the callback gets
            // onError and then onComplete, with no message.
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.onError();
                callback.onComplete();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read inside the try, so a failure while reading it reaches onError
                // and onComplete.
                try {
                    // The HTTP status is not checked. A non-2xx reply whose body parses as JSON
                    // still reaches onSuccess, and ContactPresenter then judges it by the body's
                    // code field.
                    String respStr = response.body().string();
                    System.err.println("=-=-=-=-=-=-=-"+respStr);
                    // JSON.parseObject throws on text that is not a JSON object, which sends the
                    // call into the catch below.
                    JSONObject respObj = JSON.parseObject(respStr);
                    // An exception thrown inside onSuccess is caught below too, so one request can
                    // produce onSuccess, then onError and onComplete.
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
    /**
     * Requests what sits directly under one department, sending its id as TDI_ID; the callback
     * order matches getContactList.
     */
    public static void getContactChildList(String TDI_ID, ContactCallback<JSONObject> callback) {
        JSONObject params = new JSONObject();
        // The id goes out as a JSON string under the key TDI_ID.
        params.put("TDI_ID", TDI_ID);
        String paramsStr = params.toJSONString();

        Request request = new Request.Builder()
                .url(Config.protocol +"://" + Config.server + ":"+ Config.port +"/ELightClient/GetDeptUsersAndDepts")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsStr))
                .build();
        Call call = OkHttpUtil.getOkHttpClientWithCookie().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.onError();
                callback.onComplete();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String respStr = response.body().string();
                    System.err.println("=-=-=-=-=-=-=-"+respStr);
                    JSONObject respObj = JSON.parseObject(respStr);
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
    /**
     * Paged search: page goes out as the JSON number currentPage and the text as SEARCH_TEXT.
     */
    public static void getSearchList(int page, String searchText, ContactCallback<JSONObject> callback) {
        JSONObject params = new JSONObject();
        params.put("currentPage", page);
        params.put("SEARCH_TEXT", searchText);
        // SEARCH_TYPE is a quoted string, "2" here, not a number.
        params.put("SEARCH_TYPE", "2");
        String paramsStr = params.toJSONString();

        Request request = new Request.Builder()
                .url(Config.protocol +"://" + Config.server + ":"+ Config.port +"/ELightClient/QueryUserInfo")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsStr))
                .build();
        Call call = OkHttpUtil.getOkHttpClientWithCookie().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.onError();
                callback.onComplete();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String respStr = response.body().string();
                    System.err.println("=-=-=-=-=-=-=-"+respStr);
                    JSONObject respObj = JSON.parseObject(respStr);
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
    /**
     * Same endpoint and body fields as getSearchList; only SEARCH_TYPE differs, being "1" here.
     */
    public static void getDetail(int page, String searchText, ContactCallback<JSONObject> callback) {
        JSONObject params = new JSONObject();
        params.put("currentPage", page);
        params.put("SEARCH_TEXT", searchText);
        params.put("SEARCH_TYPE", "1");
        String paramsStr = params.toJSONString();

        Request request = new Request.Builder()
                .url(Config.protocol +"://" + Config.server + ":"+ Config.port +"/ELightClient/QueryUserInfo")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsStr))
                .build();
        Call call = OkHttpUtil.getOkHttpClientWithCookie().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.onError();
                callback.onComplete();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String respStr = response.body().string();
                    System.err.println("=-=-=-=-=-=-=-"+respStr);
                    JSONObject respObj = JSON.parseObject(respStr);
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
}
