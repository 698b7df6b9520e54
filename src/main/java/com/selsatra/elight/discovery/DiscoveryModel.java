/*
 * Sends asynchronous OkHttp calls to the server built from Config's protocol, server and port. The
 * calls fetch the discovery list, download a file, check for an app update and report app
 * downloads and installs. Results reach the caller through DiscoveryCallback on OkHttp's
 * background thread, not the UI thread. The list and update calls parse the body as JSON and call
 * onSuccess then onComplete, or onError then onComplete when anything fails. getFile streams into
 * a file under external storage and reports percentages. The two report methods take no callback
 * and only print or log the outcome.
 */
package com.selsatra.elight.discovery;

import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.cache.DeviceInfo;
import com.selsatra.elight.util.OkHttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

//搜索发现 数据模型
public class DiscoveryModel {

    //获取搜索发现数据列表
    public static void getDiscoveryList(int currentPage, int pageSize, String keyword, final DiscoveryCallback<JSONObject> callback) {
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("currentPage", currentPage);
        jsonParam.put("pageSize", pageSize);
        jsonParam.put("keyword", keyword);
        jsonParam.put("OS_TYPE", "Android");
        String jsons = jsonParam.toJSONString();
        Request discoveryList = new Request.Builder()
                .url(Config.protocol + "://" + Config.server + ":" + Config.port + "/ELightClient/Discovery")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsons))
                .build();
        // Sent with the client from getOkHttpClientWithCookie. The two report methods use
        // getOkHttpClient instead.
        OkHttpUtil.getOkHttpClientWithCookie().newCall(discoveryList).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // onFailure covers connection-level errors such as timeouts or an unreachable
                // host, where no HTTP response exists.
                e.printStackTrace();
                callback.onError();
                callback.onComplete();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The HTTP status is not checked; only parsing decides the outcome. A body
                    // that fails to parse, or an exception thrown inside the caller's onSuccess,
                    // lands in the catch, so the caller gets onError followed by onComplete.
                    String result = response.body().string();
                    System.err.println("=-=-=-=-=-=-=-" + result);
                    JSONObject jsonObject = JSON.parseObject(result);
                    callback.onSuccess(jsonObject);
                    callback.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError();
                    callback.onComplete();
                }
            }
        });
    }

    //下载文件，已存在且大小一致时直接返回
    public static void getFile(String fileId, DiscoveryCallback<JSONObject> callback) {
        // The same fileId names the file on the server and the local file under ELightData. A
        // repeated download of one id therefore targets the same local path.
        Request request = new Request.Builder()
                .url(Config.protocol + "://" + Config.server + ":" + Config.port + "/getfile?fileId=" + fileId)
                .get()
                .build();
        OkHttpUtil.getOkHttpClientWithCookie().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.onError();
                callback.onComplete();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject result = new JSONObject();
                // A non-2xx response is closed and reported as onError without touching the disk.
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onError();
                    callback.onComplete();
                    return;
                }
                InputStream is = response.body().byteStream();
                File dataDir = new File(Environment.getExternalStorageDirectory() + "/ELightData");
                File file = new File(dataDir, fileId);
                // Canonical paths resolve "." and ".." segments. A fileId such as "../x", which
                // resolves outside ELightData, fails this prefix check and becomes onError. The
                // trailing separator also stops a sibling path like ELightDataX/y from passing.
                if (!file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator)) {
                    response.close();
                    callback.onError();
                    callback.onComplete();
                    return;
                }
                // Set before the cache check, so the cached path and the freshly written path both
                // report the same absolute path.
                result.put("filePath", file.getAbsolutePath());
                // mkdir creates only the ELightData level itself. Its parent, the external storage
                // root, must already exist.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdir();
                }
                // OkHttp reports -1 when the server sends no length. A file's length is never -1,
                // so the shortcut below applies only when the length is known and matches.
                long total = response.body().contentLength();
                // A file already on disk with exactly the announced length counts as complete. The
                // body is closed unread and the existing path is returned.
                if (file.exists() && file.length() == total) {
                    response.close();
                    callback.onSuccess(result);
                    return;
                }
                byte[] buf = new byte[2048];
                int len;
                // Opening the stream truncates any existing file of a different length, so a stale
                // or partial copy is overwritten from the start.
                FileOutputStream fos = new FileOutputStream(file);
                long current = 0;
                try {
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        current += len;
                        // For example, 1024 bytes read of a total of 4096 gives 1024 / 4096 * 100
                        // = 25. Progress goes out only when total is positive, because a total of
                        // -1 would make the value negative.
                        int progress = (int) (current * 1.0f / total * 100);
                        if (total > 0) {
                            callback.onProgress(progress);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    file.delete();
                    callback.onError();
                    callback.onComplete();
                    return;
                } finally {
                    fos.close();
                    response.close();
                }
                // Reached only after the read loop hit end of stream and both streams were closed.
                callback.onSuccess(result);
            }
        });
    }

    //检查更新
    public static void checkUpdate(String taiId, String taiVersion, final DiscoveryCallback<JSONObject> callback) {
        // The reply is parsed but not interpreted here. The presenter reads NEED_UPDATE and
        // FILE_ID from it.
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("TAI_ID", taiId);
        jsonParam.put("TAI_VERSION", taiVersion);
        String jsons = jsonParam.toJSONString();
        Request discoveryList = new Request.Builder()
                .url(Config.protocol + "://" + Config.server + ":" + Config.port + "/ELightClient/CheckAppUpdate")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsons))
                .build();
        OkHttpUtil.getOkHttpClientWithCookie().newCall(discoveryList).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.onError();
                callback.onComplete();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Handled like the list reply: a parse failure, or an exception from onSuccess,
                // becomes onError, and onComplete follows either way.
                try {
                    String result = response.body().string();
                    System.err.println("=-=-=-=-=-=-=-" + result);
                    JSONObject jsonObject = JSON.parseObject(result);
                    callback.onSuccess(jsonObject);
                    callback.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError();
                    callback.onComplete();
                }
            }
        });
    }

    //上报下载应用
    public static void ReportDownloadApp(String taiId) {
        // Fire-and-forget: the caller gets no result. A connection failure is only logged under
        // the tag "UploadFail".
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("TAI_ID", taiId);
        String jsons = jsonParam.toJSONString();
        Request discoveryList = new Request.Builder()
                .url(Config.protocol + "://" + Config.server + ":" + Config.port + "/ELightClient/ReportDownloadApp")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsons))
                .build();
        // Uses getOkHttpClient rather than getOkHttpClientWithCookie, which the other requests
        // use.
        OkHttpUtil.getOkHttpClient().newCall(discoveryList).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.e("UploadFail", "上报下载应用失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body with string() also closes it. The reply is only printed to
                // standard error.
                String result = response.body().string();
                System.err.println("=-=-=-=-=-=-=-" + result);
            }
        });
    }

    //上报安装应用
    public static void ReportInstalledApp(String taiId, String taiVersion) {
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("TAI_ID", taiId);
        jsonParam.put("TAI_VERSION", taiVersion);
        // Device fields are read from DeviceInfo's static values at the moment of the call.
        jsonParam.put("DEVICE_DSN", DeviceInfo.DEVICE_DSN);
        jsonParam.put("DEVICE_SYSTEM", "Android");
        jsonParam.put("DEVICE_SYSTEM_VERSION", DeviceInfo.DEVICE_SYSTEM_VERSION);
        jsonParam.put("DEVICE_MODEL", DeviceInfo.DEVICE_MODEL);
        jsonParam.put("DEVICE_TYPE", 2);
        String jsons = jsonParam.toJSONString();
        Request discoveryList = new Request.Builder()
                .url(Config.protocol + "://" + Config.server + ":" + Config.port + "/ELightClient/ReportInstalledApp")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsons))
                .build();
        OkHttpUtil.getOkHttpClient().newCall(discoveryList).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.e("UploadFail", "上报安装应用失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                System.err.println("=-=-=-=-=-=-=-" + result);
            }
        });
    }
}
