/*
 * Runs JavaScript in a J2V8 V8 runtime created in the constructor. setCallBack exposes the
 * callback to scripts as two global functions, with their arguments converted to strings.
 * executeScript runs a script at once on the constructing thread; from any other thread it posts
 * the script to the main looper. Exceptions from either path are formatted by errorHandler, logged
 * and passed to onJsError. destroy releases the runtime, and a script posted earlier then finds it
 * released and skips it.
 */
package com.selsatra.morecross.core.js;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ScriptException;
import com.eclipsesource.v8.V8Value;
import com.selsatra.morecross.core.utils.FileUtils;
import com.selsatra.morecross.core.utils.MLog;

import org.apache.commons.lang3.StringUtils;

/**
 * 基于j2v8的javascript引擎实现
 */
@SuppressWarnings("WeakerAccess")
public class J2V8Runtime implements IJsProvider {

    private static String LOGTAG = "Script";
    V8 runtime;
    IJsCallBack callBack;

    /**
     * Compared with the calling thread in executeScript to choose between running at once and
     * posting. destroy sets both fields to null, so a later executeScript fails at the post and
     * its outer catch reports the exception instead of running the script.
     */
    Thread thread;
    Handler mainHandler;

    public J2V8Runtime() {
        runtime = V8.createV8Runtime();
        mainHandler = new Handler(Looper.getMainLooper());
        thread = Thread.currentThread();
    }

    /**
     * The String returned by onCallback becomes the value of the global returning function in
     * JavaScript; the void variant returns nothing. A null callback registers nothing, so
     * functions registered earlier still call the old callback, but errors are no longer passed to
     * onJsError.
     */
    @Override
    public void setCallBack(final IJsCallBack callBack) {
        if(callBack != null) {
            JavaCallback javaCallback = new JavaCallback() {
                @Override
                public Object invoke(V8Object receiver, V8Array parameters) {
                    return callBack.onCallback(getParams(parameters));
                }
            };
            JavaVoidCallback javaVoidCallback = new JavaVoidCallback() {
                @Override
                public void invoke(V8Object receiver, V8Array parameters) {

                    callBack.onVoidCallback(getParams(parameters));
                }
            };
            runtime.registerJavaMethod(javaCallback, "__JSCallBrige__");
            runtime.registerJavaMethod(javaVoidCallback,"__VoidJSCallBrige__");
        }
        this.callBack = callBack;
    }

    /**
     * For example, __JSCallBrige__('a', 2) yields {"a","2"}. Null arguments stay null. V8Value
     * arguments are converted with toString and then released, because J2V8 handles returned by
     * get must be released.
     */
    private String[] getParams(V8Array parameters) {
        String [] params = new String[parameters.length()];
        for(int i=0;i<parameters.length();i++){
            Object param = parameters.get(i);
            if(param != null)
                params[i] = param.toString();
            if(param instanceof V8Value)
                ((V8Value) param).release();
        }
        return params;
    }

    @Override
    public void executeScriptFile(String filePath) {

        // A null or empty file result runs nothing, since executeScript skips it.
        String scriptString = FileUtils.readFile(filePath);
        executeScript(scriptString);
    }

    @Override
    public void executeScript(String script) {

        // A null url leaves error messages without a source suffix.
        executeScript(script,null);
    }

    @Override
    public void executeScript(final String script, final String url) {

        if(!StringUtils.isEmpty(script)) {
            try {
                MLog.debug(LOGTAG, "excuteScript==================================>\r\n" + script);
                // When the script is posted, its exceptions occur later inside the runnable. They
                // are caught there and passed to errorHandler.
                if(thread != Thread.currentThread()) {

                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            // A script posted before destroy finds the runtime released; it is dropped.
                            if (runtime.isReleased()) return;
                            try {
                                runtime.executeScript(script);
                            } catch (Exception e) {
                                errorHandler(e, url);
                            }
                        }
                    });
                }
                else {

                    // Runs synchronously, so exceptions reach the catch below immediately.
                    runtime.executeScript(script);
                }
            } catch (Exception e) {
                errorHandler(e,url);
            }
        }
    }

    /**
     * For a V8ScriptException the message has the JS message, the line number, the url in
     * parentheses when it is non-empty, and the JS stack. An example is "JavaScript
     * error：\r\nboom\r\nLineNumber：3(app.js)…". Other exceptions give their message followed by
     * the Java stack trace.
     */
    private void errorHandler(Exception e, String url) {

        String errorString;
        if (e instanceof V8ScriptException) {
            V8ScriptException e1 = ((V8ScriptException) e);
            errorString = "JavaScript error：\r\n"+e1.getJSMessage() + "\r\nLineNumber："
                    + e1.getLineNumber()+(StringUtils.isEmpty(url)?"":"("+url+")")+"\r\nStackTrace：\r\n"+e1.getJSStackTrace();
        } else {
            errorString = "JavaScript error：\r\n" + e.getMessage() + "\r\n";
            errorString += Log.getStackTraceString(e);
        }
        MLog.error(LOGTAG, errorString);
        // With no callback set, the error is only logged.
        if (this.callBack != null)
            this.callBack.onJsError(errorString);
    }

    @Override
    public void destroy() {

        // The check lets destroy be called more than once without releasing the runtime twice.
        if(!runtime.isReleased()) {
            runtime.release();
        }
        this.thread = null;
        this.mainHandler = null;
    }
}
