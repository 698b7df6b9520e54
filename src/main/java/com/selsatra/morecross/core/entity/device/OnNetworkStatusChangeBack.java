/*
 * Carries a network type and a connection flag, serialized with fastjson.
 */
package com.selsatra.morecross.core.entity.device;

import com.alibaba.fastjson.annotation.JSONField;

public class OnNetworkStatusChangeBack {
    String networkType;
    boolean isConnected;

    public OnNetworkStatusChangeBack(String networkType, boolean isConnected) {
        this.networkType = networkType;
        this.isConnected = isConnected;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    /**
     * Without this name, fastjson would derive the property connected from the isConnected getter;
     * the annotation keeps the JSON key isConnected.
     */
    @JSONField(name = "isConnected")
    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }
}
