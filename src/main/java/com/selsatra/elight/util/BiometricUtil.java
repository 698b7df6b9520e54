/*
 * Wraps the compat fingerprint manager. Two checks report whether a sensor exists and whether
 * fingerprints are enrolled, and both answer false below API 23. authenticate runs neither check
 * and starts a scan whose outcome reaches the caller through callbacks. Its context must be a
 * BaseActivity, because errors and mismatches are shown as toasts through it.
 */
package com.selsatra.elight.util;

import android.content.Context;
import android.os.Build;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.selsatra.elight.base.BaseActivity;
import com.selsatra.elight.base.OnCallback;

public class BiometricUtil {
    /**
     * 判断设备是否有指纹模块并且支持指纹识别
     */
    public static boolean hasFingerHard(Context context){
        FingerprintManagerCompat manager;
        manager = FingerprintManagerCompat.from(context);
        // 安卓版本是否支持指纹识别
        if(Build.VERSION.SDK_INT < 23){
            return false;
        }
        // 设备是否支持指纹识别
        if(manager == null){
            return false;
        }
        return manager.isHardwareDetected();
    }

    /**
     * 判断指纹是否有信息录入
     */
    public static boolean hasFingerInput(Context context){
        FingerprintManagerCompat manager;
        manager = FingerprintManagerCompat.from(context);

        if(Build.VERSION.SDK_INT < 23){
            return false;
        }
        if(manager == null){
            return false;
        }
        return manager.hasEnrolledFingerprints();
    }

    /**
     * 指纹验证
     * @param succcallback 验证成功回调函数
     * @param errorcallback 验证失败回调函数
     * @param cancellationSignal 跟踪指纹识别事件生命周期的对象
     */
    public static void authenticate(Context context, OnCallback succcallback, OnCallback errorcallback, CancellationSignal cancellationSignal){
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);

        // No crypto object is bound and the flags are 0; cancelling the passed signal stops the
        // scan, which otherwise keeps listening.
        manager.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            // An error ends the session: the system message is toasted and errorcallback runs, so
            // it must not be null.
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                ((BaseActivity)context).showToast(errString.toString());
                errorcallback.callback();
            }

            // A non-matching finger only shows a toast; the scan continues, so the user can try
            // again without a callback firing.
            @Override
            public void onAuthenticationFailed() {
                ((BaseActivity)context).showToast("指纹不匹配");
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                // The result is not inspected; success is reported only through succcallback,
                // which must not be null.
                succcallback.callback();
            }
        }, null);
    }


    public static void UBiometric(){

    }
}
