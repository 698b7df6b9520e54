package com.selsatra.morecross.core.entity.storage;

/**
 * Result of getStorage: the stored text of the key.
 */
public class GetStorageCallBack {

    String data; // key对应的内容

    public GetStorageCallBack(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
