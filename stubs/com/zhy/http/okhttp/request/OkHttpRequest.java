/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which no registry serves: hands the
 * requests on to okhttp3. OkHttpRequest is what a builder hands to its RequestCall: it makes the
 * okhttp3 Request once the callback is known (an upload reports its progress to that callback).
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Request;

public interface OkHttpRequest {
    Request generateRequest(Callback callback);
}
