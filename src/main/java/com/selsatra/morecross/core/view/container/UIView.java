/*
 * Backs a view element with a ViewBase widget and adds hover-class feedback driven by touches.
 * attributesCreate replays hover-class, decode and space through onAttributeChanged, and only
 * hover-class is stored here. On touchstart the stored hover class is added to the element's
 * classes, and touchcancel or touchend removes it again. Every touch event first hides the soft
 * keyboard.
 */
package com.selsatra.morecross.core.view.container;

import com.selsatra.morecross.core.app.PageActivity;
import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.utils.KeyBoardUtils;
import com.selsatra.morecross.core.view.UIBase;
import com.selsatra.morecross.core.view.ViewBase;
import com.selsatra.morecross.core.view.ViewStyle;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * * <view> 容器组件
 * *   - TODO hover-stop-propagation
 * *   - TODO hover-start-time
 * *   - TODO hover-stay-time
 */
public class UIView extends UIBase {

    private ViewBase viewBase;
    protected String hoverClass = "";

    public UIView(DOMElement element) {
        super(element);
    }

    @Override
    protected void create() {
        if (view == null) {
            view = viewBase = new ViewBase(context);
        }
    }

    public void setHoverClass(String hoverClass) {
        // The assignment is skipped when the value has not changed.
        if (!this.hoverClass.equals(hoverClass)) {
            this.hoverClass = hoverClass;
        }
    }

    public String getHoverClass() {
        return hoverClass;
    }

    @Override
    public void setText(String text) {

    }

    @Override
    protected void attributesCreate() {
        super.attributesCreate();
        String[] attrs = new String[] { "hover-class", "decode", "space" };

        for (String attr : attrs) {
            onAttributeChanged(attr,null);
        }
    }

    @Override
    public void onAttributeChanged(String attributeName, String attributeValue) {
        super.onAttributeChanged(attributeName, attributeValue);
        // A null attributeName makes the String switch throw NullPointerException. The hover
        // timing names are matched but change nothing.
        switch (attributeName) {
            case "hover-class":
                setHoverClass(getAttributeString(attributeName));
                break;

            case "hover-stop-propagation":
                break;

            case "hover-start-time":
                break;

            case "hover-stay-time":
                break;

            default:
        }
    }

    /**
     * Keeps the class added at touchstart, so the removal undoes that same class even if
     * hover-class changes during the touch.
     */
    private String currentHoverClass;

    @Override
    public void onTouchEvent(String eventType, UIBase uiBase) {
        // This runs for every event type and needs context to be a PageActivity, or the cast
        // throws ClassCastException.
        KeyBoardUtils.hideInputForce((PageActivity)context);

        // With an empty hover-class, no class is added or removed.
        if (!StringUtils.isEmpty(getHoverClass())) {
            if (eventType.equals("touchstart")) {
                currentHoverClass = getHoverClass();
                addHoverClass(currentHoverClass);
            } else if (eventType.equals("touchcancel")) {
                removeHoverClass();
            } else if (eventType.equals("touchend")) {
                removeHoverClass();
            }
        }
    }

    protected void addHoverClass(String hoverClass) {
        // The class goes in the second argument of changeClassName, while removeHoverClass passes
        // it in the third.
        element.changeClassName(null,new String[]{hoverClass},null);
    }

    protected void removeHoverClass() {
        element.changeClassName(null,null,new String[]{currentHoverClass});
    }

    @Override
    protected void onStyleChanged(ViewStyle viewStyle) {

    }
}
