/*
 * Stand-in for the Tencent X5/TBS browser SDK (com.tencent.smtt.sdk). Its browser core is a
 * renderer that the SDK fetches at run time from its maker's servers; that is never reached from
 * here, so this device has no X5 core and the SDK reports so. QbSdk starts the X5 environment: with no core to load it reports
 * onViewInitFinished(false) at once, and the app's pages stay on the system WebView.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
