/*
 * Process-wide registry of App instances by app id, filled by App.init and emptied by App.exit,
 * with all access synchronized.
 */
package com.selsatra.morecross.core.app;

import java.util.HashMap;

/**
 * App 应用管理
 */
public class AppManager {

    private static HashMap<String, App> appMap = new HashMap<>();

    public synchronized static App getApp(String id) {
        return appMap.get(id);
    }

    public synchronized static void putApp(String id, App page) {
        appMap.put(id, page);
    }

    public synchronized static void removeApp(String id) {
        appMap.remove(id);
    }

}
