/*
 * A Callback with empty bodies, like MvpCallback, that adds an onProgress hook taking an integer
 * for callers that report progress.
 */
package com.selsatra.elight.discovery;

import com.selsatra.elight.base.Callback;

public class DiscoveryCallback<T> implements Callback<T> {
    @Override
    public void onSuccess(T data) {

    }

    public void onProgress(int pro) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onFailure(String msg) {

    }

    @Override
    public void onError() {

    }
}
