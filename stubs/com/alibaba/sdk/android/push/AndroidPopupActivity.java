/*
 * Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push), which no registry serves:
 * the push service answers on this device itself, without a push server. AndroidPopupActivity is
 * the screen a tapped push notification opens: its onCreate reads the notification from the
 * starting intent and hands it to onSysNoticeOpened.
 *
 * The notification travels in these plain intent extras:
 * - "title":   String, the notification's title;
 * - "summary": String, its text;
 * - "extras":  Bundle of String values, its extra key/value pairs (absent = none).
 */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_SUMMARY = "summary";
    private static final String EXTRA_EXTRAS = "extras";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Map<String, String> extraMap = new HashMap<>();
        Bundle extras = intent.getBundleExtra(EXTRA_EXTRAS);
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                extraMap.put(key, value == null ? null : String.valueOf(value));
            }
        }
        onSysNoticeOpened(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_SUMMARY), extraMap);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
