package com.selsatra.elight.base;

/**
 * 父Presenter，持有View
 * After detachView the view is still returned by getView (callbacks that arrive late do not
 * fail), but isViewAttached answers false.
 */
public class BasePresenter<V extends BaseView> {
    private V mView;
    private boolean attached = false;

    // 绑定view
    public void attachView(V view) {
        this.mView = view;
        this.attached = true;
    }

    // 解除绑定
    public void detachView() {
        this.attached = false;
    }

    // 是否与View建立连接
    public boolean isViewAttached() {
        return attached && mView != null;
    }

    public V getView() {
        return mView;
    }
}
