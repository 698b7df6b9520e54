/*
 * A Callback whose four methods all do nothing, so a subclass can override only the callbacks it
 * needs.
 */
package com.selsatra.elight.main;

import com.selsatra.elight.base.Callback;

public class MvpCallback<T> implements Callback<T> {

    @Override
    public void onSuccess(T data) {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onFailure(String errMsg) {
    }
}
