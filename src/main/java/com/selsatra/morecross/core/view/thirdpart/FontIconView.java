/*
 * A text view whose every constructor loads the asset font "toast_iconfont.ttf" and applies it, so
 * its text renders as glyphs of that icon font; MyMsgBox picks the icon by setting a string
 * resource on it.
 */
package com.selsatra.morecross.core.view.thirdpart;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Toast 字体图标视图
 */

public class FontIconView extends AppCompatTextView {

    public FontIconView(Context context)
    {
        super(context);
        this.init(context);
    }

    public FontIconView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.init(context);
    }

    public FontIconView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    /**
     * Runs after the superclass constructor has finished, so setTypeface acts on a built view; a
     * new Typeface is created from the asset on every construction.
     */
    private void init(Context context)
    {
        AssetManager assetMgr = context.getAssets();
        Typeface font = Typeface.createFromAsset(assetMgr, "toast_iconfont.ttf");
        this.setTypeface(font);
    }
}
