/*
 * Sees every touch before the views do and treats a right drag that starts at the left edge as
 * Back, while still passing each event on.
 */
package com.selsatra.elight.base;

import android.view.MotionEvent;

/**
 * 可右滑返回的Activity：从屏幕左边缘向右滑过三分之一屏宽时关闭页面
 */
public abstract class BaseSwipeBackActivity extends BaseActivity {
    // 左边缘触发宽度(dp)
    private static final int EDGE_DP = 20;
    private float downX = -1;
    private float downY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float edge = EDGE_DP * getResources().getDisplayMetrics().density;
                // -1 means the gesture did not start at the edge; with density 3 the edge is 60
                // px, so a press at x=45 counts.
                downX = ev.getX() <= edge ? ev.getX() : -1;
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (downX >= 0) {
                    float dx = ev.getX() - downX;
                    float dy = Math.abs(ev.getY() - downY);
                    downX = -1;
                    // On a 1080 px wide window dx must exceed 360 and also beat the vertical
                    // travel.
                    if (dx > getWindow().getDecorView().getWidth() / 3f && dx > dy) {
                        // The UP still reaches the views before onBackPressed runs.
                        boolean handled = super.dispatchTouchEvent(ev);
                        onBackPressed();
                        return handled;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                downX = -1;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
