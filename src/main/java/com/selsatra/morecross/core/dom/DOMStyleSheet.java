/*
 * Turns the CSS declarations of one element, held in a map from property name to CSSStyle, into
 * typed values for Yoga layout and for drawing. Each getter reads its property once, converts it
 * to a Yoga enum code, a parsed number, a string or a StyleValue, and caches the result in a
 * field. A sentinel value in that field marks a property that has not been read yet, and clear()
 * empties the map and puts every sentinel back. Text properties (colour, font, line height) use
 * the element's own value first, then the value passed to the matching setParent* method, so
 * parents must be set before the first read. Cloning gives a new map that holds the same CSSStyle
 * objects.
 */
package com.selsatra.morecross.core.dom;

import android.graphics.PointF;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaPositionType;
import com.facebook.yoga.YogaWrap;
import com.selsatra.morecross.core.css.CSSBorder;
import com.selsatra.morecross.core.css.CSSStyle;
import com.selsatra.morecross.core.css.value.Position;
import com.selsatra.morecross.core.css.value.StyleValue;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * <b>Function:</b> 解析Element的样式 <br>
 * <b>File:</b> DOMStyleSheet.java <br>
 * <b>@see</b> {@link DOMStyleSheet} <br>
 */
public class DOMStyleSheet implements Cloneable {
    private DOMElement element;
    /**
     * Keyed by CSS property name such as "flex-direction" or "border-top-width". The key must be
     * present for any of its declarations to be seen. A missing key makes each reader fall back to
     * its own default.
     */
    private HashMap<String, CSSStyle> styleSheet = new HashMap<>();

    /**
     * Integer.MIN_VALUE means z-index has not been read yet. After the first call to getZIndex it
     * holds the parsed value, or 0.
     */
    private int zIndex = Integer.MIN_VALUE;
    private String display; // none|flex
    private String visibility; // visible|hidden
    /**
     * The six flex enum caches store the Yoga int code, with -1 meaning not yet read. Any code of
     * zero or more counts as resolved, so each keyword is matched only once until clear().
     */
    private int flexDirection = -1;
    private int wrap = -1;
    private int justifyContent = -1;
    private int alignItems = -1;
    private int alignContent = -1;
    private int alignSelf = -1;
    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative number. It works as the
     * not-read marker only because declared grow and shrink factors do not normally equal it.
     */
    private float flexGrow = Float.MIN_VALUE;
    private float flexShirnk = Float.MIN_VALUE;
    private StyleValue flexBasis;

    private StyleValue width;
    private StyleValue minWidth;
    private StyleValue maxWidth;

    private StyleValue height;
    private StyleValue minHeight;
    private StyleValue maxHeight;

    private String position;
    private StyleValue top;
    private StyleValue left;
    private StyleValue right;
    private StyleValue bottom;

    private StyleValue paddingTop;
    private StyleValue paddingRight;
    private StyleValue paddingBottom;
    private StyleValue paddingLeft;

    private StyleValue marginTop;
    private StyleValue marginRight;
    private StyleValue marginBottom;
    private StyleValue marginLeft;

    /**
     * -1 marks a side whose style keyword has not been mapped to a CSSBorder code yet.
     */
    private int borderTopStyle = -1;
    private int borderRightStyle = -1;
    private int borderBottomStyle = -1;
    private int borderLeftStyle = -1;
    /**
     * Integer.MAX_VALUE marks an unread colour. A real colour int is stored in its place once the
     * side has been read.
     */
    private int borderTopColor = Integer.MAX_VALUE;
    private int borderRightColor = Integer.MAX_VALUE;
    private int borderBottomColor = Integer.MAX_VALUE;
    private int borderLeftColor = Integer.MAX_VALUE;
    private StyleValue borderTopWidth;
    private StyleValue borderRightWidth;
    private StyleValue borderBottomWidth;
    private StyleValue borderLeftWidth;

    /**
     * The parent* fields hold values passed down from the parent element. The own-value fields
     * below take their place only when the element declares the property itself.
     */
    private StyleValue parentColor;
    private StyleValue color;
    private StyleValue parentFontFamily;
    private StyleValue fontFamily;
    private StyleValue parentFontSize;
    private StyleValue fontSize;
    private StyleValue parentFontStyle;
    private StyleValue fontStyle;
    private StyleValue parentFontVariant;
    private StyleValue fontVariant;
    private StyleValue parentLineHeight;
    private StyleValue lineHeight;

    private int backgroundColor = Integer.MAX_VALUE;
    private String backgroundImage;

    private String boxSizing;

