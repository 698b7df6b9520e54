/*
 * Shows a barcode and QR capture screen built on the zxing-based CaptureActivity and reports back
 * to the caller through the activity result. onCreate reads two callback names from the launching
 * Intent and binds the back view. The activity then ends either with a decoded code or with a back
 * action. Both paths set RESULT_OK, so the caller tells them apart by the "funcName" extra: the
 * success name comes with the scanned text and format, and the failure name comes alone.
 */
package com.selsatra.morecross.core.impl.scan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.Result;
import com.king.zxing.CaptureActivity;
import com.selsatra.morecross.core.R;

public class ScanCodeActivity extends CaptureActivity {

    /**
     * Read from the "succfuncName" extra and sent back as "funcName" only after a successful
     * decode.
     */
    private String succFuncName; //成功回调函数名
    private String failFuncName; //失败回调函数名

    private TextView mBack;//返回按钮

    @Override
    public void onBackPressed() {
        // Sends the system back key down the same path as the on-screen back view, so the caller
        // gets RESULT_OK with the failure name instead of the default RESULT_CANCELED.
        backAction();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initListener uses mBack, which initView must set first.
        initBundles();
        initView();
        initListener();
    }

    @Override
    public int getLayoutId() {
        return R.layout.scancode;
    };

    @Override
    public int getViewFinderViewId() {
        return R.id.scan_viewfinder_view;
    }

    @Override
    public int getPreviewViewId() {
        return R.id.scan_preview_view;
    }

    /**
     * 初始化数据
     */
    private void initBundles() {
        Intent intent = getIntent();
        succFuncName = intent.getStringExtra("succfuncName");
        failFuncName = intent.getStringExtra("failfuncName");
    }

    /**
     * 初始化页面
     */
    private void initView() {
        mBack = (TextView) findViewById(R.id.scan_back);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        //返回事件处理
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });
    }

    /**
     * 回退函数
     */
    public void backAction(){
        Intent intent = new Intent();
        intent.putExtra("funcName", failFuncName);
        setResult(RESULT_OK, intent);
        finish();
    };

    /**
     * 处理二维码
     * @param result 结果
     */
    @Override
    public void onResult(Result result) {
        // In continuous-scan mode the activity stays open and, if auto restart is on, resumes
        // decoding; otherwise the first result closes it.
        if (isContinuousScan()) {
            if (isAutoRestartPreviewAndDecode()) {
                restartPreviewAndDecode();
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("SCAN_RESULT", result.getText());
            intent.putExtra(SCAN_TYPE, result.getBarcodeFormat().toString());
            intent.putExtra("funcName", succFuncName);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public static final String SCAN_TYPE = "scan_type";
}
