/*
 * Hosts a web app in the inherited WebView and gives its pages a JavaScript bridge. On create it
 * records the app id from the intent and installs one inner client that serves both as the
 * WebViewClient and as the JavaScript interface. After each page load that client injects a bridge
 * script, which is read once from a raw resource. Page script calls postMessage with JSON naming a
 * method and its string params. On the UI thread the call runs only if the page matches the app's
 * entry origin, then goes to a handler for navigation, network type, clipboard, HTTP or files.
 * Handlers answer by evaluating global callback functions in the page, named by ids the page
 * supplied.
 */
package com.selsatra.elight.H5;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.R;
import com.selsatra.elight.application.App;
import com.selsatra.elight.worktable.Html5Activity;
import com.selsatra.morecross.core.utils.FileUtils;

import java.io.IOException;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * 封装H5页面
 * */

public class ELH5Activity extends Html5Activity {
    /**
     * Set in onCreate from the launching intent; used with ELH5App.getApp for the entry URL and
     * version, and as the prefix of every file group.
     */
    private String appId;
    private static String brigejs = "";

    static {
        // Runs once, when the class is first loaded, so every instance injects the same script;
        // the App singleton must already exist by then.
        brigejs = FileUtils.readFile(App.getInstance().getResources().openRawResource(R.raw.elightjsbrige));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slide-in animation for opening; finish plays the mirror pair.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        this.appId = getIntent().getStringExtra("appId");

        // The same client instance is registered as both the WebViewClient and the JavaScript
        // interface, so both roles share mContext.
        H5WebViewClient webClient = new H5WebViewClient(this);
        this.newsDetailWebView.setWebViewClient(webClient);
        // The flag is process-wide, not per view, and it is turned on only when the app is built
        // debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Page script reaches postMessage through a global object of this name; only methods
        // annotated @JavascriptInterface are exposed.
        this.newsDetailWebView.addJavascriptInterface(webClient, "_elightJSBridge_");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.newsDetailWebView != null) {
            // Tells the page each time the activity comes to the foreground, including the first
            // show right after onCreate.
            this.newsDetailWebView.evaluateJavascript("__triggerElightlifetimes('onShow')", null);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The reverse animation is set after super.finish so it applies to the closing transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Handles page-finish injection and the bridge calls, and runs the handlers that post results
     * back into this activity's WebView.
     */
    private class H5WebViewClient extends WebViewClient {

        Context mContext;

        public H5WebViewClient(Context context) {
            this.mContext = context;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Injects again after every page load, including navigations inside this WebView, so
            // each new document gets the bridge; a null or empty script is skipped.
            if (!StringUtils.isEmpty(brigejs)) {
                System.err.println(url);
                view.evaluateJavascript(brigejs, null);
            }
        }

        @JavascriptInterface
        public void postMessage(String jsonObjectCall) {
            if (!StringUtils.isEmpty(jsonObjectCall)) {
                JSONObject jsonObject = JSONObject.parseObject(jsonObjectCall);

                final String method = jsonObject.getString("method");
                JSONArray jsonArray = jsonObject.getJSONArray("params");
                final String[] params = jsonArray.toArray(new String[0]);

                // getUrl and evaluateJavascript must run on the UI thread, so the origin check and
                // the dispatch are both deferred there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // only the app's own pages (its entry address's scheme, host and port) use the bridge
                        Uri page = Uri.parse(String.valueOf(ELH5Activity.this.newsDetailWebView.getUrl()));
                        // The entry URL comes from the registered app for this appId, as set by
                        // ELH5App.launch.
                        Uri entry = Uri.parse(ELH5App.getApp(ELH5Activity.this.appId).getUrl());
                        if (StringUtils.equals(page.getScheme(), entry.getScheme()) && StringUtils.equals(page.getHost(), entry.getHost())
                                && page.getPort() == entry.getPort()) {
                            scriptMessageHandler(method, params);
                        }
                    }
                });
            }
        }

        private String getGroup(String user) {
            // Scopes files per app and user, e.g. appId "a1" with user "u" gives "a1.u", and an
            // empty user gives "a1.".
            return ELH5Activity.this.appId + "." + user;
        }

        private String jsString(String value) {
            // Turns the value into a quoted, escaped JS string literal so a callback id can be put
            // into script, e.g. cb"1 becomes "cb\"1"; null becomes the literal "null".
            return JSON.toJSONString(String.valueOf(value));
        }

        private void scriptMessageHandler(String method, String[] params) {
            // Method names not listed here are ignored, and no callback is sent.
            switch (method) {
                case "navigateTo":
                    this.navigateTo(params);
                    break;
                case "getNetworkType":
                    this.getNetworkType(params);
                    break;
                case "setClipboardData":
                    this.setClipboardData(params);
                    break;
                case "request":
                    this.request(params);
                    break;
                // 文件相关
                case "openFileList":
                    this.openFileList(params);
                    break;
                case "previewFile":
                    this.previewFile(params);
                    break;
                case "downloadFile":
                    this.downloadFile(params);
                    break;
                case "getFileInfo":
                    this.getFileInfo(params);
                    break;
            }
        }

        /**
         * Expects params[0] like {"data":"text"}; empty data does nothing, and no callback is sent
         * in either case.
         */
        private void setClipboardData(String[] params) {
            if (params.length > 0) {
                JSONObject jsonObject = JSONObject.parseObject(params[0]);

                String data = jsonObject.getString("data");
                if (!StringUtils.isEmpty(data)) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Label", data);
                    clipboard.setPrimaryClip(clip);
                }
            }
        }

        /**
         * Answers only when a success id is given; there is no fail path, and the callback is not
         * removed afterwards.
         */
        private void getNetworkType(String[] params) {
            if (params.length > 0) {
                JSONObject jsonObject = JSONObject.parseObject(params[0]);

                String success = jsonObject.getString("success");

                if (!StringUtils.isEmpty(success)) {
                    String networkType = ELH5Utils.getNetworkType(mContext);
                    JSONObject json = new JSONObject();
                    json.put("networkType", networkType);
                    // Example: with success "cb1" the page runs
                    // __triggerElightCallbackFunction("cb1", {"networkType":...}) with the value
                    // from ELH5Utils.
                    ELH5Activity.this.newsDetailWebView.evaluateJavascript("__triggerElightCallbackFunction(" + jsString(success) + ", " + json.toJSONString() + ")", null);
                }
            }
        }

        /**
         * Opens another ELH5Activity on top of this one for the same appId, so the back action
         * returns to this page.
         */
        private void navigateTo(String[] params) {
            if (params.length > 0) {
                JSONObject jsonObject = JSONObject.parseObject(params[0]);

                String url = jsonObject.getString("url");
                String title = jsonObject.getString("title");

                if (StringUtils.isEmpty(url)) {
                    url = "";
                }

                // Adds the app version as a query parameter, e.g. "p.html?x=1" with version "2"
                // becomes "p.html?x=1&_ver_=2", while an empty url becomes "?_ver_=2".
                if (url.indexOf("?") >= 0) {
                    url = url + "&_ver_=" + ELH5App.getApp(ELH5Activity.this.appId).getVersion();
                } else {
                    url = url + "?_ver_=" + ELH5App.getApp(ELH5Activity.this.appId).getVersion();
                }

                if (StringUtils.isEmpty(title)) {
                    title = "";
                }

                // mContext is this activity, so startActivity needs no new-task flag.
                Intent intent = new Intent(mContext, ELH5Activity.class);
                intent.putExtra("url", url);
                intent.putExtra("appId", ELH5Activity.this.appId);
                intent.putExtra("title", title);
                mContext.startActivity(intent);
            }
        }


        /**
         * Unlike the other file handlers this still opens the list when params are missing or
         * empty, using user "" and canShare true.
         */
        private void openFileList(String[] params) {
            String user = "";
            boolean canShare = true;
            if (params.length > 0) {
                if (!StringUtils.isEmpty(params[0])) {
                    JSONObject jsonObject = JSONObject.parseObject(params[0]);
                    Boolean bCanShare = jsonObject.getBoolean("canShare");
                    user = jsonObject.getString("user");
                    if (user == null) {
                        user = "";
                    }
                    if (bCanShare != null) {
                        canShare = bCanShare;
                    }
                }
            }

            Intent inent = new Intent(mContext, ELH5FileManagerActivity.class);
            inent.putExtra("group", getGroup(user));
            inent.putExtra("canShare", canShare);
            mContext.startActivity(inent);
        }

        /**
         * Needs a non-empty url and returns silently without one; name, unique and user default to
         * "" and canShare defaults to true.
         */
        private void previewFile(String[] params) {
            if (params.length > 0) {
                if (!StringUtils.isEmpty(params[0])) {
                    JSONObject jsonObject = JSONObject.parseObject(params[0]);

                    String url = jsonObject.getString("url");
                    String name = jsonObject.getString("name");
                    String uniqueid = jsonObject.getString("unique");
                    String user = jsonObject.getString("user");
                    Boolean bCanShare = jsonObject.getBoolean("canShare");
                    boolean canShare = true;
                    if (bCanShare != null) {
                        canShare = bCanShare;
                    }

                    if (StringUtils.isEmpty(url)) {
                        return;
                    }
                    if (StringUtils.isEmpty(name)) {
                        name = "";
                    }
                    if (StringUtils.isEmpty(uniqueid)) {
                        uniqueid = "";
                    }
                    long size = 0;
                    // Reading size as a string accepts a JSON number or a numeric string; text
                    // that does not parse, such as "12a", leaves size at 0.
                    if (!StringUtils.isEmpty(jsonObject.getString("size"))) {
                        try {
                            size = Long.parseLong(jsonObject.getString("size"));
                        } catch (Exception ignored) {
                        }
                    }

                    if (StringUtils.isEmpty(user)) {
                        user = "";
                    }

                    Intent intent = new Intent(mContext, ELH5FilePreviewActivity.class);
                    intent.putExtra("group", getGroup(user));
                    intent.putExtra("url", url);
                    intent.putExtra("name", name);
                    intent.putExtra("uniqueid", uniqueid);
                    intent.putExtra("size", size);
                    intent.putExtra("canShare", canShare);
                    mContext.startActivity(intent);
                }
            }
        }


        /**
         * Starts a download in the user's group and sends nothing back; progress and results are
         * read later through getFileInfo.
         */
        private void downloadFile(String[] params) {
            if (params.length > 0) {
                if (!StringUtils.isEmpty(params[0])) {
                    JSONObject jsonObject = JSONObject.parseObject(params[0]);

                    String url = jsonObject.getString("url");
                    String name = jsonObject.getString("name");
                    String uniqueid = jsonObject.getString("unique");
                    String user = jsonObject.getString("user");
                    if (StringUtils.isEmpty(url)) {
                        return;
                    }
                    if (StringUtils.isEmpty(name)) {
                        name = "";
                    }

                    if (StringUtils.isEmpty(uniqueid)) {
                        uniqueid = "";
                    }

                    if (StringUtils.isEmpty(user)) {
                        user = "";
                    }

                    ELH5FileManager.download(getGroup(user), url, name, uniqueid);
                }
            }
        }

        /**
         * Looks up a task by unique id first and by url only when unique is empty; if both are
         * empty, or nothing matches, fail gets an empty object.
         */
        private void getFileInfo(String[] params) {
            if (params.length > 0) {
                if (!StringUtils.isEmpty(params[0])) {
                    JSONObject jsonObject = JSONObject.parseObject(params[0]);

                    String user = jsonObject.getString("user");
                    String uniqueid = jsonObject.getString("unique");
                    String url = jsonObject.getString("url");
                    String success = jsonObject.getString("success");
                    String fail = jsonObject.getString("fail");

                    if (StringUtils.isEmpty(user)) {
                        user = "";
                    }

                    ELH5FileTaskInfo info = null;
                    if (!StringUtils.isEmpty(uniqueid)) {
                        info = ELH5FileManager.getTaskInfoWithUniqueid(getGroup(user), uniqueid);
                    } else if (!StringUtils.isEmpty(url)) {
                        info = ELH5FileManager.getTaskInfoWithUrl(getGroup(user), url);
                    }

                    JSONObject json = new JSONObject();
                    if (info != null) {
                        json.put("status", info.status);
                        json.put("unique", info.uniqueid);
                        json.put("url", info.url);
                        json.put("name", info.name);
                        json.put("type", info.type);
                        json.put("path", info.path);
                        json.put("size", info.size);
                        json.put("complete", info.complete);
                        ELH5Activity.this.newsDetailWebView.evaluateJavascript("__triggerElightCallbackFunction(" + jsString(success) + ", " + json.toJSONString() + ")", null);
                    } else {
                        ELH5Activity.this.newsDetailWebView.evaluateJavascript("__triggerElightCallbackFunction(" + jsString(fail) + ", " + json.toJSONString() + ")", null);
                    }
                    // Both ids are released after every lookup, whether it succeeded or not, so
                    // the page cannot use a callback pair twice.
                    ELH5Activity.this.newsDetailWebView.evaluateJavascript("__removeCallbackFunction([" + jsString(success) + "," + jsString(fail) + "]);", null);
                }
            }
        }

        /**
         * Makes an HTTP call on the page's behalf; any HTTP status reaches success, and only
         * transport errors reach fail.
         */
        private void request(String[] params) {
            if (params.length > 0) {
                if (!StringUtils.isEmpty(params[0])) {
                    JSONObject jsonObject = JSONObject.parseObject(params[0]);

                    String url = jsonObject.getString("url");
                    String data = jsonObject.getString("data");
                    JSONObject heder = jsonObject.getJSONObject("header");
                    if (heder == null) {
                        heder = new JSONObject();
                    }
                    String method = jsonObject.getString("method");
                    final String success = jsonObject.getString("success");
                    final String fail = jsonObject.getString("fail");

                    // Each call builds its own client with default settings.
                    OkHttpClient httpClient = new OkHttpClient();

                    // a missing Content-Type header falls back to form encoding
                    String contentType = heder.getString("Content-Type");
                    // MediaType.parse yields null for a malformed value too, so a malformed header
                    // is treated like a missing one.
                    MediaType mediaType = contentType == null ? null : MediaType.parse(contentType);
                    if (mediaType == null) {
                        mediaType = MediaType.parse("application/x-www-form-urlencoded");
                    }

                    // GET and HEAD are sent without a body, since OkHttp rejects one for them;
                    // other methods send data, or an empty body when data is null.
                    Request.Builder request = new Request.Builder()
                            .url(url)
                            .method(method, "GET".equals(method) || "HEAD".equals(method) ? null : RequestBody.create(mediaType, data == null ? "" : data));

                    Set<String> keys = heder.keySet();
                    for (String key :
                            keys) {
                        // Every page-supplied header, Content-Type included, is added as given;
                        // non-string values are sent as their text.
                        request.addHeader(key, heder.getString(key));
                    }

                    // Both callbacks run on OkHttp worker threads, which is why each hops to the
                    // UI thread before touching the WebView.
                    httpClient.newCall(request.build()).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            final JSONObject json = new JSONObject();
                            // -1 marks a failure with no HTTP response, so it cannot clash with a
                            // real status code.
                            json.put("statusCode", -1);
                            json.put("errMsg", e.getLocalizedMessage());

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ELH5Activity.this.newsDetailWebView.evaluateJavascript("__triggerElightCallbackFunction(" + jsString(fail) + ", " + json.toJSONString() + ")", null);
                                    ELH5Activity.this.newsDetailWebView.evaluateJavascript("__removeCallbackFunction([" + jsString(success) + "," + jsString(fail) + "]);", null);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final JSONObject json = new JSONObject();
                            // The whole body is read into memory as a string, and 4xx or 5xx
                            // responses also go to success, with their real statusCode.
                            json.put("data", response.body().string());
                            json.put("statusCode", response.code());
                            // Headers are sent as a map from each name to a list of its values.
                            json.put("header", response.headers().toMultimap());
                            json.put("errMsg", "request:success");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ELH5Activity.this.newsDetailWebView.evaluateJavascript("__triggerElightCallbackFunction(" + jsString(success) + ", " + json.toJSONString() + ")", null);
                                    ELH5Activity.this.newsDetailWebView.evaluateJavascript("__removeCallbackFunction([" + jsString(success) + "," + jsString(fail) + "]);", null);
                                }
                            });
                        }
                    });
                }
            }
        }
    }
}
