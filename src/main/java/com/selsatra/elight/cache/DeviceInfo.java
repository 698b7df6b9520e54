/*
 * Fills three static strings when init runs: a device id, the Android release and the model; until
 * then all three are empty.
 */
package com.selsatra.elight.cache;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

/**
 * 设备信息（上报安装、登录信息时使用）
 */
public class DeviceInfo {
    public static String DEVICE_DSN = "";
    public static String DEVICE_SYSTEM_VERSION = "";
    public static String DEVICE_MODEL = "";

    public static void init(Context context) {
        String dsn = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Without an Android id the push device id names this device.
        if (TextUtils.isEmpty(dsn)) {
            CloudPushService pushService = PushServiceFactory.getCloudPushService();
            // The push service may be absent, in which case no id is taken from it.
            dsn = pushService == null ? null : pushService.getDeviceId();
        }
        // Never null afterwards: "" when neither source gives an id.
        DEVICE_DSN = dsn == null ? "" : dsn;
        DEVICE_SYSTEM_VERSION = Build.VERSION.RELEASE;
        DEVICE_MODEL = Build.MODEL;
    }
}
