/*
 * Holds a horizontal and a vertical part parsed from a space-separated value. One token sets both
 * parts, and two or more tokens set them in order, with any extras ignored. No tokens keeps the
 * center defaults.
 */
package com.selsatra.morecross.core.css.value;

public class Position extends StyleValue {

    StyleValue horizontal;

    StyleValue vertical;

    @Override
    protected void initValue() {
        super.initValue();
        this.horizontal = new StyleValue("center");
        this.vertical = new StyleValue("center");
    }

    public Position(String cssStr) {
        super(cssStr);
    }

    @Override
    protected void parseValue() {

        StyleValue[] values = getValues();

        if (values.length == 1) {
            horizontal.setValue(values[0].getString());
            vertical.setValue(values[0].getString());
        } else if (values.length > 1) {
            // For "left top 5px", horizontal is left, vertical is top, and 5px is dropped.
            horizontal.setValue(values[0].getString());
            vertical.setValue(values[1].getString());
        }

    }

    public StyleValue getHorizontal() {
        return horizontal;
    }

    public StyleValue getVertical() {
        return vertical;
    }

}
