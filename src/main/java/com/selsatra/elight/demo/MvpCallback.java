/*
 * Gives every Callback method an empty body, so a caller overrides only the results it needs, as
 * MvpPresenter does.
 */
package com.selsatra.elight.demo;

import com.selsatra.elight.base.Callback;

/**
 * <p> 类 作 用:   MVP回调基类 </p>
 */
public class MvpCallback<T> implements Callback<T> {

    @Override
    public void onSuccess(T data) {}
    @Override
    public void onFailure(String msg) {}
    @Override
    public void onError() {}
    @Override
    public void onComplete() {}
}
