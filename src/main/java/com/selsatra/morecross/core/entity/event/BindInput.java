/*
 * Holds the data of an input event: a value, a cursor position and a key code, each set in the
 * constructor and exposed by a getter and setter.
 */
package com.selsatra.morecross.core.entity.event;

public class BindInput {
    /**
     * Typed as Object, so a value of any kind can be carried.
     */
    Object value;
    int cursor;
    int keyCode;

    public BindInput(Object value, int cursor, int keyCode) {
        this.value = value;
        this.cursor = cursor;
        this.keyCode = keyCode;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }
}
