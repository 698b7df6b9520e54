package com.selsatra.morecross.core.entity.normal;

import com.selsatra.morecross.core.json.JSONObject;

/**
 * Base of every API request: the ids of the success, fail and complete callbacks that the JS glue
 * put in place of the functions. A missing id reads as "", which the components skip.
 */
public class CallbackReq {

    String success; // 接口调用成功的回调函数
    String fail; // 接口调用失败的回调函数
    String complete; // 接口调用结束的回调函数（调用成功、失败都会执行）

    public CallbackReq(JSONObject jsonObject) {
        success = jsonObject.getString("", "success");
        fail = jsonObject.getString("", "fail");
        complete = jsonObject.getString("", "complete");
    }

    public String getSuccess() {
        return success;
    }

    public String getFail() {
        return fail;
    }

    public String getComplete() {
        return complete;
    }
}
