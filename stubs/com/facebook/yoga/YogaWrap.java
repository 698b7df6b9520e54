/*
 * Stand-in for Yoga's YogaWrap enum (com.facebook.yoga). The Yoga package that the registry serves
 * for Android holds only native libraries and an abstract node, so the project carries its own
 * Yoga types. YogaWrap lists the flex-wrap values; its ints are those of LWJGL's Yoga binding
 * (org.lwjgl.util.yoga.Yoga), which does the layout for YogaNode.
 */
package com.facebook.yoga;

import org.lwjgl.util.yoga.Yoga;

public enum YogaWrap {
  NO_WRAP(Yoga.YGWrapNoWrap),
  WRAP(Yoga.YGWrapWrap),
  WRAP_REVERSE(Yoga.YGWrapReverse);

  private final int mIntValue;

  YogaWrap(int intValue) {
    mIntValue = intValue;
  }

  public int intValue() {
    return mIntValue;
  }

  public static YogaWrap fromInt(int value) {
    for (YogaWrap item : values()) {
      if (item.mIntValue == value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Unknown enum value: " + value);
  }
}
