/*
 * Abstract UIBase built from a DOMElement; subclasses implement toggle() and may use oldValue.
 */
package com.selsatra.morecross.core.view;

import com.selsatra.morecross.core.dom.DOMElement;

public abstract class UIToggleButton extends  UIBase{

    protected Object oldValue;

    public UIToggleButton(DOMElement dom) {
        super(dom);
    }

    public abstract void toggle();
}
