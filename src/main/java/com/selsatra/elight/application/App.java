/*
 * Sets up process-wide services when the application starts and keeps a list of live activities.
 * onCreate installs the crash handler, creates the notification channel, registers with the cloud
 * push service and through MiPushRegister and HuaWeiRegister, starts the X5 environment, then
 * stores itself for getInstance. BaseActivity adds and removes each activity in the shared list
 * through getInstance, and getActivity and exit then read that list.
 */
package com.selsatra.elight.application;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.tencent.smtt.sdk.QbSdk;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.crash.CrashHandler;

import java.util.LinkedList;
import java.util.List;

public class App extends Application {
    private static final String TAG = "Init";

    /**
     * Set at the end of onCreate; getInstance returns it.
     */
    private static App instance;

    /**
     * Activities in the order their onCreate ran; BaseActivity removes each in onDestroy, and exit
     * clears the whole list.
     */
    private List<Activity> activityList = new LinkedList<>();

    public List<Activity> getActivityList() {
        return activityList;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed before the rest of the setup so a crash during push or X5 startup still
        // reaches CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(this));

        initNotificationChannel();
        initCloudChannel(this);
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {

            }

            @Override
            public void onViewInitFinished(boolean success) {
                // Only logs whether X5 view setup succeeded.
                Log.i("X5", "X5 load " + success);
            }
        });

        instance = this;
    }

    public static App getInstance() {
        if (instance == null) {
            instance = new App();
        }

        return instance;
    }


    // ===================添加Activity=====================
    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }


    /**
     * Matches by fully qualified class name and returns the first such activity in creation order,
     * or null when none is open.
     */
    public Activity getActivity(@NonNull Class aClass) {
        for (Activity activity : activityList) {
            if (aClass.getName().equals(activity.getClass().getName())) {
                return activity;
            }
        }

        return null;
    }

    /**
     * Calls finish on every tracked activity, then empties the list at once rather than waiting
     * for each onDestroy.
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }

        activityList.clear();
    }

    private void initCloudChannel(final Context applicationContext) {
        PushServiceFactory.init(applicationContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.setAppkey(Config.push_key);
        pushService.setAppSecret(Config.push_secret);
        // Registration is asynchronous and the callback only logs, so success or failure does not
        // change the rest of startup.
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e(TAG, "init cloudchannel success=====" + pushService.getDeviceId()); // 推送的ID
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });

        // Vendor channels are registered right after the main push registration, without waiting
        // for its callback.
        MiPushRegister.register(applicationContext, Config.mi_push_id, Config.mi_push_key);
        HuaWeiRegister.register(applicationContext);
    }

    private void initNotificationChannel() {
        // Notification channels exist only from Android 8.0 (API 26); older versions skip this and
        // need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String channelId = Config.push_channel_id;
            String channelName = "ELight推送";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel =
                    new NotificationChannel(channelId, channelName, importance);
            channel.setDescription("用于ELight推送的通知");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            // Durations in milliseconds, alternating wait and vibrate; the first 100 is the delay
            // before vibration starts.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(channel);
        }
    }
}