    /**
     * Each corner is cached as an x/y pair already resolved with the fontSize and scale of the
     * first call.
     */
    private PointF borderTopLeftRadius;
    private PointF borderTopRightRadius;
    private PointF borderBottomLeftRadius;
    private PointF borderBottomRightRadius;

    // center|justify|left|right
    private String textAlign;
    // bottom|middle|top
    private String textVertical;

    /**
     * Negative means not yet read. getOpacity keeps the value within 1.0 and above.
     */
    private float opacity = -1F;

    public DOMStyleSheet(){
    }

    /**
     * The element is only stored here. No getter in this class reads it.
     */
    public DOMStyleSheet(DOMElement element){
        this.element = element;
    }

    /**
     * Replaces the map by reference without copying it. A later clear() therefore empties the
     * caller's map too. Values already cached are not recomputed, so call clear() before setting
     * styles on a sheet that has been read.
     */
    public void setStyles(HashMap<String, CSSStyle> styleSheet){
        this.styleSheet = styleSheet;
    }

    /**
     * Merges into the current map, and a key given again overwrites the earlier entry. Cached
     * getters keep the values they resolved before the merge.
     */
    public void putStyles(HashMap<String, CSSStyle> styleSheet){
        this.styleSheet.putAll(styleSheet);
    }

    /**
     * An absent display property reads as "", so only an explicit "none" hides the element.
     */
    public boolean isDisplay(){
        return !getDisplay().equals("none");
    }

    /**
     * Checks the suffix instead of mapping through getPosition. getPosition has no "fixed" case
     * and would report RELATIVE for it.
     */
    public boolean isFixed(){
        return getPositionString().endsWith("fixed");
    }

    public boolean isVisible(){
        // As with display, only an explicit "hidden" counts as invisible, and a missing property
        // gives "".
        return !getVisibility().equals("hidden");
    }

    public int getZIndex(){
        if (zIndex == Integer.MIN_VALUE){
            // Parsed with Integer.parseInt, so "3" gives 3. A missing, empty or non-integer value
            // such as "auto" gives 0.
            zIndex = getIntegerValue("z-index", 0);
        }
        return zIndex;
    }

    public String getDisplay(){
        if (display == null){
            // Caches "" when the property is absent. Because "" is not null, the map is not read
            // again.
            display = getStringValue("display");
        }
        return display;
    }

    public String getVisibility(){
        if (visibility == null){
            visibility = getStringValue("visibility");
        }
        return visibility;
    }

    public YogaDisplay getFlexDisplay(){
        String display = getDisplay();
        // Only "none" gives NONE. "flex", "" and any other keyword such as "block" all give FLEX.
        switch (display){
            case "none": {
                return YogaDisplay.NONE;
            }
            case "flex": {
                return YogaDisplay.FLEX;
            }
        }
        return YogaDisplay.FLEX;
    }

    public YogaFlexDirection getFlexDirection(){
        // A missing property reads as "", which goes to the default branch. With no flex-direction
        // declared the result is ROW.
        if (flexDirection < 0){
            String flexDirection = getStringValue("flex-direction");
            switch (flexDirection){
                case "column": {
                    this.flexDirection = YogaFlexDirection.COLUMN.intValue();
                    break;
                }
                case "column-reverse": {
                    this.flexDirection = YogaFlexDirection.COLUMN_REVERSE.intValue();
                    break;
                }
                case "row": {
                    this.flexDirection = YogaFlexDirection.ROW.intValue();
                    break;
                }
                case "row-reverse": {
                    this.flexDirection = YogaFlexDirection.ROW_REVERSE.intValue();
                    break;
                }
                default: {
                    this.flexDirection = YogaFlexDirection.ROW.intValue();
                }
            }
        }
        return YogaFlexDirection.fromInt(this.flexDirection);
    }

    public YogaWrap getWrap(){
        if (wrap < 0){
            String wrap = getStringValue("flex-wrap");
            // Besides "wrap" and "wrap-reverse", every value, including an absent one and the CSS
            // keyword "nowrap", ends as NO_WRAP.
            switch (wrap){
                case "wrap": {
                    this.wrap = YogaWrap.WRAP.intValue();
                    break;
                }
                case "wrap-reverse": {
                    this.wrap = YogaWrap.WRAP_REVERSE.intValue();
                    break;
                }
                case "no-wrap": {
                    this.wrap = YogaWrap.NO_WRAP.intValue();
                    break;
                }
                default: {
                    this.wrap = YogaWrap.NO_WRAP.intValue();
                }
            }
        }
        return YogaWrap.fromInt(this.wrap);
    }

