/*
 * Keeps one process-wide receiver for connectivity-change broadcasts and turns each broadcast into
 * a single yes/no answer about whether any network is usable. The first getInstance call, which
 * needs a Context, is what registers the receiver, so it has to happen before any broadcast can
 * arrive. Callers subscribe through addReceiver, which stores callbacks in the shared
 * ListenerManager.networkStatusCallBackHashMap. onReceive reads that same map and calls every
 * entry with the computed boolean.
 */
package com.selsatra.morecross.core.impl.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.selsatra.morecross.core.app.ListenerManager;
import com.selsatra.morecross.core.entity.callback.OnCallback;

import java.util.Iterator;
import java.util.Map;

/**
 * 监听网络状态变化，单例，首次获取时注册
 */
public class NetWorkStateReceiver extends BroadcastReceiver{
    /**
     * Holds the lazily created singleton; it stays null until the first getInstance call.
     */
    private static NetWorkStateReceiver netWorkStateReceiver;

    /**
     * Registration happens only on a call that finds the instance null, so the receiver is tied to
     * the Context of that first call; later calls return the same object and ignore their Context.
     */
    public static NetWorkStateReceiver getInstance(Context context) {
        if(netWorkStateReceiver == null) {
            synchronized (NetWorkStateReceiver.class) {
                if(netWorkStateReceiver == null) {
                    netWorkStateReceiver = new NetWorkStateReceiver();
                }
            }
            IntentFilter intentFilter = new IntentFilter();
            // Subscribes to the platform connectivity-change broadcast, which is the only action
            // onReceive handles.
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(netWorkStateReceiver, intentFilter);
            System.out.println("注册");
        }
        return netWorkStateReceiver;

    }
    private NetWorkStateReceiver() {

    }

    /**
     * 收到网络发生变化回调在onReceive中，判断网络是否可用并通知所有回调
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("网络状态发生变化");
        // Starts as unavailable, so when no network qualifies every callback receives false.
        boolean isCanUseNet = false;
        if (Build.VERSION.SDK_INT < 21) {
            //API level 小于 21
            ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Wifi
            NetworkInfo mobileNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            //mobile 3G Data Network
            //wifi 或移动网络任一连接上即可用
            if ((wifiInfo != null && wifiInfo.isConnected()) || (mobileNetInfo != null && mobileNetInfo.isConnected())) {
                isCanUseNet = true;
            }
        } else {
            //API level >= 21
                System.out.println("API level 大于21");
                // 获得ConnectivityManager对象
                ConnectivityManager connMgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // 获取所有网络连接的信息
                Network[] networks = connMgr.getAllNetworks();
                // 用于存放网络连接信息
                StringBuilder sb = new StringBuilder();
                // 通过循环将网络信息逐个取出来
                for (int i = 0; i < networks.length; i++) {
                    // 获取ConnectivityManager对象对应的NetworkInfo对象
                    NetworkInfo networkInfo = connMgr.getNetworkInfo(networks[i]);
                    // Networks whose info comes back null are skipped and never count as
                    // connected.
                    if (networkInfo == null) {
                        continue;
                    }
                    sb.append(networkInfo.getTypeName() + " connect is "
                            + networkInfo.isConnected());
                    // One connected network of any type is enough; the loop keeps going, but the
                    // flag never returns to false once set.
                    if (networkInfo.isConnected()) {
                        isCanUseNet = true;
                    }
                }
        }
        // Each registered callback gets the same boolean as its only argument; with an empty map
        // nobody is notified.
        Iterator<Map.Entry<String, OnCallback>> iterator2 = ListenerManager.networkStatusCallBackHashMap.entrySet().iterator();
        while (iterator2.hasNext()){
            Map.Entry<String, OnCallback> entry = iterator2.next();
            entry.getValue().onCallback(isCanUseNet);
        }
    }

    /**
     * The url is the map key, so registering twice with the same url replaces the earlier callback
     * instead of adding a second.
     */
    public void addReceiver(String url, OnCallback callback){
        ListenerManager.networkStatusCallBackHashMap.put(url, callback);
    }
}
