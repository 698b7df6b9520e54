/*
 * Chooses a vertical or a horizontal scroll widget from the element's scroll-x and scroll-y
 * attributes, then records scroll settings taken from other attributes. attributesCreate replays
 * each supported attribute name through onAttributeChanged, whose switch reads the value back from
 * the element by name and hands it to a setter. The setters only store the values in fields.
 * Children are attached through the chosen widget's own addChildView.
 */
package com.selsatra.morecross.core.view.container;

import android.view.ViewGroup;

import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.view.UIBase;
import com.selsatra.morecross.core.view.UIContainer;
import com.selsatra.morecross.core.view.ViewStyle;
import com.selsatra.morecross.core.widget.HorizontalScrollView;
import com.selsatra.morecross.core.widget.ScrollView;

public class UIScrollView extends UIContainer {

    private boolean scrollX = false;
    private boolean scrollY = false;
    private int upperThreshold = 50;
    private int lowerThreshold = 50;
    private int scrollTop = 0;
    private int scrollLeft = 0;
    private String scrollIntoView = "";
    private boolean scrollWithAnimation = false;
    private boolean enableBackToTop = false;

    public UIScrollView(DOMElement element) {
        super(element);
    }

    @Override
    protected void create() {
        // Direction depends on whether each attribute is present, not on its value.
        scrollX = element.hasAttribute("scroll-x");
        scrollY = element.hasAttribute("scroll-y");

        // 未指定方向时默认纵向滚动
        if (!scrollX && !scrollY) {
            scrollY = true;
        }

        // scroll-x alone gives a HorizontalScrollView; scroll-y alone, or neither attribute, gives
        // ScrollView(false, true); both give ScrollView(true, true), so the vertical widget also
        // handles two-way scrolling.
        if (scrollY) {
            view = new ScrollView(context, scrollX, scrollY);
        } else {
            view = new HorizontalScrollView(context, true);
        }
    }

    @Override
    protected void attributesCreate() {
        super.attributesCreate();

        // Passing null as the value is enough, because each case below reads the attribute back by
        // name and never uses attributeValue.
        String[] attrs = new String[]{ "upper-threshold", "lower-threshold", "scroll-top", "scroll-left","scroll-into-view", "scroll-with-animation", "enable-back-to-top" };
        for (String attr : attrs) {
            onAttributeChanged(attr,null);
        }
    }

    @Override
    public void onAttributeChanged(String attributeName, String attributeValue) {
        super.onAttributeChanged(attributeName, attributeValue);

        // attributeName must not be null, since a switch on a String throws NullPointerException.
        // Any name not listed reaches default and changes nothing here.
        switch (attributeName) {
            case "upper-threshold":
                setUpperThreshold(getAttributeInteger(attributeName, 50.0F,true));
                break;

            case "lower-threshold":
                setLowerThreshold(getAttributeInteger(attributeName, 50.0F,true));
                break;

            case "scroll-top":
                setScrollTop(getAttributeInteger(attributeName, 0.0F,true));
                break;

            case "scroll-left":
                setScrollLeft(getAttributeInteger(attributeName, 0.0F,true));
                break;

            case "scroll-into-view":
                setScrollIntoView(getAttributeString(attributeName));
                break;

            case "scroll-with-animation":
                setScrollWithAnimation(getAttributeBoolean(attributeName, false));
                break;

            case "enable-back-to-top":
                setEnableBackToTop(getAttributeBoolean(attributeName, false));
                break;

            default:
                break;
        }
    }

    public void setUpperThreshold(int upperThreshold) {
        this.upperThreshold = upperThreshold;
    }

    public void setLowerThreshold(int lowerThreshold) {
        this.lowerThreshold = lowerThreshold;
    }

    public void setScrollTop(int scrollTop) {
        this.scrollTop = scrollTop;
    }

    public void setScrollLeft(int scrollLeft) {
        this.scrollLeft = scrollLeft;
    }

    public void setScrollIntoView(String scrollIntoView) {
        this.scrollIntoView = scrollIntoView;
    }

    public void setScrollWithAnimation(boolean scrollWithAnimation) {
        this.scrollWithAnimation = scrollWithAnimation;
    }

    public void setEnableBackToTop(boolean enableBackToTop) {
        this.enableBackToTop = enableBackToTop;
    }

    @Override
    public void addChild(UIBase childUI) {
        // The test uses the view's runtime class, so subclasses of either widget also match, and a
        // view of any other type leaves the child unattached.
        if (ScrollView.class.isAssignableFrom(view.getClass())) {
            ((ScrollView) view).addChildView(childUI.getView());
        } else if (HorizontalScrollView.class.isAssignableFrom(view.getClass())) {
            ((HorizontalScrollView) view).addChildView(childUI.getView());
        }
    }

    /**
     * getParent is cast and used without a check, so the child's view must currently have a
     * parent.
     */
    @Override
    public void removeChild(UIBase childUI) {
        // Children sit in the widget's inner layout (see addChild), so they are removed from there.
        ((ViewGroup) childUI.getView().getParent()).removeView(childUI.getView());
    }

    @Override
    protected void onStyleChanged(ViewStyle viewStyle) {

    }

    @Override
    public void setText(String text) {

    }
}
