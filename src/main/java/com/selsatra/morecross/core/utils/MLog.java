/*
 * Wraps android.util.Log with one method per level. Overloads without a tag use "App". The
 * Throwable overloads turn the exception into multi-line text with getStackString and log that
 * text as a warning or error.
 */
package com.selsatra.morecross.core.utils;

import android.util.Log;

public class MLog {
    private static final String LogTag = "App";

    // 以下为处理 logcat日志相关的逻辑方法
    public static void verbose(String paramString) {
        verbose("App", paramString);
    }

    public static void verbose(String tag, String paramString) {
        Log.v(tag, paramString);
    }

    public static void debug(String paramString) {
        debug("App", paramString);
    }

    public static void debug(String tag, String paramString) {
        Log.d(tag, paramString);
    }

    public static void info(String paramString) {
        info("App", paramString);
    }

    public static void info(String tag, String paramString) {
        Log.i(tag, paramString);
    }

    public static void warn(Throwable exception) {
        warn("App", exception);
    }

    public static void warn(String tag, Throwable tr) {
        // Logs the formatted text instead of passing the Throwable itself to Log.w.
        warn(tag, getStackString(tr));
    }

    public static void warn(String msg) {
        warn("App", msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(Throwable exception) {
        error("App", exception);
    }

    public static void error(String tag, Throwable tr) {
        error(tag, getStackString(tr));
    }

    public static void error(String msg) {
        error("App", msg);
    }

    //统一的错误处理
    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Builds "\r\n"-separated text holding the class name, the message and one line per stack
     * frame; the dashed header is added only when the trace has frames. A null message prints as
     * "null".
     */
    private static String getStackString(Throwable tr) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\r\nException:" + tr.getClass().getName());
        stringBuilder.append("\r\nMessage:" + tr.getMessage());
        StackTraceElement[] stack = tr.getStackTrace();
        if (stack.length > 0) {
            stringBuilder.append("\r\nStackTrace------------------------------------------------");
        }
        for (StackTraceElement traceElement : stack) {
            stringBuilder.append("\r\n" + traceElement.toString());
        }
        return stringBuilder.toString();
    }
}
