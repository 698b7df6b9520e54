/*
 * Full-screen activity that shows the error message passed in the "errormsg" extra and then ends
 * the app. Tapping the exit view or pressing back finishes every activity in the task affinity and
 * exits the process.
 */
package com.selsatra.morecross.core.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsatra.morecross.core.R;

/**
 * CrashDialog，提示错误，退出程序
 */

public class CrashDialog extends Activity {

    private Button btnExit;
    private Button btnRestart;
    private Boolean StorageState = false;
    private String mFilePath;
    private static String TAG = "CrashDialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash);

        Intent intent = getIntent();
        String error = intent.getStringExtra("errormsg");
        TextView textView = (TextView) findViewById(R.id.crashInfo);
        // A missing extra is concatenated as the text "null".
        textView.setText("发生错误:" + error);

        TextView exit = findViewById(R.id.crashExit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
                System.exit(0);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then every activity in the affinity is finished
        // and the process exits.
        super.onBackPressed();
        finishAffinity();
        System.exit(0);
    }
}
