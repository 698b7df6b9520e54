/*
 * Drives a Swiper widget from the element's attributes and reports page changes back to a bound
 * function. attributesCreate replays a fixed list of attribute names through onAttributeChanged,
 * whose switch reads each value from the element, converts it and hands it to a setter. Most
 * setters store the value and also forward it to the widget. A listener is then installed that
 * turns each page change into a JSON event. Only UISwiperItem children reach the widget, each
 * added as its SwiperItem view.
 */
package com.selsatra.morecross.core.view.container;

import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.utils.ColorUtils;
import com.selsatra.morecross.core.view.UIBase;
import com.selsatra.morecross.core.view.UIContainer;
import com.selsatra.morecross.core.view.ViewStyle;
import com.selsatra.morecross.core.widget.Swiper;
import com.selsatra.morecross.core.widget.SwiperItem;

import org.apache.commons.lang3.StringUtils;

public class UISwiper extends UIContainer {

    /**
     * This is the same object as view and is set once by create; setters and child methods
     * dereference it, so create must run first.
     */
    private Swiper swiper;
    private boolean indicatorDots = false;
    private int indicatorColor = 0;
    private int indicatorActiveColor = 0;
    private boolean autoPlay = false;
    private int current = 0;
    private String currentItemId = "";
    private int interval = 5000;
    private int duration = 500;
    private boolean circular = false;
    private boolean vertical = false;
    private String previousMargin = "0px";
    private String nextMargin = "0px";
    private int displayMultipleItems = 1;
    private boolean skipHiddenItemLayoute = false;
    private String bindChange = "";
    private String bindTransition = "";
    private String bindAnimationFinish = "";

    public UISwiper(DOMElement element) {
        super(element);
    }

    @Override
    protected void create() {
        if (view == null) {
            view = swiper = new Swiper(context);
        }
    }

    @Override
    protected void attributesCreate() {
        super.attributesCreate();

        // Passing null as the value is enough, because the switch reads each attribute back by
        // name.
        String[] attrs = new String[]{"indicator-dots","indicator-color","indicator-active-color","autoplay","interval","current","bindchange"};
        for (String attr : attrs) {
            onAttributeChanged(attr,null);
        }
        // The listener is registered after the attribute loop. It reads bindChange at each
        // callback, so a later bindchange update also takes effect.
        swiper.setEventListener(new Swiper.SwiperEventListener() {
            @Override
            public void change(int position) {
                // With no bound function, the change is dropped before any JSON is built.
                if (!StringUtils.isEmpty(bindChange)) {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsonObject1 = new JSONObject();
                    // For position 2 the payload is {"detail":{"current":2}}, passed as a string
                    // together with the name held in bindChange.
                    jsonObject1.put("current",position);
                    jsonObject.put("detail", jsonObject1);
                    component.exectueFunctionWithJsonStr(bindChange,jsonObject.toString());
                }
            }
        });
    }

    public void setIndicatorDots(boolean indicatorDots) {
        this.indicatorDots = indicatorDots;
        swiper.setIndicatorDots(this.indicatorDots);
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public void setIndicatorActiveColor(int indicatorActiveColor) {
        this.indicatorActiveColor = indicatorActiveColor;
        swiper.setIndicatorActiveColor(this.indicatorActiveColor);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        swiper.setAutoplay(this.autoPlay);
    }

    public void setCurrent(int current) {
        this.current = current;
        swiper.setCurrent(current);
    }

    public void setCurrentItemId(String currentItemId) {
        this.currentItemId = currentItemId;
    }

    public void setInterval(int interval) {
        this.interval = interval;
        swiper.setInterval(this.interval);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setBindChange(String bindChange) {
        this.bindChange = bindChange;
    }

    @Override
    public void setText(String text) {

    }

    @Override
    public void onAttributeChanged(String attributeName, String attributeValue) {
        super.onAttributeChanged(attributeName, attributeValue);

        // attributeName must not be null, because a String switch throws NullPointerException;
        // names with no case change nothing here.
        switch (attributeName) {
            case "indicator-dots":
                setIndicatorDots(getAttributeBoolean(attributeName, false));
                break;

            case "indicator-color":
                // The color is read as a string and turned into an int by ColorUtils.parseColor
                // before it reaches the setter.
                setIndicatorColor(ColorUtils.parseColor(getAttributeString(attributeName, "#B2B2B2")));
                break;

            case "indicator-active-color":
                setIndicatorActiveColor(ColorUtils.parseColor(getAttributeString(attributeName, "#000000")));
                break;
            case "autoplay":
                setAutoPlay(getAttributeBoolean(attributeName, false));
                break;

            case "interval":
                setInterval(getAttributeInteger(attributeName, 5000.0F));
                break;

            case "current":
                setCurrent(getAttributeInteger(attributeName,0.0F));
                break;

            case "bindchange":
                setBindChange(getAttributeString(attributeName));
                break;
        }
    }

    @Override
    public void addChild(UIBase childUI) {
        // Children that are not UISwiperItem are ignored, and items whose getVisible() returns 2
        // are also kept out of the widget.
        if (UISwiperItem.class.isAssignableFrom(childUI.getClass())) {
            if (childUI.getVisible() != 2) {
                swiper.addItem((SwiperItem) childUI.getView());
            }
        }
    }

    @Override
    public void removeChild(UIBase childUI) {
        // Removal does not check visibility, so an item that addChild skipped is still passed to
        // removeItem.
        if (UISwiperItem.class.isAssignableFrom(childUI.getClass())) {
            swiper.removeItem((SwiperItem) childUI.getView());
        }
    }

    @Override
    protected void onStyleChanged(ViewStyle viewStyle) {

    }
}
