/*
 * A ToggleButton that draws its checked state as a glyph. setChecked puts the
 * icon_success_no_circle string, or an empty string, into the view drawable. setStyle switches
 * that drawable to the icon_iconfont.ttf font. The text, size, typeface and color setters all
 * write to getViewDrawable() rather than to the TextView, and onDraw sizes the glyph from the view
 * height.
 */
package com.selsatra.morecross.core.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.view.ViewStyle;

public class CheckBox extends ToggleButton {
    private String iconText;

    public CheckBox(Context context){
        super(context);
        this.iconText = context.getResources().getString(R.string.icon_success_no_circle);
        getViewDrawable().setDrawText(true);
    }

    @Override
    public void setStyle(ViewStyle style) {
        super.setStyle(style);
        style.setVerticalAlign("center");
        style.setTextAlign("center");
        AssetManager assetMgr = this.getContext().getAssets();
        Typeface font = Typeface.createFromAsset(assetMgr, "icon_iconfont.ttf");
        this.setTypeface(font);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division runs first: a height of 100 gives 100 / 3 = 33, then 66, not 66.67.
        setTextSize(getHeight() / 3 * 2);
        super.onDraw(canvas);
    }

    @Override
    public void setChecked(boolean checked) {
        setText(checked ? this.iconText : "");
        super.setChecked(checked);
        invalidate();
    }

    /**
     * These overrides route text properties into the view drawable, which does the painting.
     */
    @Override
    public void setText(String text) {
        getViewDrawable().setText(text);
    }

    @Override
    public void setTextSize(float size) {
        getViewDrawable().setTextSize(size);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        getViewDrawable().setFont(typeface);
    }

    public void setTextColor(int color) {
        getViewDrawable().setTextColor(color);
    }
}
