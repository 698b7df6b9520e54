/*
 * Turns the inherited single-line input into a multi-line text area. After the parent applies its
 * attributes, attributesCreate lifts the line limit, sets a multi-line input type, and replays
 * auto-height and fixed. With auto-height, layout and measurement size to content; otherwise a
 * height taken from the parent becomes 150. The fixed flag is stored but not read in this class.
 */
package com.selsatra.morecross.core.view.form;

import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;

import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.view.ViewStyle;
import com.selsatra.morecross.core.view.graphics.UIPosition;
import com.selsatra.morecross.core.view.graphics.UISize;

public class UITextArea extends UIInput {

    private boolean fixed = false,
        autoHeight = false;

    public UITextArea(DOMElement domElement) {
        super(domElement);
    }

    @Override
    protected void attributesCreate() {
        super.attributesCreate();
        // This runs after super.attributesCreate, so these multi-line settings override whatever
        // the parent configured.
        input.setMaxLines(Integer.MAX_VALUE);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setSingleLine(false);

        String[] attributes = {"auto-height", "fixed"};
        for (String key : attributes) {
            onAttributeChanged(key, null);
        }
    }

    @Override
    public void onAttributeChanged(String key, String value){
        super.onAttributeChanged(key, value);
        switch (key) {
            case "auto-height":
                setAutoHeight(getAttributeBoolean(key, false));
                break;
            case "fixed":
                setFixed(getAttributeBoolean(key, false));
                break;
        }
    }

    public void setAutoHeight(boolean autoHeight){
        this.autoHeight = autoHeight;
    }

    public void setFixed(boolean fixed){
        this.fixed = fixed;
    }

    @Override
    protected void setInputType(String key, boolean value) {

    }

    @Override
    protected void onStyleChanged(ViewStyle style) {
        super.onStyleChanged(style);
        // Applied after the parent's style handling, so text is anchored to the top after each
        // style change.
        input.setGravity(Gravity.TOP);
    }

    @Override
    public void layout(UISize parentSize, UIPosition position, int parentX, int parentY) {
        if (autoHeight) {
            // This mutates the caller's size object, so layout sizes the height to content.
            parentSize.setHeight(LayoutParams.WRAP_CONTENT);
        }
        // Passes 0,0 as the parent offsets instead of the values it was given.
        super.layout(parentSize, position, 0, 0);
    }

    @Override
    public UISize measureSize(int width, boolean needParentW, int height, boolean needParentH) {
        // With auto-height, measurement is always told the height depends on the parent.
        UISize intrinsicSize = super.measureSize(width, needParentW, height, autoHeight ? true : needParentH);
        if (!autoHeight) {
            // For example, with auto-height off and needParentH true, the result's height becomes
            // 150 whatever the parent measured.
            if (needParentH)
                intrinsicSize.setHeight(150);
        }
        return intrinsicSize;
    }
}
