/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which no registry serves: hands the
 * requests on to okhttp3. GetBuilder makes a GET request; its parameters go into the query string as given
 * (the callers pass them already URL-encoded).
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.OkHttpRequest;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    private final Map<String, String> params = new LinkedHashMap<>();

    public GetBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        final String url = this.url;
        final Headers headers = buildHeaders();
        final Map<String, String> params = new LinkedHashMap<>(this.params);
        return new RequestCall(new OkHttpRequest() {
            @Override
            public Request generateRequest(Callback callback) {
                Request.Builder builder = newRequest(url, headers);
                if (!params.isEmpty()) {
                    HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        urlBuilder.addEncodedQueryParameter(entry.getKey(), entry.getValue());
                    }
                    builder.url(urlBuilder.build());
                }
                return builder.get().build();
            }
        });
    }
}
