/*
 * One static string carries a pending push jump between activities.
 */
package com.selsatra.elight.cache;

/**
 * 待处理的推送跳转：{"type":"01|02|03","params":"..."}，由Splash写入，MainActivity处理后清空
 */
public class PushCache {
    public static String pushData = "";
}
