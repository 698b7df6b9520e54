/*
 * Stand-in for Yoga's YogaJustify enum (com.facebook.yoga). The Yoga package that the registry
 * serves for Android holds only native libraries and an abstract node, so the project carries its
 * own Yoga types. YogaJustify lists the justify-content values; its ints are those of LWJGL's Yoga
 * binding (org.lwjgl.util.yoga.Yoga), which does the layout for YogaNode.
 */
package com.facebook.yoga;

import org.lwjgl.util.yoga.Yoga;

public enum YogaJustify {
  FLEX_START(Yoga.YGJustifyFlexStart),
  CENTER(Yoga.YGJustifyCenter),
  FLEX_END(Yoga.YGJustifyFlexEnd),
  SPACE_BETWEEN(Yoga.YGJustifySpaceBetween),
  SPACE_AROUND(Yoga.YGJustifySpaceAround),
  SPACE_EVENLY(Yoga.YGJustifySpaceEvenly);

  private final int mIntValue;

  YogaJustify(int intValue) {
    mIntValue = intValue;
  }

  public int intValue() {
    return mIntValue;
  }

  public static YogaJustify fromInt(int value) {
    for (YogaJustify item : values()) {
      if (item.mIntValue == value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Unknown enum value: " + value);
  }
}
