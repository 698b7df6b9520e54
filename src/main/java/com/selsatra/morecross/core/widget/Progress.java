/*
 * Draws a horizontal progress bar for a fraction from 0 to 1, with an optional percentage label at
 * its right. setPercent clamps the value, keeps the previous one and, when the bar is active and
 * attached, restarts a one-second ValueAnimator. The animator writes its 0-to-1 value into
 * currentValue. getCurrentPercent combines that value with the mode to give the fraction that
 * onDraw uses for both the fill width and the label. The animation starts when the view is
 * attached while active and is cancelled on detach.
 */
package com.selsatra.morecross.core.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.selsatra.morecross.core.view.ViewBase;
import com.selsatra.morecross.core.view.graphics.UISize;

/**
 * 进度条组件
 */
public class Progress extends ViewBase {

    /**
     * Target fraction, kept within 0 to 1 by setPercent.
     */
    private float percent;
    private boolean showInfo;
    private int borderRadius;
    private int strokeWidth;
    private int activeColor;
    private int unActiveColor;
    private boolean active;
    private int infoColor;
    private ValueAnimator valueAnimator;
    /**
     * Animation progress from 0 to 1. It starts at 1 so an active bar shows its full value before
     * any animation runs.
     */
    private float currentValue;
    /**
     * "backwards" grows the fill from 0 to percent; any other value moves it from oldPercent to
     * percent.
     */
    private String activeMode;
    /**
     * Fraction before the latest setPercent, the starting point for the non-"backwards" animation.
     */
    private float oldPercent;
    private boolean isAdd;
    private IValueChangedListener<Float> iValueChangedListener;

