/*
 * Callback that DispatchTouchEventHandler calls when a queued touch replay runs.
 * TouchEventListener implements it.
 */
package com.selsatra.morecross.core.event;

import android.view.MotionEvent;

public interface IEventFunction {
    void dispatchTouchEvent(String eventName, MotionEvent event);
}
