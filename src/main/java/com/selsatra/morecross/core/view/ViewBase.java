package com.selsatra.morecross.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selsatra.morecross.core.view.drawable.ViewDrawable;
import com.selsatra.morecross.core.view.graphics.UISize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * 重写 View 类父类，并绘制部分逻辑
 * <p>
 * Base Class for Views. You can create your custom view as extends this class.
 *
 */
public class ViewBase extends View implements IUIFunction {

    /**
     * Touch listener set from outside
     */
    private OnTouchListener touchListener;

    /**
     * <p>View width, recorded from the layout params
     */
    private int mWidth;

    /**
     * <p>View height, recorded from the layout params
     */
    private int mHeight;

    /**
     * <p>List Touch Event Listener
     */
    private List<OnTouchListener> listTouchListeners = new ArrayList<>();

    /**
     * <p>draws the view's background, border and style
     */
    private ViewDrawable viewDrawable;

    /**
     * Focusable in touch mode too, so a tap can give this view focus.
     */
    public ViewBase(Context context) {
        super(context);
        viewDrawable = new ViewDrawable(this);
        // Registering this view as the drawable's callback lets the drawable ask the view to
        // redraw.
        viewDrawable.setCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * <p>drawable
     * @param canvas current canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds are reset on every draw so the drawable follows the current size; both are 0
        // before the first layout.
        viewDrawable.setBounds(new Rect(0, 0, getWidth(), getHeight()));
        // Scroll offsets are passed on each frame because the view can scroll between draws.
        viewDrawable.setScroll(getScrollX(), getScrollY());
        viewDrawable.draw(canvas);
    }

    @Override
    public void setText(String text) {
        // nothing do in this class, should be implement in subclass
    }

    @Override
    public void setTextSize(float size) {
        // nothing do in this class, should be implement in subclass
    }

    /**
     * <p>Set View Background Color
     * @param color color value
     */
    public void setBackgroundColor(int color) {
        viewDrawable.setBackgroundColor(color);
        invalidate();
    }

    public ViewDrawable getViewDrawable() {
        return viewDrawable;
    }

    /**
     * <p>set height
     * @param height target height
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Without params yet, the last recorded width is reused so setting only the height keeps
        // an earlier width; it is 0 if none was ever recorded.
        if (params == null) {
            params = new ViewGroup.LayoutParams(mWidth, height);
        }
        params.height = height;
        setLayoutParams(params);
        invalidate();
    }

    /**
     * <p>set width
     * @param width target width
     */
    public void setWidth(int width) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Same as setHeight: the last recorded height is kept when no params exist yet.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, mHeight);
        }
        params.width = width;
        setLayoutParams(params);
        invalidate();
    }

    /**
     * <p>Record Width and Height
     * @param params ViewGroup.LayoutParam
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Every params change passes through here, so mWidth and mHeight always mirror the last
        // params applied; params must not be null.
        mWidth = params.width;
        mHeight = params.height;
        super.setLayoutParams(params);
    }

    /**
     * <p>Get view text size.
     * @return text size
     */
    public float getTextSize() {
        return viewDrawable.getTextSize();
    }

    /**
     * <p>Get text color
     * @return text color
     */
    public int getTextColor() {
        return viewDrawable.getTextColor();
    }

    public Typeface getTypeface() {
        return viewDrawable.getTypeface();
    }

    public void setTypeface(Typeface typeface) {
    }

    /**
     * <p>Not measured here.
     * @return null
     */
    @Override
    public UISize measureSize(int widthMeasureSpec, boolean canExpandWidth, int heightMeasureSpec, boolean canExpandHeight) {
        return null;
    }

    @Override
    public void setStyle(ViewStyle style) {
        viewDrawable.setStyle(style);
        invalidate();
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Default handling runs first, whatever the listeners return.
        boolean result = super.onTouchEvent(event);
        Iterator<View.OnTouchListener> iterator = listTouchListeners.iterator();
        // Listeners run in order and the first to return true stops the rest; their results never
        // change the return value.
        while (iterator.hasNext()) {
            View.OnTouchListener listener = iterator.next();
            if (listener.onTouch(this, event)) {
                break;
            }
        }
        // When an outside listener is set, its result replaces the default result.
        if (null != touchListener) {
            return touchListener.onTouch(this, event);
        }
        return result;
    }
}
