/*
 * Base type for one CSS value. It keeps the raw string, sorts it into a ValueType, splits it into
 * space-separated parts, and converts it to floats or integers scaled to the window width.
 * Subclasses fill in initValue to create their part objects and parseValue to fill them. The
 * constructor and setValue run parseValue before checkValue, so during parsing the type is null at
 * construction and holds the previous type on later updates.
 */
package com.selsatra.morecross.core.css.value;

import com.facebook.yoga.YogaValue;
import com.selsatra.morecross.core.utils.MLog;
import com.selsatra.morecross.core.utils.PatternUtils;
import com.selsatra.morecross.core.utils.ValidUtils;

import org.apache.commons.lang3.StringUtils;

public class StyleValue {

    /**
     * Float constants for Yoga's undefined and auto values, read from YogaValue.parse.
     */
    public static float UNDEFINED = YogaValue.parse("undefined").value;
    public static float AUTO = YogaValue.parse("auto").value;
    public static float ZERO = 0;

    /**
     * This is null until checkValue first runs at the end of the constructor. isUndefined,
     * isNumber and the other type helpers call equals on it, so they throw if used on this object
     * inside parseValue during construction.
     */
    protected ValueType valueType;
    protected String value;
    protected String path;

    /**
     * This runs from the base constructor, before any subclass field initializers. Fields set here
     * must not have an initializer, or that initializer would overwrite them once the base
     * constructor returns.
     */
    protected void initValue() {
    }

    public StyleValue() {
        this("");
    }

    public StyleValue(final int value) {
        this(Integer.toString(value));
    }
    public StyleValue(final float value) { this(Float.toString(value));}

    public StyleValue(final String value) {
        this(value, "");
    }

    public StyleValue(final String value, String path) {

        if (StringUtils.isEmpty(value)) {
            this.value = "";
        } else if (value.contains(",")) {
            // Each commaPattern match is rewritten as a bare comma.
            this.value = PatternUtils.commaPattern.matcher(value).replaceAll(",");
        } else {
            this.value = value;
        }

        this.path = path;

        initValue();

        parseValue();

        checkValue();

    }

    protected void parseValue() {

    }

    public boolean isUndefined() {
        return valueType.equals(ValueType.UNDEFINED);
    }

    public boolean isAuto() {
        return this.value.equals("auto");
    }

    public boolean isNone() {
        return this.value.equals("none");
    }

    public boolean isNumber() {
        return valueType.equals(ValueType.NUMBER);
    }

    public boolean isPercent() {
        return valueType.equals(ValueType.PERCENT);
    }

    public boolean isUnit() {
        return valueType.equals(ValueType.UNIT);
    }

    public boolean isColor() {
        return valueType.equals(ValueType.COLOR);
    }

    public boolean isUrl() {
        return valueType.equals(ValueType.URL);
    }

    public boolean isString() {
        return valueType.equals(ValueType.STRING);
    }

    /**
     * With update set to false, an empty string is ignored, so parts given empty tokens keep their
     * previous value. With update set to true, the value can be cleared to undefined.
     */
    public void setValue(final String value, boolean update) {
        if (!update && StringUtils.isEmpty(value))
            return;

        this.value = value;

        parseValue();

        checkValue();
    }

    public void setValue(final String value) {
        setValue(value, false);
    }

    private void setValue(final String value, ValueType type) {
        setValue(value);

        if (!StringUtils.isEmpty(value)) {
            valueType = type;
        }
    }

    public final void setValue(final int value) {
        this.setValue(Integer.toString(value));
    }

    public final void setValue(final float value) {
        this.setValue(Float.toString(value));
    }

    private void checkValue() {

        // Order matters: a space after the first character makes the value MULTI before any other
        // test runs, and "50%" fails the number test only because of its % sign.
        if (StringUtils.isEmpty(value))
            valueType = ValueType.UNDEFINED;
        else if (value.indexOf(" ") > 0)
            valueType = ValueType.MULTI;
        else if (checkNumber())
            valueType = ValueType.NUMBER;
        else if (value.endsWith("%"))
            valueType = ValueType.PERCENT;
        else if (ValidUtils.isUnitNumber(value))
            valueType = ValueType.UNIT;
        else if (value.startsWith("url"))
            valueType = ValueType.URL;
        else if (ValidUtils.isColor(value))
            valueType = ValueType.COLOR;
        else
            valueType = ValueType.STRING;
    }

