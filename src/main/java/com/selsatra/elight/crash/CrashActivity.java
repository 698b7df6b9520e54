/*
 * Shows the crash screen that the uncaught-exception handler opens: it prints the text from the
 * "errormsg" extra after a fixed prefix, and its two buttons either restart the app from the
 * splash screen or end the whole process. The Back key also ends the process.
 */
package com.selsatra.elight.crash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsatra.elight.R;
import com.selsatra.elight.util.StatusBarUtil;
import com.selsatra.elight.welcome.Splash;

/**
 * <p> 类 作 用:   错误崩溃界面 </p>
 */
public class CrashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash);

        // 沉浸式状态栏
        StatusBarUtil.initTranparentStatusBar(this);

        // CrashHandler fills this extra with the exception's message and stack frames. If the
        // extra is missing, this is null, and the screen shows the prefix followed by "null".
        String crashInfo = getIntent().getStringExtra("errormsg");
        TextView tvCrashInfo = (TextView) findViewById(R.id.crashInfo);
        tvCrashInfo.setText("发生错误:" + crashInfo);

        Button crashRestart = findViewById(R.id.crashRestart);
        crashRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crashRestart();
            }
        });
        Button crashClose = findViewById(R.id.crashClose);
        crashClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crashClose();
            }
        });
    }

    /**
     * <p> 方 法 名:   crashRestart </p>
     * <p> 方法作用:   重启APP </p>
     */
    public void crashRestart() {
        // This finishes this activity and every activity below it with the same affinity, so the
        // splash screen that starts next opens without the crashed screens behind it.
        finishAffinity();
        // 退出后重新启动
        startActivity(new Intent(CrashActivity.this, Splash.class));
    }

    /**
     * <p> 方 法 名:   crashClose </p>
     * <p> 方法作用:   关闭APP </p>
     */
    public void crashClose() {
        finishAffinity();
        // 退出APP程序
        System.exit(0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 退出APP程序
        crashClose();
    }
}
