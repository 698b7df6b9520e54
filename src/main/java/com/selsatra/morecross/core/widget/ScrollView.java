/*
 * Vertical ScrollView that places its children in an inner ConstraintLayout, nested inside a
 * HorizontalScrollView when horizontal scrolling is requested. A ViewDrawable paints the styled
 * background and handles measuring. Touch handling goes through dispatchEvent to a stored listener
 * rather than the platform's listener slot.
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
 * 带xy滚动条的组件
 */
public class ScrollView extends android.widget.ScrollView implements IUIFunction, IEventDispatcher {


    /**
     * Holds all content; addChildView and removeViewAt work on it, not on this view.
     */
    private ConstraintLayout constraintLayout;
    private HorizontalScrollView horizontalScrollView;
    private boolean scrollY;
    private boolean scrollX;

    private ViewDrawable viewDrawable;
    /**
     * Kept here instead of being registered with View, so it only runs when dispatchEvent is
     * called.
     */
    private OnTouchListener onTouchListener;

    public ScrollView(Context context, boolean scrollX, boolean scrollY) {
        super(context);
        viewDrawable = new ViewDrawable(this);
        this.scrollX = scrollX;
        this.scrollY = scrollY;
        init();
    }


    private void init() {
        constraintLayout = new ConstraintLayout(getContext());
        ViewGroup.LayoutParams vblp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        constraintLayout.setLayoutParams(vblp);

        // The horizontal scroller fills the width and wraps its height, so the layout inside can
        // be wider than the view.
        if (scrollX) {
            horizontalScrollView = new HorizontalScrollView(getContext(), false);
            ViewGroup.LayoutParams hlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            horizontalScrollView.setLayoutParams(hlp);
            horizontalScrollView.addView(constraintLayout);
            super.addView(horizontalScrollView);
        } else {
            super.addView(constraintLayout);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // The top edge moves up by the scroll offset before the background drawable is painted,
        // ahead of the superclass drawing.
        viewDrawable.setBounds(new Rect(0, -getScrollY(), getWidth(), getHeight()));
        viewDrawable.draw(canvas);
        super.onDraw(canvas);

    }

    protected ViewDrawable getViewDrawable() {
        return viewDrawable;
    }


    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    @Override
    public boolean dispatchEvent(MotionEvent event) {
        // Returns false when no listener is set.
        boolean result = false;
        if (onTouchListener != null) {
            result = onTouchListener.onTouch(this, event);
        }
        return result;
    }


    public void addChildView(View view) {
        constraintLayout.addView(view);
    }

    public void addChildView(View view, int index) {
        constraintLayout.addView(view, index);
    }


    /**
     * No-op: the scroll container has no text of its own.
     */
    @Override
    public void setText(String s) {

    }


    /**
     * No-op for the same reason as setText.
     */
    @Override
    public void setTextSize(float v) {

    }

    @Override
    public void removeViewAt(int i) {
        constraintLayout.removeViewAt(i);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }


    @Override
    public void setStyle(ViewStyle style) {
        Rect margin = style.getPadding();
        Rect border = style.getBorder();

        // Each side's padding is the style padding plus that border width, so content starts
        // inside the border.
        setPadding(margin.left + border.left, margin.top + border.top, margin.right + border.right,
                margin.bottom + border.bottom);

        viewDrawable.setStyle(style);
    }


    @Override
    public UISize measureSize(int widthSpec, boolean isContentWidth, int heightSpec, boolean isContentHeight) {

        // Measuring is delegated entirely to the background drawable.
        return viewDrawable.measureSize(widthSpec, isContentWidth, heightSpec, isContentHeight);
    }

}
