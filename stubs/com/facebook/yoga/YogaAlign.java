/*
 * Stand-in for Yoga's YogaAlign enum (com.facebook.yoga). The Yoga package that the registry
 * serves for Android holds only native libraries and an abstract node, so the project carries its
 * own Yoga types. YogaAlign lists the align-items, align-content and align-self values; its ints
 * are those of LWJGL's Yoga binding (org.lwjgl.util.yoga.Yoga), which does the layout for
 * YogaNode.
 */
package com.facebook.yoga;

import org.lwjgl.util.yoga.Yoga;

public enum YogaAlign {
  AUTO(Yoga.YGAlignAuto),
  FLEX_START(Yoga.YGAlignFlexStart),
  CENTER(Yoga.YGAlignCenter),
  FLEX_END(Yoga.YGAlignFlexEnd),
  STRETCH(Yoga.YGAlignStretch),
  BASELINE(Yoga.YGAlignBaseline),
  SPACE_BETWEEN(Yoga.YGAlignSpaceBetween),
  SPACE_AROUND(Yoga.YGAlignSpaceAround);

  private final int mIntValue;

  YogaAlign(int intValue) {
    mIntValue = intValue;
  }

  public int intValue() {
    return mIntValue;
  }

  public static YogaAlign fromInt(int value) {
    for (YogaAlign item : values()) {
      if (item.mIntValue == value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Unknown enum value: " + value);
  }
}
