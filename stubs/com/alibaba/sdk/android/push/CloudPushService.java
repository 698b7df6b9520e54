/*
 * Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push), which no registry serves:
 * the push service answers on this device itself, without a push server. Registering always
 * succeeds and gives this app process a device id of its own (a random UUID).
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.UUID;

public class CloudPushService {
    private String appKey;
    private String appSecret;
    private String deviceId;

    public void setAppkey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    /**
     * Answers the callback at once with success; its response is the device id.
     */
    public void register(Context context, CommonCallback callback) {
        synchronized (this) {
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
            }
        }
        if (callback != null) {
            callback.onSuccess(deviceId);
        }
    }

    /**
     * The id given by register, or null before it.
     */
    public String getDeviceId() {
        return deviceId;
    }
}
