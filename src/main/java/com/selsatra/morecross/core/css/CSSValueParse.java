/*
 * Turns one CSS declaration into entries of a style map keyed by property name. parse looks the
 * key up in a table of shorthand classes and builds a typed value from the raw text by reflection.
 * It then either hands that value to a splitter for its shorthand or stores it directly. Each
 * splitter reads the sub-values of its typed value and passes every defined one, under its
 * longhand key, to parseValue, which alone writes to the map. parseValue applies the priority rule
 * and converts colour and url values before storing, so shorthands and longhands compete entry by
 * entry in the same map.
 */
package com.selsatra.morecross.core.css;

import com.selsatra.morecross.core.css.value.Background;
import com.selsatra.morecross.core.css.value.Border;
import com.selsatra.morecross.core.css.value.Border2;
import com.selsatra.morecross.core.css.value.BorderRadius;
import com.selsatra.morecross.core.css.value.Flex;
import com.selsatra.morecross.core.css.value.FlexFlow;
import com.selsatra.morecross.core.css.value.Font;
import com.selsatra.morecross.core.css.value.Position;
import com.selsatra.morecross.core.css.value.Rectangle;
import com.selsatra.morecross.core.css.value.StyleValue;
import com.selsatra.morecross.core.utils.ViewUtils;

import java.util.HashMap;

public final class CSSValueParse {
    /**
     * Keys whose value gets a typed class, each built in parse through a constructor taking one
     * String; filled once in the static block and only read afterwards. The four corner-radius
     * keys, background-position and background-size map to Position but have no case in parse's
     * switch, so they are parsed into a Position and stored whole under their own key.
     */
    private static final HashMap<String, Class<?>> styleClassMap = new HashMap<>();
    static {
        styleClassMap.put("flex", Flex.class);
        styleClassMap.put("flex-flow", FlexFlow.class);
        styleClassMap.put("font", Font.class);
        styleClassMap.put("border", Border.class);
        styleClassMap.put("border-top", Border2.class);
        styleClassMap.put("border-right", Border2.class);
        styleClassMap.put("border-bottom", Border2.class);
        styleClassMap.put("border-left", Border2.class);
        styleClassMap.put("border-radius", BorderRadius.class);
        styleClassMap.put("border-width", Rectangle.class);
        styleClassMap.put("border-style", Rectangle.class);
        styleClassMap.put("border-color", Rectangle.class);
        styleClassMap.put("border-top-left-radius", Position.class);
        styleClassMap.put("border-top-right-radius", Position.class);
        styleClassMap.put("border-bottom-left-radius", Position.class);
        styleClassMap.put("border-bottom-right-radius", Position.class);
        styleClassMap.put("background", Background.class);
        styleClassMap.put("background-position", Position.class);
        styleClassMap.put("background-size", Position.class);
        styleClassMap.put("padding", Rectangle.class);
        styleClassMap.put("margin", Rectangle.class);
    }

    /**
     * Only the exact string "important" gives 1; anything else, including an empty string, gives
     * 0.
     */
    public static final int getPriority(String value) {
        // Switching on a String calls hashCode, so a null value throws NullPointerException here;
        // the match is case-sensitive, so "IMPORTANT" gives 0.
        switch (value) {
            case "important":
                return 1;
            default:
                return 0;
        }
    }

