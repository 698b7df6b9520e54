/*
 * Binds a Switch widget to the value, checked and color attributes and exposes its checked state
 * as a form value. create builds the widget once; attributesCreate then replays the three keys, so
 * setChecked stores the initial state in the inherited oldValue that reset restores. getFormValue
 * reads the widget rather than the checked field, so toggles made on the widget itself are
 * reported.
 */
package com.selsatra.morecross.core.view.form;

import android.graphics.Color;

import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.entity.ui.FormValue;
import com.selsatra.morecross.core.view.IUIFormFunction;
import com.selsatra.morecross.core.view.UIToggleButton;
import com.selsatra.morecross.core.view.ViewStyle;
import com.selsatra.morecross.core.view.graphics.UISize;
import com.selsatra.morecross.core.widget.Switch;

public class UISwitch extends UIToggleButton implements IUIFormFunction {

    private String value = "";
    private boolean checked = false;
    private int color = Color.rgb(9, 187, 7);
    private Switch mSwitch;
    private String bindchange = "";

    public UISwitch(DOMElement domElement) {
        super(domElement);
    }

    @Override
    protected void create() {
        if (view == null) {
            view = mSwitch = new Switch(context);
        }
    }

    @Override
    protected void attributesCreate(){
        for(String key: new String[]{"value", "checked", "color"}){
            onAttributeChanged(key, null);
        }
    }

    @Override
    public void onAttributeChanged(String key, String value){
        super.onAttributeChanged(key, value);
        switch (key) {
            case "value": setValue(getAttributeString(key)); break;
            case "checked": setChecked(getAttributeBoolean(key, false)); break;
            case "color": setColor(getAttributeColor(key, color)); break;
        }
    }

    public void setValue(String value) {
        if (this.value != value) {
            this.value = value;
        }
    }

    public void setChecked(boolean checked) {
        // Records the argument of the first setChecked call as the initial checked state.
        if(oldValue == null)
            oldValue = checked;
        if (this.checked != checked) {
            this.checked = checked;
            // The widget is updated only on a real change, which avoids redundant calls to it.
            mSwitch.setChecked(this.checked);
        }
    }

    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            // The color is applied as the widget's text color.
            mSwitch.setTextColor(this.color);
        }
    }

    @Override
    public void toggle() {
        // Guarded because toggle can be called before create has built the widget.
        if (mSwitch != null)
            mSwitch.toggle();
    }

    @Override
    protected void onStyleChanged(ViewStyle style) {

    }

    @Override
    public void setText(String text) {

    }

    @Override
    public UISize measureSize(int width, boolean needParentW, int height, boolean needParentH) {
        // The width is 5/3 of the height under integer division: height 30 gives 50x30, and height
        // 31 gives 51x31.
        return new UISize(height * 5 / 3, height);
    }

    @Override
    public FormValue getFormValue() {
        return new FormValue(getAttributeString("name"), mSwitch.isChecked());
    }

    @Override
    public void reset() {
        // Both the field and the widget are reset, whereas toggle changes only the widget.
        this.checked = (boolean) oldValue;
        mSwitch.setChecked(this.checked);
    }
}
