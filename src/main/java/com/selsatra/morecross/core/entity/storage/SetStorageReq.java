package com.selsatra.morecross.core.entity.storage;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

/**
 * Storage write request. data is kept as text: an object or array arrives as its JSON text.
 */
public class SetStorageReq extends CallbackReq {

    String key; // 本地缓存中指定的 key
    String data; // 需要存储的内容

    public SetStorageReq(JSONObject jsonObject) {
        super(jsonObject);
        key = jsonObject.getString("key");
        data = jsonObject.getString("data");
    }

    public String getKey() {
        return key;
    }

    public String getData() {
        return data;
    }
}
