/*
 * Returns the index of the tapped action sheet item. The field is public and also has a getter and
 * setter.
 */
package com.selsatra.morecross.core.entity.ui;

public class ActionSheetCallBack {

    public int tapIndex;

    public ActionSheetCallBack(int tapIndex) {
        this.tapIndex = tapIndex;
    }

    public int getTapIndex() {
        return tapIndex;
    }

    public void setTapIndex(int tapIndex) {
        this.tapIndex = tapIndex;
    }
}
