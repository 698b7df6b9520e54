/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which no registry serves: hands the
 * requests on to okhttp3. OtherRequestBuilder makes a PUT, DELETE or HEAD request with the given body (a HEAD
 * request sends none).
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.OkHttpRequest;
import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> {
    private final String method;
    private RequestBody requestBody;

    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    public OtherRequestBuilder requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    public RequestCall build() {
        final String url = this.url;
        final Headers headers = buildHeaders();
        final String method = this.method;
        final RequestBody requestBody = this.requestBody;
        return new RequestCall(new OkHttpRequest() {
            @Override
            public Request generateRequest(Callback callback) {
                Request.Builder builder = newRequest(url, headers);
                if ("HEAD".equals(method)) {
                    builder.head();
                } else {
                    builder.method(method, requestBody);
                }
                return builder.build();
            }
        });
    }
}
