/*
 * Turns the radio elements under this element into a single-choice group. When a radio changes,
 * onBindChange passes it to getValue as the source, which unchecks every other radio found under
 * this element and reads the form value of the checked one. If a bindchange function name has been
 * set, that function then runs on the component with the value wrapped by detail.
 */
package com.selsatra.morecross.core.view.form;

import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.view.UIBase;

import org.apache.commons.lang3.StringUtils;

public class UIRadioBoxGroup extends UICheckBoxGroup {

    protected String bindchange;

    public UIRadioBoxGroup(DOMElement domElement) {
        super(domElement);
    }

    @Override
    public void setBindchange(String bindchange) {
        this.bindchange = bindchange;
    }

    @Override
    protected void attributesCreate(){
        // Only the bindchange key is replayed on creation; the null value is fine because the
        // handler reads the attribute itself.
        onAttributeChanged("bindchange", null);
    }

    @Override
    public void onAttributeChanged(String key, String value) {
        super.onAttributeChanged(key, value);
        switch (key) {
            case "bindchange": setBindchange(getAttributeString(key)); break;
        }
    }

    @Override
    public void onBindChange(UIBase uiBase) {
        // getValue unchecks the other radios, with or without a handler.
        Object value = getValue(uiBase);
        if(!StringUtils.isEmpty(bindchange)){
            component.exectueFunction(bindchange, detail(value));
        }
    }

    // Unchecks every radio except the source; returns the value of the checked one
    @Override
    protected Object getValue(UIBase source) {
        Object value = null;
        for (DOMElement domElement : element.getElementsByTagName("radio")) {
            // Every element tagged radio must have a UIRadioBox view, or this cast throws.
            UIRadioBox uiRadioBox = (UIRadioBox) domElement.getUiView();
            if (source != null && !source.equals(uiRadioBox))
                uiRadioBox.setChecked(false);
            if (!uiRadioBox.isChecked())
                continue;
            value = uiRadioBox.getFormValue().getValue();
            // With no source, the loop stops at the first checked radio and unchecks nothing. With
            // a source, the loop keeps going so that every other radio gets unchecked.
            if (source == null)
                break;
        }
        return value;
    }

    @Override
    public void setText(String text) {

    }
}
