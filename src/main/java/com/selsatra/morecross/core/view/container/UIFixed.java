/*
 * Wraps a ConstraintLayout, sized to wrap its content, as a container node that attaches child
 * views to it directly and ignores attribute, text and style changes. create must run before
 * addChild or removeChild, because both use the layout it builds.
 */
package com.selsatra.morecross.core.view.container;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.view.UIBase;
import com.selsatra.morecross.core.view.UIContainer;
import com.selsatra.morecross.core.view.ViewStyle;

public class UIFixed extends UIContainer {

    private ConstraintLayout cl;

    public UIFixed(DOMElement element) {
        super(element);
    }

    /**
     * Builds a node with no DOM element, so the context is set here directly.
     */
    public UIFixed(Context context) {
        super(null);
        this.context = context;
    }

    @Override
    public void create() {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        cl = new ConstraintLayout(context);
        cl.setLayoutParams(layoutParams);
        view = cl;
    }

    @Override
    protected void attributesCreate() {

    }

    @Override
    public void setText(String text) {

    }

    @Override
    public void onAttributeChanged(String attributeName, String attributeValue) {

    }

    /**
     * 展示子节点
     */
    @Override
    public void addChild(UIBase childUI) {
        // Skips the add when create has not yet run or the child has no view yet.
        if (cl != null && childUI != null && childUI.getView() != null) {
            cl.addView(childUI.getView());
        }
    }

    /**
     * 移除子节点
     */
    @Override
    public void removeChild(UIBase childUI) {
        // Unlike addChild there are no null checks, so the layout and the child's view must
        // already exist.
        cl.removeView(childUI.getView());
    }

    @Override
    protected void onStyleChanged(ViewStyle viewStyle) {

    }
}
