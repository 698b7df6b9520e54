/*
 * Holds one side of a border and splits its shorthand into width, style and color, using the same
 * token rules that Border applies to all four sides at once.
 */
package com.selsatra.morecross.core.css.value;

import com.selsatra.morecross.core.utils.PatternUtils;
import com.selsatra.morecross.core.utils.ValidUtils;

import org.apache.commons.lang3.StringUtils;

import lombok.Getter;

public class Border2 extends StyleValue {

    @Getter
    private StyleValue width;

    @Getter
    private StyleValue style;

    @Getter
    private StyleValue color;

    protected void initValue() {
        super.initValue();
        // Width starts as "0", which checkValue types as NUMBER; style and color start empty and
        // so are undefined.
        this.width = new StyleValue("0");
        this.style = new StyleValue("");
        this.color = new StyleValue("");
    }

    public Border2(String cssStr) {
        super(cssStr);
    }

    /**
     * The setters take a Rectangle, which the StyleValue-typed field accepts as a subclass.
     */
    public void setWidth(Rectangle width) {
        this.width = width;
    }

    public void setStyle(Rectangle style) {
        this.style = style;
    }

    public void setColor(Rectangle color) {
        this.color = color;
    }

    protected void parseValue() {
        if (StringUtils.isEmpty(value))
            return;

        String[] parts = PatternUtils.space2Pattern.split(value);
        for (int i = 0; i < parts.length; i++)
            if (ValidUtils.isUnitNumber(parts[i])) {
                width.setValue(parts[i]);
            } else if (ValidUtils.isColor(parts[i])) {
                color.setValue(parts[i]);
            } else {
                style.setValue(parts[i]);
            }
    }

}