    private boolean checkNumber() {
        // Dots and the letter f are removed before the digit-only test, so "1.5" and "2f" count as
        // numbers, while "-1" does not because a minus is not a digit.
        return StringUtils.isNumeric(value.replace(".", "").replace("f", ""));
    }


    /**
     * Each token becomes a fully parsed and typed StyleValue; an empty value gives an empty array.
     */
    protected StyleValue[] getValues() {

        if (StringUtils.isEmpty(value))
            return new StyleValue[0];

        String[] eles = PatternUtils.spacePattern.split(value);
        StyleValue[] values = new StyleValue[eles.length];

        for (int i = 0; i < eles.length; i++) {
            values[i] = new StyleValue(eles[i]);
        }

        return values;
    }

    public String getString() {
        return value;
    }

    public float getFloat() {
        return parseFloatValue();
    }

    public float getFloat(float fontSize, float width) {
        return parseFloatValue(value, fontSize, width, true);
    }

    /**
     * @param update 为true时纯数字也按窗口宽度缩放
     */
    public float getFloat(float fontSize, float width, boolean update) {
        return parseFloatValue(value, fontSize, width, update);
    }

    public int getInteger() {
        return parseIntegerValue();
    }

    public int getInteger(float fontSize, float width) {
        // Adding 0.5 before the cast rounds halves up for positive values, so 12.5 becomes 13 and
        // 12.4 becomes 12.
        return (int) (parseFloatValue(value, fontSize, width, true) + 0.5f);
    }

    /**
     * @param update 为true时纯数字也按窗口宽度缩放
     */
    public int getInteger(float fontSize, float width, boolean update) {
        return (int) (parseFloatValue(value, fontSize, width, update) + 0.5f);
    }

    private float parseFloatValue() {
        try {
            if (this.isUndefined()) {
                return ZERO;
            }
            // Strips letterEndPattern matches before parsing; any failure is logged and returns
            // ZERO.
            return Float.parseFloat(PatternUtils.letterEndPattern.matcher(value).replaceAll(""));
        } catch (Exception e) {
            MLog.error(e);
            return ZERO;
        }
    }

    private int parseIntegerValue() {
        try {
            if (this.isUndefined()) {
                return 0;
            }
            return (int) Double.parseDouble(PatternUtils.letterEndPattern.matcher(value).replaceAll(""));
        } catch (Exception e) {
            MLog.error(e);
            return 0;
        }
    }
    /**
     * @param currentFontSize 字体尺寸
     * @param winWidth        窗口宽度
     * @param update 为true时纯数字也按窗口宽度缩放
     */
    private float parseFloatValue(String value, float currentFontSize, float winWidth, boolean update) {
        try {
            if (this.isUndefined()) {
                return ZERO;
            }

            // scale relative to a 375 wide design
            float radio = winWidth / 375f, result;

            // At a window width of 750 the ratio is 2, so a plain "10" becomes 20. With update set
            // to false, plain numbers stay unscaled.
            if (update && isNumber()) {
                result = Float.parseFloat(PatternUtils.unitValuePattern.matcher(value).replaceAll("")) * radio;
            } else if (isUnit()) {

                String unit = PatternUtils.unitStrPattern.matcher(value).replaceAll("");
                float val = Float.parseFloat(PatternUtils.unitValuePattern.matcher(value).replaceAll(""));

                // em and rem use a fixed 16 per unit rather than the font size. A numeric part of
                // 2 with unit rem at width 375 gives 2 × 16 × 1 = 32.
                if (unit.equals("rem") || unit.equals("em")) {
                    val = val * 16f;
                } else if (unit.equals("pt")) {
                    val = val * (currentFontSize / 72);
                } else if (unit.equals("rpx")) {
                    // rpx halves the number before the ratio is applied, so a numeric part of 20
                    // at width 750 gives 10 × 2 = 20. Other units are only multiplied by the
                    // ratio.
                    val = (Float.parseFloat(PatternUtils.unitValuePattern.matcher(value).replaceAll("")) / 2f);
                }

                result = radio * val;

            } else {
                
                if (isPercent()) {
                    // Percentages are divided by 100 after getFloat and are not scaled by the
                    // window width.
                    result = getFloat() / 100;
                } else if (isNumber()) {
                    result = Float.parseFloat(value);
                } else {
                    result = Float.parseFloat(PatternUtils.unitValuePattern.matcher(value).replaceAll(""));
                }
            }

            return result;
        } catch (Exception e) {
            MLog.error(e);
            return ZERO;
        }
    }

    private float parseFloatValue(String value, float fontSize, float width) {
        return parseFloatValue(value, fontSize, width, false);
    }

}