    public YogaJustify getJustifyContent(){
        if (justifyContent < 0){
            String justify = getStringValue("justify-content");
            // Any keyword not listed, and an absent property, lands on FLEX_START.
            switch (justify){
                case "flex-end": {
                    this.justifyContent = YogaJustify.FLEX_END.intValue();
                    break;
                }
                case "center": {
                    this.justifyContent = YogaJustify.CENTER.intValue();
                    break;
                }
                case "space-between": {
                    this.justifyContent = YogaJustify.SPACE_BETWEEN.intValue();
                    break;
                }
                case "space-around": {
                    this.justifyContent = YogaJustify.SPACE_AROUND.intValue();
                    break;
                }
                case "space-evenly": {
                    this.justifyContent = YogaJustify.SPACE_EVENLY.intValue();
                    break;
                }
                case "flex-start": {
                    this.justifyContent = YogaJustify.FLEX_START.intValue();
                    break;
                }
                default: {
                    this.justifyContent = YogaJustify.FLEX_START.intValue();
                }
            }
        }
        return YogaJustify.fromInt(this.justifyContent);
    }

    public YogaAlign getAlignItems(){
        if (alignItems < 0){
            String align = getStringValue("align-items");
            // Unknown or missing values give STRETCH, the same as an explicit "stretch".
            switch (align){
                case "center": {
                    this.alignItems = YogaAlign.CENTER.intValue();
                    break;
                }
                case "flex-start": {
                    this.alignItems = YogaAlign.FLEX_START.intValue();
                    break;
                }
                case "flex-end": {
                    this.alignItems = YogaAlign.FLEX_END.intValue();
                    break;
                }
                case "baseline": {
                    this.alignItems = YogaAlign.BASELINE.intValue();
                    break;
                }
                case "stretch": {
                    this.alignItems = YogaAlign.STRETCH.intValue();
                    break;
                }
                default: {
                    this.alignItems = YogaAlign.STRETCH.intValue();
                }
            }
        }
        return YogaAlign.fromInt(this.alignItems);
    }

    public YogaAlign getAlignContent(){
        if (alignContent < 0){
            String align = getStringValue("align-content");
            // Same keyword set as justify-content, except that the fallback here is STRETCH and
            // "space-evenly" is not mapped.
            switch (align){
                case "center": {
                    this.alignContent = YogaAlign.CENTER.intValue();
                    break;
                }
                case "flex-start": {
                    this.alignContent = YogaAlign.FLEX_START.intValue();
                    break;
                }
                case "flex-end": {
                    this.alignContent = YogaAlign.FLEX_END.intValue();
                    break;
                }
                case "space-between": {
                    this.alignContent = YogaAlign.SPACE_BETWEEN.intValue();
                    break;
                }
                case "space-around": {
                    this.alignContent = YogaAlign.SPACE_AROUND.intValue();
                    break;
                }
                case "stretch": {
                    this.alignContent = YogaAlign.STRETCH.intValue();
                    break;
                }
                default: {
                    this.alignContent = YogaAlign.STRETCH.intValue();
                }
            }
        }
        return YogaAlign.fromInt(this.alignContent);
    }

    public YogaAlign getAlignSelf(){
        if (alignSelf < 0){
            String align = getStringValue("align-self");
            // The fallback is AUTO, which leaves the choice to the parent's align-items in Yoga.
            switch (align){
                case "center": {
                    this.alignSelf = YogaAlign.CENTER.intValue();
                    break;
                }
                case "flex-start": {
                    this.alignSelf = YogaAlign.FLEX_START.intValue();
                    break;
                }
                case "flex-end": {
                    this.alignSelf = YogaAlign.FLEX_END.intValue();
                    break;
                }
                case "baseline": {
                    this.alignSelf = YogaAlign.BASELINE.intValue();
                    break;
                }
                case "stretch": {
                    this.alignSelf = YogaAlign.STRETCH.intValue();
                    break;
                }
                case "auto": {
                    this.alignSelf = YogaAlign.AUTO.intValue();
                    break;
                }
                default: {
                    this.alignSelf = YogaAlign.AUTO.intValue();
                }
            }
        }
        return YogaAlign.fromInt(this.alignSelf);
    }

    public float getFlexGrow(){
        if (flexGrow == Float.MIN_VALUE){
            // Parsed from the declaration's string. "2" gives 2.0f, while a missing or unparsable
            // value gives 0.
            this.flexGrow = getFloatValue("flex-grow", 0F);
        }
        return flexGrow;
    }

