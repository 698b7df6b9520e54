/*
 * Splits a font shorthand into six StyleValue slots, all of which start empty and so undefined. It
 * walks the tokens from last to first and gives each token to the first still-undefined slot that
 * it fits.
 */
package com.selsatra.morecross.core.css.value;

import lombok.Getter;
import lombok.Setter;

public class Font extends StyleValue {

    @Getter
    @Setter
    StyleValue style;

    @Getter
    @Setter
    StyleValue variant;

    @Getter
    @Setter
    StyleValue weight;

    @Getter
    @Setter
    StyleValue size;

    @Getter
    @Setter
    StyleValue lineHeight;

    @Getter
    @Setter
    StyleValue family;

    public Font(String cssStr) {
        super(cssStr);
    }

    @Override
    protected void initValue() {

        super.initValue();

        style = new StyleValue();
        variant = new StyleValue();
        weight = new StyleValue();
        size = new StyleValue();
        lineHeight = new StyleValue();
        family = new StyleValue();
    }

    protected void parseValue() {

        // Slots are not cleared here, so on a later setValue only the slots that are still
        // undefined take tokens.
        StyleValue[] values = getValues();

        // walk from the end: size, family, line height, weight, variant, style
        for (int i = values.length - 1; i > -1; i--) {
            // Only size and lineHeight require isSize; the other slots take any token. For "italic
            // bold 14 Arial", Arial fills family, 14 fills size, bold fills weight and italic
            // fills variant, leaving style undefined.
            if (size.isUndefined() && isSize(values[i])) {
                size.setValue(values[i].getString());
            } else if (family.isUndefined()) {
                family.setValue(values[i].getString());
            } else if (lineHeight.isUndefined() && isSize(values[i])) {
                lineHeight.setValue(values[i].getString());
            } else if (weight.isUndefined()) {
                weight.setValue(values[i].getString());
            } else if (variant.isUndefined()) {
                variant.setValue(values[i].getString());
            } else if (style.isUndefined()) {
                style.setValue(values[i].getString());
            }
        }

    }

    private boolean isSize(StyleValue value) {
        // Keywords are matched by substring, so x-small and larger also count as sizes.
        return value.isNumber() || value.isPercent() || value.isUnit() || value.getString().indexOf("small") > -1
                || value.getString().indexOf("large") > -1 || value.getString().equals("medium")
                || value.getString().equals("inherit");
    }

}
