/*
 * Handles a tap on a notification shown through the push SDK's popup activity. It copies the
 * notification's extras into the launch intent of a hard-coded package, renaming two keys. It then
 * starts that intent and closes itself.
 */
package com.selsatra.elight.push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.selsatra.elight.util.StatusBarUtil;

import java.util.Map;

public class PopupPushActivity extends AndroidPopupActivity {
    static final String TAG = "PopupPushActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.initTranparentStatusBar(this);
    }

    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        Log.e("OnPushSysNoticeOpened", " title: " + title  + ", content: " + summary + ", extMap: " + extraMap);

        Intent intent = new Intent();
        intent = getPackageManager().getLaunchIntentForPackage("com.doosan.elight");
        // The keys type and params become elightPushType and elightPushParam, and all other keys
        // pass through unchanged. For example, {type: "2", id: "9"} yields elightPushType "2" and
        // id "9".
        for (Map.Entry<String, String > entry : extraMap.entrySet()) {
            if( entry.getKey().equals("type")) {
                intent.putExtra("elightPushType", entry.getValue());
            } else if(entry.getKey().equals("params")) {
                intent.putExtra("elightPushParam", entry.getValue());
            } else {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        startActivity(intent);
        finish();
    }
}
