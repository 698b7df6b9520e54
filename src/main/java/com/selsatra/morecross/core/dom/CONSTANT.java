/*
 * Attribute names the DOM code matches on: plain attributes, the data- prefix, colon-prefixed
 * conditional and loop bindings, and four event binding prefixes.
 */
package com.selsatra.morecross.core.dom;

public final class CONSTANT {

    // 属性
    public static final String ATTR_ID = "id";
    public static final String ATTR_CLASS = "class";
    public static final String ATTR_STYLE = "style";
    /**
     * A prefix rather than a full name, so any attribute beginning with it is a dataset entry.
     */
    public static final String ATTR_DATA = "data-";

    // 条件属性
    public static final String ATTR_BIND_IF = ":if";
    public static final String ATTR_BIND_ELSE = ":else";
    public static final String ATTR_BIND_ELIF = ":elif";
    public static final String ATTR_BIND_FOR = ":for";
    public static final String ATTR_BIND_FOR_INDEX = ":for-index";
    public static final String ATTR_BIND_FOR_ITEM = ":for-item";
    public static final String ATTR_BIND_FOR_KEY = ":key";

    // 事件
    public static final String ATTR_EVENT_BIND = "bind";
    public static final String ATTR_EVENT_CATCH = "catch";
    public static final String ATTR_EVENT_CAPTURE_BIND = "capture-bind";
    public static final String ATTR_EVENT_CAPTURE_CATCH = "capture-catch";

}
