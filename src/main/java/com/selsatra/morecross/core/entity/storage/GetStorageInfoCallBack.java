/*
 * Reports storage state as a JSONCallBack: the keys currently stored, the space in use and the
 * space limit.
 */
package com.selsatra.morecross.core.entity.storage;

import com.selsatra.morecross.core.entity.callback.JSONCallBack;

import java.util.List;

public class GetStorageInfoCallBack extends JSONCallBack {

    List<String> keys; // 当前storage中所有的key
    double currentSize; // 当前占用的空间大小
    double limitSize; // 限制的空间大小

    /**
     * The keys list is kept by reference, so later changes to the caller's list show through
     * getKeys. The sizes are doubles with no unit fixed here.
     */
    public GetStorageInfoCallBack(List<String> keys, double currentSize, double limitSize) {
        this.keys = keys;
        this.currentSize = currentSize;
        this.limitSize = limitSize;
    }

    public List<String> getKeys() {
        return keys;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    public double getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(double currentSize) {
        this.currentSize = currentSize;
    }

    public double getLimitSize() {
        return limitSize;
    }

    public void setLimitSize(double limitSize) {
        this.limitSize = limitSize;
    }
}
