/*
 * A Checkable view that flips its checked flag on each press while enabled and reports through an
 * optional listener.
 */
package com.selsatra.morecross.core.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Checkable;

import com.selsatra.morecross.core.view.ViewBase;

/**
 * 开关Button
 */
public class ToggleButton extends ViewBase implements Checkable {
    private boolean mChecked = false;
    private ToggleListiner toggleListiner;

    public ToggleButton(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setToggleListiner(ToggleListiner toggleListiner) {
        this.toggleListiner = toggleListiner;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Toggles on press, not release.
        if (isEnabled() && event.getAction() == MotionEvent.ACTION_DOWN) {
            toggle();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setChecked(boolean mChecked) {
        // The listener is called on every call, including when the value is unchanged.
        this.mChecked = mChecked;
        if (toggleListiner != null) {
            toggleListiner.checkChanged(this.mChecked);
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        // checkChanged fires inside setChecked before onTaggle.
        setChecked(!mChecked);
        if(toggleListiner != null){
            toggleListiner.onTaggle();
        }
    }

    public interface ToggleListiner {
        void checkChanged(boolean isChecked);
        void onTaggle();
    }
}