    // 解析样式值
    public static final void parse(String selector, HashMap<String, CSSStyle> styles, String key, String value, int priority, String cwd) {
        StyleValue data;
        // A key absent from the table, such as "color", skips reflection and is wrapped as a plain
        // StyleValue.
        Class<?> cls = styleClassMap.get(key);
        if (cls != null) {
            try {
                // Any failure here lands in the catch and keeps the raw text as a plain StyleValue
                // instead of aborting the declaration: no String constructor, a constructor that
                // throws on the text, or a class that is not a StyleValue (ClassCastException).
                data = (StyleValue) cls.getDeclaredConstructor(String.class).newInstance(value);
            } catch (Exception e) {
                data = new StyleValue(value);
            }
        } else {
            data = new StyleValue(value);
        }

        // A value that could not be built as its typed class is stored as given, like any
        // longhand key.
        if (cls != null && !cls.isInstance(data)) {
            // For example, if Font's constructor throws, the whole text is stored under "font"
            // itself, and font-family and the other font longhands are left as they were.
            parseValue(selector, styles, key, data, priority, cwd);
            return;
        }

        // css样式的解析
        switch (key) {
            case "flex":
                parseFlex(selector, styles, key, data, priority, cwd);
                break;
            case "flex-flow":
                parseFlexFlow(selector, styles, key, data, priority, cwd);
                break;
            case "font":
                parseFont(selector, styles, key, data, priority, cwd);
                break;
            case "border":
                parseBorder(selector, styles, key, data, priority, cwd);
                break;
            case "border-top":
                parseBorderTop(selector, styles, key, data, priority, cwd);
                break;
            case "border-right":
                parseBorderRight(selector, styles, key, data, priority, cwd);
                break;
            case "border-bottom":
                parseBorderBottom(selector, styles, key, data, priority, cwd);
                break;
            case "border-left":
                parseBorderLeft(selector, styles, key, data, priority, cwd);
                break;
            case "border-radius":
                parseBorderRadius(selector, styles, key, data, priority, cwd);
                break;
            case "border-width":
                parseBorderWidth(selector, styles, key, data, priority, cwd);
                break;
            case "border-color":
                parseBorderColor(selector, styles, key, data, priority, cwd);
                break;
            case "border-style":
                parseBorderStyle(selector, styles, key, data, priority, cwd);
                break;
            case "background":
                parseBackground(selector, styles, key, data, priority, cwd);
                break;
            case "padding":
                parsePadding(selector, styles, key, data, priority, cwd);
                break;
            case "margin":
                parseMargin(selector, styles, key, data, priority, cwd);
                break;
            // Untyped keys and the Position-typed keys both end here and are stored under the key
            // they arrived with.
            default:
                parseValue(selector, styles, key, data, priority, cwd);
                break;
        }
    }

    // 直接赋值
    private static final void parseValue(String selector, HashMap<String, CSSStyle> cssStyles, String key, StyleValue value, int priority, String cwd) {
        // An undefined value writes nothing, so it never clears or replaces an existing entry.
        if (value != null && value.isUndefined()) {
            return;
        }
        CSSStyle style = cssStyles.get(key);
        // The incoming declaration loses only when the first entry of the stored style's
        // specificity is greater than its priority; on a tie it overwrites, so among equal
        // priorities the last call for a key wins.
        if (style != null && style.getSpecificity()[0] > priority) {
            return;
        }

        // The converted colour or url is set on the same StyleValue object that is then stored, so
        // a sub-value taken from a shorthand is changed in place; url conversion also receives
        // cwd.
        if (value.isColor()) {
            value.setValue(ViewUtils.string2Color(value.getString()));
        } else if (value.isUrl()) {
            value.setValue(ViewUtils.string2Url(value.getString(), cwd));
        }
        // The new CSSStyle carries this call's priority and selector, and later calls for the same
        // key are checked against it through getSpecificity.
        cssStyles.put(key, new CSSStyle(key, value, priority, selector));
    }

    // 解析flex样式
    private static final void parseFlex(String selector, HashMap<String, CSSStyle> cssStyles, String key, StyleValue value, int priority, String cwd) {
        // The guard protects the cast below; the cast relies on parse routing here only when data
        // passed the isInstance check for Flex.
        if (value == null || value.isUndefined()) {
            return;
        }
        Flex flex = (Flex) value;
        // Each part becomes its own longhand entry, so a flex value with grow and shrink defined
        // but no basis leaves any stored flex-basis untouched.
        if (!flex.getGrow().isUndefined()) {
            parseValue(selector, cssStyles, "flex-grow", flex.getGrow(), priority, cwd);
        }
        if (!flex.getShrink().isUndefined()) {
            parseValue(selector, cssStyles, "flex-shrink", flex.getShrink(), priority, cwd);
        }
        if (!flex.getBasis().isUndefined()) {
            parseValue(selector, cssStyles, "flex-basis", flex.getBasis(), priority, cwd);
        }
    }

