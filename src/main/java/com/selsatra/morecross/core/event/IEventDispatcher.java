/*
 * Lets a parent view take a child's MotionEvent during bubbling instead of receiving it through
 * View.onTouchEvent.
 */
package com.selsatra.morecross.core.event;

import android.view.MotionEvent;

public interface IEventDispatcher {
    boolean dispatchEvent(MotionEvent event);
}