    public float getFlexShrink(){
        if (flexShirnk == Float.MIN_VALUE){
            // Falls back to 0 like flex-grow. An element with no flex-shrink declared therefore
            // reports a shrink factor of 0.
            this.flexShirnk = getFloatValue("flex-shrink", 0F);
        }
        return flexShirnk;
    }

    public StyleValue getFlexBasis(){
        if (flexBasis == null){
            // Missing properties give a fresh empty StyleValue, never null, so this cache is
            // filled after one call.
            flexBasis = getStyleValue("flex-basis");
        }
        return flexBasis;
    }

    public StyleValue getWidth(){
        if (width == null){
            // The size getters from here on share one pattern: read the StyleValue once through
            // the single-argument lookup, which never returns null, and keep it.
            width = getStyleValue("width");
        }
        return width;
    }

    public StyleValue getMinWidth(){
        if (minWidth == null){
            minWidth = getStyleValue("min-width");
        }
        return minWidth;
    }

    public StyleValue getMaxWidth(){
        if (maxWidth == null){
            maxWidth = getStyleValue("max-width");
        }
        return maxWidth;
    }

    public StyleValue getHeight(){
        if (height == null){
            height = getStyleValue("height");
        }
        return height;
    }

    public StyleValue getMinHeight(){
        if (minHeight == null){
            minHeight = getStyleValue("min-height");
        }
        return minHeight;
    }

    public StyleValue getMaxHeight(){
        if (maxHeight == null){
            maxHeight = getStyleValue("max-height");
        }
        return maxHeight;
    }

    public String getPositionString(){
        if (position == null){
            // This is the one string property with a non-empty default. A missing position reads
            // as "relative", not "".
            position = getStringValue("position", "relative");
        }
        return position;
    }

    public YogaPositionType getPosition(){
        String position = getPositionString();
        // "fixed", "static" and unknown keywords all give RELATIVE. Callers find fixed elements
        // through isFixed.
        switch (position){
            case "absolute": {
                return YogaPositionType.ABSOLUTE;
            }
            case "relative": {
                return YogaPositionType.RELATIVE;
            }
        }
        return YogaPositionType.RELATIVE;
    }

    public StyleValue getTop(){
        // Offsets use the non-null lookup, so an element without "top" still gets a StyleValue
        // object rather than null.
        if (top == null){
            top = getStyleValue("top");
        }
        return top;
    }

    public StyleValue getLeft(){
        if (left == null){
            left = getStyleValue("left");
        }
        return left;
    }

    public StyleValue getRight(){
        if (right == null){
            right = getStyleValue("right");
        }
        return right;
    }

    public StyleValue getBottom(){
        if (bottom == null){
            bottom = getStyleValue("bottom");
        }
        return bottom;
    }

    /**
     * The pixel conversion is not cached. Only the StyleValue is cached, and it is converted each
     * call with the given fontSize and scale.
     */
    public int getPaddingTop(float fontSize, float scale){
        return getPaddingTop().getInteger(fontSize, scale);
    }

    public StyleValue getPaddingTop(){
        if (paddingTop == null){
            paddingTop = getStyleValue("padding-top");
        }
        return paddingTop;
    }

    public int getPaddingRight(float fontSize, float scale){
        return getPaddingRight().getInteger(fontSize, scale);
    }

    public StyleValue getPaddingRight(){
        if (paddingRight == null){
            paddingRight = getStyleValue("padding-right");
        }
        return paddingRight;
    }

    public int getPaddingBottom(float fontSize, float scale){
        return getPaddingBottom().getInteger(fontSize, scale);
    }

    public StyleValue getPaddingBottom(){
        if (paddingBottom == null){
            paddingBottom = getStyleValue("padding-bottom");
        }
        return paddingBottom;
    }

    public int getPaddingLeft(float fontSize, float scale){
        return getPaddingLeft().getInteger(fontSize, scale);
    }

    public StyleValue getPaddingLeft(){
        if (paddingLeft == null){
            paddingLeft = getStyleValue("padding-left");
        }
        return paddingLeft;
    }

    public StyleValue getMarginTop(){
        // Margins are returned only as StyleValue. Unlike padding and border width, there is no
        // overload that converts them to pixels here.
        if (marginTop == null){
            marginTop = getStyleValue("margin-top");
        }
        return marginTop;
    }

    public StyleValue getMarginRight(){
        if (marginRight == null){
            marginRight = getStyleValue("margin-right");
        }
        return marginRight;
    }

    public StyleValue getMarginBottom(){
        if (marginBottom == null){
            marginBottom = getStyleValue("margin-bottom");
        }
        return marginBottom;
    }

