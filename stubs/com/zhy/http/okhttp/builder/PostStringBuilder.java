/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which no registry serves: hands the
 * requests on to okhttp3. PostStringBuilder makes a POST whose body is the given text with the given media
 * type (plain UTF-8 text when none is given).
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.OkHttpRequest;
import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private String content;
    private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        final String url = this.url;
        final Headers headers = buildHeaders();
        final String content = this.content;
        final MediaType mediaType = this.mediaType;
        return new RequestCall(new OkHttpRequest() {
            @Override
            public Request generateRequest(Callback callback) {
                if (content == null) {
                    throw new IllegalArgumentException("the content can not be null.");
                }
                return newRequest(url, headers).post(RequestBody.create(mediaType, content)).build();
            }
        });
    }
}
