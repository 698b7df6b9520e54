/*
 * Expands a border shorthand into four per-side Border2 objects and gives every side the same
 * width, color and style. ValidUtils sorts each space-separated token as a unit number (width), a
 * color, or else a style. A later token of the same kind overwrites an earlier one.
 */
package com.selsatra.morecross.core.css.value;

import com.selsatra.morecross.core.utils.PatternUtils;
import com.selsatra.morecross.core.utils.ValidUtils;

import org.apache.commons.lang3.StringUtils;

import lombok.Getter;

public class Border extends StyleValue {

    @Getter
    private Border2 top;

    @Getter
    private Border2 right;

    @Getter
    private Border2 bottom;

    @Getter
    private Border2 left;

    protected void initValue() {
        super.initValue();
        this.top = new Border2("");
        this.right = new Border2("");
        this.bottom = new Border2("");
        this.left = new Border2("");
    }

    public Border(String cssStr) {
        super(cssStr);
    }

    protected void parseValue() {
        // An empty value leaves each side at its Border2 defaults: width "0", with empty style and
        // color.
        if (StringUtils.isEmpty(value))
            return;

        String[] parts = PatternUtils.space2Pattern.split(value);
        for (int i = 0; i < parts.length; i++)
            if (ValidUtils.isUnitNumber(parts[i])) {
                // Setting the sides' parts directly does not reparse the Border2 objects, so their
                // own value strings stay empty.
                top.getWidth().setValue(parts[i]);
                right.getWidth().setValue(parts[i]);
                bottom.getWidth().setValue(parts[i]);
                left.getWidth().setValue(parts[i]);
            } else if (ValidUtils.isColor(parts[i])) {
                top.getColor().setValue(parts[i]);
                right.getColor().setValue(parts[i]);
                bottom.getColor().setValue(parts[i]);
                left.getColor().setValue(parts[i]);
            } else {
                top.getStyle().setValue(parts[i]);
                right.getStyle().setValue(parts[i]);
                bottom.getStyle().setValue(parts[i]);
                left.getStyle().setValue(parts[i]);
            }
    }

}
