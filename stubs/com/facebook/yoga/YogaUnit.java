/*
 * Stand-in for Yoga's YogaUnit enum (com.facebook.yoga). The Yoga package that the registry serves
 * for Android holds only native libraries and an abstract node, so the project carries its own
 * Yoga types. YogaUnit lists the units of a style value; its ints are those of LWJGL's Yoga
 * binding (org.lwjgl.util.yoga.Yoga), which does the layout for YogaNode.
 */
package com.facebook.yoga;

import org.lwjgl.util.yoga.Yoga;

public enum YogaUnit {
  UNDEFINED(Yoga.YGUnitUndefined),
  POINT(Yoga.YGUnitPoint),
  PERCENT(Yoga.YGUnitPercent),
  AUTO(Yoga.YGUnitAuto);

  private final int mIntValue;

  YogaUnit(int intValue) {
    mIntValue = intValue;
  }

  public int intValue() {
    return mIntValue;
  }

  public static YogaUnit fromInt(int value) {
    for (YogaUnit item : values()) {
      if (item.mIntValue == value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Unknown enum value: " + value);
  }
}
