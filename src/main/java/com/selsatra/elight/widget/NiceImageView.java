/*
 * Clips the image drawing to a rounded rectangle covering the whole view once a positive radius is
 * set. setCornerRadius stores the radius in pixels, and onDraw rebuilds the clip path from the
 * current size on each frame.
 */
package com.selsatra.elight.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose content is clipped to rounded corners. The radius is given in dp.
 */
public class NiceImageView extends AppCompatImageView {
    /**
     * Radius in pixels; 0 or less turns clipping off.
     */
    private int cornerRadius = 0;
    /**
     * Reused across frames so drawing allocates nothing.
     */
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public NiceImageView(Context context) {
        super(context);
    }

    public NiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param cornerRadius radius in dp
     */
    public void setCornerRadius(int cornerRadius) {
        // Rounds dp to the nearest pixel, e.g. 8dp at density 2.75 gives 22.5, truncated to 22. A
        // negative input gives 0 or less, which disables clipping.
        this.cornerRadius = (int) (cornerRadius * getResources().getDisplayMetrics().density + 0.5f);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius > 0) {
            clipPath.reset();
            rect.set(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            // save/restore limits the clip to the image itself, so later drawing on this canvas is
            // not clipped.
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
