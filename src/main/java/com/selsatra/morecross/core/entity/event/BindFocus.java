package com.selsatra.morecross.core.entity.event;

/**
 * Detail of a focus event: the input's value and the soft keyboard height in pixels.
 */
public class BindFocus {
    Object value;
    int height;

    public BindFocus(Object value, int height) {
        this.value = value;
        this.height = height;
    }

    public Object getValue() {
        return value;
    }

    public int getHeight() {
        return height;
    }
}
