/*
 * A touch event carrying all current pointers and the pointers that changed. Both arrays start
 * empty, not null, so readers can loop over them even when TouchEventListener fails to fill them.
 */
package com.selsatra.morecross.core.event;

public class TouchEvent extends BaseEvent {

    private BaseTouch[] touches;
    private BaseTouch[] changedTouches;

    public TouchEvent(String type) {
        super(type);
        this.touches = new BaseTouch[0];
        this.changedTouches = new BaseTouch[0];
    }

    public BaseTouch[] getTouches() {
        return touches;
    }

    public void setTouches(BaseTouch[] touches) {
        this.touches = touches;
    }

    public BaseTouch[] getChangedTouches() {
        return changedTouches;
    }

    public void setChangedTouches(BaseTouch[] changedTouches) {
        this.changedTouches = changedTouches;
    }
}
