/*
 * Lets a script engine call into Java with string arguments and report script errors.
 */
package com.selsatra.morecross.core.js;

public interface IJsCallBack {

    String onCallback(String... params);

    void onVoidCallback(String... params);

    void onJsError(String error);
}
