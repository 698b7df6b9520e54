/*
 * Binding kinds; BindManager handles IF and FOR specially.
 */
package com.selsatra.morecross.core.bind;

public enum BindType {
    NONE,
    TEXT,
    ATTR,
    STYLE,
    CLASS,
    EVENT,
    DATA,
    IF,
    FOR,
    FORITEM,
    SLOT
}
