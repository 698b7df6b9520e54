/*
 * Reads the button labels and text color for an action sheet from a JSON request.
 */
package com.selsatra.morecross.core.entity.ui;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

public class ShowActionSheetReq extends CallbackReq {

    String[] itemList; // 按钮的文字数组
    String itemColor; // 按钮的文字颜色，字符串格式，默认 "#000000"

    public ShowActionSheetReq(JSONObject jsonObject) {
        super(jsonObject);

        // itemList gets no fallback or empty check, unlike the arrays in ChooseImageReq. itemColor
        // falls back to #000000.
        itemList = jsonObject.getStringArray("itemList");
        itemColor = jsonObject.getString("#000000", "itemColor");
    }

    public String[] getItemList() {
        return itemList;
    }

    public void setItemList(String[] itemList) {
        this.itemList = itemList;
    }

    public String getItemColor() {
        return itemColor;
    }

    public void setItemColor(String itemColor) {
        this.itemColor = itemColor;
    }
}
