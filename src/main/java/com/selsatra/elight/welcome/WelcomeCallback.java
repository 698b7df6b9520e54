/*
 * No-op Callback: each of the four notifications does nothing, so callers override only those they
 * handle.
 */
package com.selsatra.elight.welcome;

import com.selsatra.elight.base.Callback;

public class WelcomeCallback<T> implements Callback<T> {
    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onFailure(String msg) {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onComplete() {
    }
}