    // 解析flex-flow样式
    private static final void parseFlexFlow(String selector, HashMap<String, CSSStyle> cssStyles, String key, StyleValue value, int priority, String cwd) {
        if (value == null || value.isUndefined()) {
            return;
        }
        FlexFlow flow = (FlexFlow) value;
        // Direction and wrap are written separately, and each passes the priority check on its
        // own.
        if (!flow.getDirection().isUndefined()) {
            parseValue(selector, cssStyles, "flex-direction", flow.getDirection(), priority, cwd);
        }
        if (!flow.getWrap().isUndefined()) {
            parseValue(selector, cssStyles, "flex-wrap", flow.getWrap(), priority, cwd);
        }
    }

    // 解析font样式
    private static final void parseFont(String selector, HashMap<String, CSSStyle> cssStyles, String key, StyleValue value, int priority, String cwd) {
        if (value == null || value.isUndefined()) {
            return;
        }
        Font font = (Font) value;
        if (!font.getFamily().isUndefined()) {
            parseValue(selector, cssStyles, "font-family", font.getFamily(), priority, cwd);
        }
        if (!font.getStyle().isUndefined()) {
            parseValue(selector, cssStyles, "font-style", font.getStyle(), priority, cwd);
        }
        if (!font.getWeight().isUndefined()) {
            parseValue(selector, cssStyles, "font-weight", font.getWeight(), priority, cwd);
        }
        if (!font.getVariant().isUndefined()) {
            parseValue(selector, cssStyles, "font-variant", font.getVariant(), priority, cwd);
        }
        if (!font.getLineHeight().isUndefined()) {
            // The line height carried by the font shorthand is stored under line-height, not under
            // a font- key.
            parseValue(selector, cssStyles, "line-height", font.getLineHeight(), priority, cwd);
        }
    }

    // 解析background样式
    private static final void parseBackground(String selector, HashMap<String, CSSStyle> cssStyles, String key, StyleValue value, int priority, String cwd) {
        if (value == null || value.isUndefined()) {
            return;
        }
        Background background = (Background) value;
        // A colour sub-value is converted in parseValue, and the image sub-value is converted
        // there too if it reports isUrl.
        if (!background.getColor().isUndefined()) {
            parseValue(selector, cssStyles, "background-color", background.getColor(), priority, cwd);
        }
        if (!background.getPosition().isUndefined()) {
            // Position and size are stored as the sub-values the Background object holds; they are
            // not re-parsed through the Position class that parse uses when these keys are
            // declared alone.
            parseValue(selector, cssStyles, "background-position", background.getPosition(), priority, cwd);
        }
        if (!background.getSize().isUndefined()) {
            parseValue(selector, cssStyles, "background-size", background.getSize(), priority, cwd);
        }
        if (!background.getRepeat().isUndefined()) {
            parseValue(selector, cssStyles, "background-repeat", background.getRepeat(), priority, cwd);
        }
        if (!background.getOrigin().isUndefined()) {
            parseValue(selector, cssStyles, "background-origin", background.getOrigin(), priority, cwd);
        }
        if (!background.getClip().isUndefined()) {
            parseValue(selector, cssStyles, "background-clip", background.getClip(), priority, cwd);
        }
        if (!background.getAttachment().isUndefined()) {
            parseValue(selector, cssStyles, "background-attachment", background.getAttachment(), priority, cwd);
        }
        if (!background.getImage().isUndefined()) {
            parseValue(selector, cssStyles, "background-image", background.getImage(), priority, cwd);
        }
    }

