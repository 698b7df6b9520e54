/*
 * Argument-free callback, stored by key in CallbackMap to pass results back.
 */
package com.selsatra.elight.base;

public interface OnCallback {
    void callback();
}
