/*
 * Expands a value of one to four tokens into top, right, bottom and left, in the usual CSS box
 * order.
 */
package com.selsatra.morecross.core.css.value;

import lombok.Getter;
import lombok.Setter;

public class Rectangle extends StyleValue {

    @Getter
    @Setter
    StyleValue top;

    @Getter
    @Setter
    StyleValue right;

    @Getter
    @Setter
    StyleValue bottom;

    @Getter
    @Setter
    StyleValue left;

    public Rectangle(String cssStr) {
        super(cssStr);
    }

    /**
     * Builds an empty rectangle with all four sides at "0".
     */
    public Rectangle() {
        super("");
    }

    @Override
    protected void initValue() {
        super.initValue();

        // Each side starts as "0", which remains when the value is empty.
        top = new StyleValue(0);
        right = new StyleValue(0);
        bottom = new StyleValue(0);
        left = new StyleValue(0);
    }

    @Override
    protected void parseValue() {

        StyleValue[] values = getValues();

        if (values.length == 1) {
            top.setValue(values[0].getString());
            right.setValue(values[0].getString());
            bottom.setValue(values[0].getString());
            left.setValue(values[0].getString());
        }
        else if (values.length == 2) {
            // Two tokens, such as "5px 10px", give 5px for top and bottom and 10px for right and
            // left.
            top.setValue(values[0].getString());
            right.setValue(values[1].getString());
            bottom.setValue(values[0].getString());
            left.setValue(values[1].getString());
        }
        else if (values.length == 3) {
            // With three tokens, the middle one serves as both right and left.
            top.setValue(values[0].getString());
            right.setValue(values[1].getString());
            bottom.setValue(values[2].getString());
            left.setValue(values[1].getString());
        }
        else if (values.length > 3) {
            // Tokens after the fourth are ignored.
            top.setValue(values[0].getString());
            right.setValue(values[1].getString());
            bottom.setValue(values[2].getString());
            left.setValue(values[3].getString());
        }

    }
}
