/*
 * Runs one-shot callbacks when a package is installed, replaced or removed. The package name taken
 * from the broadcast's data URI is looked up in the shared CallbackMap. A matching callback runs
 * and is then removed, so each registration fires at most once.
 */
package com.selsatra.elight.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selsatra.elight.cache.CallbackMap;

public class AppStatusReceiver extends BroadcastReceiver {

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // For package broadcasts the data URI has the form package:<name>, so the scheme-specific
        // part is the bare package name used as the map key.
        String packageName = intent.getData().getSchemeSpecificPart();
        String action = intent.getAction();

        if(Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            if( CallbackMap.callbackMap.containsKey(packageName)) {
                CallbackMap.callbackMap.get(packageName).callback();
                CallbackMap.callbackMap.remove(packageName);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)){
            Log.e("ACTION_PACKAGE_REMOVED=", packageName);
            if( CallbackMap.callbackMap.containsKey(packageName)) {
                CallbackMap.callbackMap.get(packageName).callback();
                CallbackMap.callbackMap.remove(packageName);
            }
        }
    }
}
