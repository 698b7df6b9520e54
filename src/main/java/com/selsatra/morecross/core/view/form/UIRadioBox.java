/*
 * Builds a radio form control on a RadioBox widget. The value, checked and color attributes are
 * replayed at creation, and checked and color are pushed into the widget. The toggle listener
 * copies widget changes into the checked field. On each toggle it walks up the parent chain to the
 * nearest UIRadioBoxGroup and calls its onBindChange with this radio. getFormValue reports the
 * value attribute whatever the checked state, and reset restores the checked state from the first
 * setChecked.
 */
package com.selsatra.morecross.core.view.form;

import android.graphics.Color;

import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.entity.ui.FormValue;
import com.selsatra.morecross.core.view.IUIFormFunction;
import com.selsatra.morecross.core.view.UIToggleButton;
import com.selsatra.morecross.core.view.ViewStyle;
import com.selsatra.morecross.core.view.graphics.UISize;
import com.selsatra.morecross.core.widget.RadioBox;
import com.selsatra.morecross.core.widget.ToggleButton;

public class UIRadioBox extends UIToggleButton implements IUIFormFunction {
    //value default: ''
    private String value = "";
    //checked default: false
    private boolean checked = false;
    //color default: #09BB07
    private int color = Color.rgb(9, 187, 7);

    //bindchange：选中 RadioBox 的时候会触发 RadioGroup 的 change 事件
    private String bindchange = "";

    private RadioBox radioBox;

    private static final String[] attributes = {
            "value",
            "checked",
            "color",
    };

    public UIRadioBox(DOMElement element) {
        super(element);
    }

    @Override
    protected void create() {
        // The guard keeps one widget and one listener if create runs again.
        if (view == null) {
            radioBox = new RadioBox(context);
            view = radioBox;

            // Holds this radio, because inside the anonymous listener "this" is the listener
            // itself.
            UIRadioBox self = this;
            radioBox.setToggleListiner(new ToggleButton.ToggleListiner() {
                @Override
                public void checkChanged(boolean value) {
                    // Copies checked changes coming from the widget into the field, so isChecked
                    // follows clicks.
                    checked = value;
                }

                @Override
                public void onTaggle() {
                    DOMElement element = UIRadioBox.this.element;
                    // Stops at the first ancestor whose view is a UIRadioBoxGroup. With no such
                    // ancestor the walk reaches a null parent and no group is told.
                    do {
                        element = element.getParentNode();
                        if (element != null && element.getUiView() != null && UIRadioBoxGroup.class.isAssignableFrom(element.getUiView().getClass())) {
                            UIRadioBoxGroup radioGroup = (UIRadioBoxGroup) element.getUiView();
                            radioGroup.onBindChange(self);
                            break;
                        }
                    } while (element != null);
                }
            });
        }
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void attributesCreate() {
        for (String attribute : attributes) {
            onAttributeChanged(attribute, null);
        }
    }

    @Override
    public void onAttributeChanged(String name, String value) {
        super.onAttributeChanged(name, value);

        switch (name) {
            case "value":
                setValue(getAttributeString(name));
                break;
            case "checked":
                setChecked(getAttributeBoolean(name, false));
                break;
            case "color":
                // The current color is the default, so a missing attribute leaves the color as it
                // is. It starts as the green Color.rgb(9, 187, 7).
                setColor(getAttributeColor(name, color));
                break;
            default:
                break;
        }
    }

    public void setValue(String value) {
        if (this.value != value) {
            this.value = value;
        }
    }

    public void setChecked(boolean checked) {
        // oldValue holds the state set by the first setChecked call, which attributesCreate
        // makes. reset() relies on it being set.
        if (oldValue == null)
            oldValue = checked;

        // Pushes to the widget only when the state changes.
        if (this.checked != checked) {
            this.checked = checked;
            radioBox.setChecked(this.checked);
        }
    }

    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            // The color is applied as the widget's text color.
            radioBox.setTextColor(this.color);
        }
    }

    @Override
    public void toggle() {
        // The null check makes toggle do nothing before create has built the widget.
        if (radioBox != null)
            radioBox.toggle();
    }

    @Override
    public void setText(String text) {
    }

    @Override
    protected void onStyleChanged(ViewStyle viewStyle) {

    }

    @Override
    public UISize measureSize(int parentWidth, boolean isParentWidthExactly, int parentHeight, boolean isParentHeightExactly) {
        // Returns a square sized from the parent width on both sides, whatever the parent height.
        // E.g. parentWidth 48 gives 48 by 48.
        return new UISize(parentWidth, parentWidth);
    }

    @Override
    public FormValue getFormValue() {
        // Reports this radio's value under the name attribute. Checked and unchecked radios return
        // the same value.
        return new FormValue(getAttributeString("name"), value);
    }

    @Override
    public void reset() {
        // Writes the widget directly instead of calling setChecked, so the checked field changes
        // only through the listener's checkChanged.
        this.radioBox.setChecked((Boolean) oldValue);
    }
}
