package com.selsatra.morecross.core.entity.storage;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

/**
 * Storage remove request: the key to remove.
 */
public class RemoveStorageReq extends CallbackReq {

    String key; // 本地缓存中指定的 key

    public RemoveStorageReq(JSONObject jsonObject) {
        super(jsonObject);
        key = jsonObject.getString("key");
    }

    public String getKey() {
        return key;
    }
}
