/*
 * Reads every setting of a modal dialog from a JSON request: title and content, whether a cancel
 * button shows, and the text and color of both buttons. Each value has a fallback: empty title and
 * content, cancel shown, and fixed labels and colors for both buttons.
 */
package com.selsatra.morecross.core.entity.ui;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

public class ShowModalReq extends CallbackReq {

    String title; // 提示的标题,
    String content; // 提示的内容,
    boolean showCancel; // 是否显示取消按钮，默认为 true
    String cancelText; // 取消按钮的文字，默认为"取消"
    String cancelColor; // 取消按钮的文字颜色，默认为"#000000"
    String confirmText; // 确认按钮的文字，默认为"确定"
    String confirmColor; // 确认按钮的文字颜色，默认为"#3CC51F"

    public ShowModalReq(JSONObject jsonObject) {
        super(jsonObject);

        // Each getString call passes its fallback before the key, the same argument order that
        // getInteger and getBoolean use in the other requests.
        title = jsonObject.getString("", "title");
        content = jsonObject.getString("", "content");
        // showCancel is given the boxed Boolean.TRUE and stored in a primitive. When it is false,
        // cancelText and cancelColor are still read and kept.
        showCancel = jsonObject.getBoolean(Boolean.TRUE, "showCancel");
        cancelText = jsonObject.getString("取消", "cancelText");
        cancelColor = jsonObject.getString("#000000", "cancelColor");
        confirmText = jsonObject.getString("确定", "confirmText");
        confirmColor = jsonObject.getString("#3cc51f", "confirmColor");
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isShowCancel() {
        return showCancel;
    }

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public String getCancelText() {
        return cancelText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public String getCancelColor() {
        return cancelColor;
    }

    public void setCancelColor(String cancelColor) {
        this.cancelColor = cancelColor;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public String getConfirmColor() {
        return confirmColor;
    }

    public void setConfirmColor(String confirmColor) {
        this.confirmColor = confirmColor;
    }
}
