/*
 * Turns a border-radius value into four corner Positions, each with a horizontal and a vertical
 * radius. Each half of the value around "/" is expanded by Rectangle's one-to-four-value rules.
 * Rectangle's top, right, bottom and left then map to the top-left, top-right, bottom-right and
 * bottom-left corners.
 */
package com.selsatra.morecross.core.css.value;

import org.apache.commons.lang3.StringUtils;

import lombok.Getter;

public class BorderRadius extends StyleValue {

    @Getter
    private Position topLeft;

    @Getter
    private Position topRight;

    @Getter
    private Position bottomLeft;

    @Getter
    private Position bottomRight;

    protected void initValue() {
        super.initValue();
        this.topLeft = new Position("0 0");
        this.topRight = new Position("0 0");
        this.bottomLeft = new Position("0 0");
        this.bottomRight = new Position("0 0");
    }

    public BorderRadius(String cssStr) {
        super(cssStr);
    }

    protected void parseValue() {
        if (StringUtils.isEmpty(value))
            return;

        // horizontal radii before "/", vertical radii after it
        Rectangle aRect = new Rectangle(""), bRect = new Rectangle("");
        String[] parts = value.split("/");

        if (parts.length < 2) {
            // Without "/", both axes get the same radii, so every corner is circular.
            aRect.setValue(parts[0]);
            bRect.setValue(parts[0]);
        } else {
            aRect.setValue(parts[0]);
            bRect.setValue(parts[1]);
        }

        // For "10px 20px/5px", the horizontal radii are 10px, 20px, 10px and 20px, going from
        // top-left clockwise, and every vertical radius is 5px.
        topLeft.getHorizontal().setValue(aRect.getTop().getString());
        topRight.getHorizontal().setValue(aRect.getRight().getString());
        bottomRight.getHorizontal().setValue(aRect.getBottom().getString());
        bottomLeft.getHorizontal().setValue(aRect.getLeft().getString());

        topLeft.getVertical().setValue(bRect.getTop().getString());
        topRight.getVertical().setValue(bRect.getRight().getString());
        bottomRight.getVertical().setValue(bRect.getBottom().getString());
        bottomLeft.getVertical().setValue(bRect.getLeft().getString());
    }

}
