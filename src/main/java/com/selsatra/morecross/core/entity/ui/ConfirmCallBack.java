/*
 * Reports which modal button was chosen as two flags.
 */
package com.selsatra.morecross.core.entity.ui;

public class ConfirmCallBack {

    public Boolean confirm;
    public Boolean cancel;

    public ConfirmCallBack(boolean confirm, boolean cancel) {
        this.confirm = confirm;
        this.cancel = cancel;
    }

    /**
     * The fields are public Boolean wrappers, so if either is set to null directly, the primitive
     * getter throws NullPointerException on unboxing.
     */
    public boolean isConfirm() {
        return confirm;
    }

    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
