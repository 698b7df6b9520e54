/*
 * Single-method callback taking any number of values and returning an Object.
 */
package com.selsatra.morecross.core.entity.callback;

public interface OnCallback {

    Object onCallback(Object... value);

}
