package com.selsatra.morecross.core.entity.event;

/**
 * Event detail holding only a value: a String, an Integer or an array of them.
 */
public class DetailValue {
    Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
