/*
 * Shows whether the system currently lets this app post notifications, and opens the system screen
 * where the user can change it. onCreate wires the back icon and the row. onResume reads the
 * permission again each time the screen comes back, so the label follows a change made in system
 * settings. setPush picks which settings screen to open.
 */
package com.selsatra.elight.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.selsatra.elight.R;
import com.selsatra.elight.base.BaseSwipeBackActivity;
import com.selsatra.elight.util.StatusBarUtil;
import com.selsatra.elight.widget.CustomTitleBar;

/**
 * 消息提示设置：显示系统是否允许本应用通知，点击进入系统通知设置修改
 */
public class NotifySettingActivity extends BaseSwipeBackActivity {

    CustomTitleBar notifyTitle;
    LinearLayout notifyBlock;
    TextView notifyState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notify);
        StatusBarUtil.initTranparentStatusBar(this);

        notifyTitle = findViewById(R.id.notifyTitle);
        notifyBlock = findViewById(R.id.notifyBlock);
        notifyState = findViewById(R.id.notifyState);

        notifyTitle.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        notifyBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPush();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 返回本页时刷新通知权限状态
        boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        notifyState.setText(enabled ? "已开启" : "已关闭");
    }

    /**
     * 打开系统的应用通知设置，不支持时打开应用详情
     */
    private void setPush() {
        // If no activity handles the notification-settings action, startActivity throws, and the
        // catch opens the app's details screen instead.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // The package name is passed under the platform's EXTRA_APP_PACKAGE key string, and
            // also under the plain keys app_package and app_uid, together with the app uid.
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package: URI naming this app selects its own details page.
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }
    }
}
