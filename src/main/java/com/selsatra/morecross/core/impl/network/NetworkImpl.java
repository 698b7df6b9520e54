/*
 * Carries out page-initiated HTTP requests, file downloads and file uploads on top of the
 * OkHttpUtils builders, and each one returns a fresh UUID that identifies the call. request
 * decides from the method, the content-type header and the shape of data whether data goes as
 * query or form parameters or as a raw body. It then picks BinaryCallback or NormalCallback
 * according to the response type. downloadFile and uploadFile use isWithinDir to check that the
 * target path stays inside its base directory, then run the call through FileDownloadCallback or
 * FileUploadCallback. Every started call is stored in the app's requestCallHashMap under its id,
 * and its own success or error handler removes it again.
 */
package com.selsatra.morecross.core.impl.network;

import android.os.Environment;

import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.app.Page;
import com.selsatra.morecross.core.entity.callback.OnCallback;
import com.selsatra.morecross.core.entity.network.DownloadCallBack;
import com.selsatra.morecross.core.entity.network.DownloadReq;
import com.selsatra.morecross.core.entity.network.RequestCallBack;
import com.selsatra.morecross.core.entity.network.RequestReq;
import com.selsatra.morecross.core.entity.network.UploadCallBack;
import com.selsatra.morecross.core.entity.network.UploadReq;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.json.JSONUtils;
import com.selsatra.morecross.core.utils.FileUtils;
import com.selsatra.morecross.core.utils.PermisionUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.builder.OtherRequestBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class NetworkImpl implements NetworkInterface {
    /**
     * Used as the target when a request has no URL, so the builders always receive a non-empty
     * URL.
     */
    private static final String BLANK_URL = "https://www.placeholder.example/";
    /**
     * These callbacks are fields shared by every call on this instance. Each call overwrites them,
     * and a pending callback fires the ones passed to its own call.
     */
    OnCallback sucessCall;
    OnCallback failCall;
    OnCallback onProgressUpdateCall;

    private String tag = "network";
    @Override
    public String request(RequestReq req, final Page page,final OnCallback sucessCall,final OnCallback failCall) {
        this.sucessCall = sucessCall;
        this.failCall = failCall;
        // This id is returned to the caller and is also the requestCallHashMap key for this call.
        final String reqSeqId = UUID.randomUUID().toString();
        String url = req.getUrl();
        if(StringUtils.isEmpty(url)){
            url = BLANK_URL;
        }
        Object data = req.getData();

        //判断data的格式，如果是字节，直接转字符串，json数据格式，先转json看是否能转，能转就转成json,转不过来（数组，基础数据类型）就直接传字符串.
        //如果是对象则传json字符串
        //根据不同格式将data连接在链接字符串后，或post data中
        JSONObject param = new JSONObject();
        boolean paramsInData = false; //是否参数中传入 ？aa=sss&bb=xxx
        boolean bodyInData = false; //是否数据中传入，json主要为了转义具体看okhttp中代码
        // Byte arrays are decoded as UTF-8 text and always go as a body; they are never parsed
        // into parameters.
        if(data instanceof byte[]){
            data = new String((byte[]) data, StandardCharsets.UTF_8);
            bodyInData = true;
        }else{
            String stringData = data.toString();
            // Only GET and form-encoded POST try to turn data into key/value parameters, and the
            // content-type is looked up under the lowercase key only.
            if("GET".equals(req.getMethod()) || ("POST".equals(req.getMethod()) && "application/x-www-form-urlencoded".equals(req.getHeader().get("content-type")))){
                // A JSON object string becomes the parameter set directly; a null result is
                // treated as not a JSON object and falls through to the query-string parsing
                // below.
                param = JSONUtils.parseObject(stringData);
                //如果不是json格式，看是否包含等号
                if(param == null){
                    param = new JSONObject();
                    //不包含等号兼容url后拼接openid这种
                    if(stringData.indexOf("=") > -1){
                        // Parses a query string. For example, "a=1&b=&c" gives a=1, b="" and c="":
                        // the -1 limit keeps the empty value after "b=", and a piece with no "="
                        // gets an empty value.
                        String[] splits = stringData.split("&");
                        for(int i = 0; i < splits.length; i++){
                            String[] pair = splits[i].split("=", -1);
                            param.put(pair[0], pair.length > 1 ? pair[1] : "");
                        }
                        paramsInData = true;
                    }else{
                        // Text with no "=" is kept whole as body text.
                        data = data.toString();
                        bodyInData = true;
                    }
                }else{
                    //是json格式，则作为参数传递
                    paramsInData = true;
                }
            }else if("POST".equals(req.getMethod()) && "application/json".equals(req.getHeader().get("content-type"))){
                // JSON POST bodies are sent as the data's string form, without parsing.
                data = data.toString();
                bodyInData = true;
            }
        }


        // "null" when the page sent no content-type, which matches neither type below.
        String contentType = String.valueOf(req.getHeader().get("content-type"));
        OkHttpRequestBuilder okHttpRequestBuilder = null;
        // GET carries only the parsed parameters, each key and value URL-encoded as UTF-8; nothing
        // from data becomes a body.
        if("GET".equals(req.getMethod())){
            okHttpRequestBuilder = OkHttpUtils.get();
            if(paramsInData) {
                for (String key : param.keySet()) {
                    String value = param.getString(key);
                    // UTF-8 is always supported by the platform, so the unencoded fallback in the
                    // catch is not expected to run.
                    try {
                        ((GetBuilder)okHttpRequestBuilder).addParams(URLEncoder.encode(key, "UTF-8"), URLEncoder.encode(value, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        ((GetBuilder)okHttpRequestBuilder).addParams(key, value);
                    }
                }
            }
        }else if("POST".equals(req.getMethod())){
            // Parsed parameters are sent as form fields through PostFormBuilder; otherwise data
            // goes as a single string body.
            if(paramsInData) {
                okHttpRequestBuilder = OkHttpUtils.post();
                for (String key : param.keySet()) {
                    String value = param.getString(key);
                    try {
                        ((PostFormBuilder)okHttpRequestBuilder).addParams(URLEncoder.encode(key, "UTF-8"), URLEncoder.encode(value, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        ((PostFormBuilder)okHttpRequestBuilder).addParams(key, value);
                    }
                }
            }else{
                // The media type is matched by substring, so "application/json; charset=utf-8"
                // also counts as JSON. A missing or other type is sent as JSON.
                if(contentType.indexOf("application/json") > -1){
                    okHttpRequestBuilder = OkHttpUtils.postString()
                            .content(data.toString())
                            .mediaType(MediaType.parse("application/json"));
                }else if(contentType.indexOf("application/x-www-form-urlencoded") > -1){
                    okHttpRequestBuilder = OkHttpUtils.postString()
                            .content(data.toString())
                            .mediaType(MediaType.parse("application/x-www-form-urlencoded"));
                }else{
                    okHttpRequestBuilder = OkHttpUtils.postString()
                            .content(data.toString())
                            .mediaType(MediaType.parse("application/json"));
                }
            }
        }else{
            // JSON is the default when content-type names neither JSON nor form encoding. For
            // these methods other than HEAD data always goes as the body text.
            MediaType mediaType = MediaType.parse("application/json");
            if(contentType.indexOf("application/json") > -1){
                mediaType = MediaType.parse("application/json");
            }else if(contentType.indexOf("application/x-www-form-urlencoded") > -1){
                mediaType = MediaType.parse("application/x-www-form-urlencoded");
            }
            // Method names are compared case-sensitively, so a lowercase "put" reaches the last
            // branch and is sent under that exact name through OtherRequestBuilder.
            if("PUT".equals(req.getMethod())){
                okHttpRequestBuilder = OkHttpUtils.put();
            }else if("DELETE".equals(req.getMethod())){
                okHttpRequestBuilder = OkHttpUtils.delete();
            }else if("HEAD".equals(req.getMethod())){
                okHttpRequestBuilder = OkHttpUtils.head();
            }else if("OPTIONS".equals(req.getMethod())){
                okHttpRequestBuilder = new OtherRequestBuilder("OPTIONS");
            }else{
                okHttpRequestBuilder = new OtherRequestBuilder(req.getMethod());
            }
            if(okHttpRequestBuilder instanceof OtherRequestBuilder){
                ((OtherRequestBuilder)okHttpRequestBuilder).requestBody(RequestBody.create(mediaType, data.toString()));
            }
        }
        // The URL and headers are set after the method-specific builder is chosen, so they apply
        // to every method.
        okHttpRequestBuilder.url(url);
        okHttpRequestBuilder.addHeader("content-type", "application/json");

        // The page's header map is passed on as it is, including the content-type key that was
        // read above.
        okHttpRequestBuilder.headers(req.getHeader());

        // build() only prepares the call; it runs when execute is given a callback below.
        RequestCall call = okHttpRequestBuilder.build();

        // "arraybuffer" returns the body as raw bytes and "text" returns it as a decoded string;
        // both also pass the status code and the header multimap.
        if("arraybuffer".equals(req.getResponseType())){
            call.execute(new BinaryCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Only the exception message reaches the page, and the entry is dropped so the
                    // id no longer resolves to a call.
                    failCall.onCallback(e.getMessage());
                    page.getApp().requestCallHashMap.remove(reqSeqId);
                }

                @Override
                public void onResponse(RequestCallBack response, int id) {
                    sucessCall.onCallback(response.getData(), response.getStatusCode(), response.getHeader());
                    page.getApp().requestCallHashMap.remove(reqSeqId);
                }
            });
        }else if("text".equals(req.getResponseType())){
            call.execute(new NormalCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    failCall.onCallback(e.getMessage());
                    page.getApp().requestCallHashMap.remove(reqSeqId);
                }

                @Override
                public void onResponse(RequestCallBack response, int id) {
                    sucessCall.onCallback(response.getData(), response.getStatusCode(), response.getHeader());
                    page.getApp().requestCallHashMap.remove(reqSeqId);
                }
            });
        }

        // Lets the app find the pending call by the returned id; the handlers above remove this
        // same key when the call ends.
        page.getApp().requestCallHashMap.put(reqSeqId, call);
        return reqSeqId;
    }

    @Override
    public String downloadFile(DownloadReq req, final Page page, final OnCallback sucessCall,final OnCallback failCall,final OnCallback onProgressUpdateCall) {
        this.sucessCall = sucessCall;
        this.failCall = failCall;
        this.onProgressUpdateCall = onProgressUpdateCall;
        final String reqSeqId = UUID.randomUUID().toString();
        String url = req.getUrl();
        if(StringUtils.isEmpty(url)){
            url = BLANK_URL;
        }
        // filePath is normalised to start and end with "/". For example, "img" becomes "/img/" and
        // an empty value becomes "/", so it can sit between the download folder and the generated
        // file name.
        String filePath = req.getFilePath();
        if(StringUtils.isEmpty(filePath)){
            filePath = "/";
        }else{
            if(!filePath.startsWith("/")){
                filePath = "/" + filePath;
            }
            if(!filePath.endsWith("/")){
                filePath = filePath + "/";
            }
        }
        final String finalUrl = url;
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        final String finalFilePath1 = filePath;
        // The download is set up only inside the permission callback, so reqSeqId is returned
        // right away and the call is added to requestCallHashMap later, once verifyPermissions
        // invokes the callback.
        PermisionUtils.verifyPermissions(page.getActivity(), permissions, new OnCallback() {
            @Override
            public Object onCallback(Object... params) {
                RequestCall call = OkHttpUtils.get().url(finalUrl).build();
                // The base folder is the public Downloads directory plus a subfolder named after
                // the app's app_name string.
                String filePathName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/"
                        + page.getActivity().getResources().getString(R.string.app_name) + "/";
                File file = new File(filePathName);
                if(!file.exists()){
                    file.mkdir();
                }
                // Rejects paths that leave the base folder after canonicalisation. For example,
                // filePath "../x" becomes "/../x/", which resolves outside Downloads/<app_name>,
                // so failCall gets a message and no request is made.
                if(!isWithinDir(filePathName, filePathName + finalFilePath1)){
                    failCall.onCallback("property filePath is invalid");
                    return null;
                }
                // The file is written to filePathName + filePath under a random name chosen by
                // FileDownloadCallback.
                call.execute(new FileDownloadCallback(filePathName, finalFilePath1) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        failCall.onCallback(e.getMessage());
                        page.getApp().requestCallHashMap.remove(reqSeqId);
                    }

                    @Override
                    public void onResponse(DownloadCallBack response, int id) {
                        // Reports the full saved path, including the generated file name, together
                        // with the HTTP status code.
                        sucessCall.onCallback(response.getTempFilePath(), response.getStatusCode());
                        page.getApp().requestCallHashMap.remove(reqSeqId);
                    }

                    @Override
                    public void inProgress(final float progress, final long total, final int id) {
                        // Progress is a fraction of the content length and is passed along with
                        // the total byte count.
                        onProgressUpdateCall.onCallback(progress, total);
                    }
                });

                page.getApp().requestCallHashMap.put(reqSeqId, call);
                return null;
            }
        });
        return reqSeqId;
    }

    @Override
    public String uploadFile(UploadReq req, Page page, OnCallback sucessCall, OnCallback failCall,OnCallback onProgressUpdateCall) throws Exception{
        this.sucessCall = sucessCall;
        this.failCall = failCall;
        this.onProgressUpdateCall = onProgressUpdateCall;
        final String reqSeqId = UUID.randomUUID().toString();
        String url = req.getUrl();
        if(StringUtils.isEmpty(url)){
            url = BLANK_URL;
        }
        // A missing name or filePath throws before anything is sent or registered.
        if(StringUtils.isEmpty(req.getName())){
            throw new Exception("property name is need");
        }
        String filePathStr = req.getFilePath();
        if(StringUtils.isEmpty(filePathStr)){
            throw new Exception("property filePath is need");
        }
        // The part's file name is the text after the last "/", so "img/a.png" gives "a.png"; a
        // path without "/" is used whole.
        String fileName = filePathStr.substring(filePathStr.lastIndexOf("/") + 1);
        String projectDir = page.getApp().getSettingInfo().projectDir;
        // A "file://" path (as the other APIs return) is taken as it is; any other filePath is
        // relative to projectDir and must stay inside it after canonicalising.
        String path = FileUtils.getPathWithPrefix(filePathStr, projectDir);
        if(!filePathStr.startsWith("file://") && !isWithinDir(projectDir, path)){
            throw new Exception("property filePath is invalid");
        }
        File file = new File(path);
        // The file is attached under req.getName(), and formData is added as ordinary form fields
        // beside it.
        PostFormBuilder postFormBuilder = OkHttpUtils.post().addFile(req.getName(), fileName, file).url(url);
        RequestCall call = postFormBuilder.params(req.getFormData()).headers(req.getHeader()).build();
        // The success handler reports the response body text and the status code; progress goes to
        // this call's own onProgressUpdateCall.
        call.execute(new FileUploadCallback(page.getApp().getSettingInfo().projectDir, req.getFilePath()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                failCall.onCallback(e.getMessage());
                page.getApp().requestCallHashMap.remove(reqSeqId);
            }

            @Override
            public void onResponse(UploadCallBack response, int id) {
                sucessCall.onCallback(response.getData(), response.getStatusCode());
                page.getApp().requestCallHashMap.remove(reqSeqId);
            }

            @Override
            public void inProgress(final float progress, final long total, final int id) {
                onProgressUpdateCall.onCallback(progress, total);
            }
        });

        page.getApp().requestCallHashMap.put(reqSeqId, call);
        return reqSeqId;
    }

    /**
     * Decides containment on canonical paths, which resolve ".." and symbolic links. The separator
     * is appended to the base before the prefix test, so base "/data/p" does not accept
     * "/data/p2/x"; the base itself also counts as inside. Any IOException during canonicalisation
     * counts as outside.
     */
    private static boolean isWithinDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Parses the upload response as body text plus status code. Its inProgress forwards to the
     * instance's shared onProgressUpdateCall field unless a subclass overrides it, as uploadFile
     * does.
     */
    public abstract class FileUploadCallback extends Callback<UploadCallBack>{
        private String filePath;
        public FileUploadCallback(String dir, String filePath){
            this.filePath = dir +  filePath;
        }
        @Override
        public UploadCallBack parseNetworkResponse(Response response, int id) throws Exception {
            return new UploadCallBack(response.body().string(), response.code());
        }

        @Override
        public void inProgress(final float progress, final long total, final int id) {
            NetworkImpl.this.onProgressUpdateCall.onCallback(progress, total);
        }

    }

    /**
     * Streams the response into dir + filePath under a random file name, reporting progress as it
     * writes, and hands back the full path of the saved file.
     */
    public abstract class FileDownloadCallback extends Callback<DownloadCallBack>{
        private String filePath;
        private String resultFilePath;
        /**
         * The random name is generated once per callback, so each download gets its own file even
         * when two downloads share a folder.
         */
        private String fileId;

        public FileDownloadCallback(String dir, String filePath){
            this.resultFilePath = filePath;
            this.filePath = dir + filePath;
            fileId = UUID.randomUUID().toString();
        }
        @Override
        public DownloadCallBack parseNetworkResponse(Response response, int id) throws Exception {
            // saveFile returns null on any failure; throwing here stops a path to a missing or
            // partial file from being reported as a success.
            if (saveFile(response , id) == null) {
                throw new IOException("failed to save downloaded file");
            }
            return new DownloadCallBack(this.filePath + this.fileId, response.code());
        }

        @Override
        public void inProgress(final float progress, final long total, final int id) {
            NetworkImpl.this.onProgressUpdateCall.onCallback(progress, total);
        }

        /**
         * Copies the body in 2048-byte chunks, creating the whole folder chain first.
         */
        public File saveFile(Response response, final int id) throws IOException {
            InputStream is = null;
            byte[] buf = new byte[2048];
            int len = 0;
            FileOutputStream fos = null;


            try {
                is = response.body().byteStream();
                // OkHttp reports -1 when the length is unknown, which makes the progress ratio
                // below negative.
                final long total = response.body().contentLength();

                long sum = 0;

                File dir = new File(filePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, fileId);
                fos = new FileOutputStream(file);
                while ((len = is.read(buf)) != -1) {
                    sum += len;
                    fos.write(buf, 0, len);
                    // sum changes on every pass, and inner classes can only capture effectively
                    // final locals, so each posted task gets its own snapshot.
                    final long finalSum = sum;
                    // Progress is posted to the library's delivery executor instead of being
                    // called from the reading thread; for example, 4096 bytes of 8192 posts 0.5.
                    OkHttpUtils.getInstance().getDelivery().execute(new Runnable() {
                        @Override
                        public void run() {
                            FileDownloadCallback.this.inProgress(finalSum * 1.0f / total, total, id);
                        }
                    });

                }
                fos.flush();
                //如果下载文件成功，返回保存的文件
                return file;
            } catch (Exception e) {
                // Any failure is logged and swallowed, leaving null as the result.
                e.printStackTrace();
            } finally {
                // The body and both streams are closed whether or not copying succeeded, and
                // errors from closing are ignored.
                try {
                    response.body().close();
                    if (is != null) is.close();
                } catch (IOException e) {
                }
                try {
                    if (fos != null) fos.close();
                } catch (IOException e) {

                }
            }
            return null;
        }

    }

    /**
     * Reads the whole body as bytes and keeps every response header as a name mapped to its list
     * of values.
     */
    public abstract class BinaryCallback extends Callback<RequestCallBack> {

        @Override
        public RequestCallBack parseNetworkResponse(Response response, int id) throws IOException {
            byte[] bytes = response.body().bytes();

            return new RequestCallBack(bytes, response.code(), response.headers().toMultimap());
        }
    }
    /**
     * Works like BinaryCallback, except that it decodes the body as a string.
     */
    public abstract  class NormalCallback extends Callback<RequestCallBack> {

        @Override
        public RequestCallBack parseNetworkResponse(Response response, int id) throws IOException {
            String str = response.body().string();
            return new RequestCallBack(str, response.code(), response.headers().toMultimap());
        }
    }
}
