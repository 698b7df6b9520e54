/*
 * Stand-in for Yoga's YogaPositionType enum (com.facebook.yoga). The Yoga package that the
 * registry serves for Android holds only native libraries and an abstract node, so the project
 * carries its own Yoga types. YogaPositionType lists the position types; its ints are those of
 * LWJGL's Yoga binding (org.lwjgl.util.yoga.Yoga), which does the layout for YogaNode.
 */
package com.facebook.yoga;

import org.lwjgl.util.yoga.Yoga;

public enum YogaPositionType {
  RELATIVE(Yoga.YGPositionTypeRelative),
  ABSOLUTE(Yoga.YGPositionTypeAbsolute);

  private final int mIntValue;

  YogaPositionType(int intValue) {
    mIntValue = intValue;
  }

  public int intValue() {
    return mIntValue;
  }

  public static YogaPositionType fromInt(int value) {
    for (YogaPositionType item : values()) {
      if (item.mIntValue == value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Unknown enum value: " + value);
  }
}
