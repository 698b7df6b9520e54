package com.selsatra.elight.base;

// 网络接口回调
public interface Callback<T> {
    // 网络请求完成时调用
    void onComplete();

    // 网络请求失败时调用
    void onFailure(String msg);

    // API返回错误时调用
    void onError();

    // 网络请求成功时调用
    void onSuccess(T data);
}