    public StyleValue getMarginLeft(){
        if (marginLeft == null){
            marginLeft = getStyleValue("margin-left");
        }
        return marginLeft;
    }

    public int getBorderTopStyle(){
        if (this.borderTopStyle < 0){
            // A missing property gives "", and getBorderStyle maps that to SOLID.
            String borderStyle = getStringValue("border-top-style");
            this.borderTopStyle = getBorderStyle(borderStyle);
        }
        return this.borderTopStyle;
    }

    public int getBorderRightStyle(){
        if (this.borderRightStyle < 0){
            String borderStyle = getStringValue("border-right-style");
            this.borderRightStyle = getBorderStyle(borderStyle);
        }
        return this.borderRightStyle;
    }

    public int getBorderBottomStyle(){
        if (this.borderBottomStyle < 0){
            String borderStyle = getStringValue("border-bottom-style");
            this.borderBottomStyle = getBorderStyle(borderStyle);
        }
        return this.borderBottomStyle;
    }

    public int getBorderLeftStyle(){
        if (this.borderLeftStyle < 0){
            String borderStyle = getStringValue("border-left-style");
            this.borderLeftStyle = getBorderStyle(borderStyle);
        }
        return this.borderLeftStyle;
    }

    private int getBorderStyle(String borderStyle){
        // Keyword to CSSBorder code. Anything unlisted, including "" from a missing property and
        // keywords such as "groove", is treated as SOLID.
        switch (borderStyle){
            case "none": {
                return CSSBorder.NONE.intValue();
            }
            case "hidden": {
                return CSSBorder.HIDDEN.intValue();
            }
            case "dotted": {
                return CSSBorder.DOTTED.intValue();
            }
            case "dashed": {
                return CSSBorder.DASHED.intValue();
            }
            case "solid": {
                return CSSBorder.SOLID.intValue();
            }
            case "double": {
                return CSSBorder.DOUBLE.intValue();
            }
        }
        return CSSBorder.SOLID.intValue();
    }

    public int getBorderTopColor(){
        if (borderTopColor == Integer.MAX_VALUE){
            // The colour must be stored as a decimal integer string for Integer.parseInt. For
            // example "-16777216" parses, while a text such as "red" fails and gives 0.
            borderTopColor = getIntegerValue("border-top-color", 0);
        }
        return borderTopColor;
    }

    public int getBorderRightColor(){
        if (borderRightColor == Integer.MAX_VALUE){
            borderRightColor = getIntegerValue("border-right-color", 0);
        }
        return borderRightColor;
    }

    public int getBorderBottomColor(){
        if (borderBottomColor == Integer.MAX_VALUE){
            borderBottomColor = getIntegerValue("border-bottom-color", 0);
        }
        return borderBottomColor;
    }

    public int getBorderLeftColor(){
        if (borderLeftColor == Integer.MAX_VALUE){
            borderLeftColor = getIntegerValue("border-left-color", 0);
        }
        return borderLeftColor;
    }


    /**
     * Converted on each call with the caller's fontSize and scale. Only the StyleValue underneath
     * is cached.
     */
    public int getBorderTopWidth(float fontSize, float scale){
        return getBorderTopWidth().getInteger(fontSize, scale);
    }

    public StyleValue getBorderTopWidth(){
        if (borderTopWidth == null){
            borderTopWidth = getStyleValue("border-top-width");
        }
        return borderTopWidth;
    }

    public int getBorderRightWidth(float fontSize, float scale){
        return getBorderRightWidth().getInteger(fontSize, scale);
    }

    public StyleValue getBorderRightWidth(){
        if (borderRightWidth == null){
            borderRightWidth = getStyleValue("border-right-width");
        }
        return borderRightWidth;
    }

    public int getBorderBottomWidth(float fontSize, float scale){
        return getBorderBottomWidth().getInteger(fontSize, scale);
    }

    public StyleValue getBorderBottomWidth(){
        if (borderBottomWidth == null){
            borderBottomWidth = getStyleValue("border-bottom-width");
        }
        return borderBottomWidth;
    }

    public int getBorderLeftWidth(float fontSize, float scale){
        return getBorderLeftWidth().getInteger(fontSize, scale);
    }

    public StyleValue getBorderLeftWidth(){
        if (borderLeftWidth == null){
            borderLeftWidth = getStyleValue("border-left-width");
        }
        return borderLeftWidth;
    }

    /**
     * Only has an effect before the first getColorValue call that finds a value. Once color is
     * cached, a new parent value is ignored until clear().
     */
    public void setParentColor(StyleValue styleValue){
        parentColor = styleValue;
    }

