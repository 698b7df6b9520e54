/*
 * Implements Callback with empty bodies for success, failure, error and completion, so users
 * override only the events they handle.
 */
package com.selsatra.elight.worktable;

import com.selsatra.elight.base.Callback;

public class WorkTableCallback<T> implements Callback<T> {
    @Override
    public void onSuccess(T data) {

    }

    @Override
    public void onFailure(String error) {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onComplete() {

    }
}
