package com.selsatra.morecross.core.entity.callback;

/**
 * The plain callback payload: only the message, such as "showToast:ok" or "request:fail timeout".
 */
public class CallBackObject extends JSONCallBack {

    String errMsg;

    public CallBackObject(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
