/*
 * Stand-in for Yoga's YogaValue (com.facebook.yoga). The Yoga package that the registry serves for
 * Android holds only native libraries and an abstract node, so the project carries its own Yoga
 * types. A YogaValue is a number with its unit, as YogaNode.getPadding reports it.
 */
package com.facebook.yoga;

public class YogaValue {
  public final float value;
  public final YogaUnit unit;

  public YogaValue(float value, YogaUnit unit) {
    this.value = value;
    this.unit = unit;
  }

  /**
   * "undefined" and "auto" have no number (NaN); "N%" is a percentage and any other text a number of
   * points.
   */
  public static YogaValue parse(String s) {
    if (s == null) {
      return null;
    }
    if ("undefined".equals(s)) {
      return new YogaValue(Float.NaN, YogaUnit.UNDEFINED);
    }
    if ("auto".equals(s)) {
      return new YogaValue(Float.NaN, YogaUnit.AUTO);
    }
    if (s.endsWith("%")) {
      return new YogaValue(Float.parseFloat(s.substring(0, s.length() - 1)), YogaUnit.PERCENT);
    }
    return new YogaValue(Float.parseFloat(s), YogaUnit.POINT);
  }
}