    // 解析border样式
    private static final void parseBorder(String selector, HashMap<String, CSSStyle> cssStyles, String key, StyleValue value, int priority, String cwd) {
        if (value == null || value.isUndefined()) {
            return;
        }
        // Border holds four Border2 sides, and each side yields width, style and color, giving up
        // to twelve longhand keys written in top, right, bottom, left order.
        Border border = (Border) value;
        if (!border.getTop().getWidth().isUndefined()) {
            parseValue(selector, cssStyles, "border-top-width", border.getTop().getWidth(), priority, cwd);
        }
        if (!border.getTop().getStyle().isUndefined()) {
            parseValue(selector, cssStyles, "border-top-style", border.getTop().getStyle(), priority, cwd);
        }
        if (!border.getTop().getColor().isUndefined()) {
            parseValue(selector, cssStyles, "border-top-color", border.getTop().getColor(), priority, cwd);
        }
        if (!border.getRight().getWidth().isUndefined()) {
            parseValue(selector, cssStyles, "border-right-width", border.getRight().getWidth(), priority, cwd);
        }
        if (!border.getRight().getStyle().isUndefined()) {
            parseValue(selector, cssStyles, "border-right-style", border.getRight().getStyle(), priority, cwd);
        }
        if (!border.getRight().getColor().isUndefined()) {
            parseValue(selector, cssStyles, "border-right-color", border.getRight().getColor(), priority, cwd);
        }
        if (!border.getBottom().getWidth().isUndefined()) {
            parseValue(selector, cssStyles, "border-bottom-width", border.getBottom().getWidth(), priority, cwd);
        }
        if (!border.getBottom().getStyle().isUndefined()) {
            parseValue(selector, cssStyles, "border-bottom-style", border.getBottom().getStyle(), priority, cwd);
        }
        if (!border.getBottom().getColor().isUndefined()) {
            parseValue(selector, cssStyles, "border-bottom-color", border.getBottom().getColor(), priority, cwd);
        }
        if (!border.getLeft().getWidth().isUndefined()) {
            parseValue(selector, cssStyles, "border-left-width", border.getLeft().getWidth(), priority, cwd);
        }
        if (!border.getLeft().getStyle().isUndefined()) {
            parseValue(selector, cssStyles, "border-left-style", border.getLeft().getStyle(), priority, cwd);
        }
        if (!border.getLeft().getColor().isUndefined()) {
            parseValue(selector, cssStyles, "border-left-color", border.getLeft().getColor(), priority, cwd);
        }
    }

    // 解析border-top样式
    private static final void parseBorderTop(String selector, HashMap<String, CSSStyle> cssStyles, String key, StyleValue value, int priority, String cwd) {
        if (value == null || value.isUndefined()) {
            return;
        }
        // Writes the same three keys as the top side of parseBorder, so when "border-top" and
        // "border" both set them at equal priority, whichever is parsed later wins.
        Border2 border = (Border2) value;
        if (!border.getWidth().isUndefined()) {
            parseValue(selector, cssStyles, "border-top-width", border.getWidth(), priority, cwd);
        }
        if (!border.getStyle().isUndefined()) {
            parseValue(selector, cssStyles, "border-top-style", border.getStyle(), priority, cwd);
        }
        if (!border.getColor().isUndefined()) {
            parseValue(selector, cssStyles, "border-top-color", border.getColor(), priority, cwd);
        }
    }

    // 解析border-right样式
    private static final void parseBorderRight(String selector, HashMap<String, CSSStyle> cssStyles, String key, StyleValue value, int priority, String cwd) {
        if (value == null || value.isUndefined()) {
            return;
        }
        // Same as parseBorderTop but writing the right-side keys.
        Border2 border = (Border2) value;
        if (!border.getWidth().isUndefined()) {
            parseValue(selector, cssStyles, "border-right-width", border.getWidth(), priority, cwd);
        }
        if (!border.getStyle().isUndefined()) {
            parseValue(selector, cssStyles, "border-right-style", border.getStyle(), priority, cwd);
        }
        if (!border.getColor().isUndefined()) {
            parseValue(selector, cssStyles, "border-right-color", border.getColor(), priority, cwd);
        }
    }