    public Progress(Context context) {
        super(context);

        // Animates from 0 to 1; the listener below turns each frame into a redraw.
        valueAnimator = ValueAnimator.ofFloat(0, 1);

        // 进度条初始化
        currentValue = 1;
        borderRadius = 0;
        strokeWidth = 6;
        activeColor = Color.rgb(9, 187, 7);
        unActiveColor = Color.rgb(235, 235, 235);
        active = false;
        infoColor = Color.BLACK;
        activeMode = "backwards";
        oldPercent = 0;
        isAdd = false;

        // 进度条属性动画设置
        valueAnimator.setDuration(1000);
        // Each frame stores the animated value and redraws, so getCurrentPercent picks it up.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }


    // 公共接口定义

    public void setPercent(float percent) {
        // Out-of-range values are clamped, e.g. 1.3 becomes 1 and -0.2 becomes 0.
        if (this.percent != percent) {
            if (percent > 1) {
                percent = 1;
            } else if (percent < 0) {
                percent = 0;
            }
            // Remembered before the update so the animation can start from the old fill.
            oldPercent = this.percent;
            this.percent = percent;
            // Cancel then start replays the animation from 0 even if one is running. When detached
            // or inactive the bar just redraws at the new value.
            if (getWindowAttachCount() > 0 && active) {
                valueAnimator.cancel();
                valueAnimator.start();
            }
            invalidate();

            // The listener receives the clamped value.
            if (iValueChangedListener != null) {
                iValueChangedListener.ValueChanged(this, this.percent);
            }
        }
    }

    public float getPercent() {
        return percent;
    }

    public void setShowInfo(boolean showInfo) {
        if (this.showInfo != showInfo) {
            this.showInfo = showInfo;
            invalidate();
        }
    }

    public void setBorderRadius(int borderRadius) {
        // Negative radii are treated as square corners.
        if (borderRadius < 0) {
            borderRadius = 0;
        }
        if (borderRadius != this.borderRadius) {
            this.borderRadius = borderRadius;
            invalidate();
        }
    }

    public void setStrokeWidth(int strokeWidth) {
        if (this.strokeWidth != strokeWidth) {
            this.strokeWidth = strokeWidth;
            invalidate();
        }
    }

    public void setActiveColor(int activeColor) {
        if (this.activeColor != activeColor) {
            this.activeColor = activeColor;
            invalidate();
        }
    }

    public void setUnActiveColor(int unActiveColor) {
        if (this.unActiveColor != unActiveColor) {
            this.unActiveColor = unActiveColor;
            invalidate();
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setActiveMode(String activeMode) {
        this.activeMode = activeMode;
    }


    // 事件接口定义
    public void setiValueChangedListener(IValueChangedListener<Float> iValueChangedListener) {
        this.iValueChangedListener = iValueChangedListener;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        float maxWidth = getWidth();
        float maxHeight = getHeight();
        if (showInfo) {
            canvas.save();
            Layout layout = getTextLayout();
            // The label's width plus one text size is reserved at the right. Width 300, label 40
            // and text size 20 leave 240 for the bar.
            maxWidth = maxWidth - layout.getLineWidth(0) - getTextSize();
            if (maxHeight < layout.getHeight()) {
                maxHeight = layout.getHeight();
            }
            if (maxWidth < 0) {
                maxWidth = 0;
            }
            // Half a text size of the reserved gap goes on each side of the label, which is
            // centered vertically in the taller of view and label.
            canvas.translate(maxWidth + getTextSize() / 2,
                    (maxHeight - layout.getHeight()) / 2);
            layout.draw(canvas);
            canvas.restore();
        }
        // 绘制进度条背景与进度
        float radius = strokeWidth;
        // The bar is strokeWidth tall and centered in the view height.
        float top = (getHeight() - radius) / 2;
        float right = maxWidth + 0;
        float bottom = top + radius;
        if (maxWidth > 0 && radius > 0) {
            Path path = new Path();
            // Corners are capped at half the stroke, e.g. stroke 6 with borderRadius 10 uses 3.
            float radiiSnapshot = borderRadius > radius / 2 ? radius / 2 : borderRadius;
            path.addRoundRect(new RectF(0, top, right, bottom), radiiSnapshot, radiiSnapshot, Path.Direction.CW);
            // Clipping to the rounded rectangle gives the square-cornered active fill the same
            // rounded ends.
            canvas.clipPath(path);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(unActiveColor);
            canvas.drawRect(0f, top, right, bottom, paint);
            paint.setColor(activeColor);
            // Fill width is the bar width times the current, possibly animated, fraction.
            canvas.drawRect(0f, top, 0 + maxWidth * getCurrentPercent(), bottom, paint);
        }
        canvas.restore();
    }


    /**
     * 获取当前进度
     */
    private float getCurrentPercent() {
        float currentPercent;
        // Inactive bars show percent directly. Active ones scale it by the animation progress:
        // "backwards" as percent * currentValue, otherwise by interpolating from oldPercent.
        if (!active) {
            currentPercent = percent;
        } else if (activeMode.equals("backwards")) {
            currentPercent = percent * currentValue;

        } else {
            currentPercent = ((percent - oldPercent) * currentValue) + oldPercent;
        }
        return currentPercent;
    }

    /**
     * 获取字体绘制工具
     */
    private Layout getTextLayout() {
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(getTextColor());
        textPaint.setTextSize(getTextSize());
        textPaint.setStrokeWidth(strokeWidth);
        textPaint.setTypeface(getTypeface());
        // Truncated, not rounded: 0.456 shows as "45%". It uses the animated fraction, so the
        // label counts up with the fill.
        int p = (int) (getCurrentPercent() * 100);
        // Unbounded width keeps the label on one line, so getLineWidth(0) is its full width.
        return new StaticLayout(p + "%", textPaint,
                Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (active) {
            valueAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops frame updates once the view is off screen.
        valueAnimator.cancel();
    }

    @Override
    public UISize measureSize(int widthSpec, boolean isContentWidth, int heightSpec, boolean isContentHeight) {
        if (isContentHeight) {
            // Content height is the larger of 1.4 text sizes and the stroke, rounded, e.g. text
            // size 14 gives 19.6 + 0.5, stored as 20. Width is passed through unchanged.
            double contentHeight = getTextSize() * 1.4 > strokeWidth ? getTextSize() * 1.4 : strokeWidth;
            heightSpec = (int) (contentHeight + 0.5);
        }
        return new UISize(widthSpec, heightSpec);
    }

}
