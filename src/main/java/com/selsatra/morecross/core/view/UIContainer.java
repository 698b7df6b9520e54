/*
 * Marks a component as holding children: isContainer reports true, and subclasses define how child
 * components are attached and removed.
 */
package com.selsatra.morecross.core.view;

import com.selsatra.morecross.core.dom.DOMElement;

public abstract class UIContainer extends UIBase {

    public UIContainer(DOMElement domElement) {
        super(domElement);
    }

    public boolean isContainer() {
        return true;
    }

    public abstract void addChild(UIBase child);

    public abstract void removeChild(UIBase child);
}
