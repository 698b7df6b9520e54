/*
 * Screen actions that BaseActivity implements: loading dialog, toasts, error message and Context
 * access.
 */
package com.selsatra.elight.base;

import android.content.Context;

public interface BaseView {
    void showLoading();

    void showLoading(String content);

    void hideLoading();

    void showToast(String msg);

    void showErr();

    Context getContext();
}
