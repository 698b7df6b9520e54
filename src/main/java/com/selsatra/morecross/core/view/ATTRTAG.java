/*
 * Holds the attribute names that components look up on a DOM element, grouped by the kind of
 * component that reads them. Each is a compile-time String constant, so UIBase.onAttributeChanged
 * can use these values directly as switch case labels. UIBase.attributesCreate sends ARIA_LABEL
 * and DISABLED through that switch when a component is first rendered. Each value is the exact key
 * string matched against the element's attributes, so renaming a constant changes nothing at run
 * time, but changing its value changes which markup attribute is read.
 */
package com.selsatra.morecross.core.view;

/**
 * 作用：定义常用的Attribute字段
 */
public final class ATTRTAG {

    //----- Layout

    public static final String FIXED = "fixed";


    //----- Scroll-View

    public static final String SCROLL_X = "scroll-x";

    public static final String SCROLL_Y = "scroll-y";

    public static final String SCROLL_TOP = "scroll-top";

    public static final String SCROLL_LEFT = "scroll-left";

    public static final String UPPER_THRESHOLD = "upper-threshold";

    public static final String LOWER_THRESHOLD = "lower-threshold";

    /**
     * The key matched is the value "scroll-with-animation"; other code refers to it through this
     * constant name.
     */
    public static final String SCROLL_WIDTH_ANIMATION = "scroll-with-animation";

    public static final String ENABLE_BACK_TO_TOP = "enable-back-to-top";

    public static final String SCROLL_INTO_VIEW = "scroll-into-view";


    //----- Swiper

    public static final String INDICATOR_DOTS = "indicator-dots";

    /**
     * Color-valued keys such as this one can be read with UIBase.getAttributeColor, which keeps
     * the supplied default when the value is empty or ColorUtils.parseColor throws.
     */
    public static final String INDICATOR_COLOR = "indicator-color";

    public static final String INDICATOR_ACTIVE_COLOR = "indicator-active-color";

    public static final String AUTOPLAY = "autoplay";

    public static final String CURRENT = "current";

    /**
     * Numeric keys read through UIBase.getAttributeFloat or getAttributeInteger are parsed by
     * StyleValue, so a value with a unit is converted with the app's density and base pixels. A
     * missing value is replaced by the caller's default written as text, e.g. "0.0", before
     * parsing.
     */
    public static final String INTERVAL = "interval";

    public static final String PERCENT = "percent";


    //---- Progress
    public static final String ACTIVE = "active";

    /**
     * The key string is in camel case, unlike the hyphenated keys around it.
     */
    public static final String ACTIVECOLOR = "activeColor";

    public static final String BACKGROUNDCOLOR = "backgroundColor";

    public static final String BINDACTIVEEND = "bindactiveend";

    /**
     * The key uses an underscore rather than a hyphen.
     */
    public static final String ACTIVE_MODE = "active_mode";

    public static final String SHOW_INFO = "show-info";

    public static final String STROKE_WIDTH = "stroke-width";

    public static final String BORDER_RADIUS = "border-radius";

    public static final String FONT_SIZE = "font-size";

    public static final String COLOR = "color";

    //---------------------------------------------------
    //----- Form Component

    public static final String PLACEHOLDER = "placeholder";

    public static final String PASSWORD = "password";

    public static final String FOCUS = "focus";

    public static final String PLACEHOLDER_STYLE = "placeholder-style";

    public static final String PLACEHOLDER_CLASS = "placeholder-class";

    public static final String SELECTION_START = "selection-start";

    public static final String SELECTION_END = "selection-end";

    public static final String MAXLENGTH = "maxlength";

    public static final String SHOW_VALUE = "show-value";

    /**
     * UIBase.onAttributeChanged reads this key through getAttributeBoolean, which recognises only
     * "true" or "false" in any letter case. Anything else, including a missing attribute, leaves
     * the view enabled.
     */
    public static final String DISABLED = "disabled";

    public static final String VALUE = "value";

    //----- Form

    public static final String FORMTYPE = "form-type";

    //----- Button

    public static final String TYPE = "type";

    public static final String SIZE = "size";

    public static final String PLAIN = "plain";

    //----- Radio

    public static final String CHECKED = "checked";

    //------ Slider

    public static final String MIN = "min";

    public static final String MAX = "max";

    public static final String STEP = "step";

    public static final String BLOCK_COLOR = "block-color";

    public static final String BLOCK_SIZE = "block-size";

    //----- Picker

    public static final String MODE = "mode";

    public static final String RANGE = "range";

    public static final String START = "start";

    public static final String END = "end";

    public static final String RANGE_KEY = "range-key";

    public static final String LOADING = "loading";

    public static final String FIELDS = "fields";

    public static final String CUSTOM_ITEM = "custom-item";

    //----- Label

    public static final String FOR = "for";

    //------ Input

    public static final String CURSOR_SPACING = "cursor-spacing";

    public static final String CONFIRM_TYPE = "confirm-type";

    public static final String CONFIRM_HOLD = "confirm-hold";

    public static final String DECODE = "decode";

    public static final String ADJUST_POSITION = "adjust-position";

    //----- Textarea

    public static final String CURSOR = "cursor";

    public static final String AUTO_HEIGHT = "auto-height";

    public static final String AUTO_FOCUS = "auto-focus";

    //----- Text

    public static final String SELECTABLE = "selectable";

    public static final String SPACE = "space";

    //----- Hover

    public static final String HOVER_CLASS = "hover-class";

    public static final String HOVER_STOP_PROPAGATION = "hover-stop-propagation";

    public static final String HOVER_START_TIME = "hover-start-time";

    public static final String HOVER_STAY_TIME = "hover-stay-time";

    //----- Picker EVENT

    public static final String BINDSUBMIT = "bindsubmit";

    public static final String BINDRESET = "bindreset";

    public static final String BINDCOLUMNCHANGE = "bindcolumnchange";

    //----- Form EVENT

    public static final String BINDCONFIRM = "bindconfirm";

    public static final String BINDINPUT = "bindinput";

    public static final String BINDFOCUS = "bindfocus";

    public static final String BINDBLUR = "bindblur";

    //----- Checkbox EVENT

    public static final String BINDCHANGE = "bindchange";

    //----- Input EVENT

    public static final String BINDCANCLE = "bindcancel";


    //------ HTML org

    public static final String ARIA_LABEL = "aria-label";

}
