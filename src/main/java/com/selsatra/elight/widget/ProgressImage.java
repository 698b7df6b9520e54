package com.selsatra.elight.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * App icon with a download overlay: the part not yet downloaded is covered by a translucent
 * shade. A progress of 100 (the default) shows the plain icon.
 */
public class ProgressImage extends AppCompatImageView {
    /** 0..100, read by the work table to tell whether the app can be opened. */
    public int progress = 100;

    private Paint paint;

    public ProgressImage(Context context) {
        super(context);
        init();
    }

    public ProgressImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x99000000);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress < 100) {
            // 从上往下遮住未完成部分
            float shadeHeight = getHeight() * (100 - progress) / 100f;
            canvas.drawRect(0, 0, getWidth(), shadeHeight, paint);
        }
    }
}
