package com.selsatra.morecross.core.utils;

import android.graphics.Color;

import org.apache.commons.lang3.StringUtils;

/**
 * Colour helpers for CSS and config colour strings.
 */
public class ColorUtils {

    /**
     * Parses "#RGB", "#RRGGBB", "#AARRGGBB", the colour names android.graphics.Color knows and
     * "transparent". Anything else throws IllegalArgumentException, which ValidUtils.isColor relies
     * on to tell colours from other words, e.g. "solid" or "center".
     */
    public static int parseColor(String color) {
        String value = color.trim();
        if ("transparent".equalsIgnoreCase(value)) {
            return Color.TRANSPARENT;
        }
        return Color.parseColor(toFullColor(value));
    }

    /**
     * Expands the short form "#RGB" to "#RRGGBB", e.g. "#f0a" gives "#ff00aa". Any other text,
     * including "" and null, is returned unchanged.
     */
    public static String toFullColor(String color) {
        if (!StringUtils.isEmpty(color) && color.length() == 4 && color.startsWith("#")) {
            char r = color.charAt(1), g = color.charAt(2), b = color.charAt(3);
            return "#" + r + r + g + g + b + b;
        }
        return color;
    }

    /**
     * True when the colour's relative luminance is below one half, so light text or icons read
     * better on it.
     */
    public static boolean isDark(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) < 0.5;
    }
}