    // 解析border-bottom样式
    private static final void parseBorderBottom(String selector, HashMap<String, CSSStyle> cssStyles, String key, StyleValue value, int priority, String cwd) {
        if (value == null || value.isUndefined()) {
            return;
        }
        // Same as parseBorderTop but writing the bottom-side keys.
        Border2 border = (Border2) value;
        if (!border.getWidth().isUndefined()) {
            parseValue(selector, cssStyles, "border-bottom-width", border.getWidth(), priority, cwd);
        }
        if (!border.getStyle().isUndefined()) {
            parseValue(selector, cssStyles, "border-bottom-style", border.getStyle(), priority, cwd);
        }
        if (!border.getColor().isUndefined()) {
            parseValue(selector, cssStyles, "border-bottom-color", border.getColor(), priority, cwd);
        }
    }

    // 解析border-left样式
    private static final void parseBorderLeft(String selector, HashMap<String, CSSStyle> cssStyles, String key, StyleValue value, int priority, String cwd) {
        if (value == null || value.isUndefined()) {
            return;
        }
        // Same as parseBorderTop but writing the left-side keys.
        Border2 border = (Border2) value;
        if (!border.getWidth().isUndefined()) {
            parseValue(selector, cssStyles, "border-left-width", border.getWidth(), priority, cwd);
        }
        if (!border.getStyle().isUndefined()) {
            parseValue(selector, cssStyles, "border-left-style", border.getStyle(), priority, cwd);
        }
        if (!border.getColor().isUndefined()) {
            parseValue(selector, cssStyles, "border-left-color", border.getColor(), priority, cwd);
        }
    }

    // 解析border-width样式
    private static final void parseBorderWidth(String selector, HashMap<String, CSSStyle> cssStyles, String key, StyleValue value, int priority, String cwd) {
        if (value == null || value.isUndefined()) {
            return;
        }
        // The four Rectangle sides map to the per-side width keys, the same keys parseBorder and
        // the side splitters write.
        Rectangle rect = (Rectangle) value;
        if (!rect.getTop().isUndefined()) {
            parseValue(selector, cssStyles, "border-top-width", rect.getTop(), priority, cwd);
        }
        if (!rect.getRight().isUndefined()) {
            parseValue(selector, cssStyles, "border-right-width", rect.getRight(), priority, cwd);
        }
        if (!rect.getBottom().isUndefined()) {
            parseValue(selector, cssStyles, "border-bottom-width", rect.getBottom(), priority, cwd);
        }
        if (!rect.getLeft().isUndefined()) {
            parseValue(selector, cssStyles, "border-left-width", rect.getLeft(), priority, cwd);
        }
    }

    // 解析border-style样式
    private static final void parseBorderStyle(String selector, HashMap<String, CSSStyle> cssStyles, String key, StyleValue value, int priority, String cwd) {
        if (value == null || value.isUndefined()) {
            return;
        }
        // The Rectangle sides map to the per-side style keys shared with parseBorder.
        Rectangle rect = (Rectangle) value;
        if (!rect.getTop().isUndefined()) {
            parseValue(selector, cssStyles, "border-top-style", rect.getTop(), priority, cwd);
        }
        if (!rect.getRight().isUndefined()) {
            parseValue(selector, cssStyles, "border-right-style", rect.getRight(), priority, cwd);
        }
        if (!rect.getBottom().isUndefined()) {
            parseValue(selector, cssStyles, "border-bottom-style", rect.getBottom(), priority, cwd);
        }
        if (!rect.getLeft().isUndefined()) {
            parseValue(selector, cssStyles, "border-left-style", rect.getLeft(), priority, cwd);
        }
    }

