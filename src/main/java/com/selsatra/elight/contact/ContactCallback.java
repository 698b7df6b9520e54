/*
 * No-op Callback: success, failure, error and completion are all ignored unless a subclass
 * overrides that method.
 */
package com.selsatra.elight.contact;

import com.selsatra.elight.base.Callback;

public class ContactCallback<T> implements Callback<T> {

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onFailure(String e) {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onComplete() {
    }
}
