/*
 * Stand-in for Yoga's YogaFlexDirection enum (com.facebook.yoga). The Yoga package that the
 * registry serves for Android holds only native libraries and an abstract node, so the project
 * carries its own Yoga types. YogaFlexDirection lists the flex-direction values; its ints are
 * those of LWJGL's Yoga binding (org.lwjgl.util.yoga.Yoga), which does the layout for YogaNode.
 */
package com.facebook.yoga;

import org.lwjgl.util.yoga.Yoga;

public enum YogaFlexDirection {
  COLUMN(Yoga.YGFlexDirectionColumn),
  COLUMN_REVERSE(Yoga.YGFlexDirectionColumnReverse),
  ROW(Yoga.YGFlexDirectionRow),
  ROW_REVERSE(Yoga.YGFlexDirectionRowReverse);

  private final int mIntValue;

  YogaFlexDirection(int intValue) {
    mIntValue = intValue;
  }

  public int intValue() {
    return mIntValue;
  }

  public static YogaFlexDirection fromInt(int value) {
    for (YogaFlexDirection item : values()) {
      if (item.mIntValue == value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Unknown enum value: " + value);
  }
}
