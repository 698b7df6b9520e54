/*
 * An animated on/off switch built on ToggleButton. setChecked jumps straight to the final state
 * while the view has never been attached to a window, and otherwise runs a 200 ms animator
 * forwards or in reverse. Each animation frame blends the background from startColor (the
 * unchecked background) to endColor (the style font colour or text colour) channel by channel and
 * keeps the progress in currentValue. onDraw uses currentValue to place a white knob on the track.
 */
package com.selsatra.morecross.core.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.selsatra.morecross.core.view.ViewStyle;

/**
 * 按钮
 */
public class Switch extends ToggleButton {

    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0,1);
    /**
     * Knob progress, 0 when unchecked and 1 when checked.
     */
    float currentValue = 0;
    int currentColor;
    int startColor = 0;
    int endColor = 0;

    public Switch(Context context) {
        super(context);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentValue = (float) animation.getAnimatedValue();
                // Each channel is interpolated linearly, e.g. red from 0 to 255 at progress 0.5
                // gives 127.
                int alpha = (int) ((Color.alpha(endColor) - Color.alpha(startColor))*currentValue);
                int red = (int) ((Color.red(endColor) - Color.red(startColor))*currentValue);
                int green = (int) ((Color.green(endColor) - Color.green(startColor))*currentValue);
                int blue = (int) ((Color.blue(endColor) - Color.blue(startColor))*currentValue);
                currentColor = Color.argb(alpha+Color.alpha(startColor),red+Color.red(startColor),green+Color.green(startColor),blue + Color.blue(startColor));
                getViewDrawable().setBackgroundColor(currentColor);
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Insets scale with height using integer division, e.g. height 60 gives x 6 and y 8.
        int x  = getHeight()/30*3;
        int y = getHeight()/30*4;
        int bodyWidth = getWidth() - 2*x;
        int bodyHeight = getHeight() - 2*y;
        if(getViewDrawable().getStyle() != null){
            // Style borders shrink the track and move its origin inside them.
            bodyWidth = bodyWidth - getViewDrawable().getStyle().getBorder().left - getViewDrawable().getStyle().getBorder().right;
            bodyHeight = bodyHeight - getViewDrawable().getStyle().getBorder().top - getViewDrawable().getStyle().getBorder().bottom;
            x = x + getViewDrawable().getStyle().getBorder().left;
            y = y + getViewDrawable().getStyle().getBorder().top;
        }
        canvas.translate(x,y);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // The knob centre moves from bodyHeight/2 to bodyWidth - bodyHeight/2, e.g. a 100 by 40
        // body gives 20 to 80.
        float offX = currentValue * (bodyWidth - bodyHeight) + bodyHeight / 2;
        float offY = bodyHeight / 2;
        float radius = bodyHeight / 2;
        canvas.drawCircle(offX, offY, radius, paint);
        canvas.restore();
    }

    @Override
    public void setChecked(boolean mChecked) {
        super.setChecked(mChecked);
        // Before any attach the animator is not used; the end state and colour are set directly.
        if(getWindowAttachCount() <= 0){
            if(mChecked){
                currentValue = 1;
                getViewDrawable().setBackgroundColor(endColor);
            }else{
                currentValue = 0;
                getViewDrawable().setBackgroundColor(startColor);
            }
        }else{
            if(isChecked()){
                valueAnimator.start();
            }else{
                // Reversing runs from the current progress back to 0.
                valueAnimator.reverse();
            }
        }
    }

    @Override
    public void setStyle(ViewStyle style) {
        super.setStyle(style);
        // The style's font colour becomes the checked colour and its background the unchecked one.
        currentColor = style.getFontColor();
        startColor = style.getBackgroundColor();
        endColor = currentColor;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // A new background becomes the unchecked end of the colour blend.
        startColor = color;
    }

    public void setTextColor(int textColor) {
        getViewDrawable().setTextColor(textColor);
        currentColor = textColor;
        endColor = currentColor;
        // When checked, the new colour is shown at once instead of waiting for an animation.
        if(isChecked()){
            getViewDrawable().setBackgroundColor(endColor);
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(valueAnimator != null){
            // Stops frame updates once the view leaves the window.
            valueAnimator.cancel();
        }
    }
}