    public int getColor(){
        // Goes through getColorValue, so when neither the element nor its parent defines a colour,
        // an empty StyleValue is what gets converted.
        return getColorValue().getInteger();
    }

    public StyleValue getColorValue(){
        // Order: the element's own declaration first, then the parent's value if the own one is
        // absent or undefined. If both are missing, a new empty StyleValue is returned without
        // caching it, so a later setParentColor can still take effect.
        if (color == null){
            color = getStyleValue("color", null);
            if (color == null || color.isUndefined()){
                color = parentColor;
            }
            if (color == null){
                return new StyleValue();
            }
        }
        return color;
    }

    public void setParentFontFamily(StyleValue styleValue){
        parentFontFamily = styleValue;
    }

    public String getFontFamily(){
        return getFontFamilyValue().getString();
    }

    public StyleValue getFontFamilyValue(){
        if (fontFamily == null){
            // Passing null as the default lets an absent key be told apart from a present one.
            fontFamily = getStyleValue("font-family", null);
            if (fontFamily == null || fontFamily.isUndefined()){
                fontFamily = parentFontFamily;
            }
            if (fontFamily == null){
                // Unlike color, this final fallback is cached. A parent font family set after the
                // first read therefore has no effect until clear().
                fontFamily = new StyleValue("default");
            }
        }
        return fontFamily;
    }

    public void setParentFontSize(StyleValue styleValue){
        parentFontSize = styleValue;
    }

    /**
     * The fontSize argument is the context used to resolve the value, for example the parent's
     * size for relative units. The result is this element's own size.
     */
    public float getFontSize(float fontSize, float scale){
        return getFontSizeValue().getFloat(fontSize, scale);
    }

    public StyleValue getFontSizeValue(){
        if (fontSize == null){
            fontSize = getStyleValue("font-size", null);
            if (fontSize == null || fontSize.isUndefined()){
                fontSize = parentFontSize;
            }
            if (fontSize == null){
                // With no own or inherited size, "16px" is cached as the base. Later calls on this
                // sheet resolve against it.
                fontSize = new StyleValue("16px");
            }
        }
        return fontSize;
    }

    public void setParentFontStyle(StyleValue styleValue){
        parentFontStyle = styleValue;
    }

    public String getFontStyle(){
        return getFontStyleValue().getString();
    }

    public StyleValue getFontStyleValue(){
        if (fontStyle == null){
            // There is no final fallback here. When neither the element nor the parent sets
            // font-style, this can return null.
            fontStyle = getStyleValue("font-style", null);
            if (fontStyle == null || fontStyle.isUndefined()){
                fontStyle = parentFontStyle;
            }
        }
        return fontStyle;
    }

    public void setParentFontVariant(StyleValue styleValue){
        parentFontVariant = styleValue;
    }

    public String getFontVariant(){
        return getFontVariantValue().getString();
    }

    public StyleValue getFontVariantValue(){
        if (fontVariant == null){
            // Like font-style, this has no built-in default, and the cached value may stay null.
            fontVariant = getStyleValue("font-variant", null);
            if (fontVariant == null || fontVariant.isUndefined()){
                fontVariant = parentFontVariant;
            }
        }
        return fontVariant;
    }

    public void setParentLineHeight(StyleValue styleValue){
        parentLineHeight = styleValue;
    }

    /**
     * Called for its side effect of filling the lineHeight field. The checks below read that field
     * directly.
     */
    public float getLineHeight(float fontSize, float scale){
        getLineHeightValue();
        // No line height anywhere in the chain gives a multiplier of 1.
        if (lineHeight == null || lineHeight.isUndefined()){
            return 1;
        }
        // A unitless number is already a multiplier, so "1.5" returns 1.5.
        if (!lineHeight.isUnit()){
            return lineHeight.getFloat();
        }
        // A length is turned into a ratio of the font size. If it resolves to 24 and the font size
        // to 16, the result is 24 / 16 = 1.5.
        return lineHeight.getFloat(fontSize, scale) / getFontSize(fontSize, scale);
    }

    public StyleValue getLineHeightValue(){
        if (lineHeight == null){
            lineHeight = getStyleValue("line-height", null);
            if (lineHeight == null || lineHeight.isUndefined()){
                lineHeight = parentLineHeight;
            }
        }
        return lineHeight;
    }

