/*
 * Radio-style toggle that draws a check-mark glyph from an icon font when checked. The style's
 * font color becomes the fill behind the glyph, and toggling can only check, never uncheck.
 */
package com.selsatra.morecross.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.view.ViewStyle;

/**
 * 单选框组件
 */
public class RadioBox extends ToggleButton {

    /**
     * Background fill for the checked state, taken from the style's font color.
     */
    private int color;
    private String iconText;

    public RadioBox(Context context) {
        super(context);

        iconText = context.getResources().getString(R.string.icon_success_no_circle);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // The glyph is sized to half the view height on every draw.
        setTextSize(getHeight() / 2);
        super.onDraw(canvas);

    }


    @Override
    public void setChecked(boolean isChecked) {
        // Checked shows the icon glyph on the stored color; unchecked shows no text on the color
        // int -1.
        setText(isChecked ? iconText : "");
        super.setChecked(isChecked);
        super.setBackgroundColor(isChecked ? color : -1);
        invalidate();
    }

    @Override
    public void toggle() {
        // Only an unchecked box toggles, so a tap never clears a checked one.
        if (!isChecked()) {
            super.toggle();
        }
    }

    public void setTextColor(int textColor) {
        // The value is kept as the checked background rather than passed on as a text color.
        color = textColor;
        if (isChecked()) {
            super.setBackgroundColor(color);
        }
    }

    @Override
    public void setStyle(ViewStyle style) {
        super.setStyle(style);
        style.setVerticalAlign("center");
        style.setTextAlign("center");
        setTextColor(style.getFontColor());
        // The glyph is drawn with color -1 from the icon font asset, loaded again on each setStyle
        // call.
        getViewDrawable().setTextColor(-1);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "icon_iconfont.ttf");
        getViewDrawable().setFont(typeface);
    }
}
