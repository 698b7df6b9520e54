/*
 * Simulates a network request: after a 2000 ms delay on the main thread it reports success,
 * failure or error to the callback according to the parameter, and then calls onComplete.
 */
package com.selsatra.elight.demo;

import android.os.Handler;
import android.os.Looper;

/**
 * <p> 类 作 用:   MVP通信M层（示例：模拟耗时的网络请求） </p>
 */
public class MvpModel {

    /**
     * 获取网络数据
     *
     * @param param    请求参数："normal" 成功，"failure" 失败，"error" 异常
     * @param callback 数据回调接口
     */
    public static void getNetData(final String param, final MvpCallback<String> callback) {
        // 利用postDelayed方法模拟网络请求数据的耗时操作
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // String.valueOf turns a null param into "null", so the switch does not throw on
                // null; any value other than the three cases gets no result, only onComplete.
                switch (String.valueOf(param)) {
                    case "normal":
                        callback.onSuccess("根据参数" + param + "的请求网络数据成功");
                        break;
                    case "failure":
                        callback.onFailure("请求失败：参数有误");
                        break;
                    case "error":
                        callback.onError();
                        break;
                }
                callback.onComplete();
            }
        }, 2000);
    }
}
