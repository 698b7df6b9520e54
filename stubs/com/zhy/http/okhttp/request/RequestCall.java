/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which no registry serves: hands the
 * requests on to okhttp3. RequestCall enqueues the request on OkHttpUtils' client and delivers the
 * outcome to the Callback on the main thread.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Response;

public class RequestCall {
    /** okhttputils' request id; these builders set none. */
    private static final int ID = 0;

    private final OkHttpRequest okHttpRequest;
    private Call call;
    private boolean canceled;

    public RequestCall(OkHttpRequest okHttpRequest) {
        this.okHttpRequest = okHttpRequest;
    }

    /**
     * Sends the request without waiting. A non-2xx response, a cancel, a network failure or an
     * exception from parseNetworkResponse ends in onError; otherwise onResponse gets what
     * parseNetworkResponse returned.
     */
    public void execute(final Callback callback) {
        final Executor delivery = OkHttpUtils.getInstance().getDelivery();
        Call newCall = OkHttpUtils.getInstance().getOkHttpClient().newCall(okHttpRequest.generateRequest(callback));
        synchronized (this) {
            call = newCall;
            if (canceled) {
                newCall.cancel();
            }
        }
        newCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(delivery, callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        sendError(delivery, callback, call, new IOException("Canceled"));
                        return;
                    }
                    if (!response.isSuccessful()) {
                        sendError(delivery, callback, call, new IOException("request failed, response code is " + response.code()));
                        return;
                    }
                    final Object result = callback.parseNetworkResponse(response, ID);
                    delivery.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, ID);
                        }
                    });
                } catch (Exception e) {
                    sendError(delivery, callback, call, e);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private static void sendError(Executor delivery, final Callback callback, final Call call, final Exception e) {
        delivery.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, ID);
            }
        });
    }

    /**
     * Cancels the call; a call not yet sent is canceled as soon as execute makes it.
     */
    public void cancel() {
        synchronized (this) {
            canceled = true;
            if (call != null) {
                call.cancel();
            }
        }
    }
}
