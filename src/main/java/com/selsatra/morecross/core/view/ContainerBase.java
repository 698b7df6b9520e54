/*
 * A ConstraintLayout container that paints its own background, border and rounded corners through
 * a ViewDrawable and forwards touches to one stored listener. setStyle pushes a ViewStyle into
 * both the layout padding and the drawable. onDraw repaints the drawable over the full view
 * bounds, and measureSize hands sizing to the drawable.
 */
package com.selsatra.morecross.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selsatra.morecross.core.event.IEventDispatcher;
import com.selsatra.morecross.core.view.drawable.ViewDrawable;
import com.selsatra.morecross.core.view.graphics.UISize;

public class ContainerBase extends ConstraintLayout implements IUIFunction, IEventDispatcher {

    private ViewDrawable viewDrawable;
    private OnTouchListener touchListener;

    public ContainerBase(Context context) {
        super(context);

        // A ViewGroup skips onDraw by default; without this call the drawable would never paint.
        this.setWillNotDraw(false);

        viewDrawable = new ViewDrawable(this);
        viewDrawable.setCallback(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds are reset on every draw so that the drawable follows the current width and height
        // after a layout change.
        viewDrawable.setBounds(new Rect(0, 0, this.getWidth(), this.getHeight()));
        viewDrawable.draw(canvas);
    }

    @Override
    public void setText(String content) {
        // Nothing.
    }

    @Override
    public void setTextSize(float size) {
        // Nothing.
    }

    @Override
    public void setBackgroundColor(int color) {
        if (viewDrawable != null) {
            viewDrawable.setBackgroundColor(color);
            this.invalidate();
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // The listener is only stored and is not registered with the framework, so it runs only
        // when dispatchEvent is called.
        this.touchListener = listener;
    }

    @Override
    public boolean dispatchEvent(MotionEvent event) {
        if (this.touchListener != null) {
            return this.touchListener.onTouch(this, event);
        }
        return false;
    }

    @Override
    public void setStyle(ViewStyle viewStyle) {
        Rect padding = viewStyle.getPadding();
        Rect border = viewStyle.getBorder();
        // Border widths are added to the padding so that children sit inside the drawn border;
        // e.g. a left padding of 8 plus a left border of 2 gives a left inset of 10.
        setPadding(padding.left + border.left, padding.top + border.top,
                padding.right + border.right, padding.bottom + border.bottom);
        viewDrawable.setStyle(viewStyle);
    }

    @Override
    public UISize measureSize(int widthSize, boolean widthAuto, int heightSize, boolean heightAuto) {
        return viewDrawable.measureSize(widthSize, widthAuto, heightSize, heightAuto);
    }
}
