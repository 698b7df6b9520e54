/*
 * Backs a page node with a Page widget that spans the parent's width and wraps its height, and
 * attaches child views straight to it. Attribute changes go only to the base handling, and layout
 * is overridden to do nothing, so the page's size comes from the layout params set in create.
 */
package com.selsatra.morecross.core.view.container;

import android.view.ViewGroup;

import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.view.UIBase;
import com.selsatra.morecross.core.view.UIContainer;
import com.selsatra.morecross.core.view.ViewStyle;
import com.selsatra.morecross.core.view.graphics.UIPosition;
import com.selsatra.morecross.core.view.graphics.UISize;
import com.selsatra.morecross.core.widget.Page;

public class UIPage extends UIContainer {

    private Page page;

    public UIPage(DOMElement element) {
        super(element);
    }

    @Override
    protected void create() {
        // The guard keeps a second create call from replacing a view that already exists.
        if (view == null) {
            view = page = new Page(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void attributesCreate() {

    }

    @Override
    public void setText(String text) {

    }

    @Override
    public void onAttributeChanged(String attributeName, String attributeValue) {
        super.onAttributeChanged(attributeName, attributeValue);
    }

    @Override
    public void addChild(UIBase childUI) {
        // A child whose view has not been built yet is skipped rather than added.
        if (page != null && childUI != null && childUI.getView() != null) {
            page.addView(childUI.getView());
        }
    }

    @Override
    public void removeChild(UIBase childUI) {
        // There are no null checks here, so create must have run and the child's view must exist.
        page.removeView(childUI.getView());
    }

    @Override
    protected void onStyleChanged(ViewStyle viewStyle) {

    }

    @Override
    public void layout(UISize parentSize, UIPosition parentPosition, int offsetX, int offsetY) {
    }
}
