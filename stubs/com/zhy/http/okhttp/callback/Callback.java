/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which no registry serves: hands the
 * requests on to okhttp3. Callback receives a RequestCall's outcome: parseNetworkResponse runs on
 * okhttp's thread; onResponse, onError and inProgress run on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /**
     * Progress of an upload (bytes of the request body written so far over its length).
     */
    public void inProgress(float progress, long total, int id) {
    }

    /**
     * Called for 2xx responses only; the body is closed after it returns.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /**
     * Network failures, cancels, non-2xx responses and exceptions from parseNetworkResponse.
     */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
