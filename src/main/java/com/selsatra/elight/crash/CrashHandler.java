/*
 * Catches exceptions that no thread handles. It logs the thread id and the exception, then starts
 * a worker thread that appends the full stack trace to error.log in the app's files directory and
 * opens CrashActivity with a readable message. Meanwhile the crashing thread waits three seconds
 * and then kills the process. getInstance keeps only the first Context it receives, and that
 * context is used both for the file path and to start the screen.
 */
package com.selsatra.elight.crash;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p> 类 作 用:   错误捕获工程类 </p>
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";
    private static CrashHandler mCrashHandler;
    Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private static boolean hasUncaughtException;

    private CrashHandler(Context context) {
        mContext = context;
        hasUncaughtException = false;
    }

    public static CrashHandler getInstance(Context context) {
        if (mCrashHandler==null) {
            mCrashHandler = new CrashHandler(context);
        }
        return mCrashHandler;
    }

    /**
     * <p> 方 法 名:   uncaughtException </p>
     * <p> 方法作用:   捕获异常和错误 </p>
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 异常发生
        hasUncaughtException = true;
        // 获取到目前为止的驱动的线程的id
        final long id = thread.getId();
        Log.e("Crash","==========================Crash begin==================================");
        Log.e("Crash","threadId:"+id);
        // 异常信息
        Log.e("Crash",ex.toString());
        Log.e("Crash","==========================Crash end====================================");
        if (hasUncaughtException) {
            hasUncaughtException = false;
            //如果自定义错误处理没有处理，交给系统默认的异常处理器
            if (!handleException(ex) && mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
            } else {
                //等待错误界面启动后结束进程
                try {
                    // The log write and the screen launch run on a separate thread, so this
                    // three-second pause gives them time to finish before the process is killed.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                   Log.e(TAG,"error : " + e);
                }
                Process.killProcess(Process.myPid());
                System.exit(1);
            }
        } else {
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    /**
     * <p> 方 法 名:   handleException </p>
     * <p> 方法作用:   自定义错误处理，记录错误日志并打开错误界面 </p>
     */
    private boolean handleException(final Throwable ex) {
        // 返回false再执行默认的处理方式
        if (ex == null) return false;
        // The file write and the activity launch run off the crashing thread. Returning true
        // straight away tells uncaughtException to wait and then kill the process.
        new Thread() {
            @Override
            public void run() {
                writeErrorLog(ex);
                Intent intent = new Intent(mContext, CrashActivity.class);
                // When the exception wraps a cause, the screen shows only the cause's message and
                // frames. For example, a RuntimeException wrapping an IOException shows the
                // IOException's lines. printStackTrace still writes the whole chain to error.log.
                if (ex.getCause() == null) {
                    String errString = ex.getMessage();
                    StackTraceElement[] stackTrace = ex.getStackTrace();
                    //循环遍历
                    for (StackTraceElement traceElement : stackTrace)
                        errString += "\n" + traceElement;
                    //将错误信息放进界面中
                    intent.putExtra("errormsg",errString);
                } else {
                    String errString = ex.getCause().getMessage();
                    StackTraceElement[] stackTrace = ex.getCause().getStackTrace();
                    //循环遍历
                    for (StackTraceElement traceElement : stackTrace)
                        errString += "\n" + traceElement;
                    //将错误信息放进界面中
                    intent.putExtra("errormsg",errString);
                }
                // This flag is needed because mContext need not be an Activity, and starting an
                // activity from a non-Activity context requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }.start();
        return true;
    }

    private void writeErrorLog(Throwable ex) {
        File serialFile = new File(mContext.getFilesDir().getPath(), "error.log");
        try {
            // 当前时间
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            // 写入文件
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(serialFile, true)));
            pw.println(time);
            pw.println();
            ex.printStackTrace(pw);
            pw.close();
        } catch(Exception ignore) {
        }
    }
}
