/*
 * Formats a color int as hex without its alpha: 0x8000FF80 gives "#00FF80".
 */
package com.selsatra.elight.util;

/**
 * 颜色工具
 */
public class ColorUtil {

    // 颜色值转为 #RRGGBB
    public static String convertToRGB(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
