/*
 * Checks runtime permissions and asks for missing ones, treating them as granted below Android M.
 * The callback overload stores its callback in ListenerManager.callbackHashMap under a fresh
 * request code held as text. callPermisionFunc later runs and removes that callback when given the
 * same code, so a permission result must be routed there with the code it carries.
 */
package com.selsatra.morecross.core.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.selsatra.morecross.core.app.ListenerManager;
import com.selsatra.morecross.core.entity.callback.OnCallback;

public class PermisionUtils {

    // 运行时权限的请求code
    private static int requestCode = 0;

    /**
     * 只检查第一个权限，未授权时发起请求
     */
    public static boolean verifyPermissions(Activity activity, String[] permissions, int requestCode) {
        // Only permissions[0] is checked, though the whole array is requested; false means a
        // request was started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(activity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return false;
        }
        return true;
    }

    /**
     * 请求权限的接口触发逻辑
     */
    public static void verifyPermissions(Activity activity, String[] permissions, OnCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean check = true;
            for (int i = 0; i < permissions.length; i++) {
                if (ActivityCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    check = false;
                }
            }
            if (check) {
                // 已经有权限的触发回调逻辑
                callback.onCallback();
            } else {
                int requestCode = getRequestCode();
                ListenerManager.callbackHashMap.put(requestCode + "", callback);
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        } else {
            // 低版本权限触发回调逻辑
            callback.onCallback();
        }
    }

    /**
     * 同步生成递增的请求code
     */
    private static synchronized int getRequestCode() {
        // Synchronized increment gives each request a distinct code, starting at 1.
        return ++requestCode;
    }

    /**
     * 权限申请成功的统一处理逻辑
     */
    public static Object callPermisionFunc(int requestCode) {
        // An unknown or already used code does nothing and returns null.
        OnCallback callback = ListenerManager.callbackHashMap.get(requestCode + "");

        Object result = null;
        if (callback != null) {
            // 成功后，执行回调并移除
            result = callback.onCallback();
            ListenerManager.callbackHashMap.remove(requestCode + "");
        }
        return result;
    }
}
