/*
 * Base for every component that wraps a DOMElement in an Android View. It turns the element's
 * style sheet into a ViewStyle, reads attributes with typed defaults, binds touch handlers, and
 * positions the view inside a ConstraintLayout parent. render runs a fixed order: create,
 * styleChanged, attributesCreate, eventChanged. Subclasses must therefore assign view in create
 * before the later steps use it. A style change cascades to the text children collected through
 * addChildText, and touch events are routed back to component methods named in the element's catch
 * or bind maps.
 */
package com.selsatra.morecross.core.view;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.app.App;
import com.selsatra.morecross.core.app.Component;
import com.selsatra.morecross.core.css.value.StyleValue;
import com.selsatra.morecross.core.dom.AppMetrics;
import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.dom.DOMStyleSheet;
import com.selsatra.morecross.core.entity.app.ViewInfo;
import com.selsatra.morecross.core.event.EventType;
import com.selsatra.morecross.core.event.TouchEvent;
import com.selsatra.morecross.core.event.TouchEventListener;
import com.selsatra.morecross.core.utils.ColorUtils;
import com.selsatra.morecross.core.utils.FileUtils;
import com.selsatra.morecross.core.view.content.UITextContent;
import com.selsatra.morecross.core.view.graphics.UIPosition;
import com.selsatra.morecross.core.view.graphics.UISize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class UIBase implements  Cloneable {

    protected DOMElement element;
    protected Component component;
    protected App app;
    protected Context context;
    protected View view;
    /**
     * Text children registered through addChildText; styleChanged restyles each of them after this
     * element's own style is rebuilt.
     */
    protected List<UITextContent> textChild = new ArrayList<>();
    protected ViewStyle viewStyle;
    protected boolean isFontInherit = true;
    protected boolean disabled = false;
    /**
     * Starts empty, so a first setAriaLable call with an empty label counts as no change and
     * leaves the view untouched.
     */
    protected String ariaLable = "";

    // 0: visible, 1: invisible, 2: gone
    private int visible = 0;
    /**
     * Created on the first eventChanged that finds a non-null view, then reused, so the view is
     * given its listener only once.
     */
    private TouchEventListener touchEventListener;


    /**
     * A null element is tolerated here and leaves component and app null. app comes from the root
     * element's component, not from this element's own component.
     */
    public UIBase(DOMElement element) {
        this.element = element;
        this.viewStyle = new ViewStyle();
        this.component = null != element ? element.getComponent() : null;
        this.app = null != this.element ? this.element.getRoot().getComponent().getApp() : null;
    }


    //------------------------------------------------------------------------

    public View getView() {
        return view;
    }

    public DOMElement getElement() {
        return element;
    }

    public String getTargetName() {
        return element.getTag();
    }

    public boolean isRoot() {
        return element.isRoot();
    }

    public boolean isContainer() {
        return false;
    }

    public boolean isAutoHeight() {
        return false;
    }

    public void addChildText(UITextContent child) {
        textChild.add(child);
    }

    public abstract void setText(String content);

    /**
     * The order matters. create must build view, because styleChanged and setDisabled dereference
     * it and bindTouchEvent needs it to attach a listener. Attributes are applied after style, so
     * they act on a view that is already styled.
     */
    public void render() {
        this.create();

        this.styleChanged();

        this.attributesCreate();

        this.eventChanged();
    }

    //------------------------------------------------------------------------

    public void setAriaLable(String ariaLabel) {
        // The view is updated only on a real change; an empty label is applied as an empty content
        // description.
        if (!this.ariaLable.equals(ariaLabel)) {
            this.ariaLable = ariaLabel;
            if (view != null) {
                view.setContentDescription(StringUtils.isEmpty(this.ariaLable) ? "" : this.ariaLable);
            }
        }
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;

        // Uses view directly, so create must have run first.
        view.setEnabled(!this.disabled);
    }

    public boolean getDisabled() {
        return disabled;
    }

    //------------------------------------------------------------------------

    protected abstract void create();

    public final void styleChanged() {
        // Builds a new ViewStyle from the element's current style sheet on every call instead of
        // patching the old one. The subclass then reacts before the text children and the view
        // itself are restyled.
        this.viewStyle = getViewStyle(this.element.getStyleSheet());

        onStyleChanged(this.viewStyle);

        for(UITextContent uiTextContent : this.textChild) {
            uiTextContent.getElement().getStyleSheet().clear();

            uiTextContent.styleChanged();
        }

        // Only views that implement IUIFunction, such as ContainerBase, receive the ViewStyle
        // directly; other views depend on what the subclass does in onStyleChanged.
        if (IUIFunction.class.isAssignableFrom(this.view.getClass())) {
            ((IUIFunction)this.view).setStyle(viewStyle);
        }
    }

    protected abstract void onStyleChanged(ViewStyle viewStyle);

    protected void attributesCreate() {
        // The null value is ignored; onAttributeChanged rereads each key from the element, so this
        // pass applies the initial value of both keys.
        this.onAttributeChanged(ATTRTAG.ARIA_LABEL, null);

        this.onAttributeChanged(ATTRTAG.DISABLED, null);
    }

    public void onAttributeChanged(String key, String value) {
        // The value argument is not used; each case reads the attribute from the element again.
        // Keys other than ARIA_LABEL and DISABLED do nothing here.
        switch(key) {
            case ATTRTAG.ARIA_LABEL: {
                this.setAriaLable(this.getAttributeString(key));
                break;
            }
            case ATTRTAG.DISABLED: {
                this.setDisabled(this.getAttributeBoolean(key, false));
                break;
            }
            default:
                break;
        }
    }

    public void eventChanged() {
        this.bindTouchEvent();
    }

    public void dataChanged() {

    }

    public void textChanged() {

    }

    public void childRenderd() {}

    private void setViewInfo(ViewInfo viewInfo) {
        // Stores the info under a resource-id tag on the view; nothing is stored when view is
        // null.
        if (null != this.view) {
            this.view.setTag(R.id.tag_view_info, viewInfo);
        }
    }

    //------------------------------------------------------------------------

    public void setVisibility(int visible) {
        // Code 1 maps to INVISIBLE and code 2 to GONE; any other value, including 0, maps to
        // VISIBLE. The code is recorded even without a view, but a view created later is not
        // updated until the code changes again.
        if (this.visible != visible) {
            this.visible = visible;

            if (null != this.view) {
                switch (this.visible) {
                    case 1:
                        this.view.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        this.view.setVisibility(View.GONE);
                        break;
                    default:
                        this.view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public int getVisible() {
        return visible;
    }

    //------------------------------------------------------------------------

    /**
     * 获取所有的自定义data- 属性列表，比如：data-aa="123"
     * @return data- 属性列表
     */
    public HashMap<String, String> getDataAttributes() {
        return this.element.getDataHashMap();
    }

    /**
     * 获取所有自定义属性列表，比如：aa="123"
     * @return 属性列表
     */
    public HashMap<String, String> getAttributes() {
        return this.element.getAttributes();
    }

    public String getAttributeString(String key) {
        return getAttributeString(key, "");
    }

    public String getAttributeString(String key, String defaultValue) {
        // Empty and missing attributes both yield the default, so an attribute written as an empty
        // string cannot be told apart from an absent one.
        String value = this.element.getAttribute(key);
        if (StringUtils.isEmpty(value)) {
            value = defaultValue;
        }
        return value;
    }

    public Boolean getAttributeBoolean(String key) {
        return getAttributeBoolean(key, false);
    }

    public Boolean getAttributeBoolean(String key, Boolean defaultValue) {
        String value = getAttributeString(key, "");
        // Case-insensitive, so "TRUE" gives true; any other text, such as "1" or "yes", gives
        // defaultValue.
        if (value.equalsIgnoreCase("true")) {
            return true;
        }
        if (value.equalsIgnoreCase("false")) {
            return false;
        }
        return defaultValue;
    }

    public Integer getAttributeInteger(String key) {
        return getAttributeInteger(key, 0);
    }

    public Integer getAttributeInteger(String attributeName, float defaultValue) {
        return getAttributeInteger(attributeName, defaultValue, false);
    }

    public Integer getAttributeInteger(String attributeName, float defaultValue, boolean canPercentage) {
        // The cast truncates toward zero after the float conversion, e.g. 12.7 becomes 12 and -1.5
        // becomes -1.
        return (int)(getAttributeFloat(attributeName, defaultValue, canPercentage) + 0.0f);
    }

    public Float getAttributeFloat(String attributeName) {
        return getAttributeFloat(attributeName, 0.0f);
    }

    protected Float getAttributeFloat(String attributeName, float defaultValue) {
        return getAttributeFloat(attributeName, defaultValue, false);
    }

    public Float getAttributeFloat(String attributeName, float defaultValue, boolean percent) {
        float value = defaultValue;
        // The default is turned into text, e.g. 10.0f into "10.0", and parsed by StyleValue like a
        // real value, so it goes through the same conversion as a value read from the element.
        String strValue = this.getAttributeString(attributeName, "" + defaultValue);
        AppMetrics dms = this.component.getAppMetrics();
        StyleValue sv = new StyleValue(strValue);
        value = sv.getFloat(dms.getDensityDpi(), dms.getBasePixels(), percent);
        return value;
    }

    public int getAttributeColor(String atrributeName, int defaultColor) {
        int color = defaultColor;
        String colorValue = this.getAttributeString(atrributeName);
        // An empty attribute and one that ColorUtils.parseColor rejects with an exception both
        // return defaultColor.
        if (!StringUtils.isEmpty(colorValue)) {
            try {
                color = ColorUtils.parseColor(colorValue);
            } catch(Exception e) {
                // Unparsable color: keep the default.
                color = defaultColor;
            }
        }
        return color;
    }

    private float getFloatValue(StyleValue sv, AppMetrics dms) {
        float value = 0.0f;

        // A value with a unit is converted with density and base pixels, a plain number passes
        // through, and a percentage is divided by 100. Anything else gives 0.
        if (sv.isUnit()) {
            value = sv.getFloat(dms.getDensityDpi(), dms.getBasePixels());
        } else if (sv.isNumber()) {
            value = sv.getFloat();
        } else if (sv.isPercent()) {
            value = sv.getFloat() / 100.0f;
        }

        return value;
    }

    public boolean hasAttribute(String attributeName) {
        return this.element.hasAttribute(attributeName);
    }

    //------------------------------------------------------------------------

    private void bindTouchEvent() {
        // The flag passed to the listener is true only for the root element or for an element that
        // declares at least one bind or catch touch handler.
        boolean eventControllerRoot = this.element.isRoot()
                || this.element.getBindTouchEventHashMap().size() > 0
                || this.element.getCatchTouchEventHashMap().size() > 0;

        if (this.view != null) {
            // Calling eventChanged again only updates that flag and does not attach a second
            // listener.
            if (touchEventListener == null) {
                touchEventListener = new TouchEventListener(this);
                this.view.setOnTouchListener(touchEventListener);
            }

            touchEventListener.setHandlerEvent(eventControllerRoot);
        }
    }

    public void fireTouchEvent(TouchEvent touchEvent) {
        String handler = "";
        // A catch handler wins over a bind handler for the same event type. The handler name is
        // run on the component as "methods.<name>", e.g. a catch handler "onTap" runs
        // "methods.onTap" with the event. If neither map has the type, nothing is called.
        if (this.element.getCatchTouchEventHashMap().containsKey(touchEvent.getType())) {
            handler = this.element.getCatchTouchEventHashMap().get(touchEvent.getType());
        } else if (this.element.getBindTouchEventHashMap().containsKey(touchEvent.getType())) {
            handler = this.element.getBindTouchEventHashMap().get(touchEvent.getType());
        }
        if (!StringUtils.isEmpty(handler)) {
            this.component.exectueFunction("methods." + handler, touchEvent);
        }
    }

    public EventType getTouchEventType(String type) {
        // Uses the same precedence as fireTouchEvent: Catch if a catch handler exists for the
        // type, otherwise Bind, otherwise None.
        if (this.element.getCatchTouchEventHashMap().containsKey(type)) {
            return EventType.Catch;
        } else if (this.element.getBindTouchEventHashMap().containsKey(type)) {
            return EventType.Bind;
        }

        return EventType.None;
    }

    public void onTouchEvent(String touchEventName, UIBase touchEventTargetUI) {

    }

    //------------------------------------------------------------------------

    public void invalidate() {
        if (null != this.view) {
            this.view.invalidate();
        }
    }

    public void layout(UISize size, UIPosition position, int horizontalAnchor, int verticalAnchor) {
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, 0);
        ConstraintLayout.LayoutParams current = lp;

        // A view with no params is compared against zero-sized defaults, so its first layout with
        // a nonzero size always applies.
        if (null != getView().getLayoutParams()) {
            current = (ConstraintLayout.LayoutParams)getView().getLayoutParams();
        }

        // Nothing happens when width, height, leftMargin and topMargin already match; otherwise
        // fresh params replace the old ones.
        if (current.width != size.getWidth() || current.height != size.getHeight()
                || current.leftMargin != position.getX() || current.topMargin != position.getY()) {

            lp.width = size.getWidth();
            lp.height = size.getHeight();
            // A zero or negative width or height hides the view as GONE. A positive size restores
            // VISIBLE unless the view was set to invisible (1), so a view hidden by an earlier
            // empty size reappears.
            if (lp.width <= 0 || lp.height <= 0) {
                setVisibility(2);
            } else if (this.getVisible() != 1) {
                setVisibility(0);
            }

            // All four edge constraints and all margins are reset, so only one edge per axis stays
            // constrained.
            lp.rightToRight = ConstraintLayout.LayoutParams.UNSET;
            lp.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
            lp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            lp.topToTop = ConstraintLayout.LayoutParams.UNSET;

            lp.rightMargin = 0;
            lp.bottomMargin = 0;
            lp.topMargin = 0;
            lp.leftMargin = 0;

            // 1: anchored to the right edge
            if (horizontalAnchor == 1) {
                lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                lp.rightMargin = position.getX();
            } else {
                // Any other horizontal anchor value pins the left edge instead. x is the margin
                // from whichever edge is pinned, e.g. anchor 1 with x 20 keeps the view's right
                // edge 20 inside the parent's right edge.
                lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                lp.leftMargin = position.getX();
            }

            // 1: anchored to the bottom edge
            if (verticalAnchor == 1) {
                lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                lp.bottomMargin = position.getY();
            } else {
                // The same rule applies vertically: y is measured from the bottom when the anchor
                // is 1, otherwise from the top.
                lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                lp.topMargin = position.getY();
            }

            getView().setLayoutParams(lp);

            this.invalidate();
        }
    }

    public UISize measureSize(int widthSize, boolean widthAuto, int heightSize, boolean heightAuto) {
        // Reports 0 by 0 unless a subclass supplies its own measurement.
        return new UISize(0, 0);
    }

    protected ViewStyle getViewStyle(DOMStyleSheet styleSheet) {
        // Every length is converted with the app's density and base pixels, so the ViewStyle holds
        // device values. Box sides are filled in left, top, right, bottom order.
        AppMetrics dms = this.component.getAppMetrics();

        ViewStyle viewStyle = new ViewStyle();

        //----------------------------------------------------------------------
        // 字体
        viewStyle.setFont(styleSheet.getFontFamily());
        viewStyle.setFontSize(styleSheet.getFontSize(dms.getDensityDpi(), dms.getBasePixels()));
        viewStyle.setLineHeight(styleSheet.getLineHeight(dms.getDensityDpi(), dms.getBasePixels()));
        viewStyle.setFontColor(styleSheet.getColor());

        //----------------------------------------------------------------------
        // 背景
        viewStyle.setBackgroundColor(styleSheet.getBackgroundColor());
        String backgroundImg = styleSheet.getBackgroundImage();
        if (!StringUtils.isEmpty(backgroundImg)) {
            // A value starting with "http" is kept as a URL. Anything else is treated as a path
            // relative to the project directory and resolved against projectDir by
            // FileUtils.getAbsolutePath.
            if (backgroundImg.startsWith("http")) {
                viewStyle.setBackgroundImg(backgroundImg);
            } else {
                backgroundImg = FileUtils.getAbsolutePath(
                        this.component.getApp().getSettingInfo().projectDir,
                        backgroundImg);
                viewStyle.setBackgroundImg(backgroundImg);
            }
        }
        //----------------------------------------------------------------------
        // 边框 1/Left；2/Top；3/Right；4/Bottom 顺序
        viewStyle.getBorder().set(
                styleSheet.getBorderLeftWidth(dms.getDensityDpi(), dms.getBasePixels()),
                styleSheet.getBorderTopWidth(dms.getDensityDpi(), dms.getBasePixels()),
                styleSheet.getBorderRightWidth(dms.getDensityDpi(), dms.getBasePixels()),
                styleSheet.getBorderBottomWidth(dms.getDensityDpi(), dms.getBasePixels()));
        viewStyle.getBorderColor().set(
                styleSheet.getBorderLeftColor(),
                styleSheet.getBorderTopColor(),
                styleSheet.getBorderRightColor(),
                styleSheet.getBorderBottomColor());
        viewStyle.getBorderStyle().set(
                styleSheet.getBorderLeftStyle(),
                styleSheet.getBorderTopStyle(),
                styleSheet.getBorderRightStyle(),
                styleSheet.getBorderBottomStyle());
        //----------------------------------------------------------------------
        // Padding 1/Left；2/Top；3/Right；4/Bottom 顺序
        viewStyle.getPadding().set(
                styleSheet.getPaddingLeft(dms.getDensityDpi(), dms.getBasePixels()),
                styleSheet.getPaddingTop(dms.getDensityDpi(), dms.getBasePixels()),
                styleSheet.getPaddingRight(dms.getDensityDpi(), dms.getBasePixels()),
                styleSheet.getPaddingBottom(dms.getDensityDpi(), dms.getBasePixels()));
        viewStyle.setBoxBorder(styleSheet.getBoxSizing());
        // Radius
        viewStyle.getRadiusTopLeft().set(styleSheet.getBorderTopLeftRadius(dms.getDensityDpi(), dms.getBasePixels()));
        viewStyle.getRadiusTopRight().set(styleSheet.getBorderTopRightRadius(dms.getDensityDpi(), dms.getBasePixels()));
        viewStyle.getRadiusBottomRight().set(styleSheet.getBorderBottomRightRadius(dms.getDensityDpi(), dms.getBasePixels()));
        viewStyle.getRadiusBottomLeft().set(styleSheet.getBorderBottomLeftRadius(dms.getDensityDpi(), dms.getBasePixels()));

        //----------------------------------------------------------------------
        viewStyle.setTextAlign(styleSheet.getTextAlign());
        viewStyle.setVerticalAlign(styleSheet.getVerticalAlign());
        viewStyle.setOpacity(styleSheet.getOpacity());
        return viewStyle;
    }

    //------------------------------------------------------------------------


    @Override
    protected Object clone() throws CloneNotSupportedException {
        UIBase clone = (UIBase) super.clone();

        return super.clone();
    }
}
