/*
 * Holds three static maps from string keys to OnCallback instances, one each for general, memory
 * and network-status callbacks, shared process-wide.
 */
package com.selsatra.morecross.core.app;

import com.selsatra.morecross.core.entity.callback.OnCallback;

import java.util.HashMap;

public class ListenerManager {

    public static HashMap<String, OnCallback> callbackHashMap = new HashMap<>();
    public static HashMap<String, OnCallback> memoryCallBackHashMap = new HashMap<>();
    public static HashMap<String, OnCallback> networkStatusCallBackHashMap = new HashMap<>();

}
