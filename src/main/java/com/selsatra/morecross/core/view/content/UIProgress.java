/*
 * Drives a Progress bar widget from element attributes. attributesCreate replays every listed key
 * with a null value, so each onAttributeChanged case reads the attribute, or its default, and
 * calls the matching setter. That setter stores the value in a field and forwards it to the
 * widget. The percent, font-size and active_mode setters skip the widget when the value is
 * unchanged; the others always forward. Setters call the widget without a null check, so create
 * must have run first. bindactiveend is only stored here.
 */
package com.selsatra.morecross.core.view.content;

import android.graphics.Color;

import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.view.UIBase;
import com.selsatra.morecross.core.view.ViewStyle;
import com.selsatra.morecross.core.view.graphics.UISize;
import com.selsatra.morecross.core.widget.Progress;

public class UIProgress extends UIBase {

    private Progress progress;

    private float percent;
    private boolean showInfo;
    private int borderRadius = 0;
    private int fontSize = 0;
    private int strokeWidth = 6;
    private int activeColor = Color.rgb(9, 187, 7);
    private int backgroundColor = Color.rgb(233, 233, 233);
    private boolean active = false;
    private String activeMode = "";
    private String bindActiveEnd = "";

    public UIProgress(DOMElement element) {
        super(element);
    }

    @Override
    protected void create() {
        if (view == null) {
            progress = new Progress(context);
            view = progress;
        }
    }

    @Override
    public UISize measureSize(int widthSize, boolean widthAuto, int heightSize, boolean heightAuto) {
        return progress.measureSize(widthSize, widthAuto, heightSize, heightAuto);
    }

    @Override
    public void setText(String text) {

    }

    /**
     * Takes 0–100 and passes a fraction, so 45 becomes 0.45. Since the field starts at 0, a
     * default of 0 is skipped and the widget keeps its own initial value.
     */
    public void setPercent(float percent) {
        if (this.percent != percent) {
            this.percent = percent;
            progress.setPercent(this.percent / 100);
        }
    }

    public void setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
        progress.setShowInfo(this.showInfo);
    }

    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
        progress.setBorderRadius(this.borderRadius);
    }

    /**
     * The field starts at 0, so the first call with the default 16 differs and is forwarded.
     */
    public void setFontSize(int fontSize) {
        if (this.fontSize != fontSize) {
            this.fontSize = fontSize;
            progress.setTextSize(this.fontSize);
        }
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        progress.setStrokeWidth(this.strokeWidth);
    }

    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
        progress.setActiveColor(this.activeColor);
    }

    /**
     * The element's background color becomes the bar's inactive track color, not the view
     * background.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        progress.setUnActiveColor(this.backgroundColor);
    }

    public void setActive(boolean active) {
        this.active = active;
        progress.setActive(this.active);
    }

    public void setActiveMode(String activeMode) {
        if (!this.activeMode.equals(activeMode)) {
            this.activeMode = activeMode;
            progress.setActiveMode(this.activeMode);
        }
    }

    public void setBindActiveEnd(String bindActiveEnd) {
        this.bindActiveEnd = bindActiveEnd;
    }

    @Override
    protected void attributesCreate() {
        super.attributesCreate();

        // Each key must match a switch label exactly, including the mixed kebab and underscore
        // forms; the parser lowercases attribute names. A key missing here never gets its
        // default applied.
        String[] keys = {"percent", "show-info", "border-radius", "font-size", "stroke-width", "activecolor", "backgroundcolor", "active", "active_mode", "bindactiveend"};
        for (String key : keys) {
            onAttributeChanged(key, null);
        }
    }

    @Override
    public void onAttributeChanged(String key, String value) {
        super.onAttributeChanged(key, value);

        // The value argument is ignored; every case re-reads the attribute by key, so a call with
        // null still picks up what the element holds.
        switch (key) {
            case "percent":{setPercent(getAttributeFloat(key, 0f));break;}
            case "show-info":{setShowInfo(getAttributeBoolean(key, false));break;}
            case "border-radius":{setBorderRadius(getAttributeInteger(key, 0f, true));break;}
            case "font-size":{setFontSize(getAttributeInteger(key, 16f, true));break;}
            case "stroke-width":{setStrokeWidth(getAttributeInteger(key, 6f, true));break;}
            // The fallback is the current field, which starts as rgb(9, 187, 7); backgroundcolor
            // below works the same way with rgb(233, 233, 233).
            case "activecolor":{setActiveColor(getAttributeColor(key, activeColor));break;}
            case "backgroundcolor":{setBackgroundColor(getAttributeColor(key, backgroundColor));break;}
            case "active":{setActive(getAttributeBoolean(key, false));break;}
            case "active_mode":{setActiveMode(getAttributeString(key, "backwards"));break;}
            case "bindactiveend":{setBindActiveEnd(getAttributeString(key));break;}
        }
    }

    @Override
    protected void onStyleChanged(ViewStyle style) {

    }
}
