/*
 * Kinds of value that StyleValue.checkValue assigns to a CSS string.
 */
package com.selsatra.morecross.core.css.value;

public enum ValueType {
    PERCENT, STRING, NUMBER, UNIT, MULTI, URL, COLOR, UNDEFINED
}
