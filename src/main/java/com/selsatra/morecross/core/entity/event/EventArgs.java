package com.selsatra.morecross.core.entity.event;

/**
 * Argument of a view event handler; reaches JS as {"detail":{...}}.
 */
public class EventArgs {
    Object detail;

    public Object getDetail() {
        return detail;
    }

    public void setDetail(Object detail) {
        this.detail = detail;
    }
}
