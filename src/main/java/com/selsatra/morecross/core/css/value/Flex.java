/*
 * Splits a flex shorthand into grow, shrink and basis StyleValues, which are rewritten in place on
 * each parse. The keywords, a single number, a single other token, and two or three tokens each
 * pick their own defaults.
 */
package com.selsatra.morecross.core.css.value;

import org.apache.commons.lang3.StringUtils;

public class Flex extends StyleValue {

    StyleValue grow;

    StyleValue shrink;

    StyleValue basis;

    protected void initValue() {
        super.initValue();
        this.grow = new StyleValue();
        this.shrink = new StyleValue();
        this.basis = new StyleValue();
    }

    public Flex(String cssStr) {
        super(cssStr);
        // The run from StyleValue's constructor sees a null type and takes the last branch. For
        // "2", that run briefly gives 1 1 2, and this run then sets 2 1 0%.
        parseValue();
    }

    public void setValue(final String value) {
        super.setValue(value);
        parseValue();
    }

    public StyleValue getGrow() {
        return grow;
    }

    public void setGrow(final StyleValue grow) {
        this.grow = grow;
    }

    public StyleValue getShrink() {
        return shrink;
    }

    public void setShrink(final StyleValue shrink) {
        this.shrink = shrink;
    }

    public StyleValue getBasis() {
        return basis;
    }

    public void setBasis(final StyleValue basis) {
        this.basis = basis;
    }

    protected void parseValue() {
        // valueType is set by checkValue only after parseValue, so the constructor and setValue
        // parse again once the type of the new value is set.
        if (StringUtils.isEmpty(value) || valueType == ValueType.UNDEFINED)
            return;
        // auto gives 1 1 auto, and none gives 0 0 auto.
        if (isAuto()) {
            grow.setValue(1);
            shrink.setValue(1);
            basis.setValue("auto");
        } else if (isNone()) {
            grow.setValue(0);
            shrink.setValue(0);
            basis.setValue("auto");
        } else if (valueType == ValueType.NUMBER) {
            // A lone number such as 2 becomes grow 2, shrink 1 and basis 0%.
            grow.setValue(value);
            shrink.setValue(1);
            basis.setValue("0%");
        } else if (valueType == ValueType.MULTI) {
            final StyleValue[] values = getValues();
            if (values.length > 0) {
                if (values.length < 3) {
                    // Two numbers, as in "2 3", give grow 2, shrink 3 and basis 0. Otherwise the
                    // second token is the basis, so "2 30px" gives 2 1 30px.
                    if (values[0].isNumber() && values[1].isNumber()) {
                        grow.setValue(values[0].getString());
                        shrink.setValue(values[1].getString());
                        basis.setValue(0);
                    } else {
                        grow.setValue(values[0].getString());
                        shrink.setValue(1);
                        basis.setValue(values[1].getString());
                    }
                } else {
                    // Tokens past the third are ignored.
                    grow.setValue(values[0].getString());
                    shrink.setValue(values[1].getString());
                    basis.setValue(values[2].getString());
                }
            }
        } else {
            // Any other single token, such as a width, becomes the basis, with grow and shrink set
            // to 1.
            grow.setValue(1);
            shrink.setValue(1);
            basis.setValue(value);
        }
    }

}
