/*
 * Fetches data for a given age through MvpModel and turns each callback into a view action.
 * Loading is shown before the request starts, the outcome shows the data, a toast or an error
 * view, and loading is hidden on completion.
 */
package com.selsatra.elight.demo;

import com.selsatra.elight.base.BasePresenter;

/**
 * <p> 类 作 用:   MVP通信P层 </p>
 */
public class MvpPresenter extends BasePresenter<MvpView> {

    // 获取数据
    public void getData(String age) {
        if (!isViewAttached()) return;

        // 这里提前展示出Loading Dialog等待圈
        getView().showLoading();

        // 执行获取网络数据
        MvpModel.getNetData(age, new MvpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Each callback checks again because the view may detach while the request is in
                // flight. Results that arrive for a detached view are dropped.
                if (isViewAttached()) {
                    getView().showData(data);
                }
            }

            @Override
            public void onFailure(String msg) {
                if (isViewAttached()) {
                    getView().showToast(msg);
                }
            }

            @Override
            public void onError() {
                if (isViewAttached()) {
                    getView().showErr();
                }
            }

            @Override
            public void onComplete() {
                if (isViewAttached()) {
                    getView().hideLoading();
                }
            }
        });
    }
}