    public int getBackgroundColor(){
        if (backgroundColor == Integer.MAX_VALUE){
            // Integer.MIN_VALUE is the result when no background colour is declared or it cannot
            // be parsed. It tells apart "no background" from the colour 0.
            backgroundColor = getIntegerValue("background-color", Integer.MIN_VALUE);
        }
        return backgroundColor;
    }

    public String getBackgroundImage(){
        if (backgroundImage == null){
            // Stored as the raw string, and "" when absent.
            backgroundImage = getStringValue("background-image");
        }
        return backgroundImage;
    }

    public String getBoxSizing(){
        if (boxSizing == null){
            boxSizing = getStringValue("box-sizing");
        }
        return boxSizing;
    }

    public PointF getBorderTopLeftRadius(float fontSize, float scale){
        if (borderTopLeftRadius == null){
            // Starts at (0, 0), so a missing radius or a missing half keeps zero there.
            borderTopLeftRadius = new PointF(0, 0);
            StyleValue styleValue = getStyleValue("border-top-left-radius", null);
            if (styleValue != null && !styleValue.isUndefined()){
                // The stored value for a radius key must be a Position, otherwise the cast throws
                // ClassCastException. Horizontal goes to x and vertical goes to y.
                Position position = ((Position) styleValue);
                if (!position.getHorizontal().isUndefined()){
                    borderTopLeftRadius.x = position.getHorizontal().getFloat(fontSize, scale);
                }
                if (!position.getVertical().isUndefined()){
                    borderTopLeftRadius.y = position.getVertical().getFloat(fontSize, scale);
                }
            }
        }
        return borderTopLeftRadius;
    }

    public PointF getBorderTopRightRadius(float fontSize, float scale){
        // Same steps as the top-left corner. The point is cached with the fontSize and scale of
        // the first call, and later arguments are ignored.
        if (borderTopRightRadius == null){
            borderTopRightRadius = new PointF(0, 0);
            StyleValue styleValue = getStyleValue("border-top-right-radius", null);
            if (styleValue != null && !styleValue.isUndefined()){
                Position position = ((Position) styleValue);
                if (!position.getHorizontal().isUndefined()){
                    borderTopRightRadius.x = position.getHorizontal().getFloat(fontSize, scale);
                }
                if (!position.getVertical().isUndefined()){
                    borderTopRightRadius.y = position.getVertical().getFloat(fontSize, scale);
                }
            }
        }
        return borderTopRightRadius;
    }

    public PointF getBorderBottomLeftRadius(float fontSize, float scale){
        if (borderBottomLeftRadius == null){
            // Same steps as the other corners, for the bottom-left radius.
            borderBottomLeftRadius = new PointF(0, 0);

            StyleValue styleValue = getStyleValue("border-bottom-left-radius", null);
            if (styleValue != null && !styleValue.isUndefined()){
                Position position = ((Position) styleValue);
                if (!position.getHorizontal().isUndefined()){
                    borderBottomLeftRadius.x = position.getHorizontal().getFloat(fontSize, scale);
                }
                if (!position.getVertical().isUndefined()){
                    borderBottomLeftRadius.y = position.getVertical().getFloat(fontSize, scale);
                }
            }
        }
        return borderBottomLeftRadius;
    }

    public PointF getBorderBottomRightRadius(float fontSize, float scale){
        if (borderBottomRightRadius == null){
            // Same steps as the other corners, for the bottom-right radius.
            borderBottomRightRadius = new PointF(0, 0);
            StyleValue styleValue = getStyleValue("border-bottom-right-radius", null);
            if (styleValue != null && !styleValue.isUndefined()){
                Position position = ((Position) styleValue);
                if (!position.getHorizontal().isUndefined()){
                    borderBottomRightRadius.x = position.getHorizontal().getFloat(fontSize, scale);
                }
                if (!position.getVertical().isUndefined()){
                    borderBottomRightRadius.y = position.getVertical().getFloat(fontSize, scale);
                }
            }
        }
        return borderBottomRightRadius;
    }

    public String getTextAlign(){
        if (textAlign == null){
            // A missing property gives "", not a keyword from the list on the field.
            textAlign = getStringValue("text-align");
        }
        return textAlign;
    }

    public String getVerticalAlign(){
        if (textVertical == null){
            // Backed by the textVertical field but read from the "vertical-align" property.
            textVertical = getStringValue("vertical-align");
        }
        return textVertical;
    }

    public float getOpacity(){
        if (opacity < 0){
            // Missing or unparsable gives 1.0. A value such as "1.7" is capped to 1.0. A negative
            // result leaves the field below zero, so it is parsed again on the next call.
            opacity = getFloatValue("opacity", 1.0F);
            if (opacity > 1.0F){
                opacity = 1.0F;
            }
        }
        return opacity;
    }

