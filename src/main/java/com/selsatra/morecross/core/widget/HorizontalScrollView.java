/*
 * A horizontal scroll view that, when built with useLayoutParams true, owns a ViewDrawable for its
 * styled background and a single ConstraintLayout child that addChildView fills. onDraw paints the
 * drawable shifted by the scroll offset, so the background stays fixed while the content scrolls.
 * Touch listeners are stored instead of registered, and dispatchEvent hands events to them, so an
 * outside dispatcher decides when they run.
 */
package com.selsatra.morecross.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selsatra.morecross.core.event.IEventDispatcher;
import com.selsatra.morecross.core.view.IUIFunction;
import com.selsatra.morecross.core.view.ViewStyle;
import com.selsatra.morecross.core.view.drawable.ViewDrawable;
import com.selsatra.morecross.core.view.graphics.UISize;

/**
 * HorizontalScrollView 水平滚动视图。
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView implements IUIFunction, IEventDispatcher {

    private ViewDrawable viewDrawable;

    private View.OnTouchListener touchListener;

    private ConstraintLayout constraintLayout;

    /**
     * With false, viewDrawable and constraintLayout stay null. onDraw then skips the background,
     * and setStyle, measureSize and addChildView rely on the true path.
     */
    public HorizontalScrollView(Context context, boolean useLayoutParams)
    {
        super(context);
        if (useLayoutParams) {
            this.viewDrawable = new ViewDrawable(this);
            this.init();
        }
    }

    private void init()
    {
        constraintLayout = new ConstraintLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        constraintLayout.setLayoutParams(layoutParams);
        // super.addView is used because a platform HorizontalScrollView accepts only one direct
        // child; this container is that child and holds everything else.
        super.addView(constraintLayout);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {

        if (this.viewDrawable != null) {
            // Bounds are reset every frame. Translating by scrollX draws the drawable over the
            // visible area, so after a 300 px scroll it covers x 300 to 300 + width.
            this.viewDrawable.setBounds(new Rect(0, 0, this.getWidth(), this.getHeight()));
            canvas.save();
            canvas.translate(this.getScrollX(), 0);
            this.viewDrawable.draw(canvas);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    @Override
    public void setStyle(ViewStyle style) {
        Rect padding = style.getPadding();
        Rect border = style.getBorder();
        // Each border width is added to the matching padding, so content clears the border;
        // padding 8 with border 2 gives 10 on that side.
        this.setPadding(padding.left + border.left, padding.top + border.top, padding.right + border.right, padding.bottom + border.bottom);
        this.viewDrawable.setStyle(style);
    }

    @Override
    public UISize measureSize(int size, boolean isWidth, int max, boolean isWrapContent) {
        return this.viewDrawable.measureSize(size, isWidth, max, isWrapContent);
    }

    /**
     * The text setters required by IUIFunction do nothing here.
     */
    @Override
    public void setText(String text) {

    }

    @Override
    public void setTextSize(float textSize) {

    }

    /**
     * Overrides the platform method, so the listener is never registered with View and is only
     * called from dispatchEvent.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
    }

    public boolean dispatchEvent(MotionEvent motionEvent) {
        if (this.touchListener != null) {
            return this.touchListener.onTouch(this, motionEvent);
        }
        return false;
    }

    /**
     * Children go into the inner ConstraintLayout, not into the scroll view itself.
     */
    public void addChildView(View childView) {
        constraintLayout.addView(childView);
    }
    public void addChildView(View childView,int index) {
        constraintLayout.addView(childView,index);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }



}
