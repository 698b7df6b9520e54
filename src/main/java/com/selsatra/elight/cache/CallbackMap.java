/*
 * Holds a single static registry of OnCallback instances keyed by string.
 */
package com.selsatra.elight.cache;

import com.selsatra.elight.base.OnCallback;

import java.util.HashMap;

// 数据回传
public class CallbackMap {
    public static HashMap<String, OnCallback> callbackMap = new HashMap<>();
}
