/*
 * An AppCompatTextView whose background, border and style are painted by a ViewDrawable before the
 * normal text drawing. Setters for text, size, color and typeface send each value to both the
 * drawable and the TextView, so the two stay in step. setStyle applies a whole ViewStyle: font,
 * pixel size, line spacing and gravity go to the TextView, the style goes to the drawable, and
 * then the text color is set with its alpha scaled by the drawable's opacity.
 */
package com.selsatra.morecross.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.ColorUtils;

import com.selsatra.morecross.core.view.drawable.ViewDrawable;
import com.selsatra.morecross.core.view.graphics.UISize;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ViewText extends AppCompatTextView implements IUIFunction {

    /**
     * Touch listener set from outside
     */
    private OnTouchListener touchListener;

    /**
     * <p>List Touch Event Listener
     */
    private List<OnTouchListener> listTouchListeners = new ArrayList<>();

    /**
     * <p>draws the view's background, border and style
     */
    private ViewDrawable viewDrawable;

    /**
     * The drawable is given this view's own text paint, so the drawable and the TextView work from
     * the same Paint object.
     */
    public ViewText(Context context) {
        super(context);
        viewDrawable = new ViewDrawable(this);
        viewDrawable.setTextPaint(getPaint());
        viewDrawable.setCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawable paints background and border first. TextView then draws the text over them,
        // but only when the text is neither null nor empty, so an empty view shows only the
        // drawable.
        viewDrawable.setBounds(new Rect(0, 0, getWidth(), getHeight()));
        viewDrawable.setScroll(getScrollX(), getScrollY());
        viewDrawable.draw(canvas);
        if (!StringUtils.isEmpty(getText())) {
            super.onDraw(canvas);
        }
    }

    /**
     * <p>Set View Background Color
     * @param color color value
     */
    @Override
    public void setBackgroundColor(int color) {
        viewDrawable.setBackgroundColor(color);
        invalidate();
    }

    @Override
    public void setText(String text) {
        // The drawable keeps its own copy of the text, updated before the TextView's.
        viewDrawable.setText(text);
        super.setText(text);
    }

    @Override
    public void setTextSize(float size) {
        // The null checks guard calls that arrive before the constructor has assigned
        // viewDrawable.
        if (viewDrawable != null) {
            viewDrawable.setTextSize(size);
        }
        // The size is taken as raw pixels, not scaled sp, so 16 means 16px.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void setTextColor(int color) {
        if (viewDrawable != null) {
            viewDrawable.setTextColor(color);
        }
        super.setTextColor(color);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        if (viewDrawable != null) {
            viewDrawable.setFont(typeface);
        }
        super.setTypeface(typeface);
    }

    @Override
    public UISize measureSize(int widthMeasureSpec, boolean canExpandWidth, int heightMeasureSpec, boolean canExpandHeight) {
        // Measuring is done entirely by the drawable.
        return viewDrawable.measureSize(widthMeasureSpec, canExpandWidth, heightMeasureSpec, canExpandHeight);
    }

    @Override
    public void setStyle(ViewStyle style) {
        // Uses the super setters so the drawable is not updated field by field; it receives the
        // whole style at once a few steps below.
        super.setTypeface(style.getFont());
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getFontSize());
        // A font color of 0 (transparent black) is replaced by opaque black.
        int color = style.getFontColor() == 0 ? Color.BLACK : style.getFontColor();
        setIncludeFontPadding(false);
        // Spacing is a multiplier only, with no extra pixels added, so a lineHeight of 1.5 gives
        // 1.5 times the normal line height.
        setLineSpacing(0f, style.getLineHeight());
        int align = getAlignHorizontal(style);
        // Horizontal and vertical gravity bits are ORed together, e.g. center plus bottom gives
        // CENTER_HORIZONTAL | BOTTOM.
        align |= getAlignVertical(style);
        setGravity(align);
        viewDrawable.setStyle(style);
        // Must follow viewDrawable.setStyle so the opacity read here comes from the new style; it
        // scales the color's own alpha, and a negative opacity keeps that alpha.
        if (viewDrawable.getAlphaValue() >= 0) {
            // Example: a color alpha of 255 and an alpha value of 128 give 255*128/255 = 128.
            // Integer division truncates the result.
            super.setTextColor(ColorUtils.setAlphaComponent(color, Color.alpha(color) * viewDrawable.getAlphaValue() / 255));
        } else {
            super.setTextColor(color);
        }
        invalidate();
    }

    /**
     * Code 1 gives CENTER_HORIZONTAL and 2 gives RIGHT. 0 or any other value gives LEFT.
     */
    private int getAlignHorizontal(ViewStyle style) {
        int align = Gravity.LEFT;
        if (style.getTextAlign() != 0) {
            if (style.getTextAlign() == 1) {
                align = Gravity.CENTER_HORIZONTAL;
            }
        }
        if (style.getTextAlign() == 2) {
            align = Gravity.RIGHT;
        }
        return align;
    }

    /**
     * Code 1 gives CENTER_VERTICAL and 2 gives BOTTOM. 0 or any other value gives TOP.
     */
    private int getAlignVertical(ViewStyle style) {
        int align = Gravity.TOP;
        if (style.getVerticalAlign() != 0) {
            if (style.getVerticalAlign() == 1) {
                align = Gravity.CENTER_VERTICAL;
            }
        }
        if (style.getVerticalAlign() == 2) {
            align = Gravity.BOTTOM;
        }
        return align;
    }

    /**
     * Lets subclasses reach the drawable, which holds the text, style and measuring state.
     */
    protected ViewDrawable getViewDrawable() {
        return viewDrawable;
    }
}
