/*
 * Splits a background shorthand into its parts. Each space-separated token is matched by type or
 * keyword to color, image, repeat, origin, clip or attachment. Tokens that match none of these
 * fill position and then size, in order. The parsing relies on StyleValue's constructor calling
 * initValue before parseValue, so the defaults exist when parsing starts. Color, image, repeat,
 * origin, clip and attachment are replaced by the token objects themselves, while position and
 * size are changed in place through setValue.
 */
package com.selsatra.morecross.core.css.value;

import org.apache.commons.lang3.StringUtils;

import lombok.Getter;
import lombok.Setter;

public class Background extends StyleValue {

    @Getter
    @Setter
    StyleValue color;

    @Getter
    @Setter
    Position position;

    @Getter
    @Setter
    Position size;

    @Getter
    @Setter
    StyleValue repeat;

    @Getter
    @Setter
    StyleValue origin;

    @Getter
    @Setter
    StyleValue clip;

    @Getter
    @Setter
    StyleValue attachment;

    @Getter
    @Setter
    StyleValue image;

    @Override
    protected void initValue() {

        super.initValue();

        // Color and image start as empty strings, so they stay undefined until a token fills them.
        this.color = new StyleValue("");
        this.position = new Position("center");
        this.size = new Position("auto");
        this.repeat = new StyleValue("repeat");
        this.origin = new StyleValue("padding-box");
        this.clip = new StyleValue("border-box");
        this.attachment = new StyleValue("scroll");
        this.image = new StyleValue("");
    }

    public Background(String cssStr) {
        super(cssStr);
    }

    @Override
    protected void parseValue() {

        final StyleValue[] values = getValues();

        // parts not matched by any other property: position and size
        String rest = "";

        // the first "-box" value is the origin, the next one the clip
        boolean hasOrigin = false;
        for (int i = 0; i < values.length; i++) {
            if (values[i].isColor()) {
                color = values[i];
            } else if (values[i].isUrl()) {
                image = values[i];
            } else if (StringUtils.indexOf(values[i].getString(), "repeat") > -1) {
                repeat = values[i];
            } else if (StringUtils.indexOf(values[i].getString(), "-box") > 0) {
                if (!hasOrigin) {
                    origin = values[i];
                    hasOrigin = true;
                } else {
                    clip = values[i];
                }
            } else if (values[i].getString().equals("scroll") || values[i].getString().equals("fixed")) {
                attachment = values[i];
            } else {
                rest += values[i].getString() + " ";
            }
        }

        if (rest.length() > 0) {
            StyleValue[] restValues = new StyleValue(rest).getValues();
            if (restValues.length > 0) {
                // One leftover token sets both axes of position, and a second token then overrides
                // the vertical one. For "left top 50% auto", position becomes left/top and size
                // becomes 50%/auto.
                position.setValue(restValues[0].getString());
            }
            if (restValues.length > 1) {
                position.getVertical().setValue(restValues[1].getString());
            }
            if (restValues.length > 2) {
                size.setValue(restValues[2].getString());
            }
            if (restValues.length > 3) {
                size.getVertical().setValue(restValues[3].getString());
            }
        }
    }

}
