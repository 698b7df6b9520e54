/*
 * Shows text and toggles the controls the label points to. On touchstart it collects the checkbox,
 * radio, button and switch elements that getElementsByTagName finds from the label's element. It
 * adds the element whose id matches the for attribute, then calls toggle on each one whose view is
 * a UIToggleButton. A touch whose uiParent is a UIToggleButton is ignored.
 */
package com.selsatra.morecross.core.view.form;

import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.view.UIBase;
import com.selsatra.morecross.core.view.UIToggleButton;
import com.selsatra.morecross.core.view.ViewBase;
import com.selsatra.morecross.core.view.ViewStyle;

import java.util.List;

public class UILabel extends UIBase {
    //for default: ""
    private String forId = "";

    private ViewBase viewText;

    public UILabel(DOMElement element) {
        super(element);
    }

    @Override
    protected void create() {
        // The guard keeps one text view if create runs again.
        if (view == null) {
            viewText = new ViewBase(context);
            view = viewText;

            //设置可获取焦点
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
        }
    }

    @Override
    protected void attributesCreate() {
        // for is the only attribute this label reads.
        String[] attributes = {"for"};
        for (String attribute : attributes) {
            onAttributeChanged(attribute, null);
        }
    }

    @Override
    public void onAttributeChanged(String name, String value) {
        super.onAttributeChanged(name, value);

        switch (name) {
            case "for":
                setForId(getAttributeString(name));
                break;
            default:
                break;
        }
    }

    public void setForId(String forId) {
        this.forId = forId;
    }

    @Override
    public void setText(String text) {
        if (viewText != null)
            viewText.setText(text);
    }

    @Override
    protected void onStyleChanged(ViewStyle viewStyle) {

    }

    @Override
    public void onTouchEvent(String eventType, UIBase uiParent) {
        if (eventType.equals("touchstart")) {
            //当点击开关时返回
            if (uiParent != null && UIToggleButton.class.isAssignableFrom(uiParent.getClass()))
                return;

            List<DOMElement> list = getElement().getElementsByTagName("checkbox", "radio", "button", "switch");
            DOMElement domElement = getElement().getComponent().getDomComponent().getElementById(forId);
            // The contains check keeps the for target from being toggled twice, which would cancel
            // the change out.
            if (domElement != null && !list.contains(domElement))
                list.add(domElement);

            for (DOMElement item : list) {
                // Elements whose view is not a UIToggleButton are skipped, even when their tag
                // matched.
                if (item.getUiView() instanceof UIToggleButton) {
                    UIToggleButton toggleButton = (UIToggleButton) item.getUiView();
                    toggleButton.toggle();
                }
            }
        }
    }
}
