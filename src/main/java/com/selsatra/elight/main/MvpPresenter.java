/*
 * Asks the server whether a newer client build exists and, when it does, hands the reply to the
 * attached MvpView to show an update dialog. checkClientUpdate builds a JSON body with a fixed
 * code, version and system value. It posts that body asynchronously through the cookie-carrying
 * client from OkHttpUtil, to an address assembled from Config's protocol, server and port. The
 * callback then decides between the dialog, a toast or nothing, and transport failures are only
 * printed.
 */
package com.selsatra.elight.main;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.base.BasePresenter;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.util.OkHttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MvpPresenter extends BasePresenter<MvpView> {

    boolean isUpgrading = false;

    public void checkClientUpdate() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("TEI_CODE", "com.doosan.elight");
        jsonObject.put("TEI_VERSION", "1.0.2");
        jsonObject.put("TEI_FIT_SYSTEM", "1");
        String json = jsonObject.toJSONString();

        OkHttpClient client = OkHttpUtil.getOkHttpClientWithCookie();

        Request request = new Request.Builder()
                .url(Config.protocol+"://"+ Config.server+":"+ Config.port+"/ELightClient/CheckELightVersionUpdate")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
                .build();

        // enqueue returns at once; both callback methods run later on OkHttp's worker thread, not
        // on the caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read once into a string before parsing. A code other than "200"
                // shows the fetch-failed toast, while a "200" reply whose NEED_UPDATE is not "1"
                // shows nothing.
                final String jsonStr = response.body().string();
                try {
                    System.err.println("=-=-=-=-=-=-=-" + jsonStr);
                    JSONObject jsonObject = JSON.parseObject(jsonStr);

                    String code = jsonObject.getString("code");
                    if ("200".equals(code)) {
                        if("1".equals(jsonObject.getString("NEED_UPDATE"))) {
                            getView().showUpdateDialog(jsonObject);
                        }
                    } else {
                        getView().showToast("获取客户端升级信息失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getView().showToast("请求失败");
                }
            }
        });
    }
}
