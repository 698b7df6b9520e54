/*
 * Stand-in for Yoga's YogaDisplay enum (com.facebook.yoga). The Yoga package that the registry
 * serves for Android holds only native libraries and an abstract node, so the project carries its
 * own Yoga types. YogaDisplay lists the display values; its ints are those of LWJGL's Yoga binding
 * (org.lwjgl.util.yoga.Yoga), which does the layout for YogaNode.
 */
package com.facebook.yoga;

import org.lwjgl.util.yoga.Yoga;

public enum YogaDisplay {
  FLEX(Yoga.YGDisplayFlex),
  NONE(Yoga.YGDisplayNone);

  private final int mIntValue;

  YogaDisplay(int intValue) {
    mIntValue = intValue;
  }

  public int intValue() {
    return mIntValue;
  }

  public static YogaDisplay fromInt(int value) {
    for (YogaDisplay item : values()) {
      if (item.mIntValue == value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Unknown enum value: " + value);
  }
}
