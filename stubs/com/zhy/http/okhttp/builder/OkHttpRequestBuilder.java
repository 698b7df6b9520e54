/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which no registry serves: hands the
 * requests on to okhttp3. OkHttpRequestBuilder holds what every request has: the url and the headers.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Map<String, String> headers;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addHeader(String key, String val) {
        if (this.headers == null) {
            this.headers = new LinkedHashMap<>();
        }
        this.headers.put(key, val);
        return (T) this;
    }

    /**
     * Replaces all headers given so far, including those from addHeader.
     */
    @SuppressWarnings("unchecked")
    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return (T) this;
    }

    public abstract RequestCall build();

    /** A copy of the headers as they are now, for the request that build makes. */
    protected Headers buildHeaders() {
        Headers.Builder builder = new Headers.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /** A request builder for the url with the headers. */
    protected static Request.Builder newRequest(String url, Headers headers) {
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        return new Request.Builder().url(url).headers(headers);
    }
}
