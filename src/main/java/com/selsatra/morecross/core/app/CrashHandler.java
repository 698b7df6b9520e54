/*
 * Process-wide uncaught-exception handler kept as a lazily created single instance. On a crash it
 * logs the thread id and the throwable between marker lines, then, from a new thread, starts
 * CrashDialog in a new task with the throwable's message. The crashing thread then sleeps three
 * seconds, giving the dialog time to start, before it kills its own process and exits with status
 * 1. The default handler is used only when the custom handling reports false, which happens only
 * for a null throwable.
 */
package com.selsatra.morecross.core.app;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.selsatra.morecross.core.utils.MLog;

public class CrashHandler implements Thread.UncaughtExceptionHandler {// 程序的 Context对象
    Context mContext;
    // 系统默认的 UncaughtException 处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    // CrashHandler 实例
    private static CrashHandler mCrashHandler;
    // 是否已有未处理的异常
    private static boolean hasUncaughtException;
    public static final String TAG = "CrashHandler";
    private AlertDialog alert;

    /**
     * 保证只有一个 CrashHandler 实例
     */
    private CrashHandler(Context context) {
        mContext = context;
        hasUncaughtException = false;
    }

    /**
     * The first caller's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static CrashHandler getInstance(Context context) {
        if (mCrashHandler != null) {
            return mCrashHandler;
        } else {
            mCrashHandler = new CrashHandler(context);
        }
        return mCrashHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        this.hasUncaughtException = true;
        long tid = t.getId();
        MLog.error("Crash", "==========================Crash begin==================================");
        MLog.error("Crash", "threadId:" + tid);
        MLog.error("Crash", ex);
        MLog.error("Crash", "==========================Crash end====================================");
        if (hasUncaughtException) {
            hasUncaughtException = false;
            // 处理自定义错误,如果handleException(ex)为true，则不走默认的错误处理
            if (!handleException(ex)) {
                // Reached only for a null throwable; with no default handler set, execution falls
                // through to the process kill.
                if (mDefaultHandler != null) {
                    mDefaultHandler.uncaughtException(t, ex);
                    return;
                }
            }

            try {
                // Waits three seconds before the kill, giving the dialog-starting thread time to
                // run.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                MLog.error(TAG, "error : " + e);
            }
            // 退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
            return;

        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * 自定义错误处理，启动错误提示页面
     */
    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        // 新开线程启动错误提示页面
        new Thread() {
            public void run() {
                Intent intent = new Intent(mContext, CrashDialog.class);
                // getMessage() may be null, and the dialog then shows "null" after its prefix.
                intent.putExtra("errormsg", ex.getMessage());
                // Starting an activity from a non-activity context needs a new task flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }.start();
        return true;
    }
}
