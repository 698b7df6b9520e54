/*
 * Checks whether strings look like plain numbers, numbers with a letter unit, or colors, using
 * anchored regular expressions and a color-parsing attempt.
 */
package com.selsatra.morecross.core.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 一些常用属性值的正则表达式验证逻辑
public class ValidUtils {

    // 数值类型 正则表达式
    private static Pattern numberPattern = Pattern.compile("^(\\+|-)?[0-9]+(\\.[0-9]+){0,1}$", Pattern.CASE_INSENSITIVE);

    // css单位类型 正则表达式
    private static Pattern unitNumberPattern = Pattern.compile("^(\\+|-)?[0-9]+(\\.[0-9]+){0,1}[a-z]+$", Pattern.CASE_INSENSITIVE);

    // 颜色类型 正则表达式
    private static Pattern colorHexPattern = Pattern.compile("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{3})$", Pattern.CASE_INSENSITIVE);

    /**
     * 判断是否数字
     */
    public static boolean isNumber(String value) {
        // Accepts an optional sign, digits and an optional fraction: "-3.5" matches, while "3."
        // and ".5" do not.
        Matcher m = numberPattern.matcher(value);
        return m.matches();
    }

    /**
     * 判断是否带单位的数字
     */
    public static boolean isUnitNumber(String value) {
        // The unit is one or more letters in any case, such as "12px" or "1.5EM"; "50%" fails.
        Matcher m = unitNumberPattern.matcher(value);
        return m.matches();
    }

    /**
     * 判断是否颜色
     */
    public static boolean isColor(String value) {
        // Values starting with "rgb" or "#" pass without parsing, so "#zz" returns true. Otherwise
        // the result is true unless ColorUtils.parseColor throws, and a null value also gives
        // false.
        try {
            // transparent、rgb 和 # 开头的值直接视为颜色
            if (value.equals("transparent") || value.startsWith("rgb") || value.startsWith("#")) {

            } else {
                ColorUtils.parseColor(value);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
