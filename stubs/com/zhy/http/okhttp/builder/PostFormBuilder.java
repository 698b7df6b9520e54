/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which no registry serves: hands the
 * requests on to okhttp3. PostFormBuilder makes a POST of form fields: a url-encoded form whose fields go as
 * given (the callers pass them already URL-encoded), or a multipart form once a file is added. The
 * bytes written of the body are reported to the callback's inProgress.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.CountingRequestBody;
import com.zhy.http.okhttp.request.OkHttpRequest;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private Map<String, String> params = new LinkedHashMap<>();
    private final List<FileInput> files = new ArrayList<>();

    public PostFormBuilder addParams(String key, String val) {
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    /**
     * Replaces all fields given so far.
     */
    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    @Override
    public RequestCall build() {
        final String url = this.url;
        final Headers headers = buildHeaders();
        final Map<String, String> params = this.params == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(this.params);
        final List<FileInput> files = new ArrayList<>(this.files);
        return new RequestCall(new OkHttpRequest() {
            @Override
            public Request generateRequest(Callback callback) {
                RequestBody body;
                if (files.isEmpty()) {
                    FormBody.Builder form = new FormBody.Builder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // In this stub, fields are added with addEncoded and sent exactly as
                        // given; okhttputils adds them with FormBody.Builder.add, which
                        // URL-encodes them.
                        form.addEncoded(entry.getKey(), entry.getValue());
                    }
                    body = form.build();
                } else {
                    MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        multipart.addFormDataPart(entry.getKey(), entry.getValue());
                    }
                    for (FileInput input : files) {
                        RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(input.filename)), input.file);
                        multipart.addFormDataPart(input.key, input.filename, fileBody);
                    }
                    body = multipart.build();
                }
                // In this stub, the id given to inProgress is always 0; okhttputils passes the id
                // set on the request builder.
                return newRequest(url, headers).post(new CountingRequestBody(body, callback, 0)).build();
            }
        });
    }

    private static String guessMimeType(String filename) {
        String type = URLConnection.getFileNameMap().getContentTypeFor(filename);
        return type != null ? type : "application/octet-stream";
    }

    private static class FileInput {
        final String key;
        final String filename;
        final File file;

        FileInput(String key, String filename, File file) {
            this.key = key;
            this.filename = filename;
            this.file = file;
        }
    }
}
