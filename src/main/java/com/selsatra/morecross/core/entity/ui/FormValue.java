package com.selsatra.morecross.core.entity.ui;

/**
 * Name and value of a form field, as collected on submit. The value may be null or an array.
 */
public class FormValue {
    String name;
    Object value;

    public FormValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
