/*
 * An EditText that draws its own styled background through one ViewDrawable and a placeholder
 * through a second one, in place of the platform background and hint. setStyle copies padding,
 * font size, typeface, color and line spacing from a ViewStyle onto the EditText. onDraw paints
 * the background, then the text, then the placeholder when the field is empty. Touch events reach
 * the stored listener both from dispatchEvent and from onTouchEvent.
 */
package com.selsatra.morecross.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.selsatra.morecross.core.event.IEventDispatcher;
import com.selsatra.morecross.core.view.IUIFunction;
import com.selsatra.morecross.core.view.ViewStyle;
import com.selsatra.morecross.core.view.drawable.ViewDrawable;
import com.selsatra.morecross.core.view.graphics.UISize;

import org.apache.commons.lang3.StringUtils;

/**
 * Input 输入框。
 */
public class Input extends AppCompatEditText implements IUIFunction,IEventDispatcher {

    private String placeHolder;
    private ViewDrawable viewDrawable;
    private ViewDrawable placeHolderViewDrawable;
    private View.OnTouchListener touchListener;

    public Input(Context context) {
        super(context);
        this.placeHolderViewDrawable = new ViewDrawable(this, true);
        this.viewDrawable = new ViewDrawable(this);

        // The platform background and padding are removed, so only the drawable and the style
        // padding shape the field.
        super.setBackground(null);
        super.setPadding(0, 0, 0, 0);
    }

    protected void onDraw(Canvas canvas) {
        // Bounds and the current scroll offsets are handed to the background drawable before each
        // draw.
        this.viewDrawable.setBounds(new Rect(0, 0, this.getWidth(), this.getHeight()));
        this.viewDrawable.setScroll(this.getScrollX(), this.getScrollY());
        this.viewDrawable.draw(canvas);
        canvas.save();
        super.onDraw(canvas);
        canvas.restore();
        // The placeholder is painted last, on top, and only when one is set and the text is null
        // or empty.
        if (!StringUtils.isEmpty(this.placeHolder) && StringUtils.isEmpty(this.getText())) {
            canvas.save();
            this.placeHolderViewDrawable.setBounds(new Rect(0, 0, this.getWidth(), this.getHeight()));
            this.placeHolderViewDrawable.draw(canvas);
            canvas.restore();
        }
    }

    public void setStyle(ViewStyle style) {
        this.viewDrawable.setStyle(style);
        Rect padding = style.getPadding();
        this.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        // The size is set in raw pixels, so no sp scaling is applied.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getFontSize());
        super.setTypeface(style.getFont());
        super.setTextColor(style.getFontColor());
        super.setIncludeFontPadding(false);
        // Extra spacing is fontSize × (1 − lineHeight); for fontSize 20 and lineHeight 1.5 that
        // gives −10 px added with a 1.5 multiplier.
        super.setLineSpacing(style.getFontSize() * (1 - style.getLineHeight()), style.getLineHeight());
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
        this.placeHolderViewDrawable.setText(placeHolder);
        this.invalidate();
    }

    public void setPlaceholderStyle(ViewStyle style) {
        this.placeHolderViewDrawable.setStyle(style);
    }

    public void setText(String text) {
        // The background drawable receives a single space, while the real text goes to the
        // EditText, which draws it.
        this.viewDrawable.setText(" ");
        super.setText(text);
    }

    public UISize measureSize(int size, boolean isWidth, int max, boolean isWrapContent) {
        // Width is measured against size and height against max, using AT_MOST for wrap content
        // and EXACTLY otherwise. The returned size ignores that result: width is 200 when isWidth
        // is true, else size; height is textSize × lineSpacingMultiplier × 1.4 when wrapping, so
        // 40 × 1.5 × 1.4 = 84, else max.
        this.measure(MeasureSpec.makeMeasureSpec(size, isWrapContent ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(max, isWrapContent ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY));
        int defaultHeight = (int) (this.getTextSize() * this.getLineSpacingMultiplier() * 1.4);
        int defaultWidth = isWidth ? 200 : size;
        return new UISize(defaultWidth, isWrapContent ? defaultHeight : max);
    }

    /**
     * The listener is stored, not registered with View; dispatchEvent and onTouchEvent call it
     * themselves.
     */
    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public boolean dispatchEvent(MotionEvent event) {
        if (this.touchListener != null) {
            return this.touchListener.onTouch(this, event);
        }
        return false;

    }

    /**
     * The listener sees every touch but its return value is ignored, so the EditText's own
     * handling of focus and the cursor still runs.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (this.touchListener != null) {
            this.touchListener.onTouch(this, event);
        }
        return super.onTouchEvent(event);
    }
}