    private StyleValue getStyleValue(String name){
        // Checks containsKey before get, so a key mapped to a present CSSStyle always goes through
        // getValue().
        if (styleSheet.containsKey(name)){
            return styleSheet.get(name).getValue();
        }
        // A fresh object each time a key is missing, so callers never receive null from this
        // overload.
        return new StyleValue();
    }

    private StyleValue getStyleValue(String name, StyleValue defaultValue){
        if (styleSheet.containsKey(name)){
            return styleSheet.get(name).getValue();
        }
        return defaultValue;
    }

    /**
     * Missing properties become "", which is why the keyword switches in this class reach their
     * default branch instead of failing on null.
     */
    private String getStringValue(String name){
        return getStringValue(name, "");
    }

    private String getStringValue(String name, String defaultValue){
        if (styleSheet.containsKey(name)){
            return styleSheet.get(name).getValue().getString();
        }
        return defaultValue;
    }

    private float getFloatValue(String name){
        return getFloatValue(name, 0F);
    }

    /**
     * Empty strings skip parsing, and any parse exception is swallowed. For example "0.5" gives
     * 0.5f, while "" or "50%" gives defaultValue.
     */
    private float getFloatValue(String name, float defaultValue){
        String val = getStringValue(name);
        try{
            if (!StringUtils.isEmpty(val)){
                return Float.parseFloat(val);
            }
        } catch (Exception ignored){
        }
        return defaultValue;
    }

    private int getIntegerValue(String name){
        return getIntegerValue(name, 0);
    }

    private int getIntegerValue(String name, int defaultValue){
        // Same handling as getFloatValue, but integer only. "1.0" fails Integer.parseInt and falls
        // back to defaultValue.
        String val = getStringValue(name);
        try{
            if (!StringUtils.isEmpty(val)){
                return Integer.parseInt(val);
            }
        } catch (Exception ignored){
        }
        return defaultValue;
    }

    /**
     * Resets the map and every cache to its not-read sentinel. The parent* fields are kept, so
     * inherited values survive a clear.
     */
    public void clear(){
        // Empties the map object itself. If it came from setStyles, the caller's map is emptied as
        // well.
        styleSheet.clear();

        zIndex = Integer.MIN_VALUE;
        display = null;
        visibility = null;

        flexDirection = -1;
        wrap = -1;
        justifyContent = -1;
        alignItems = -1;
        alignContent = -1;
        alignSelf = -1;
        flexGrow = Float.MIN_VALUE;
        flexShirnk = Float.MIN_VALUE;
        flexBasis = null;

        width = null;
        minWidth = null;
        maxWidth = null;
        height = null;
        minHeight = null;
        maxHeight = null;

        position = null;

        top = null;
        left = null;
        right = null;
        bottom = null;

        paddingTop = null;
        paddingRight = null;
        paddingBottom = null;
        paddingLeft = null;

        marginTop = null;
        marginRight = null;
        marginBottom = null;
        marginLeft = null;

        borderTopStyle = -1;
        borderRightStyle = -1;
        borderBottomStyle = -1;
        borderLeftStyle = -1;
        borderTopColor = Integer.MAX_VALUE;
        borderRightColor = Integer.MAX_VALUE;
        borderBottomColor = Integer.MAX_VALUE;
        borderLeftColor = Integer.MAX_VALUE;
        borderTopWidth = null;
        borderRightWidth = null;
        borderBottomWidth = null;
        borderLeftWidth = null;

        color = null;
        fontFamily = null;
        fontSize = null;
        fontStyle = null;
        fontVariant = null;
        lineHeight = null;

        backgroundColor = Integer.MAX_VALUE;
        backgroundImage = null;
        boxSizing = null;
        borderTopLeftRadius = null;
        borderTopRightRadius = null;
        borderBottomLeftRadius = null;
        borderBottomRightRadius = null;
        textAlign = null;
        textVertical = null;

        opacity = -1F;
    }

    @Override
    protected DOMStyleSheet clone() throws CloneNotSupportedException{
        // super.clone copies every field, including cached StyleValue and PointF references, so
        // the copy starts with the same resolved values.
        DOMStyleSheet styleSheet = (DOMStyleSheet) super.clone();
        // Gives the copy its own map, so clear() or putStyles on one sheet does not change the
        // other's keys. The CSSStyle entries are still the same objects.
        styleSheet.styleSheet = (HashMap<String, CSSStyle>) this.styleSheet.clone();
        return styleSheet;
    }
}
