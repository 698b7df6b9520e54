/*
 * Implements every Callback method as an empty body, so a caller overrides only the events it
 * needs.
 */
package com.selsatra.elight.todo;

import com.selsatra.elight.base.Callback;

public class TodoCallback<T> implements Callback<T> {
    @Override
    public void onSuccess(T data) {
    }

    @Override
    public void onFailure(String Msg) {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onComplete() {
    }
}
