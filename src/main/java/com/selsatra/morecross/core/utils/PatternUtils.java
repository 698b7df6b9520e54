/*
 * Holds shared precompiled regular expressions for splitting and parsing value strings.
 */
package com.selsatra.morecross.core.utils;

import java.util.regex.Pattern;

public final class PatternUtils {

    public static final Pattern letterEndPattern = Pattern.compile("[a-zA-Z%]$");

    /**
     * Matches one character that is neither a letter nor "^"; removing all matches from "10px"
     * leaves "px".
     */
    public static final Pattern unitStrPattern = Pattern.compile("[^a-z^A-Z]");

    /**
     * Removing all matches from "10px" leaves "10".
     */
    public static final Pattern unitValuePattern = Pattern.compile("[^0-9^.\\-+]");

    public static final Pattern propertyPattern = Pattern.compile("-([^A-Za-z]*[a-zA-Z]{0,1})");

    // 一个或多个空白字符
    public static final Pattern spacePattern = Pattern.compile("\\s+");

    // 逗号及其两侧的空白字符
    public static final Pattern commaPattern = Pattern.compile("\\s*,\\s*");

    // 两个单词边界之间的一个或多个空白字符
    public static final Pattern space2Pattern = Pattern.compile("\\b\\s+\\b");

    // 任何空白字符
    public static final Pattern space3Pattern = Pattern.compile("\\s");

}
