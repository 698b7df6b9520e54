/*
 * Shared string constants for pseudo tags, the display property and its flex value, size keys, and
 * length unit suffixes.
 */
package com.selsatra.morecross.core.css;

public class STYLECONSTANT {
    /**
     * Holds the same three names as the single PSEUDO_ constants below.
     */
    public static final String[] PSEUDO_TAGS = new String[]{"before", "after", "active"};
    public static final String PSEUDO_BEFORE = "before";
    public static final String PSEUDO_AFTER = "after";
    public static final String PSEUDO_ACTIVE = "active";

    public static final String STYLE_DISPLAY = "display";
    public static final String FLEX_DISPLAY = "flex";

    public static final String STYLE_WIDTH = "width";
    public static final String STYLE_HEIGHT = "height";

    public static final String[] VALUE_UNIT_TAGS = new String[]{"em", "rem", "px", "rpx", "pt"};
}
