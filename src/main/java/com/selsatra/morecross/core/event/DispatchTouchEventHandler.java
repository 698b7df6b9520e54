/*
 * Packs an event name, a MotionEvent and the IEventFunction to call, so that a Handler message can
 * carry them and replay the touch later through dispatchTouchEvent.
 */
package com.selsatra.morecross.core.event;

import android.view.MotionEvent;

public class DispatchTouchEventHandler {

    private String eventName;
    private MotionEvent event;
    private IEventFunction eventFunction;

    public DispatchTouchEventHandler(String eventName, MotionEvent event, IEventFunction eventFunction) {
        this.eventName = eventName;
        this.event = event;
        this.eventFunction = eventFunction;
    }

    public void dispatchTouchEvent() {
        this.eventFunction.dispatchTouchEvent(eventName, event);
    }
}
