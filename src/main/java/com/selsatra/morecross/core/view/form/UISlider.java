/*
 * Wraps the Slider widget as a form control driven by DOM attributes. create builds the widget
 * once and wires its listener, so user drags update the value field. attributesCreate then replays
 * every attribute key through onAttributeChanged, whose setters store each setting and push it to
 * the widget; create must therefore run first, or slider is null. The first value set is kept in
 * oldValue for reset, and getFormValue reports the current value under the element's name
 * attribute.
 */
package com.selsatra.morecross.core.view.form;

import android.graphics.Color;
import android.view.View;

import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.entity.ui.FormValue;
import com.selsatra.morecross.core.view.IUIFormFunction;
import com.selsatra.morecross.core.view.UIBase;
import com.selsatra.morecross.core.view.ViewStyle;
import com.selsatra.morecross.core.view.graphics.UISize;
import com.selsatra.morecross.core.widget.IValueChangedListener;
import com.selsatra.morecross.core.widget.Slider;

public class UISlider extends UIBase implements IUIFormFunction {

    /**
     * These defaults stay in force until an attribute replaces them; colors are packed ints from
     * Color.rgb.
     */
    private int min = 0,
        max = 100,
        step = 1,
        value = 0,
        activeColor = Color.rgb(9, 187, 7),
        backgroundColor = Color.rgb(233, 233, 233),
        blockSize = 28,
        blockColor = Color.WHITE,
        strokeWidth = 6,
        borderRadius = 0,
        fontSize = 16;
    private boolean showValue = false;

    /**
     * Order matters. min and max are applied before value, so value's default picks up the
     * attribute min. Each of min and max calls setScope with the other's current value: min=10
     * gives setScope(10,100), then max=50 gives setScope(10,50).
     */
    private static final String[] attributes = {"min", "max", "step", "value", "activeColor", "backgroundColor", "block-size", "block-color", "show-value", "border-radius", "font-size", "stroke-width"};

    private Slider slider;
    /**
     * Kept as an Object so that null can mean no value has been set yet; once set, it holds an
     * Integer.
     */
    private Object oldValue;

    public UISlider(DOMElement domElement) {
        super(domElement);
    }

    @Override
    protected void create() {
        if (view == null) {
            view = slider = new Slider(context);
            slider.setiValueChangedListener(new IValueChangedListener<Integer>() {

                @Override
                public void ValueChanged(View view, Integer value) {
                    // Drags change only this field, not oldValue, so reset still returns to the
                    // first value.
                    UISlider.this.value = value;
                }
            });
        }
    }

    @Override
    protected void attributesCreate() {
        for(String key: attributes){
            onAttributeChanged(key, null);
        }
    }

    @Override
    public void onAttributeChanged(String key, String value) {
        super.onAttributeChanged(key, value);
        switch (key) {
            case "min":
                setMin(getAttributeInteger(key, 0f));
                break;

            case "max":
                setMax(getAttributeInteger(key, 100f));
                break;

            case "step":
                setStep(getAttributeInteger(key, 1f));
                break;

            case "value":
                // The default is the current min, so an element without a value attribute starts
                // at its minimum.
                setValue(getAttributeInteger(key, min));
                break;

            case "activeColor":
                setActiveColor(getAttributeColor(key, activeColor));
                break;

            case "backgroundColor":
                setBackgroundColor(getAttributeColor(key, backgroundColor));
                break;

            case "block-size":
                setBlockSize(getAttributeInteger(key, 28f, true));
                break;

            case "block-color":
                setBlockColor(getAttributeColor(key, blockColor));
                break;

            case "show-value":
                setShowValue(getAttributeBoolean(key, false));
                break;

            case "border-radius":
                setBorderRadius(getAttributeInteger(key, 0f, true));
                break;

            case "font-size":
                setFontSize(getAttributeInteger(key, 16f, true));
                break;

            case "stroke-width":
                setStrokeWidth(getAttributeInteger(key, 6f, true));
                break;
        }
    }

    public void setMin(int value) {
        this.min = value;
        slider.setScope(min, max);
    }

    public void setMax(int value) {
        this.max = value;
        slider.setScope(min, max);
    }

    public void setStep(int value) {
        this.step = value;
        slider.setStep(step);
    }

    public void setValue(int value) {
        // The first call records its argument even when it equals the current field, so reset has
        // a target after attributesCreate.
        if(oldValue == null)
            oldValue = value;
        // The widget is told only when the value actually differs, so the default 0 is never
        // re-sent.
        if (this.value != value) {
            this.value = value;
            slider.setValue(this.value);
        }
    }

    public void setActiveColor(int color) {
        this.activeColor = color;
        slider.setActiveColor(activeColor);
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        slider.setBackgroundColor(backgroundColor);
    }

    public void setBlockSize(int size) {
        this.blockSize = size;
        slider.setBlockSize(blockSize);
    }

    public void setBlockColor(int color) {
        this.blockColor = color;
        slider.setBlockColor(blockColor);
    }

    public void setShowValue(boolean value) {
        this.showValue = value;
        slider.setShowValue(showValue);
    }

    public void setBorderRadius(int value) {
        this.borderRadius = value;
        slider.setBorderRadius(borderRadius);
    }

    public void setFontSize(int value) {
        this.fontSize = value;
        slider.setTextSize(fontSize);
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
        slider.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onStyleChanged(ViewStyle style) {

    }

    @Override
    public UISize measureSize(int widthSize, boolean widthAuto, int heightSize, boolean heightAuto) {
        return slider.measureSize(widthSize, widthAuto, heightSize, heightAuto);
    }

    @Override
    public void setText(String text) {

    }

    @Override
    public FormValue getFormValue() {
        // Reads the field that the drag listener keeps current, so the result reflects user input.
        return new FormValue(getAttributeString("name"), value);
    }

    @Override
    public void reset() {
        // Only the widget is set here; the value field changes only through the widget's listener.
        // This relies on setValue having run once, which replaying the value key in
        // attributesCreate ensures.
        slider.setValue((Integer) oldValue);
    }
}
