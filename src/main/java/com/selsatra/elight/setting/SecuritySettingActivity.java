/*
 * Lets the user turn the gesture lock on or off, change it, and toggle fingerprint unlock; all of
 * this state lives in static Config fields that are written to the config file. Gesture changes go
 * through GestureLockActivity, and onActivityResult acts on its answer. Fingerprint changes are
 * saved directly here. refreshView redraws both switches and the modify row from Config after
 * every click, on resume and after each result, so the widgets show the saved state.
 */
package com.selsatra.elight.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.selsatra.elight.R;
import com.selsatra.elight.base.BaseSwipeBackActivity;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.util.BiometricUtil;
import com.selsatra.elight.util.StatusBarUtil;
import com.selsatra.elight.widget.CustomTitleBar;

/**
 * 安全设置：手势密码（开启、关闭、修改）和指纹解锁开关，保存在当前账号的配置中
 */
public class SecuritySettingActivity extends BaseSwipeBackActivity {
    /**
     * Request codes for the set and close flows; the modify flow passes 0 instead.
     */
    private static final int REQUEST_GESTURE_SET = 201;
    private static final int REQUEST_GESTURE_CLOSE = 202;

    CustomTitleBar securityTitle;
    Switch gestureSwitch;
    LinearLayout gestureModifyBlock;
    Switch biometricSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_security);
        StatusBarUtil.initTranparentStatusBar(this);

        securityTitle = findViewById(R.id.securityTitle);
        gestureSwitch = findViewById(R.id.gestureSwitch);
        gestureModifyBlock = findViewById(R.id.gestureModifyBlock);
        biometricSwitch = findViewById(R.id.biometricSwitch);

        securityTitle.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 手势密码开关：开启时设置手势，关闭时先验证手势
        gestureSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null gesturePass means no gesture is set, so the same click starts
                // either the set flow or the close flow.
                if (TextUtils.isEmpty(Config.gesturePass)) {
                    startGestureLock("set", REQUEST_GESTURE_SET);
                } else {
                    startGestureLock("close", REQUEST_GESTURE_CLOSE);
                }
                // The switch shows the saved state until the gesture screen answers.
                refreshView();
            }
        });

        // 修改手势密码：验证后重新设置
        gestureModifyBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code of 0 makes startGestureLock use startActivity, so no result comes back
                // here; onResume redraws the row when the user returns.
                startGestureLock("modify", 0);
            }
        });

        // 指纹解锁开关
        biometricSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config.biometricEnable) {
                    // Turning on needs both BiometricUtil checks to pass; if either fails, only a
                    // toast is shown, nothing is saved, and refreshView puts the switch back off.
                    if (!BiometricUtil.hasFingerHard(getContext())) {
                        showToast("设备不支持指纹识别");
                    } else if (!BiometricUtil.hasFingerInput(getContext())) {
                        showToast("请先在系统设置中录入指纹");
                    } else {
                        Config.biometricEnable = true;
                        Config.writeConfig(Config.getConfigFile(getContext()));
                    }
                } else {
                    // Turning off needs no check.
                    Config.biometricEnable = false;
                    Config.writeConfig(Config.getConfigFile(getContext()));
                }
                refreshView();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshView();
    }

    private void startGestureLock(String type, int requestCode) {
        Intent intent = new Intent(this, GestureLockActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        intent.putExtras(bundle);
        // Only a positive request code gets a result back.
        if (requestCode > 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    private void refreshView() {
        boolean hasGesture = !TextUtils.isEmpty(Config.gesturePass);
        gestureSwitch.setChecked(hasGesture);
        gestureModifyBlock.setVisibility(hasGesture ? View.VISIBLE : View.GONE);
        biometricSwitch.setChecked(Config.biometricEnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // The answer is read from the extra named gestuireResult; a missing extra gives -1,
            // which matches no case and leads only to the redraw.
            int result = data.getIntExtra("gestuireResult", -1);
            if (requestCode == REQUEST_GESTURE_SET && result == 2) {
                // GestureLockActivity has saved the new gesture
                showToast("手势密码已开启");
            } else if (requestCode == REQUEST_GESTURE_CLOSE && result == 1) {
                // The close flow answers 1 once the gesture has been checked; clearing gesturePass
                // and writing the file turns the lock off.
                Config.gesturePass = "";
                Config.writeConfig(Config.getConfigFile(this));
                showToast("手势密码已关闭");
            }
            // Result 0 after too many wrong tries: the gesture has been cleared already.
        }
        // Runs for every result, including a cancel, so the switches and the row match whatever
        // Config now holds.
        refreshView();
    }
}