    // 解析border-color样式
    private static final void parseBorderColor(String selector, HashMap<String, CSSStyle> cssStyles, String key, StyleValue value, int priority, String cwd) {
        if (value == null || value.isUndefined()) {
            return;
        }
        // The Rectangle sides map to the per-side color keys, each of which parseValue converts
        // when it reports isColor.
        Rectangle rect = (Rectangle) value;
        if (!rect.getTop().isUndefined()) {
            parseValue(selector, cssStyles, "border-top-color", rect.getTop(), priority, cwd);
        }
        if (!rect.getRight().isUndefined()) {
            parseValue(selector, cssStyles, "border-right-color", rect.getRight(), priority, cwd);
        }
        if (!rect.getBottom().isUndefined()) {
            parseValue(selector, cssStyles, "border-bottom-color", rect.getBottom(), priority, cwd);
        }
        if (!rect.getLeft().isUndefined()) {
            parseValue(selector, cssStyles, "border-left-color", rect.getLeft(), priority, cwd);
        }
    }

    // 解析border-radius样式
    private static final void parseBorderRadius(String selector, HashMap<String, CSSStyle> cssStyles, String key, StyleValue value, int priority, String cwd) {
        if (value == null || value.isUndefined()) {
            return;
        }
        // Each corner is stored under its corner radius key, the same key that, declared alone,
        // parse would store whole as a Position.
        BorderRadius radius = (BorderRadius) value;
        if (!radius.getTopLeft().isUndefined()) {
            parseValue(selector, cssStyles, "border-top-left-radius", radius.getTopLeft(), priority, cwd);
        }
        if (!radius.getTopRight().isUndefined()) {
            parseValue(selector, cssStyles, "border-top-right-radius", radius.getTopRight(), priority, cwd);
        }
        if (!radius.getBottomLeft().isUndefined()) {
            parseValue(selector, cssStyles, "border-bottom-left-radius", radius.getBottomLeft(), priority, cwd);
        }
        if (!radius.getBottomRight().isUndefined()) {
            parseValue(selector, cssStyles, "border-bottom-right-radius", radius.getBottomRight(), priority, cwd);
        }
    }

    // 解析margin样式
    private static final void parseMargin(String selector, HashMap<String, CSSStyle> cssStyles, String key, StyleValue value, int priority, String cwd) {
        if (value == null || value.isUndefined()) {
            return;
        }
        // A side left undefined writes nothing, so any stored margin entry for that side stays as
        // it was.
        Rectangle rect = (Rectangle) value;
        if (!rect.getTop().isUndefined()) {
            parseValue(selector, cssStyles, "margin-top", rect.getTop(), priority, cwd);
        }
        if (!rect.getRight().isUndefined()) {
            parseValue(selector, cssStyles, "margin-right", rect.getRight(), priority, cwd);
        }
        if (!rect.getBottom().isUndefined()) {
            parseValue(selector, cssStyles, "margin-bottom", rect.getBottom(), priority, cwd);
        }
        if (!rect.getLeft().isUndefined()) {
            parseValue(selector, cssStyles, "margin-left", rect.getLeft(), priority, cwd);
        }
    }

    // 解析padding样式
    private static final void parsePadding(String selector, HashMap<String, CSSStyle> cssStyles, String key, StyleValue value, int priority, String cwd) {
        if (value == null || value.isUndefined()) {
            return;
        }
        // The same side-by-side mapping as parseMargin, onto the padding keys.
        Rectangle rect = (Rectangle) value;
        if (!rect.getTop().isUndefined()) {
            parseValue(selector, cssStyles, "padding-top", rect.getTop(), priority, cwd);
        }
        if (!rect.getRight().isUndefined()) {
            parseValue(selector, cssStyles, "padding-right", rect.getRight(), priority, cwd);
        }
        if (!rect.getBottom().isUndefined()) {
            parseValue(selector, cssStyles, "padding-bottom", rect.getBottom(), priority, cwd);
        }
        if (!rect.getLeft().isUndefined()) {
            parseValue(selector, cssStyles, "padding-left", rect.getLeft(), priority, cwd);
        }
    }
}
