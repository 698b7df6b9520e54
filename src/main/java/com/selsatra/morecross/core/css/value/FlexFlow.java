/*
 * Splits a flex-flow value by position alone. The first token becomes direction and the second
 * becomes wrap, each replaced by the parsed token object. Missing tokens leave the empty defaults
 * in place.
 */
package com.selsatra.morecross.core.css.value;

public class FlexFlow extends StyleValue {

    private StyleValue direction;

    private StyleValue wrap;

    @Override
    protected void initValue() {
        super.initValue();
        this.direction = new StyleValue("");
        this.wrap = new StyleValue("");
    }

    public FlexFlow(String cssStr) {
        super(cssStr);
    }

    protected void parseValue() {

        final StyleValue[] values = getValues();
        if (values.length > 0) {
            direction = values[0];
        }
        if (values.length > 1) {
            wrap = values[1];
        }
    }

    public StyleValue getDirection() {
        return direction;
    }

    public StyleValue getWrap() {
        return wrap;
    }

}
